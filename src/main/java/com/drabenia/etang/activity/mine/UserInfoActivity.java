/*
 * Edits the signed-in user's profile. initData loads the cached user from spm and fills one row
 * per field. Each row opens a picker whose choice is written into the in-memory user and the row,
 * and sets needSave. Back and tv_left both lead to postInfo, which either closes the screen at
 * once or uploads the whole user, caches the server reply and closes after a short delay. The
 * avatar is uploaded on its own as soon as it is picked. The residence comes from either the
 * three-level region picker or geocoding the current location.
 */
package com.drabenia.etang.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.activity.common.CommonInputActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.enums.DiabetesType;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Supplies layout, view lookup, listeners and data through BaseActivity's init hooks. tvLeft, spm
 * and apiService are not declared here and are inherited.
 */
public class UserInfoActivity extends BaseActivity {
    private ImageView ivAvatar;
    private LinearLayout llAvatar;
    private CommonItemView civNickname;
    private CommonItemView civResideCity;
    private CommonItemView civGender;
    private CommonItemView civAge;
    private CommonItemView civHeight;
    private CommonItemView civWeight;
    private CommonItemView civDiabetesType;
    private CommonItemView civPhysicalIntensity;

    /**
     * The single working copy of the profile that every dialog edits. initData dereferences it
     * without a null check, so a "user" entry must already be cached.
     */
    private User user;
    /**
     * 请求选择照片
     */
    private final int REQUESTCODE_SELECT_PICTURE = 10;
    /**
     * 昵称
     */
    private static final int REQUESTCODE_INPUT_NICKNAME = 2;

    /**
     * Weight is held as a whole part and a tenths digit. For example, 68.5 kg is 68 and 5. The
     * value 55.0 is only the starting point when the user has no weight.
     */
    private int weightInteger = 55, weightDecimal = 0;
    /**
     * Set by every edit, including the avatar and the nickname. postInfo uploads only when it is
     * true, so an address filled in by refreshAddress alone is never sent.
     */
    private boolean needSave = false;

