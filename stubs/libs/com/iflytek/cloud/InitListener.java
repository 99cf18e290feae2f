// Stand-in for iFlytek MSC InitListener: told whether the recognizer could be set up (0 = yes).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
