/*
 * Settings screen offering a version check, an about page, the user agreement page and logout with
 * confirmation. initView looks up the views and hides the URL input row, initData creates the
 * VersionUpdater and shows the logout row only when logged in, and onClick routes each item's tap.
 * onStart refreshes the displayed version name each time the screen becomes visible.
 */
package com.drabenia.etang.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.common.LocalWebPageActivity;
import com.drabenia.etang.common.VersionUpdater;
import com.drabenia.etang.model.UpdateBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends BaseActivity {

    private CommonItemView civVersion;
    private CommonItemView civAboutUs;
    private CommonItemView civProtocol;
    private TextView tvLogout;
    private VersionUpdater versionUpdater;
    private EditText etUrl;
    private Button btnSubmit;

    @Override
    protected void initView() {
        civVersion = (CommonItemView) findView(R.id.civ_version_update);
        civAboutUs = (CommonItemView) findView(R.id.civ_about_us);
        civProtocol = (CommonItemView) findView(R.id.civ_protocol);
        tvLogout = (TextView) findView(R.id.tv_logout);
        etUrl = (EditText) findView(R.id.et_url);
        btnSubmit = (Button) findView(R.id.btn_submit);
        ((LinearLayout) etUrl.getParent()).setVisibility(View.GONE);

    }

    @Override
    protected void initEvent() {
        civVersion.setOnClickListener(this);
        civAboutUs.setOnClickListener(this);
        civProtocol.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        versionUpdater = new VersionUpdater(this);
        // Only the no-update case gives feedback here, a toast saying the app is current;
        // completion and cancel do nothing in this screen.
        versionUpdater.setOnVersionUpdateListener(new VersionUpdater.OnVersionUpdateListener() {
            @Override
            public void onNothingChange() {
                ShowUtil.showToast(getApplicationContext(), getString(R.string.is_new_version));
            }

            @Override
            public void onUpdateComplete(UpdateBean updateBean) {
            }

            @Override
            public void onCancelUpdate() {
            }
        });
        ((View) tvLogout.getParent()).setVisibility(isLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows 'V' plus the version name, so '1.2.0' is displayed as 'V1.2.0'.
        civVersion.setRightText(String.format("V%s", Quicker.getAppVersionName(getApplicationContext())));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used in onPause, so start and end pair up.
        MobclickAgent.onPageStart("设置"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Quicker.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_version_update:
                versionUpdater.checkItOut(true);
                break;
            case R.id.civ_about_us:
                gotoActivity(this, AboutUsActivity.class);
                break;
            case R.id.civ_protocol:
                Bundle bundle = new Bundle();
                // The protocol item opens LocalWebPageActivity with type 1 in its bundle.
                bundle.putInt("type", 1);
                gotoActivity(this, LocalWebPageActivity.class, bundle);
                break;
            case R.id.tv_logout:
                // Logout happens only after the user confirms in the dialog.
                showConfirmDialog();

                break;
            case R.id.btn_submit:
                storeUrl();
                break;

        }
    }


    private void showConfirmDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(R.string.confir_logout);
        builder.setMessageMinHeight(60);
        builder.setPositive(getString(R.string._logout));
        // Only the positive button gets a listener here; it calls Quicker.logout with this
        // activity.
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Quicker.logout(SettingsActivity.this);
            }
        });
        builder.create().show();
    }

    private void storeUrl() {
    }

}
