/*
 * Runs after camera or storage permissions are refused. If any of them was permanently denied, a
 * confirm dialog offers to open the app's permission settings. Otherwise a toast asks the user to
 * grant them.
 */
package com.bratatro.ehugroup.module.mine.merchant

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.lxj.xpopup.XPopup
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlin.math.roundToInt

/** 相机和存储读写权限获取后的行为 */
internal class PermissionAction(private val act: MerchantInfoAct) : Action<List<String>> {
    override fun onAction(permissions: List<String>?) {
        //判断是否有权限永久被拒绝了
        if (AndPermission.hasAlwaysDeniedPermission(act, permissions)) {
            XPopup.Builder(act)
                    .dismissOnTouchOutside(false)
                    .maxWidth((0.8 * ScreenUtils.getScreenWidth()).roundToInt())
                    .asConfirm(null,
                            "请授予必需的相机和存储读写权限，去设置？",
                            { AndPermission.with(act).runtime().setting().start(0) })
                    .bindLayout(R.layout.dlg_with_two_btn)
                    .show()
        } else {
            ToastUtils.showShort("请授予必需的相机和存储读写权限！")
        }
    }
}
