package com.bratatro.ehugroup.repository

import com.bratatro.ehugroup.request.LoadStatus

/** The other version's name for a request's state (LOADED, LOADING, error(t)): request.LoadStatus. */
typealias NetworkState = LoadStatus
