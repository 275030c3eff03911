package com.bratatro.ehugroup.base

/**
 * Base of a tab's root fragment: it loads its content fragment when the tab is first shown
 * (onLazyInitView) and keeps that tab's own fragment stack.
 */
abstract class BaseMainFragment : BaseFragment()
