/*
 * Shows the cached user profile and lets the user edit it, taking the user from spm under key
 * "user" and filling one row per field. Each row click opens a picker dialog or another screen.
 * Each choice updates user, updates the row text and sets needSave. Leaving through back or the
 * left text calls postInfo, which sends the whole user only if something changed and closes
 * through MyHandler. Avatar changes are uploaded at once instead. When the cached user has no
 * city, location permission is requested and one location fix fills province, city and district.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bigkoo.pickerview.TimePickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.drabenia.etang.R;
import com.drabenia.etang.common.BaseApplication;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.common.LocationService;
import com.drabenia.etang.model.AddressOption;
import com.drabenia.etang.model.User;
import com.drabenia.etang.model.table.Region;
import com.drabenia.etang.util.ImageUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.util.glid.GlideImgManager;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.CitySelectDialog;
import com.drabenia.etang.view.dialog.DatePickerDialog;
import com.drabenia.etang.view.dialog.OnePickerDialog;
import com.drabenia.etang.view.dialog.SingleSelectDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation lets the permission dispatcher class used below route the location request to
 * needsPermission, onShowRationale and onPermissionDenied.
 */
@RuntimePermissions
public class UserInfoActivity extends BaseActivity {
    /**
     * Request code for the image grid; onActivityResult matches it together with result code 1004.
     */
    private final int REQ_CODE_SELECT_PICTURE = 10;
    private static final int REQ_CODE_INPUT_NICKNAME = 2;// 输入昵称
    /**
     * Message code the location listener posts so MyHandler refreshes the city row on the
     * handler's thread.
     */
    private static final int WHAT_REFRESH_LOCATION = 44;

    private CommonItemView civNickname;
    private CommonItemView civResideCity;
    private CommonItemView civGender;
    private CommonItemView civAge;
    private CommonItemView civHeight;
    private CommonItemView civWeight;
    private CommonItemView civDiabetesType;
    private CommonItemView civPhysicalIntensity;
    private LinearLayout llAvatar;
    private ImageView ivAvatar;
    private User user;
    private AddressOption addressOption;// 城市三级联动选择框维护的数据

    /**
     * Shared by getResideCity, the city dialog and the location listener; getResideCity reloads
     * all three from user each time it runs, and initData relies on that to test whether a city is
     * known.
     */
    private String province;
    private String city;
    private String district;

    /**
     * Picker start values for weight, 55.0 kg, used when the user has no weight;
     * showWeightSelectDialog overwrites them from the user's weight.
     */
    private int weightInteger = 55;
    private int weightDecimal = 0;
    /**
     * Set by every edit; postInfo only calls the server when it is true.
     */
    private boolean needSave = false;

    /**
     * Local display order of diabetes types; user stores a server index, translated both ways by
     * StringUtil.
     */
    private ArrayList<String> diabetesTypeList = StringUtil.getDiabetesTypeList();
    private final MyHandler mHandler = new MyHandler(this);

    private LocationService locationService;

