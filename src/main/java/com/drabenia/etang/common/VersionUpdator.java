/*
 * Checks the server for a newer app version, asks the user, downloads the APK behind a progress
 * dialog and hands the file to the installer. checkItOut starts the flow. The request runs on a
 * new thread and its result is handled on the main thread, where a higher server version code
 * leads to showPromptNewestVersion. That dialog's positive button calls startToDownload. The
 * optional OnVersionUpdateListener is told each outcome (nothing changed, update cancelled, update
 * complete), and every call to it is null-checked.
 */
package com.drabenia.etang.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.UpdateBean;
import com.drabenia.etang.restservice.CommonRestService;
import com.drabenia.etang.util.LogUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VersionUpdator {

    private final String TAG = getClass().getName();
    /**
     * The Activity is used as context for the subscriber, dialogs, string resources, the version
     * lookup and the install.
     */
    protected Activity instance;
    protected CommonRestService commonRestService;
    protected OnVersionUpdateListener onVersionUpdateListener;

    public VersionUpdator(Activity instance) {
        this.instance = instance;
        commonRestService = RestServiceBuilder.build(CommonRestService.class);
    }

    public void checkItOut() {
        Observable<BaseResponser<UpdateBean>> obs = commonRestService.checkUpdate();
        // The network call runs off the UI thread, while the callbacks run on the main thread
        // because they show dialogs.
        obs.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<BaseResponser<UpdateBean>>(instance) {
                @Override
                public void onError(Throwable e) {
                    // A failed request counts as no update, so the caller still gets
                    // onNothingChange and can go on.
                    super.onError(e);
                    if (onVersionUpdateListener != null)
                        onVersionUpdateListener.onNothingChange();
                }

                @Override
                protected void handleResponser(BaseResponser<UpdateBean> responser) {
                    // When Quicker.somethingHappened reports a problem with the response, the flow
                    // stops as "nothing changed" before getData is read.
                    if (Quicker.somethingHappened(responser, instance)) {
                        if (onVersionUpdateListener != null)
                            onVersionUpdateListener.onNothingChange();
                        return ;
                    }
                    UpdateBean updateBean = responser.getData();

                    Integer serverVersionCode = updateBean.getVersionCode();
                    int localVersionCode = Quicker.getAppVersionCode(instance);
                    // The null check must come first, because comparing a null Integer with an int
                    // would throw on unboxing. Example: server 12 against local 11 shows the
                    // prompt, while 11 or null reports onNothingChange.
                    if (serverVersionCode == null || serverVersionCode <= localVersionCode) {
                        if (onVersionUpdateListener != null)
                            onVersionUpdateListener.onNothingChange();
                    } else {
                        showPromptNewestVersion(updateBean);
                    }
                }
            });
    }

    protected void showPromptNewestVersion(UpdateBean update) {
        String content = update.getRemark();
        // The remark uses "#" as a line separator. For example, "Fix A#Fix B" becomes "Fix A\nFix
        // B\n", with a trailing newline after the last part.
        String[] texts = content.split("#");
        StringBuilder sb = new StringBuilder();
        for (String text : texts)
            sb.append(text + "\n");
        content = sb.toString();

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(instance);
        builder.setTitleText(instance.getString(R.string.version_update) + update.getVersionName());
        builder.setMessage(content);
        builder.setMessageTextSize(16);
        builder.setPositive(instance.getString(R.string.update_right_away));
        builder.setNegative(instance.getString(R.string.update_later));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startToDownload(update);
            }
        });
        // Choosing "later" only notifies the listener; the dialog itself handles dismissal.
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onVersionUpdateListener != null)
                    onVersionUpdateListener.onCancelUpdate();
            }
        });
        builder.create().show();
    }

    protected void startToDownload(UpdateBean update) {
        // The download runs in doInBackground, while the dialog setup, progress updates and result
        // handling run on the UI thread through the other callbacks.
        new AsyncTask<String, Integer, Boolean>() {

            protected Downloader downloader;
            protected ProgressDialog progress;
            protected File file;

            @Override
            protected void onPreExecute() {
                downloader = new Downloader();
                downloader.setOnDownloadListener(new Downloader.OnDownloadListener() {
                    @Override
                    public void processing(int progress, int max) {
                        // The order is max first, then progress, which is the order
                        // onProgressUpdate reads them in.
                        Integer[] integers = new Integer[]{max, progress};
                        publishProgress(integers);
                    }
                });

                // 版本下载进度
                progress = new ProgressDialog(instance);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setProgressDrawable(instance.getResources().getDrawable(R.drawable.progressbar_horizontal_update));
                // The two placeholders take the progress and max values, which onProgressUpdate
                // has already divided by 1024.
                progress.setProgressNumberFormat("%s/%sKB");
                progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The download is cancelled only while the task is still running, when the
                        // dismissal comes from the user.
                        if (getStatus() == Status.RUNNING) {
                            downloader.cancel();
                            if (onVersionUpdateListener != null)
                                onVersionUpdateListener.onCancelUpdate();
                        }
                    }
                });
                progress.setMessage(instance.getString(R.string.is_loading_apk) + update.getVersionName());
                progress.setProgress(0);
                progress.setMax(0);
                progress.setIndeterminate(false);
                // The dialog cannot be cancelled on its own, so the key listener below handles
                // Back by dismissing it, and the dismiss listener then cancels the download.
                progress.setCancelable(false);
                progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
                progress.show();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Byte counts become KB. For example, processing(524288, 2097152) gives max 2048
                // and progress 512, shown as "512/2048KB".
                progress.setMax(values[0] / 1024);
                progress.setProgress(values[1] / 1024);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // The arguments are the APK location, the version name and the Activity. The
                    // resulting file is kept for onPostExecute to install.
                    file = downloader.download(
                            update.getFilepathAndroid(),
                            update.getVersionName(),
                            instance
                    );
                } catch (MalformedURLException e) {
                    LogUtil.i(TAG, e.getMessage());
                    return false;
                } catch (IOException e) {
                    LogUtil.i(TAG, e.getMessage());
                    return false;
                } catch (Throwable e) {
                    return false;
                }
                // A download that was cancelled may still return normally, so the cancel flag
                // decides whether the result counts as finished.
                return !downloader.getCancelled().get();
            }

            @Override
            protected void onPostExecute(Boolean isFinished) {
                progress.dismiss();
                if (isFinished) {
                    Quicker.installApk(instance, file);
                    if (onVersionUpdateListener != null)
                        onVersionUpdateListener.onUpdateComplete(update);
                } else {
                    // Every false result shows the same "cancelled" toast, whether the user
                    // cancelled or the download failed.
                    ShowUtil.showToast(instance.getString(R.string.cancel_progress));
                }

            }
        }.execute();
    }

    public void setOnVersionUpdateListener(OnVersionUpdateListener onVersionUpdateListener) {
        this.onVersionUpdateListener = onVersionUpdateListener;
    }

    /**
     * The three callbacks correspond to the possible ends of the flow: no update applied, user
     * cancelled, and APK handed to the installer.
     */
    public interface OnVersionUpdateListener {
        void onNothingChange();
        void onUpdateComplete(UpdateBean update);
        void onCancelUpdate();
    }
}
