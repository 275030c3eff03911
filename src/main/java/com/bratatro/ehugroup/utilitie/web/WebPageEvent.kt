package com.bratatro.ehugroup.utilitie.web

/**
 * A script event from the page: its name and the data sent with it (TEXT or JSON).
 */
data class WebPageEvent(var name: String = "", var data: String = "")
