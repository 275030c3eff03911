/*
 * Shows progress, compresses the images off the main thread, hides progress, then hands the
 * compressed files to the view model for upload.
 */
package com.bratatro.ehugroup.module.mine.merchant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadImagesLambda constructor(private val act: MerchantInfoAct, private val imgList:List<String>) {

    suspend fun run() {
        act.showProgress()
        // The compression call blocks until all files are ready, so it runs on the IO dispatcher.
        val pic = withContext(Dispatchers.IO){
            LoadImagesLambda(act, imgList).run()
        }
        act.dismissProgress()
        act.viewModel.requestUpload(pic)
    }
}
