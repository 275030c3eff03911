package com.bratatro.ehugroup.utilitie.utils

object StringUtil {

    /** 13812345678 gives 138****5678; text shorter than a phone number is returned as it is. */
    fun hidePhoneMiddle(phone: String?): String {
        if (phone == null || phone.length < 11) return phone.orEmpty()
        return phone.replaceRange(3, 7, "****")
    }

    /** The push alias of a user: the push token itself, which cleanData() removes again at log-out. */
    fun getAliasFromToken(token: String): String = token
}
