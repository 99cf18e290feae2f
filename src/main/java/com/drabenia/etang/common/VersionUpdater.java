/*
 * Checks the server for a newer app version and, when there is one, offers it in a dialog,
 * downloads the APK with a progress dialog and passes the file to the installer. checkItOut
 * subscribes to checkUpdate with a BaseSubscriber and compares the returned versionCode with the
 * installed one. The dialog's download button starts MyAsyncTask, which runs a Downloader in the
 * background, shows its progress in kilobytes, and on finish installs or shows a toast. The
 * optional listener hears each outcome.
 */
package com.drabenia.etang.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.model.UpdateBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.dialog.UpgradeNoticeDialog;
import com.drabenia.etang.view.dialog.UpgradeProgressDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

import timber.log.Timber;

public class VersionUpdater {

    private final String TAG = getClass().getName();
    private Activity instance;

    protected ApiService apiService;
    private OnVersionUpdateListener onVersionUpdateListener;

    public VersionUpdater(Activity activity) {
        instance = activity;
        apiService = ((BaseApplication) activity.getApplication()).apiService;
    }

    /**
     * loading decides whether BaseSubscriber shows its HUD; the request runs on a new thread and
     * results are delivered on the main thread.
     */
    public void checkItOut(boolean loading) {
        apiService.checkUpdate()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<UpdateBean>>(instance, loading) {

                    @Override
                    public void onError(Throwable t) {
                        // super.onError dismisses the HUD before the listener is told nothing
                        // changed.
                        super.onError(t);
                        if (onVersionUpdateListener != null) onVersionUpdateListener.onNothingChange();

                    }

                    @Override
                    protected void handleResponse(BaseResponse<UpdateBean> beanBaseResponse) {

                        // When Quicker.somethingHappened returns true, the data is not read and
                        // the listener gets onNothingChange.
                        if (Quicker.somethingHappened(beanBaseResponse, instance)) {
                            if (onVersionUpdateListener != null)
                                onVersionUpdateListener.onNothingChange();
                            return;
                        }

                        UpdateBean update = beanBaseResponse.getData();
                        Integer versionCode = update.getVersionCode();
                        int currentVersionCode = Quicker.getAppVersionCode(instance);

                        // A null versionCode counts as no update. A server value of 12 against an
                        // installed 11 shows the prompt; 11 against 11 does not.
                        if (versionCode != null && versionCode > currentVersionCode) {
                            showPromptNewestVersion(update);

                        } else {
                            if (onVersionUpdateListener != null)
                                onVersionUpdateListener.onNothingChange();
                        }
                    }
                });
    }

    /**
     * 有新版本提示
     */
    private void showPromptNewestVersion(final UpdateBean update) {

        // The remark uses # as a line break: "a#b" becomes "a\nb\n".
        String[] split = update.getRemark().split("#");
        StringBuilder msgBuilder = new StringBuilder();
        for (String s : split) {
            msgBuilder.append(s);
            msgBuilder.append("\n");
        }
        String msg = msgBuilder.toString();

        UpgradeNoticeDialog.Builder builder = new UpgradeNoticeDialog.Builder(instance);
        builder.setMessage(msg);
        builder.setOnDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToDownload(update);
            }
        });
        builder.create().show();
    }

    private void startToDownload(UpdateBean update) {
        new MyAsyncTask(instance, onVersionUpdateListener, update).execute();
    }

    public void setOnVersionUpdateListener(OnVersionUpdateListener onVersionUpdateListener) {
        this.onVersionUpdateListener = onVersionUpdateListener;
    }

    public interface OnVersionUpdateListener {
        void onNothingChange();

        void onUpdateComplete(UpdateBean versionName);

        void onCancelUpdate();
    }

    /**
     * Static with a weak Activity reference, so the task itself does not keep the Activity
     * reachable during a download.
     */
    private static class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private WeakReference<Activity> weakReference;
        private OnVersionUpdateListener onVersionUpdateListener;
        private UpdateBean updateBean;
        private Downloader downloader;
        private UpgradeProgressDialog.Builder builder;

        private UpgradeProgressDialog dialog;
        File file;

        MyAsyncTask(Activity instance, OnVersionUpdateListener onVersionUpdateListener, UpdateBean updateBean) {
            this.weakReference = new WeakReference<>(instance);
            this.onVersionUpdateListener = onVersionUpdateListener;
            this.updateBean = updateBean;
        }

        @Override
        protected void onPreExecute() {
            downloader = new Downloader();
            downloader.setOnDownloadListener(new Downloader.OnDownloadListener() {
                @Override
                public void processing(int progress, int total) {
                    // Total goes first and bytes so far second, which is how onProgressUpdate
                    // reads values[0] and values[1].
                    publishProgress(total, progress);
                }
            });

            builder = new UpgradeProgressDialog.Builder(weakReference.get());
            builder.setTitleText(weakReference.get().getString(R.string.is_loading_apk) + updateBean.getVersionName());
            builder.setProgress(0);
            builder.setMax(0);
            dialog = builder.create();
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Both values are shown in KB by integer division: 5,242,880 bytes gives 5120, and an
            // unknown length of -1 gives 0.
            builder.setMax(values[0] / 1024);
            builder.setProgress(values[1] / 1024);
            builder.updateProgress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Runs on the background thread; an exception is only logged and leaves file null.
                file = downloader.download(updateBean.getFilepathAndroid(), updateBean.getVersionName(), weakReference.get());
            } catch (Exception e) {
                Timber.e("VersionUpdater -- " + e.getMessage());
            } finally {
                // Returning from finally gives true unless cancelled, even after an exception,
                // which is why onPostExecute also checks file for null.
                return !downloader.getCancelled().get();
            }
        }

        @Override
        protected void onPostExecute(Boolean part) {
            dialog.dismiss();

            // Both a cancelled download and a missing file lead to the cancel toast; only a
            // finished file is installed and reported through onUpdateComplete.
            if (!part || file == null) {
                ShowUtil.showToast(weakReference.get().getApplicationContext(), weakReference.get().getString(R.string.cancel_progress));
            } else {
                Quicker.installApk(weakReference.get(), file);
                if (onVersionUpdateListener != null)
                    onVersionUpdateListener.onUpdateComplete(updateBean);
            }
        }
    }
}
