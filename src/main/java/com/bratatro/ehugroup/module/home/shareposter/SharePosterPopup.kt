/*
 * Shows the share posters in a centered popup: a ViewPager backed by SharePagerApt with a row of
 * dots kept in step with it. Each share button renders the pager as it is currently drawn into a
 * bitmap and sends it through the social share SDK to WeChat or WeChat Moments. The close icon
 * dismisses the popup.
 */
package com.bratatro.ehugroup.module.home.shareposter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.Poster
import com.bratatro.ehugroup.widget.CircleNavigator
import com.lxj.xpopup.core.CenterPopupView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import kotlin.math.roundToInt

class SharePosterPopup(
    private val activity: Activity,
    private val posterList: MutableList<Poster>
) : CenterPopupView(activity) {
    /**
     * Only failures are reported, as a short toast with the error message; start, result and
     * cancel are ignored.
     */
    private val umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {}
        override fun onResult(platform: SHARE_MEDIA?) {}
        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            ToastUtils.showShort("分享失败：${t?.message}")
        }

        override fun onCancel(platform: SHARE_MEDIA?) {}
    }

    override fun onCreate() {
        super.onCreate()

        val magicIndicator: MagicIndicator = findViewById(R.id.magic_indicator)
        val vp = findViewById<ViewPager>(R.id.view_pager)

        val layoutParams = vp.layoutParams
        // The pager height is 85% of the screen width at a 16:9 ratio; for a 1080 px width that is
        // 1080 × 0.85 × 16 / 9 = 1632 px.
        layoutParams.height = (ScreenUtils.getAppScreenWidth() * 0.85 * 16 / 9).roundToInt()
        vp.layoutParams = layoutParams

        vp.adapter = SharePagerApt(activity, posterList)
        val circleNavigator = CircleNavigator(context).apply {
            // The dot count is fixed to the list size when the popup is created.
            setCircleCount(posterList.size)
            circleSpacing = SizeUtils.dp2px(12f)
            radius = SizeUtils.dp2px(4f)
            normalCircleColor = ColorUtils.string2Int("#7FFFFFFF")
            selectedCircleColor = Color.WHITE
            // Clicking a dot moves the pager; the bind below covers the other direction, updating
            // dots on swipe.
            setCircleClickListener { index -> vp.currentItem = index }
        }
        magicIndicator.navigator = circleNavigator
        ViewPagerHelper.bind(magicIndicator, vp)

        findViewById<TextView>(R.id.btn_share_wx).setOnClickListener {
            performShare(vp, SHARE_MEDIA.WEIXIN)
        }
        findViewById<TextView>(R.id.btn_share_wx_circle).setOnClickListener {
            performShare(vp, SHARE_MEDIA.WEIXIN_CIRCLE)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    private fun performShare(vp: ViewPager, platform: SHARE_MEDIA) {
        // The capture holds only what the pager has drawn at click time, normally the visible
        // page.
        val bitmap = ImageUtils.view2Bitmap(vp)
        ShareAction(activity)
            .setPlatform(platform)
            .withMedia(UMImage(activity, bitmap).apply {
                // The same bitmap serves as both the shared image and its thumbnail.
                setThumb(UMImage(activity, bitmap))
            })
            .setCallback(umShareListener)
            .share()
    }

    override fun getImplLayoutId(): Int = R.layout.dlg_share_poster
}
