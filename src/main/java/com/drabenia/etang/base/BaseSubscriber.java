/*
 * RxJava 1 subscriber for the legacy screens. It checks the network in onStart and shows a loading
 * dialog, closes the dialog on the first reply, on completion or on error, and passes each reply
 * to handleResponser. Errors only show a toast and never reach handleResponser. The activity is
 * held weakly so a pending request does not keep a closed screen alive.
 */
package com.drabenia.etang.base;

import android.app.Activity;

import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Subscriber;

/**
 * The legacy screens' RxJava 1 subscriber: shows a loading dialog while the request runs and hands
 * the reply to handleResponser.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    private WeakReference<Activity> mContext;
    private KProgressHUD mDialog;
    /**
     * true unless the two-argument constructor turns it off.
     */
    private boolean mShowLoading = true;

    public BaseSubscriber(Activity context) {
        mContext = new WeakReference<>(context);
    }

    public BaseSubscriber(Activity context, boolean showLoading) {
        this(context);
        mShowLoading = showLoading;
    }

    @Override
    public void onStart() {
        Activity activity = mContext.get();
        // With no network the user gets a toast and the subscription is dropped before any
        // request, so neither a dialog nor a reply follows.
        if (!Quicker.isNetworkConnected(activity)) {
            ShowUtil.showToast(activity, "当前网络不可用，请检查网络情况");
            unsubscribe();
            return;
        }
        if (!mShowLoading) return;
        mDialog = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .setCancellable(true);
        mDialog.show();
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        // The toast is skipped when the activity is gone or finishing.
        dismiss();
        Activity activity = mContext.get();
        if (activity != null && !activity.isFinishing()) {
            ShowUtil.showToast(activity, "网络请求失败，请稍后重试");
        }
    }

    @Override
    public void onNext(T t) {
        // The dialog closes before the handler runs, so a handler that opens a new screen or
        // dialog is not covered by it.
        dismiss();
        handleResponser(t);
    }

    private void dismiss() {
        // Safe to call more than once and when no dialog was made, as with showLoading false.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    protected abstract void handleResponser(T t);
}
