package com.bratatro.ehugroup.utilitie.utils

object ClassUtil {

    /** The value of a field of obj by name, private or inherited; null if there is none. */
    fun getPrivateParameter(obj: Any?, fieldName: String): Any? {
        var cls: Class<*>? = obj?.javaClass
        while (cls != null) {
            try {
                return cls.getDeclaredField(fieldName).apply { isAccessible = true }.get(obj)
            } catch (e: NoSuchFieldException) {
                cls = cls.superclass
            }
        }
        return null
    }
}
