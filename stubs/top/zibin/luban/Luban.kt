// Stand-in for Luban (not served): compresses images for upload. get() works synchronously: an
// image of 100 KB or less is returned as it is; a larger one is decoded at a power-of-two scale
// that brings its longer side to at most 1280 px, turned upright by its EXIF orientation, and
// written as a JPEG of quality 60 to the app's cache (luban_disk_cache).
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {
    private val paths = mutableListOf<String>()

    fun load(path: String?) = apply { path?.let { paths.add(it) } }

    fun load(list: List<String>) = apply { paths.addAll(list) }

    fun get(): List<File> = paths.map { compress(File(it)) }

    private fun compress(source: File): File {
        if (source.length() <= IGNORE_BYTES) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return source
        val degrees = ExifInterface(source.path).rotationDegrees
        if (degrees != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        }
        val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}_${source.nameWithoutExtension}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return target
    }

    companion object {
        private const val IGNORE_BYTES = 100 * 1024
        private const val MAX_SIDE = 1280

        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
