/*
 * Parses a login reply with fastjson into LoginInfo and checks the nested store and user fields,
 * including a fractional latitude. It also checks that headName, which is absent from the JSON,
 * keeps its empty-string default.
 */
package com.bratatro.ehugroup.data

import com.alibaba.fastjson.JSON
import com.bratatro.ehugroup.data.model.LoginInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelJsonTest {
    /** The models' fastjson rule (KotlinModelModule, registered at app start). */
    @Test
    fun loginReplyParsesIntoLoginInfoKeepingDefaults() {
        val reply = """{"jwtToken":"t1","store":{"communityId":5,"communityName":"A","status":1,"latitude":30.25},
            "user":{"userId":9,"phone":"13900000000","parentId":0}}"""
        val info = JSON.parseObject(reply, LoginInfo::class.java)
        assertEquals("t1", info.jwtToken)
        assertEquals(5, info.store?.communityId)
        assertEquals(1, info.store?.status)
        // A delta of 0.0 is used because 30.25 is exact in binary, so the parsed value must match
        // exactly.
        assertEquals(30.25, info.store!!.latitude, 0.0)
        assertEquals("", info.store?.headName)
        assertEquals(9, info.user?.userId)
        assertEquals(0, info.user?.parentId)
    }
}
