/*
 * Shows the invite rules as a fixed layout under a toolbar titled from the invite_rule string.
 */
package com.bratatro.ehugroup.module.home.invite

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity

/**
 * 邀请规则
 */
class InviteRuleAct : BaseActivity() {

    override fun getLayoutRes(): Int = R.layout.act_invite_rule

    override fun initView() {
        initToolbar(getString(R.string.invite_rule))
    }
}
