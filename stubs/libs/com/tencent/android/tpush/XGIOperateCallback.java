// Stand-in for XG push 3.x XGIOperateCallback: the outcome of a push operation such as registration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** data: for registration, the device token. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
