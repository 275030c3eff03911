/*
 * Bundles a BaseFragment with a request code and launch mode into one event object.
 */
package com.bratatro.ehugroup.eventbus

import com.bratatro.ehugroup.base.BaseFragment

class StartFragmentEvent(var fragment: BaseFragment, var requestCode: Int, var launchMode: Int)
