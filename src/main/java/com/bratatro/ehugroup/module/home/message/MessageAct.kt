/*
 * Shows a single message as a zoomable image. It wires progress display to the view model's load
 * status, observes the message, then starts the query. A loaded message's URL is fetched by Glide
 * as a bitmap and handed to the subsampling image view. A null message shows a toast and closes
 * the screen.
 */
package com.bratatro.ehugroup.module.home.message

import android.graphics.Bitmap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.Message
import com.bratatro.ehugroup.request.NetworkError
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class MessageAct : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this)[MessageViewModel::class.java]
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_message
    }

    override fun initView() {
        initToolbar("消息")
    }

    override fun initAction() {
        // Each load-status change goes through NetworkError's progress and error handling.
        viewModel.messageState.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        viewModel.message.observe(this, MessageObserver(this))
        viewModel.queryMessage()
    }

    /**
     * Nested class keeps an explicit activity reference for Glide, findViewById and finish().
     */
    private class MessageObserver(val act: MessageAct) :
        Observer<Message?> {
        override fun onChanged(msg: Message?) {
            if (msg != null) {
                Glide.with(act).asBitmap().load(msg.messageUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val imageView =
                                act.findViewById<SubsamplingScaleImageView>(R.id.imageView)
                            // findViewById can return null, so setImage is skipped rather than
                            // crashing.
                            imageView?.setImage(ImageSource.bitmap(resource))
                        }
                    })
            } else {
                // A null message means there is nothing to show (the toast reads "no messages
                // yet"), so the activity finishes.
                ToastUtils.showShort("暂无消息")
                act.finish()
            }
        }
    }
}