    /**
     * Message 34 closes the screen. Both the no-change exit and the delayed exit after a
     * successful save go through this one path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    UserInfoActivity.this.finish();
                    break;
            }
        }
    };
    /**
     * Reassigned from user by every getResideCity call, so these fields mirror the user's stored
     * address rather than holding separate state.
     */
    private String province, city, district;
    /**
     * The cached province, city and district lists for CitySelectDialog. They are loaded off the
     * main thread and may still be null when the city row is first tapped.
     */
    private AddressOption addressOption;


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
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Written from a worker thread with no synchronization. showSelectCityDialog
                // reloads the value itself when it is still null.
                addressOption = spm.get("pcr", AddressOption.class);
            }
        }).start();
        user = spm.get("user", User.class);

        // A missing head path falls back to the bundled default avatar drawable.
        GlideImgManager.setAvater(TextUtils.isEmpty(user.getHeadPath()) ? R.drawable.avatar_default : user.getHeadPath(), ivAvatar);
        civNickname.setRightText(user.getNickName());
        civResideCity.setRightText(TextUtils.isEmpty(getResideCity()) ? null : getResideCity());
        // Sex 0 is shown as male, any other value is shown as female, and an unset sex shows nothing.
        civGender.setRightText(user.getSex() == null ? null : user.getSex() == 0 ? getString(R.string.male) : getString(R.string.female));
        civAge.setRightText(String.valueOf(user.getAge()));
        civHeight.setRightText(String.valueOf(user.getHeight()));
        civWeight.setRightText(String.valueOf(user.getWeight()));
        // diabetesType holds a server index. An index with no matching DiabetesType shows an empty
        // row.
        DiabetesType dt = DiabetesType.getTypeByServerIndex(user.getDiabetesType());
        civDiabetesType.setRightText(dt == null ? "" : dt.name);
        // intensity is a position in StringUtil.getPhysicalIntensityList(), the same list
        // showPhysicalIntensitySelectDialog uses when it stores the choice.
        civPhysicalIntensity.setRightText(user.getIntensity() == null ? null : StringUtil.getPhysicalIntensityList().get(user.getIntensity()));

        // getResideCity, called just above, copied user.getCity() into city. A null here therefore
        // means no stored city, and only then is the address filled from the current location.
        if (city == null) {
            refreshAddress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // 1004 and "extra_result_items" are the image picker's result code and extra. Only the
            // first item is used, which matches the single-image mode set in updateAvatar.
            if (resultCode == 1004 && requestCode == REQUESTCODE_SELECT_PICTURE) {
                needSave = true;
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                String filePath = images.get(0).path;
                postAvatar(filePath);

            } else if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUESTCODE_INPUT_NICKNAME:
                        needSave = true;
                        user.setNickName(data.getStringExtra("data"));
                        civNickname.setRightText(user.getNickName());
                        break;
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the location lookup only when at least two results came back and the first two
        // were granted. In any other case the residence row is left as it is.
        if (grantResults.length >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            refreshAddress();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends system back through the same save-then-close path as tv_left. super is not called,
        // so the screen closes only through postInfo.
        tvLeft.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_avatar:
                updateAvatar();
                break;
            case R.id.iv_avatar:
                // With no stored avatar, the preview shows the default drawable through a resource
                // Uri. The result of request 1003 is not read in onActivityResult.
                String headPath = user.getHeadPath();
                if (TextUtils.isEmpty(headPath)) {
                    headPath = Quicker.getUriByResource(getActivity(), R.drawable.avatar_default).toString();
                }
                //点击图片的时候，直接浏览大图
                Intent intentPreview = new Intent(getActivity(), ImagePreviewDelActivity.class);
                ArrayList<ImageItem> selectPictures = new ArrayList<>();
                ImageItem item = new ImageItem();
                item.path = headPath;
                selectPictures.add(0, item);
                intentPreview.putExtra("extra_image_items", selectPictures);
                intentPreview.putExtra("selected_image_position", 0);
                startActivityForResult(intentPreview, 1003);
                break;
            case R.id.civ_nickname:
                Bundle bundle = new Bundle();
                // Passes type 4 and the current nickname to the shared input screen, which returns
                // REQUESTCODE_INPUT_NICKNAME when done.
                bundle.putInt("type", 4);
                bundle.putString("data", user.getNickName());
                gotoActivity(getActivity(), CommonInputActivity.class, bundle, REQUESTCODE_INPUT_NICKNAME);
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
            case R.id.civ_height:
                showHeightSelectDialog();
                break;
            case R.id.civ_weight:
                showWeightSelectDialog();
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

        }
    }

    private void updateAvatar() {
        // Single mode with cropping means exactly one cropped image comes back to
        // onActivityResult.
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setCrop(true);
        //跳转到图片选择界面
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, REQUESTCODE_SELECT_PICTURE);
    }

    /**
     * Changes the head path in memory and in the cache, and shows the new image, before the upload
     * runs. A failed upload only shows a toast, and the local path is kept.
     */
    private void postAvatar(final String path) {
        user.setHeadPath(path);
        spm.set("user", user);
        GlideImgManager.setAvater(path, ivAvatar);
        apiService.updateAvatar(spm.get("userid"), ImageUtil.imgToBase64(path, 50))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(getActivity()) {
                    @Override
                    protected void handleResponse(BaseResponse baseResponse) {
                        if (Quicker.somethingHappened(baseResponse, UserInfoActivity.this.getActivity())) {
                            ShowUtil.showToast(getString(R.string.post_failed));
                        } else {
                            ShowUtil.showToast(getString(R.string.post_successed));
                        }
                    }
                });
    }

    /**
     * If addressOption is still null, the first tap only loads it and shows no dialog. The picker
     * appears on the next tap.
     */
    private void showSelectCityDialog() {
        CitySelectDialog.Builder builder;
        if (addressOption == null) {
            addressOption = spm.get("pcr", AddressOption.class);
        } else {
            final List<Region> options1Items = addressOption.getOptions1Items();
            final List<List<Region>> options2Items = addressOption.getOptions2Items();
            final List<List<List<Region>>> options3Items = addressOption.getOptions3Items();

            builder = new CitySelectDialog.Builder(getActivity());
            builder.setTitleText("选择城市");
            builder.setDisplayValues(options1Items, options2Items, options3Items);
            builder.setOnOptionsSelectListener(new CitySelectDialog.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // 返回的分别是三个级别的选中位置
                    needSave = true;
                    // The three positions index nested lists: province, then city within that
                    // province, then district within that city. For example, (2, 1, 0) reads
                    // options1Items[2], options2Items[2][1] and options3Items[2][1][0].
                    province = options1Items.get(options1).getREGION_NAME();
                    city = options2Items.get(options1).get(option2).getREGION_NAME();
                    district = options3Items.get(options1).get(option2).get(options3).getREGION_NAME();
                    user.setProvince(province);
                    user.setCity(city);
                    user.setDistrict(district);

                    String resideCity = getResideCity();
                    // getResideCity reads back the values just stored on user, so the row and the
                    // fields stay in step.
                    civResideCity.setRightText(TextUtils.isEmpty(resideCity) ? getString(R.string.unset) : resideCity);
                }
            });
            builder.create().show();
        }
    }

    private void showAgeSelectDialog() {
        // Age is derived from the year alone, and the picked month is ignored. For example,
        // choosing a year 28 before the current one gives age 28.
        final int curYear = Calendar.getInstance().get(Calendar.YEAR);

        final DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.birth_date));
        builder.setType(TimePickerView.Type.YEAR_MONTH);
        // Opens on the year that matches the stored age, or 45 years back when no age is set. The
        // month starts at Constants.MONTH_SELECTED.
        builder.setCalendarYMValue(user.getAge() == null ? (curYear - 45) : (curYear - user.getAge()), Constants.MONTH_SELECTED);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                int selectYear = builder.getSelectValue().get(Calendar.YEAR);
                int age = curYear - selectYear;
                // A birth year equal to the current year gives age 0, which is shown as the
                // not_enough_1 text. The stored value is still 0.
                civAge.setRightText(age == 0 ? getResources().getString(R.string.not_enough_1) : String.format("%s", age));
                user.setAge(age);
            }
        });

        builder.create().show();
    }

    private void showGenderSelectDialog() {
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
        builder.setDatas(StringUtil.getGenders());
        builder.setTitleText(getString(R.string.p_gender));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                String gender = (String) ((TextView)v).getText();
                civGender.setRightText(gender);
                // Any label other than the male string is stored as 1.
                user.setSex(getString(R.string.male).equals(gender) ? 0 : 1);

                // Server index 3 is not kept for sex 0. It is replaced by TYPE_2 in both the row
                // and the user, and the diabetes-type dialog likewise disables item 2 for sex 0.
                if (user.getSex() == 0 && user.getDiabetesType() != null && user.getDiabetesType() == 3) {
                    DiabetesType dt = DiabetesType.TYPE_2;
                    civDiabetesType.setRightText(dt.name);
                    Integer serverIndex = DiabetesType.getServerIndex(dt.name);
                    if (serverIndex != null) {
                        user.setDiabetesType(serverIndex);
                    }
                }
            }

        });
        builder.create().show();
    }

    private void showWeightSelectDialog() {
        if (user.getWeight() != null) {
            // Splits the float's text at the decimal point. For example, 68.5f gives "68.5", which
            // becomes weightInteger 68 and weightDecimal 5.
            weightInteger = Integer.parseInt(String.valueOf(user.getWeight()).split("\\.")[0]);
            weightDecimal = Integer.parseInt(String.valueOf(user.getWeight()).split("\\.")[1]);
        }
        final ArrayList<String> leftList = StringUtil.getStringList(10, 200);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);

        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.p_weight));
        // Preselection looks up the values as strings. indexOf returns -1 when a value is not in
        // its list, and that -1 is passed on as is.
        builder.setInitValue(leftList.indexOf(String.valueOf(weightInteger)), rightList.indexOf(String.valueOf(weightDecimal)));
        builder.setUnitText(" ", "kg");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                weightInteger = Integer.parseInt(leftList.get(builder.getLeftSelectedIndex()));
                weightDecimal = Integer.parseInt(rightList.get(builder.getRightSelectedIndex()));
                // Rebuilds the float from the two wheels. For example, 68 and 5 become 68 + 5 ×
                // 0.1f, which is about 68.5, and the row shows it through %s.
                user.setWeight(weightInteger + weightDecimal * 0.1f);
                civWeight.setRightText(String.format("%s",user.getWeight()));
            }
        });
        builder.create().show();
    }

    private void showHeightSelectDialog() {
        final ArrayList<String> heightList = StringUtil.getStringList(60, 220);

        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.p_height));
        builder.setUnitText("cm");
        // Starts at 165 when no height is stored. The lookup compares strings against the entries
        // of heightList.
        builder.setInitValue(heightList.indexOf(String.valueOf(user.getHeight() == null ? 165 : user.getHeight())));
        builder.setDisplayValues(heightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                int height = Integer.parseInt(heightList.get(builder.getSelectedIndex()));
                civHeight.setRightText(String.format("%s",height));
                user.setHeight(height);
            }
        });
        builder.create().show();
    }

    private void showDiabetesTypeSelectDialog() {
        SingleSelectDialog.Builder build = new SingleSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.diabetes_type));
        // Set before the data is supplied, and only for sex 0.
        if (user.getSex() != null && user.getSex() == 0) {
            build.setDisableItem(2);
        }
        build.setDatas(DiabetesType.getAllTypeNames());
        build.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                String diabetesType = ((TextView)v).getText().toString();
                civDiabetesType.setRightText(diabetesType);
                // The row shows the picked name even when it has no server index. In that case
                // user keeps its previous diabetes type.
                Integer serverIndex = DiabetesType.getServerIndex(diabetesType);
                if (serverIndex != null) {
                    user.setDiabetesType(serverIndex);
                }
            }
        });
        build.create().show();
    }

    private void showPhysicalIntensitySelectDialog() {
        SingleSelectDialog.Builder build = new SingleSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.physical_intensity));
        build.setDatas(StringUtil.getPhysicalIntensityList());
        build.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needSave = true;
                String physicalIntensity = ((TextView)v).getText().toString();
                civPhysicalIntensity.setRightText(physicalIntensity);
                // Stores the position in the list rather than the label, which initData uses to
                // read the label back.
                user.setIntensity(StringUtil.getPhysicalIntensityList().indexOf(physicalIntensity));
            }
        });
        build.create().show();
    }

    private void refreshAddress() {
        // A null location ends the method silently, with no toast.
        Location location = Quicker.getLocation(getActivity(), 0);
        if (location != null) {
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> addressList;
            try {
                // Geocoder.getFromLocation is a blocking call on the calling thread. It asks for
                // up to two results, and only the first is used.
                addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    // Maps the admin area to province, the locality to city and the sub-locality
                    // to district. needSave is not set here.
                    province = address.getAdminArea();
                    city = address.getLocality();
                    district = address.getSubLocality();
                    user.setProvince(province);
                    user.setCity(city);
                    user.setDistrict(district);
                    String resideCity = getResideCity();
                    civResideCity.setRightText(TextUtils.isEmpty(resideCity) ? getString(R.string.unset) : resideCity);
                } else {
                    // An empty result and an exception both end in the same location_deny toast.
                    ShowUtil.showToast(getString(R.string.location_deny));
                }
            } catch (Exception e) {
                ShowUtil.showToast(getString(R.string.location_deny));
                e.printStackTrace();
            }
        }
    }

    private void postInfo() {
        if (!needSave) {
            // With no edits, message 34 is sent with zero delay and the screen closes without a
            // request.
            mHandler.sendEmptyMessageDelayed(34, 0);
        } else {
            // Empties the glucose and HbA1c lists on user before upload, so the request carries
            // neither list.
            user.setBldGluList(null);
            user.setHba1cList(null);
            Observable<BaseResponse<User>> obs = apiService.updateUserInfo(user);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<User>>(getActivity()) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // On a failed request the screen closes and spm is not updated, so
                            // those edits exist only in this closing screen's user.
                            finish();
                        }

                        @Override
                        protected void handleResponse(BaseResponse<User> responser) {
                            if (Quicker.somethingHappened(responser, UserInfoActivity.this.getActivity())) {
                                finish();
                                ShowUtil.showToast(getString(R.string.save_failed));
                            } else {
                                ShowUtil.showToast(getString(R.string.save_successed));
                                // The 800 ms delay before message 34 leaves the success toast on
                                // screen. The cache is replaced with the user the server returned,
                                // not the local copy.
                                mHandler.sendEmptyMessageDelayed(34, 800);
                                User data = responser.getData();
                                spm.set("user", data);
                            }
                        }
                    });
        }
    }

    /**
     * Also reloads province, city and district from user as a side effect. It returns null when
     * the province is empty, and a null city or district counts as "". For example, "A", "B", "C"
     * gives "ABC", while "A", "A", "C" gives "AC" so the name is not repeated.
     */
    private String getResideCity() {
        province = user.getProvince();
        city = user.getCity();
        district = user.getDistrict();
        String cityText = city == null ? "" : city;
        String districtText = district == null ? "" : district;

        return TextUtils.isEmpty(province) ? null
                : province.equals(city) ? String.format("%s%s", cityText, districtText)
                : String.format("%s%s%s", province, cityText, districtText);
    }
}
