/*
 * Shows the user's QR code with avatar, name and level, and offers a button that starts a scanner.
 * initData reads the stored user and fills the header with defaults first, then with profile and
 * wealth data when present. It also renders a QR image from the app name plus the user id. The
 * scan button asks for camera permission where runtime checks apply before launching
 * SelfCaptureActivity, whose result is shown in a toast.
 */
package com.drabenia.etang.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.user.UserBasicInfo;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.model.user.Wealth;
import com.drabenia.etang.util.PermissionUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.List;

public class MyQrCodeActivity extends BaseActivity{

    private ImageView ivAvatar;
    private ImageView ivQrCode;
    private TextView tvName;
    private TextView tvLevel;
    private TextView tvScan;
    private Bitmap qrCode;
    /**
     * Request code that onActivityResult matches to the scanner's result.
     */
    private final static int REQUEST_CAPTUREACTIVITY = 11;
    /**
     * Request code sent with the camera permission request.
     */
    private static final int REQUEST_CAMERA = 12;

    @Override
    public int getLayoutView() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    protected void initView() {
        ivAvatar = (ImageView) findView(R.id.iv_avatar);
        ivQrCode = (ImageView) findView(R.id.iv_qrcode);
        tvName = (TextView) findView(R.id.tv_name);
        tvLevel = (TextView) findView(R.id.tv_level);
        tvScan = (TextView) findView(R.id.tv_scan);
    }

    @Override
    protected void initEvent() {
        tvScan.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfo userInfo = spm.get("user",UserInfo.class);
        if(userInfo != null){
            // Defaults first: a placeholder avatar and the level for 0 integral, replaced below
            // when profile or wealth data exist.
            GlideImgManager.setAvater(null,ivAvatar);
            tvLevel.setText(StringUtil.getLevelNameByIntegral(0));
            if(userInfo.getDiaArchive() != null
                    && userInfo.getDiaArchive().getDiaBasicInfo() != null){
                UserBasicInfo basicInfo = userInfo.getDiaArchive().getDiaBasicInfo();
                GlideImgManager.setAvater(basicInfo.getHeadPath(),ivAvatar);
                tvName.setText(basicInfo.getName());

            }

            if(userInfo.getMyWealths() != null && !userInfo.getMyWealths().isEmpty()){
                List<Wealth> myWealths = userInfo.getMyWealths();
                // The level comes from the amount of the first wealth entry only.
                tvLevel.setText(StringUtil.getLevelNameByIntegral(myWealths.get(0).getAmount()));

            }
        }


        // 根据输入的内容生成二维码图片
        qrCode = CodeUtils.createImage(getString(R.string.app_name)+spm.get("userid"), Quicker.dp2px(getActivity(),254), Quicker.dp2px(getActivity(),254), null);
        // The image encodes the app name string followed by the user id, drawn as a 254dp square
        // converted to pixels.
        ivQrCode.setImageBitmap(qrCode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_scan:
                // Where runtime permission checks do not apply, the scanner starts directly;
                // otherwise it starts only if camera permission is already held, and asks for it
                // if not.
                if(PermissionUtil.needCheckPermission()){
                    if(PermissionUtil.containPermission(Manifest.permission.CAMERA)){
                        startScan();
                    }else{
                        PermissionUtil.applyPermission(getActivity(),new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                    }
                }else{
                    startScan();
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The scan starts when the first result is a grant; an empty result array, as when the
            // request is interrupted, counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startScan();
            }else{
                ShowUtil.showToast(getString(R.string.deny_carmear));
            }

    }
    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CAPTUREACTIVITY && null != data) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Toast.makeText(this, "解析结果:" + result, Toast.LENGTH_SHORT).show();
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 二维码扫描
     */
    private void startScan() {
        Intent intent = new Intent(this, SelfCaptureActivity.class);
        // Started for a result so the outcome arrives in onActivityResult under
        // REQUEST_CAPTUREACTIVITY.
        startActivityForResult(intent, REQUEST_CAPTUREACTIVITY);
    }
}
