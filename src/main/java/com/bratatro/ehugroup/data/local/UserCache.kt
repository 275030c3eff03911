/*
 * Declares UserCache, an empty class with no fields or behavior.
 */
package com.bratatro.ehugroup.data.local

class UserCache
