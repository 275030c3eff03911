/*
 * Stand-in for Matisse's SelectionCreator (com.zhihu.matisse, not served): the picker's options,
 * then forResult starts the picker (ui.MatisseActivity). There is no camera in the gallery
 * stand-in, so capture/captureStrategy are kept but offer no camera entry.
 */
package com.zhihu.matisse

import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.ui.MatisseActivity

class SelectionCreator internal constructor(private val matisse: Matisse, mimeTypes: Set<MimeType>) {

    /** The options of the picker being shown (one picker at a time). */
    internal class Spec(val mimeTypes: Set<MimeType>) {
        var capture = false
        var countable = false
        var maxSelectable = 1
        var thumbnailScale = 0.5f
        var captureStrategy: CaptureStrategy? = null
        var themeId = 0
        var imageEngine: ImageEngine? = null
    }

    internal companion object {
        var spec = Spec(MimeType.ofImage())
    }

    private val spec = Spec(mimeTypes)

    fun capture(enable: Boolean) = apply { spec.capture = enable }

    fun countable(countable: Boolean) = apply { spec.countable = countable }

    fun maxSelectable(max: Int) = apply { spec.maxSelectable = max }

    fun thumbnailScale(scale: Float) = apply { spec.thumbnailScale = scale }

    fun captureStrategy(strategy: CaptureStrategy) = apply { spec.captureStrategy = strategy }

    fun theme(themeId: Int) = apply { spec.themeId = themeId }

    fun imageEngine(engine: ImageEngine) = apply { spec.imageEngine = engine }

    fun forResult(requestCode: Int) {
        SelectionCreator.spec = spec
        val intent = Intent(matisse.activity, MatisseActivity::class.java)
        if (matisse.fragment != null) matisse.fragment.startActivityForResult(intent, requestCode)
        else matisse.activity.startActivityForResult(intent, requestCode)
    }
}
