/*
 * Maps the share SDK's callbacks onto three hooks that subclasses can override: a result calls
 * onShareSuccess, an error calls onShareFail and a cancel calls onShareCancel. The default success
 * and failure hooks toast the messages given at construction.
 */
package com.drabenia.etang.interfaces;

import android.content.Context;

import com.drabenia.etang.util.ShowUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share callback that tells the user how the share went; screens override the hooks they need.
 */
public class CustomShareListener implements UMShareListener {
    /**
     * May be null when the two-argument constructor is used; show() then calls the toast overload
     * that takes no context.
     */
    private Context context;
    private String successMsg;
    private String failMsg;

    public CustomShareListener(String successMsg, String failMsg) {
        this(null, successMsg, failMsg);
    }

    public CustomShareListener(Context context, String successMsg, String failMsg) {
        this.context = context;
        this.successMsg = successMsg;
        this.failMsg = failMsg;
    }

    /**
     * Nothing is shown when a share begins.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        onShareSuccess();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        onShareFail();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        onShareCancel();
    }

    public void onShareSuccess() {
        show(successMsg);
    }

    public void onShareFail() {
        show(failMsg);
    }

    /**
     * Empty by default, so a cancelled share shows nothing unless a subclass overrides this.
     */
    public void onShareCancel() {
    }

    private void show(String msg) {
        if (context != null) ShowUtil.showToast(context, msg);
        else ShowUtil.showToast(msg);
    }
}
