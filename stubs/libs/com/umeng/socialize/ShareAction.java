// Stand-in for Umeng share ShareAction: a share board of platforms, and a share handed on as an Android ACTION_SEND chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * open() shows a bottom dialog listing the display list; a tap on a platform closes it and shares
 * there, "取消" just closes it; either way the config's dismiss listener is told. share() tells the
 * callback onStart, then starts a chooser for ACTION_SEND: a link as text (title, description and
 * URL, one per line), an image given by URL as its URL, any other image stored through MediaStore
 * and sent as image/*. The callback then hears onResult, or onError when that cannot be done.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private UMImage image;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open(final ShareBoardConfig config) {
        final Dialog board = new Dialog(activity);
        board.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int dp = (int) activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final SHARE_MEDIA media : displayList) {
            TextView item = boardItem(label(media), dp);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    board.dismiss();
                    setPlatform(media).share();
                }
            });
            list.addView(item);
        }
        TextView cancel = boardItem("取消", dp);
        cancel.setTextColor(Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.dismiss();
            }
        });
        list.addView(cancel);
        board.setContentView(list);
        board.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (config != null && config.getOnDismissListener() != null) {
                    config.getOnDismissListener().onDismiss();
                }
            }
        });
        Window window = board.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        board.show();
    }

    private TextView boardItem(String text, int dp) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextSize(16);
        item.setTextColor(Color.DKGRAY);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 14 * dp, 0, 14 * dp);
        return item;
    }

    private static String label(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            default:
                return media.name();
        }
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        try {
            if (web != null) {
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                send.putExtra(Intent.EXTRA_TEXT, joinLines(web.getTitle(), web.getDescription(), web.toUrl()));
            } else if (image != null && image.toUrl() != null) {
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, image.toUrl());
            } else if (image != null) {
                Bitmap bitmap = image.asBitmap();
                String stored = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                        activity.getContentResolver(), bitmap, "share_" + System.currentTimeMillis(), null);
                if (stored == null) {
                    throw new IllegalStateException("the image could not be stored for sharing");
                }
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
            } else {
                throw new IllegalStateException("nothing to share");
            }
            String title = platform == null ? "分享" : "分享到" + label(platform);
            activity.startActivity(Intent.createChooser(send, title));
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private static String joinLines(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (text.length() > 0) text.append('\n');
            text.append(part);
        }
        return text.toString();
    }
}
