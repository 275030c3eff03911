/*
 * Adapter for a photo picker grid where each item is an image path or URL and a blank string
 * stands for the add tile. showImages loads existing images and appends the add tile when two or
 * fewer arrive. addSelectImageUrl then fills or replaces slots tracked by selectPosition.
 * getAddImgs collects the non-blank entries that do not start with http.
 */
package com.bratatro.ehugroup.module.common

import android.text.TextUtils
import android.widget.ImageView
import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.utilitie.glide.GlideApp

class MultiImgSelectApt(@LayoutRes layoutRes: Int, var enabled: Boolean = true) :
  BaseDelegateMultiAdapter<String, BaseViewHolder>(null) {
  val TYPE_PHOTO = 1
  val TYPE_ADD = 2
  var selectPosition = 0

  init {
    setMultiTypeDelegate(object : BaseMultiTypeDelegate<String>() {
      override fun getItemType(data: List<String>, position: Int): Int {
        return if (!data[position].isBlank()) {
          TYPE_PHOTO
        } else {
          TYPE_ADD
        }
      }
    })

    // Both types inflate one layout, so convert tells them apart by whether the item is empty.
    getMultiTypeDelegate()?.addItemType(TYPE_PHOTO, layoutRes)?.addItemType(TYPE_ADD, layoutRes)
  }

  override fun convert(helper: BaseViewHolder, item: String) {
    helper.setText(
      R.id.tv_count,
      "上传照片\n${getRealSize()}/3"
    ).setVisible(R.id.iv_delete_item, !TextUtils.isEmpty(item) && enabled).setGone(R.id.tv_count, !TextUtils.isEmpty(item))
    GlideApp.with(context).load(if (TextUtils.isEmpty(item)) R.drawable.add_img_multi else item).
      simpleOptions().into(helper.getView<ImageView>(R.id.iv_img))
    if(!enabled && getItemViewType(helper.layoutPosition) == TYPE_ADD)
      helper.setGone(R.id.cl_choose_img, true)
  }

  fun addSelectImageUrl(url: String){
    //判断list中的要替换的项是否已存有图片,是则移除,否则直接添加,防止数据越界
    if (TextUtils.isEmpty(getItem(selectPosition)) && selectPosition < 2) {
      addData(data.size -1, url)
      selectPosition++
    } else {
      data.removeAt(selectPosition)
      data.add(selectPosition, url)
    }
    notifyDataSetChanged()
  }

  fun showImages(images: List<String>?){
    data.clear()
    images?.forEach {
      data.add(it)
    }
    // Three or more images leave no add tile.
    if(data.size <= 2) data.add("")
    notifyDataSetChanged()
  }

  fun getAddImgs(): ArrayList<String>{
    val result = arrayListOf<String>()
    data.forEach {
      if(!it.isBlank() && !it.startsWith("http"))
        result.add(it)
    }
    return result
  }

  /**
   * Leaves a trailing add tile out of the shown count; last() throws on an empty list.
   */
  private fun getRealSize(): Int = if (data.last().isBlank()) data.size - 1 else data.size
}
