// Stand-in for Banner 1.x (not served): shows one banner image; the app subclasses it.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context?, path: Any?, imageView: ImageView)
}
