package com.bratatro.ehugroup.repository

/** The other version's name for the load states: the same enum as request.Status. */
typealias Status = com.bratatro.ehugroup.request.Status
