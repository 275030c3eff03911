/*
 * Stand-in for Matisse (com.zhihu.matisse, not served): the image picker. The gallery is a device:
 * the picker (ui.MatisseActivity, to be declared in the manifest) offers the image files of one
 * folder and returns the chosen ones as content of the result Intent, read with
 * obtainResult / obtainPathResult.
 * Settings (Java system properties, read at call time):
 *   stub.gallery.dir  folder whose image files the gallery holds (unset or missing: empty gallery).
 */
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

class Matisse private constructor(internal val activity: Activity, internal val fragment: Fragment?) {

    companion object {
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

        @JvmStatic
        fun from(activity: Activity) = Matisse(activity, null)

        @JvmStatic
        fun from(fragment: Fragment) = Matisse(fragment.requireActivity(), fragment)

        /** The chosen images as file Uris (empty when there is no result). */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> =
            data?.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_SELECTION) ?: emptyList()

        /** The chosen images as file paths (empty when there is no result). */
        @JvmStatic
        fun obtainPathResult(data: Intent?): List<String> =
            data?.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)
}
