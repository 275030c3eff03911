package com.bratatro.ehugroup.base

import android.app.Application
import com.alibaba.fastjson.parser.ParserConfig
import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.request.converter.KotlinModelModule
import com.bratatro.yue.MyEventIndex
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

/**
 * The app's Application: sets up what the rest of the code relies on at start.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        ParserConfig.getGlobalInstance().register(KotlinModelModule)
        eventBus
        // SmartRefreshLayout refreshes (autoRefresh, pull) only with a header.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> MaterialHeader(context) }
    }

    companion object {
        private lateinit var instance: BaseApplication

        /** The default EventBus with the subscriber index; installed once per process (a JVM that hosts several Applications, as tests do, keeps the first). */
        private val eventBus by lazy { EventBus.builder().addIndex(MyEventIndex()).installDefaultEventBus() }

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
