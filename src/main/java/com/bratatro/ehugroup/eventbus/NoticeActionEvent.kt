/*
 * Holds one nullable, mutable message string and nothing else.
 */
package com.bratatro.ehugroup.eventbus

class NoticeActionEvent(var message: String?) {

}
