/*
 * Binds each SubAccount's phone number to a list row, with reset-password and delete buttons as
 * clickable children.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.SubAccount

class SubAccountAdapter : BaseLiveQuickAdapter<SubAccount, BaseViewHolder>(
    R.layout.item_sub_account
) {
    init {
        // These ids are the only views whose clicks reach the activity's child-click listener.
        addChildClickViewIds(R.id.tv_reset_password, R.id.tv_delete)
    }

    override fun convert(helper: BaseViewHolder, item: SubAccount) {
        helper.setText(R.id.tv_phone, item.phone)
    }
}
