// Stand-in for Banner 1.x (not served): a pager of images (each shown by the app's ImageLoader)
// that turns to the next page every 3 seconds, looping, with the page transformer set by
// setBannerAnimation (Transformer.DepthPage).
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.loader.ImageLoader

/**
 * Shows only the pages, with no indicator or title, which Banner 1.x draws by default. Auto-play
 * also keeps running while the user drags, where Banner 1.x stops it on touch.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var imageLoader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private val autoPlay = object : Runnable {
        override fun run() {
            if (images.size > 1) pager.currentItem = (pager.currentItem + 1) % images.size
            postDelayed(this, DELAY_MS)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setBannerAnimation(transformer: Class<out ViewPager.PageTransformer>) = apply {
        pager.setPageTransformer(true, transformer.newInstance())
    }

    fun setImageLoader(imageLoader: ImageLoader) = apply { this.imageLoader = imageLoader }

    fun setImages(images: List<*>) = apply { this.images = images }

    fun start() = apply {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                imageLoader?.displayImage(context, images[position], imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        removeCallbacks(autoPlay)
        postDelayed(autoPlay, DELAY_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoPlay)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val DELAY_MS = 3000L
    }
}

/** The page transformers for setBannerAnimation. */
object Transformer {
    @JvmField
    val DepthPage: Class<out ViewPager.PageTransformer> = DepthPageTransformer::class.java
}

/** The leaving page stays and fades out while it shrinks; the coming page slides over it. */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position <= 0f || position > 1f) {
            page.alpha = if (position < -1f) 0f else 1f
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
        } else {
            page.alpha = 1 - position
            page.translationX = page.width * -position
            val scale = 0.75f + 0.25f * (1 - position)
            page.scaleX = scale
            page.scaleY = scale
        }
    }
}
