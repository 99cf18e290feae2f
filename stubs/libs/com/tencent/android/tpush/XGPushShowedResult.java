// Stand-in for XG push 3.x XGPushShowedResult: passed to XGPushBaseReceiver callbacks that the stand-in never triggers.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    XGPushShowedResult() {
    }
}
