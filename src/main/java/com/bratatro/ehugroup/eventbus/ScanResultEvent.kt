/*
 * Holds one result string, empty by default, as an event payload.
 */
package com.bratatro.ehugroup.eventbus

class ScanResultEvent(var result: String = "")
