/*
 * Base RxJava Observer for API calls that shows a spinning progress HUD while a request runs and
 * hides it on any outcome. onSubscribe checks connectivity and builds the HUD lazily. onNext,
 * onError and onComplete all dismiss it, and onNext then passes the value to the subclass's
 * handleResponse. The Activity is held through a weak reference.
 */
package com.drabenia.etang.common;

import android.app.Activity;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseSubscriber<T> implements Observer<T> {
    private WeakReference<Activity> mContext;
    private KProgressHUD mDialog;
    private String mLoadingText;
    private boolean mShowLoading = true;
    public BaseSubscriber(Activity context) {
        mContext = new WeakReference<>(context);
    }
    public BaseSubscriber(Activity context, boolean showLoading) {
        this(context);
        mShowLoading = showLoading;
    }
    public BaseSubscriber(Activity context, String text) {
        this(context);
        mLoadingText = text;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // When offline it shows a toast and ends early through onComplete, so no HUD is shown.
        if (!Quicker.isNetworkConnected(mContext.get())) {
            ShowUtil.showToast(mContext.get(), "当前网络不可用，请检查网络情况");
            onComplete();
            return;
        }
        // Prevents a second show when the same subscriber is subscribed again while its HUD is
        // still visible.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        if (!mShowLoading) return;
        if (mDialog == null) {
            mDialog = KProgressHUD.create(mContext.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .setCancellable(true);
        }
        if (!TextUtils.isEmpty(mLoadingText)) mDialog.setLabel(mLoadingText);
        mDialog.show();
    }

    @Override
    public void onComplete() {
        scheduleDismiss();
    }

    @Override
    public void onNext(T t) {
        scheduleDismiss();
        handleResponse(t);
    }

    @Override
    public void onError(Throwable e) {
        scheduleDismiss();
    }
    /**
     * Only dismisses a HUD that is showing, so it is harmless when loading was turned off.
     */
    private void scheduleDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    protected abstract void handleResponse(T t);
}
