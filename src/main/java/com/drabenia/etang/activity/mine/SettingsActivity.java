/*
 * Settings screen with rows for version update, about us and the protocol page, plus a logout
 * button. All four views send clicks to the single onClick, which switches on the view id. A
 * VersionUpdater created in initData runs the version check when that row is tapped; its listener
 * reacts only when nothing changed, by showing a toast. Logout goes through a confirmation dialog
 * before Quicker.logout is called. The logout button's parent is hidden when the user is not
 * logged in.
 */
package com.drabenia.etang.activity.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.activity.common.LocalWebPageActivity;
import com.drabenia.etang.common.VersionUpdater;
import com.drabenia.etang.model.UpdateBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.ConfirmDialog;

public class SettingsActivity extends BaseActivity{

    private CommonItemView civVersion;
    private CommonItemView civAboutUs;
    private CommonItemView civProtocol;
    private TextView tvLogout;
    /**
     * Created in initData and used by onClick, so a tap on the version row needs initData to have
     * run.
     */
    private VersionUpdater versionUpdater;

    @Override
    public int getLayoutView() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        civVersion = (CommonItemView) findView(R.id.civ_version_update);
        civAboutUs = (CommonItemView) findView(R.id.civ_about_us);
        civProtocol = (CommonItemView) findView(R.id.civ_protocol);
        tvLogout = (TextView) findView(R.id.tv_logout);
    }

    @Override
    protected void initEvent() {
        civVersion.setOnClickListener(this);
        civAboutUs.setOnClickListener(this);
        civProtocol.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        versionUpdater = new VersionUpdater(this);
        // Only onNothingChange does anything here; a completed or cancelled update leaves this
        // screen as it is.
        versionUpdater.setOnVersionUpdateListener(new VersionUpdater.OnVersionUpdateListener() {

            @Override
            public void onNothingChange() {
                ShowUtil.showToast(getString(R.string.is_new_version));
            }

            @Override
            public void onUpdateComplete(UpdateBean update) {
            }

            @Override
            public void onCancelUpdate() {

            }
        });

        ((View)tvLogout.getParent()).setVisibility(isLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set in onStart rather than initData, so the "V<version name>" label is written again
        // each time the screen becomes visible.
        civVersion.setRightText(String.format("V%s", Quicker.getAppVersionName(getActivity())));
    }

    @Override
    public void onClick(View v) {
        switch ((v.getId())){
            case R.id.civ_version_update:
                versionUpdater.checkItOut(true);
                break;
            case R.id.civ_protocol:
                // The protocol page is opened with a Bundle holding the int 1 under the key
                // "type".
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                gotoActivity(this, LocalWebPageActivity.class,bundle);
                break;
            case R.id.civ_about_us:
                gotoActivity(this, AboutUsActivity.class);
                break;
            case R.id.tv_logout:
                showConfirmDialog();
                break;
        }
    }

    /**
     * Logout runs only from the positive button's listener; no other button gets a listener here.
     */
    private void showConfirmDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        builder.setMessage(R.string.confir_logout);
        builder.setMessageMinHeight(60);
        builder.setPositive(getString(R.string._logout));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Quicker.logout(getActivity());
            }
        });
        builder.create().show();
    }
}
