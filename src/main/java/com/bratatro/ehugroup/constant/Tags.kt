/*
 * Shared tag strings, one global and one for push.
 */
package com.bratatro.ehugroup.constant

object Tags {
    const val GLOBAL_TAG = "EHU_GROUP"
    const val PUSH = "TAG_PUSH"
}