    @Override
    public int getLayoutView() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        ivAvatar = (ImageView) findView(R.id.iv_avatar);
        llAvatar = (LinearLayout) findView(R.id.ll_avatar);
        civNickname = (CommonItemView) findView(R.id.civ_nickname);
        civResideCity = (CommonItemView) findView(R.id.civ_reside_city);
        civGender = (CommonItemView) findView(R.id.civ_gender);
        civAge = (CommonItemView) findView(R.id.civ_age);
        civHeight = (CommonItemView) findView(R.id.civ_height);
        civWeight = (CommonItemView) findView(R.id.civ_weight);
        civDiabetesType = (CommonItemView) findView(R.id.civ_diabetes_type);
        civPhysicalIntensity = (CommonItemView) findView(R.id.civ_physical_intensity);
        tvLeft = (TextView) findView(R.id.tv_left);
    }

    @Override
    protected void initEvent() {
        ivAvatar.setOnClickListener(this);
        llAvatar.setOnClickListener(this);
        civNickname.setOnClickListener(this);
        civResideCity.setOnClickListener(this);
        civGender.setOnClickListener(this);
        civAge.setOnClickListener(this);
        civHeight.setOnClickListener(this);
        civWeight.setOnClickListener(this);
        civDiabetesType.setOnClickListener(this);
        civPhysicalIntensity.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The region tree is read off the main thread, so addressOption stays null until the read
        // finishes; showSelectCityDialog handles that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                addressOption = spm.get("pcr", AddressOption.class);
            }
        }).start();
        // The cached user is expected to be present; the rows below read its fields directly.
        user = spm.get("user", User.class);
        GlideImgManager.setAvatar(this, TextUtils.isEmpty(user.getHeadPath()) ?
                R.drawable.avatar_default : user.getHeadPath(), ivAvatar);
        civNickname.setRightText(user.getNickName());
        // getResideCity also loads province, city and district from user, so the city check at the
        // end of this method sees the cached city.
        civResideCity.setRightText(TextUtils.isEmpty(getResideCity()) ? null : getResideCity());
        // Sex 0 means male; any other set value is shown as female, and an unset sex is left blank.
        civGender.setRightText(user.getSex() == null ? null : getString(user.getSex() == 0 ? R.string.male : R.string.female));
        civAge.setRightText(String.valueOf(user.getAge()));
        civHeight.setRightText(String.valueOf(user.getHeight()));
        civWeight.setRightText(String.valueOf(user.getWeight()));
        if (user.getDiabetesType() != null) {
            // A server index with no local mapping leaves the row empty.
            Integer dtLocalIndexByServerIndex = StringUtil.getDTLocalIndexByServerIndex(user.getDiabetesType());
            civDiabetesType.setRightText(dtLocalIndexByServerIndex == null ? "" : diabetesTypeList.get
                    (dtLocalIndexByServerIndex));
        } else {
            civDiabetesType.setRightText("");
        }

        // Intensity is stored as an index into the intensity list, the same index
        // showPhysicalIntensitySelectDialog writes.
        civPhysicalIntensity.setRightText(user.getIntensity() == null ? null : StringUtil.getPhysicalIntensityList().get(user.getIntensity()));
        // Location permission is requested only when the cached user has no city; once it is
        // granted, needsPermission starts locating and the listener stops after one usable fix.
        if (city == null) {
            UserInfoActivityPermissionsDispatcher.needsPermissionWithPermissionCheck(this);
        }
    }

    @Override
    protected void onStop() {
        // Stops any running fix so the listener does not write to user while the screen is hidden.
        stopLocate();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending close or refresh message so it cannot reach the activity after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The picker result is tested before RESULT_OK because it arrives with its own result code
        // 1004; only the first item is used, as updateAvatar turns off multi-select.
        if (resultCode == 1004 && requestCode == REQ_CODE_SELECT_PICTURE) {
            needSave = true;
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            postAvatar(images.get(0).path);
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_INPUT_NICKNAME:
                needSave = true;
                user.setNickName(data.getStringExtra("data"));
                civNickname.setRightText(user.getNickName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the left text, so pending edits are posted before the screen
        // closes.
        tvLeft.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人信息");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人信息");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Previews the current avatar as a one-item list at position 0. When no avatar is set,
            // it previews the URI of the default drawable.
            case R.id.iv_avatar:
                String headPath = user.getHeadPath();
                headPath = TextUtils.isEmpty(headPath) ?
                        Quicker.getUriByResource(this, R.drawable.avatar_default).toString() : headPath;
                Intent intent = new Intent(this, ImagePreviewDelActivity.class);
                ArrayList<ImageItem> list = new ArrayList<>();
                ImageItem imageItem = new ImageItem();
                imageItem.path = headPath;
                list.add(0, imageItem);
                intent.putExtra("extra_image_items", list);
                intent.putExtra("selected_image_position", 0);
                startActivityForResult(intent, 1003);
                break;
            case R.id.ll_avatar:
                updateAvatar();
                break;
            case R.id.civ_nickname:
                Bundle bundle = new Bundle();
                // The type value 4 and the current nickname are passed on; the edited text comes
                // back under "data" in onActivityResult.
                bundle.putInt("type", 4);
                bundle.putString("data", user.getNickName());
                gotoActivity(this, CommonInputActivity.class, bundle, REQ_CODE_INPUT_NICKNAME);
                break;
            case R.id.civ_reside_city:
                showSelectCityDialog();
                break;
            case R.id.civ_gender:
                showGenderSelectDialog();
                break;
            case R.id.civ_age:
                showAgeSelectDialog();
                break;
            case R.id.civ_weight:
                showWeightSelectDialog();
                break;
            case R.id.civ_height:
                showHeightSelectDialog();
                break;
            case R.id.civ_diabetes_type:
                showDiabetesTypeSelectDialog();
                break;
            case R.id.civ_physical_intensity:
                showPhysicalIntensitySelectDialog();
                break;
            case R.id.tv_left:
                postInfo();
                break;
            default:
                break;
        }
    }

    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
            .ACCESS_COARSE_LOCATION})
    void needsPermission() {
        startLocate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to the dispatcher, which then calls needsPermission or
        // onPermissionDenied.
        UserInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
            .ACCESS_COARSE_LOCATION})
    void onShowRationale(PermissionRequest request) {
        // Proceeds at once, so the system request appears with no rationale shown first.
        request.proceed();
    }

    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onPermissionDenied() {
        ShowUtil.showToast(getApplicationContext(), getString(R.string.location_deny));
    }

    private void updateAvatar() {
        // Single selection with cropping; onActivityResult relies on one item coming back.
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setCrop(true);
        Intent intent1 = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent1, REQ_CODE_SELECT_PICTURE);
    }

    private void postAvatar(final String imgPath) {
        // The new path is stored in user and cached before the upload, so the cached avatar keeps
        // it whatever the server answers. The image is sent as Base64, and the response only
        // decides which toast is shown.
        user.setHeadPath(imgPath);
        spm.set("user", user);
        GlideImgManager.setAvatar(this, imgPath, ivAvatar);
        apiService.updateAvatar(spm.get("userid"), ImageUtil.imgToBase64(this, imgPath))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    protected void handleResponse(BaseResponse response) {
                        if (Quicker.somethingHappened(response, UserInfoActivity.this)) {
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.post_failed));
                            return;
                        }
                        ShowUtil.showToast(getApplicationContext(), getString(R.string.post_successed));
                    }
                });
    }

    private void showSelectCityDialog() {
        // If the background read in initData has not finished, this reads the tree here and
        // returns without a dialog; the next tap shows it.
        if (addressOption == null) {
            addressOption = spm.get("pcr", AddressOption.class);
            return;
        }
        final List<Region> options1Items = addressOption.getOptions1Items();
        final List<List<Region>> options2Items = addressOption.getOptions2Items();
        final List<List<List<Region>>> options3Items = addressOption.getOptions3Items();
        CitySelectDialog.Builder builder = new CitySelectDialog.Builder(this);
        builder.setTitleText("选择城市");
        builder.setDisplayValues(options1Items, options2Items, options3Items);
        builder.setOnOptionsSelectListener(new CitySelectDialog.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int p, int c, int d) {
                // p, c and d index the three nested lists in turn: the city comes from
                // options2Items at p, the district from options3Items at p then c.
                province = options1Items.get(p).getREGION_NAME();
                city = options2Items.get(p).get(c).getREGION_NAME();
                district = options3Items.get(p).get(c).get(d).getREGION_NAME();
                needSave = true;
                user.setProvince(province);
                user.setCity(city);
                user.setDistrict(district);
                String resideCity = getResideCity();
                civResideCity.setRightText(TextUtils.isEmpty(resideCity) ? getString(R.string.unset) : resideCity);
            }
        });
        CitySelectDialog dialog = builder.create();
        dialog.show();
    }

    private void showAgeSelectDialog() {
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(UserInfoActivity.this);
        builder.setTitleText(getString(R.string.birth_date));
        builder.setType(TimePickerView.Type.YEAR_MONTH);
        // The picker opens at the birth year derived from the age, or 45 years back when age is
        // unset; an age of 30 opens at the current year minus 30. Only the year of the choice is
        // used.
        builder.setCalendarYMValue(user.getAge() == null ? curYear - 45 : curYear - user.getAge(), Constants
                .MONTH_SELECTED);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                int year = builder.getSelectValue().get(Calendar.YEAR);
                // Choosing the current year gives age 0, which is shown with the not_enough_1 text
                // while 0 is stored.
                int age = curYear - year;
                civAge.setRightText(age == 0 ? getResources().getString(R.string.not_enough_1) : String.format
                        ("%s", age));
                user.setAge(age);
            }
        });
        builder.create().show();
    }

    private void showGenderSelectDialog() {
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setDatas(StringUtil.getGenders(this));
        builder.setTitleText(getString(R.string.p_gender));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                String gender = ((TextView) v).getText().toString();
                civGender.setRightText(gender);
                // Any text other than the male string is stored as 1.
                user.setSex(getString(R.string.male).equals(gender) ? 0 : 1);

                // A male whose stored server type is 3 is switched to the second local entry. The
                // stored type only changes if that entry maps to a server index.
                if (user.getSex() == 0 && user.getDiabetesType() != null && user.getDiabetesType() == 3) {
                    String disease = diabetesTypeList.get(1);
                    civDiabetesType.setRightText(disease);
                    Integer value = StringUtil.getDiabetesTypeServerIndex(disease);
                    if (value != null) {
                        user.setDiabetesType(value);
                    }
                }
            }
        });
        builder.create().show();
    }

    private void showWeightSelectDialog() {
        if (user.getWeight() != null) {
            // The float's text is split at the dot to pick the picker rows; 62.3 gives 62 and 3.
            weightInteger = Integer.parseInt(String.valueOf(user.getWeight()).split("\\.")[0]);
            weightDecimal = Integer.parseInt(String.valueOf(user.getWeight()).split("\\.")[1]);
        }

        // Whole kilograms come from the list built from 10 to 200 and tenths from the list built
        // from 0 to 9; indexOf gives -1 for a value not in its list.
        final ArrayList<String> leftList = StringUtil.getStringList(10, 200);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);

        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_weight));
        builder.setInitValue(leftList.indexOf(String.valueOf(weightInteger)),
                rightList.indexOf(String.valueOf(weightDecimal)));
        builder.setUnitText(" ", "kg");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                weightInteger = Integer.parseInt(leftList.get(builder.getLeftSelectedIndex()));
                weightDecimal = Integer.parseInt(rightList.get(builder.getRightSelectedIndex()));
                // The weight is rebuilt as whole plus tenths; rows 62 and 3 give 62 + 3 * 0.1f.
                user.setWeight(weightInteger + weightDecimal * 0.1f);
                civWeight.setRightText(String.format("%s", user.getWeight()));
            }
        });
        builder.create().show();
    }

    private void showHeightSelectDialog() {
        final ArrayList<String> heightList = StringUtil.getStringList(60, 220);

        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_height));
        builder.setUnitText("cm");
        // Opens at 165 cm when height is unset.
        builder.setInitValue(heightList.indexOf(String.valueOf(user.getHeight() == null ? 165 : user.getHeight())));
        builder.setDisplayValues(heightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                int height = Integer.parseInt(heightList.get(builder.getSelectedIndex()));
                civHeight.setRightText(String.format("%s", height));
                user.setHeight(height);
            }
        });
        builder.create().show();
    }

    private void showDiabetesTypeSelectDialog() {
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setTitleText(getString(R.string.diabetes_type));
        // 男性不可选择妊娠糖尿病
        if (user.getSex() != null && user.getSex() == 0) {
            // Index 2 of the local list is disabled for males, per the note above.
            builder.setDisableItem(2);
        }
        builder.setDatas(diabetesTypeList);
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                String disease = ((TextView) v).getText().toString();
                civDiabetesType.setRightText(disease);
                // The row always shows the chosen text, but user changes only when that text maps
                // to a server index.
                Integer value = StringUtil.getDiabetesTypeServerIndex(disease);
                if (value != null) {
                    user.setDiabetesType(value);
                }
            }
        });
        builder.create().show();
    }

    private void showPhysicalIntensitySelectDialog() {
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setTitleText(getString(R.string.physical_intensity));
        builder.setDatas(StringUtil.getPhysicalIntensityList());
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                String intensity = ((TextView) v).getText().toString();
                civPhysicalIntensity.setRightText(intensity);
                // Stores the position of the chosen text in a fresh copy of the list, the index
                // initData reads back.
                user.setIntensity(StringUtil.getPhysicalIntensityList().indexOf(intensity));
            }
        });
        builder.create().show();
    }

    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || bdLocation.getLocType() == 167) {
                // 位置未知
                return;
            }
            // The fields are overwritten before the check below. A fix without city or district
            // still replaces them, while user stays unchanged.
            province = bdLocation.getProvince();
            city = bdLocation.getCity();
            district = bdLocation.getDistrict();
            if (city == null || district == null) {
                ShowUtil.showToast(getApplicationContext(), getString(R.string.location_deny));
                return;
            }
            needSave = true;
            user.setProvince(province);
            user.setCity(city);
            user.setDistrict(district);
            // The row is refreshed through the handler rather than directly from this callback.
            mHandler.sendEmptyMessage(WHAT_REFRESH_LOCATION);
            stopLocate(); // 一次即可
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    };

    private void startLocate() {
        // -----------location config ------------
        locationService = ((BaseApplication) getApplication()).locationService;
        // The service is shared through the application. The listener is registered before start.
        locationService.registerListener(mListener);
        // 注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();// 开始定位
    }

    private void stopLocate() {
        // The null check and reset make this safe to call twice, as it is from the listener and
        // from onStop.
        if (locationService != null) {
            // 当不需要定位时，关闭定位
            locationService.unregisterListener(mListener); // 注销掉监听
            locationService.stop(); // 停止定位服务
            locationService = null;
        }
    }

    private void postInfo() {
        // With no edits, close message 34 is posted at once and nothing is sent.
        if (!needSave) {
            // 34: 关闭页面
            mHandler.sendEmptyMessageDelayed(34, 0);
            return;
        }

        // Both lists are cleared on user before it is sent, so the request carries neither of
        // them.
        user.setBldGluList(null);
        user.setHba1cList(null);
        apiService.updateUserInfo(user).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<User>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        // A transport error closes the screen without RESULT_OK, and the edits are
                        // not cached.
                        super.onError(e);
                        finish();
                    }

                    @Override
                    protected void handleResponse(BaseResponse<User> response) {
                        // A failed response also closes without RESULT_OK.
                        if (Quicker.somethingHappened(response, UserInfoActivity.this)) {
                            finish();
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.save_failed));
                            return;
                        }
                        ShowUtil.showToast(getApplicationContext(), getString(R.string.save_successed));
                        // Closing waits 800 ms after the success toast; meanwhile the server's
                        // user replaces the cached one.
                        mHandler.sendEmptyMessageDelayed(34, 800);
                        User user = response.getData();
                        spm.set("user", user);
                    }
                });
    }

    /**
     * Reloads the fields from user. It returns null when the province is empty. When province
     * equals city, the province is left out: province "A", city "A", district "B" gives "AB";
     * otherwise "ABC". A null city or district is left out.
     */
    private String getResideCity() {
        province = user.getProvince();
        city = user.getCity();
        district = user.getDistrict();
        if (TextUtils.isEmpty(province)) {
            return null;
        }
        String cityText = city == null ? "" : city;
        String districtText = district == null ? "" : district;
        return province.equals(city) ? String.format("%s%s", cityText, districtText) : String.format("%s%s%s", province,
                cityText, districtText);
    }

    /**
     * A weak reference keeps a pending message from holding the activity; messages that arrive
     * after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UserInfoActivity> mActivity;

        MyHandler(UserInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 34:
                        // Message 34 closes with RESULT_OK; postInfo posts it on both the
                        // no-change path and the success path.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        break;
                    case WHAT_REFRESH_LOCATION:
                        // getResideCity reloads the fields from user, which the listener has just
                        // set.
                        String resideCity = activity.getResideCity();
                        activity.civResideCity.setRightText(TextUtils.isEmpty(resideCity) ? activity.getString(R
                                .string.unset) : resideCity);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
