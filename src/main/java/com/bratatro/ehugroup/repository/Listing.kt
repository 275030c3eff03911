package com.bratatro.ehugroup.repository

/** The other version's name for a paged list: request.Listing. */
typealias Listing<T> = com.bratatro.ehugroup.request.Listing<T>
