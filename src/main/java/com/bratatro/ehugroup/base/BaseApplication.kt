package com.bratatro.ehugroup.base

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * The app's Application: sets up what the rest of the code relies on at start.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
