/*
 * Stand-in for Umeng push's UTrack (com.umeng.message, not served): the callback type of the
 * PushAgent alias calls.
 */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
