package com.bratatro.ehugroup.base

import android.app.Application
import com.alibaba.fastjson.parser.ParserConfig
import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.request.converter.KotlinModelModule

/**
 * The app's Application: sets up what the rest of the code relies on at start.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        ParserConfig.getGlobalInstance().register(KotlinModelModule)
    }

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
