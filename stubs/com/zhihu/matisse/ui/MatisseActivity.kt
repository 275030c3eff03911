/*
 * Stand-in for Matisse's picker screen (com.zhihu.matisse.ui, not served; declare it in the
 * manifest): lists the image files of the gallery folder with thumbnails from the ImageEngine;
 * tapping a row selects or unselects it (up to maxSelectable), the button returns the selection.
 * Settings (Java system properties, read at call time):
 *   stub.gallery.dir  folder whose image files the gallery holds (unset or missing: empty gallery).
 */
package com.zhihu.matisse.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.SelectionCreator
import java.io.File

/**
 * Unlike Matisse, which reads the device's media store into a grid of albums, this lists one
 * folder's matching files by name and takes its options from the shared spec that
 * SelectionCreator.forResult last set before the screen is built.
 */
class MatisseActivity : Activity() {

    private val spec = SelectionCreator.spec
    private val selected = mutableListOf<File>()
    private lateinit var files: List<File>
    private lateinit var apply: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        if (spec.themeId != 0) setTheme(spec.themeId)
        super.onCreate(savedInstanceState)
        files = System.getProperty("stub.gallery.dir")?.let { File(it).listFiles()?.toList() }.orEmpty()
            .filter { file -> file.isFile && spec.mimeTypes.any { it.matches(file) } }
            .sortedBy { it.name }

        val list = ListView(this)
        list.emptyView = TextView(this).apply { text = "没有图片" }
        list.adapter = Rows()
        list.setOnItemClickListener { _, _, position, _ -> toggle(files[position]); (list.adapter as Rows).notifyDataSetChanged() }
        apply = Button(this).apply { setOnClickListener { returnSelection() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(list.emptyView)
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(apply)
        })
        updateApply()
    }

    private fun toggle(file: File) {
        // A tap past maxSelectable is silently ignored here, where Matisse tells the user the
        // limit is reached.
        if (!selected.remove(file) && selected.size < spec.maxSelectable) selected.add(file)
        updateApply()
    }

    private fun updateApply() {
        apply.text = "确定(${selected.size}/${spec.maxSelectable})"
        apply.isEnabled = selected.isNotEmpty()
    }

    private fun returnSelection() {
        setResult(RESULT_OK, Intent()
            .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, ArrayList(selected.map { Uri.fromFile(it) }))
            .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, ArrayList(selected.map { it.absolutePath })))
        finish()
    }

    private inner class Rows : BaseAdapter() {
        override fun getCount() = files.size
        override fun getItem(position: Int) = files[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val file = files[position]
            val size = (96 * resources.displayMetrics.density).toInt()
            val thumb = ImageView(this@MatisseActivity)
            spec.imageEngine?.loadThumbnail(this@MatisseActivity, (size * spec.thumbnailScale).toInt(),
                ColorDrawable(Color.LTGRAY), thumb, Uri.fromFile(file))
            val index = selected.indexOf(file)
            val name = TextView(this@MatisseActivity).apply {
                text = if (index < 0) file.name else if (spec.countable) "(${index + 1}) ${file.name}" else "✓ ${file.name}"
                setTextColor(if (index < 0) Color.BLACK else Color.rgb(0, 102, 204))
            }
            return LinearLayout(this@MatisseActivity).apply {
                addView(thumb, LinearLayout.LayoutParams(size, size))
                addView(name)
            }
        }
    }
}
