package com.bratatro.ehugroup.module.mine.merchant

import java.io.File

import top.zibin.luban.Luban

/**
 * The activity serves only as Luban's context; call run() off the main thread.
 */
class LoadImagesLambda constructor(private val act: MerchantInfoAct, private val imgList:List<String>) {

    // Compresses the images synchronously with Luban
    fun run(): List<File> = Luban.with(act).load(imgList).get()
}
