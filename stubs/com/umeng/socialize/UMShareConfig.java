/*
 * Stand-in for Umeng share's UMShareConfig (com.umeng.socialize, not served): options of
 * UMShareAPI (kept; the sign-in stand-in always asks the account, as with authorisation on).
 */
package com.umeng.socialize;

public class UMShareConfig {
    private boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
