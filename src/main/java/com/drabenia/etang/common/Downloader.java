/*
 * Streams an APK from a URL into a file, reporting progress and honoring a cancel flag. When
 * external storage is mounted, download writes into a fixed directory there; otherwise it writes
 * to the app's private files. It copies in 2 KB chunks and calls the listener after each one.
 * cancel may be called from another thread; the loop then stops and the partial file is deleted.
 * VersionUpdater creates one Downloader per download and reads getCancelled afterwards to tell a
 * cancel from success.
 */
package com.drabenia.etang.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

class Downloader {

    /**
     * Retrieve an InputStream for the apk file at the specified URL also save it into a file.
     */
    File download(String address, String versionName, Context context) throws IOException {
        File file = null;
        AtomicBoolean cancelled = this.cancelled;

        File pathFile = new File(Urls.APK_DOWNLOAD_PATH);
        if (!pathFile.exists()) {
            boolean mkdir = pathFile.mkdirs();
            Timber.i("mkdirs_download_path---> " + mkdir);
        }

        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(RetrofitBuilder.TIME_OUT);
        InputStream inputStream = connection.getInputStream();
        FileOutputStream outputStream;

        String fileName = "etang_V" + versionName + ".apk";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Urls.APK_DOWNLOAD_PATH + fileName);
            // Rejects a versionName whose canonical path lands outside the download directory,
            // such as one containing ../ segments.
            if (!isInside(pathFile, file)) {
                inputStream.close();
                throw new IOException("Invalid apk file name: " + fileName);
            }

            if (!file.exists()) {
                boolean mkdir = file.createNewFile();
                Timber.i("create_apk_file ---> " + mkdir);
            }

            outputStream = new FileOutputStream(file);
        } else {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            file = context.getFileStreamPath(fileName);
        }

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        byte[] temp = new byte[2048];
        int cnt;
        int totalSize = 0;
        // getContentLength returns -1 when the server sends no length, and that -1 reaches the
        // listener as the total.
        int length = connection.getContentLength();

        while ((cnt = bufferedInputStream.read(temp)) != -1) {
            outputStream.write(temp, 0, cnt);
            totalSize += cnt;

            // The flag is checked after each chunk is written, so a cancel takes effect within one
            // more 2048-byte read.
            if (cancelled.get()) {
                break;
            }

            if (onDownloadListener != null) onDownloadListener.processing(totalSize, length);
        }

        if (outputStream != null) {
            outputStream.flush();
            outputStream.close();
        }

        bufferedInputStream.close();
        inputStream.close();

        // A cancelled download leaves no partial file behind, although the File object is still
        // returned.
        if (cancelled.get() && file != null) {
            boolean b = file.delete();
            Timber.i("apk_file_is_delete ---> " + b);
        }

        return file;
    }

    public void cancel() {
        cancelled.set(true);
    }

    private static boolean isInside(File base, File file) throws IOException {
        // The trailing separator makes the prefix test match whole directory names: with base
        // …/apk, a file in …/apkx/ does not pass as inside.
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private AtomicBoolean cancelled = new AtomicBoolean();
    private OnDownloadListener onDownloadListener;

    void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    AtomicBoolean getCancelled() {
        return cancelled;
    }

    interface OnDownloadListener {
        void processing(int progress, int total);
    }
}
