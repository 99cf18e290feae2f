/*
 * Lets the user view and edit a basic health profile (name, gender, age, height, weight,
 * waistline, physical intensity, pregnancy state and home city). initData reads the cached user
 * record from spm and fills each row; if no record or no city is stored, it falls back to the
 * device location resolved through Geocoder. Each row's click opens a picker dialog whose callback
 * writes one field and updates that row's text. The fields therefore hold the live edited state,
 * and save() copies them into a new UserBasicInfo. initView must run before initEvent and initData
 * because both use the row views it looks up.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.common.CommonInputActivity;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.model.AddressOption;
import com.drabenia.etang.model.table.Region;
import com.drabenia.etang.model.user.UserBasicInfo;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.CitySelectDialog;
import com.drabenia.etang.view.dialog.DatePickerDialog;
import com.drabenia.etang.view.dialog.OnePickerDialog;
import com.drabenia.etang.view.dialog.SingleSelectDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BasicInfoFragment extends BaseFragment {
	
	/**
	 * Request code for CommonInputActivity; onActivityResult matches on it to read back the edited
	 * name.
	 */
	private static final int REQUESTCODE_INPUT_NAME = 1;
	
    /**
     * Holds only the most recently created dialog; each show method overwrites it, so onDestroy
     * dismisses just that one.
     */
    private Dialog dialog;
    private CommonItemView civName;
    private CommonItemView civGender;
    private CommonItemView civAge;
    private CommonItemView civWeight;
    private CommonItemView civHeight;
    private CommonItemView civWaistLine;
    private CommonItemView civPhysicalIntensity;
    private CommonItemView civPregnancyState;
    private CommonItemView civResideCity;
	
	/**
	 * The fields below hold the edited values; gender, pregnancyState and physicalIntensity hold
	 * display strings, which save() converts back to list indexes.
	 */
	private String name;
    private String gender;
    private Integer age;
    private Integer height;
    /**
     * Integer and tenths parts of the weight, kept so the two-column weight picker can start on
     * the current value.
     */
    private Integer weightInteger;
    private Integer weightDecimal;
    private Float weight;
    private Integer waistLine;
    private String pregnancyState;
    private String physicalIntensity;
    private String province;
    private String city;
    private String district;

    /**
     * Cascading province/city/district lists read from spm under "pcr"; when absent, the city row
     * does nothing on click.
     */
    private AddressOption addressOption;

    /**
     * Set only by refreshInfo when the cached user has basic info; save() builds a separate object
     * instead of updating this one.
     */
    private UserBasicInfo basicInfo;
    
	
	@Override
	public int getLayoutView() {
		return R.layout.fragment_basic_info;
	}
	
	@Override
	protected void initView() {
        civName = (CommonItemView) findView(R.id.ll_name);
        civGender = (CommonItemView) findView(R.id.ll_gender);
        civAge = (CommonItemView) findView(R.id.ll_age);
        civWeight = (CommonItemView) findView(R.id.ll_weight);
        civHeight = (CommonItemView) findView(R.id.ll_height);
        civWaistLine = (CommonItemView) findView(R.id.ll_waistline);
        civPhysicalIntensity = (CommonItemView) findView(R.id.ll_physical_intensity);
        civPregnancyState = (CommonItemView) findView(R.id.ll_pregnancy);
        civResideCity = (CommonItemView) findView(R.id.ll_reside_city);
	}

	@Override
	protected void initEvent() {
		// onClick dispatches on the view id, so these rows' ids must match the cases there.
		civGender.setClickListener(this);
        civAge.setClickListener(this);
        civWeight.setClickListener(this);
        civHeight.setClickListener(this);
        civWaistLine.setClickListener(this);
        civPhysicalIntensity.setClickListener(this);
        civPregnancyState.setClickListener(this);
        civResideCity.setClickListener(this);
        civName.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		// Must be loaded before any click on the city row, since showSelectCityDialog reads it.
		addressOption = spm.get("pcr", AddressOption.class);
		refreshInfo();
	}
	
	/**
	 * Copies stored values into the fields and rows. Missing values show the "please select" text,
	 * or "please input" for the name.
	 */
	private void refreshInfo() {
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo != null && userInfo.getDiaArchive() != null && userInfo.getDiaArchive().getDiaBasicInfo() != null) {
            basicInfo = userInfo.getDiaArchive().getDiaBasicInfo();

            String defaultText = getString(R.string.please_select);
            name = basicInfo.getName();
            // Sex, pregnancy and intensity are stored as indexes into the StringUtil lists; e.g.
            // sex 1 shows getGenders().get(1), and save() reverses this with indexOf.
            gender = basicInfo.getSex() == null ? null : StringUtil.getGenders().get(basicInfo.getSex());
            age = basicInfo.getAge();
            height = basicInfo.getHeight();
            weight = basicInfo.getWeight();
            waistLine = basicInfo.getWaistCircle();
            pregnancyState = basicInfo.getPregnancy() == null ? null : StringUtil.getPregnancyState2().get(basicInfo.getPregnancy());
            physicalIntensity = basicInfo.getIntensity() == null ? null : StringUtil.getPhysicalStrength().get(basicInfo.getIntensity());
            province = basicInfo.getProvince();
            city = basicInfo.getCity();
            district = basicInfo.getDistrict();
            civName.setRightText(TextUtils.isEmpty(name) ? getString(R.string.please_input) : name);
            civGender.setRightText(gender == null ? defaultText : gender);
            // An age of 0 shows the not_enough_1 text instead of "0岁"; otherwise, for example, 30
            // shows "30岁".
            civAge.setRightText(age == null ? defaultText : (age==0?getString(R.string.not_enough_1):String.format("%s岁", age)));
            civHeight.setRightText(height == null ? defaultText : String.format("%scm", height));
            civWeight.setRightText(weight == null ? defaultText : String.format("%skg", weight));
            civWaistLine.setRightText(waistLine == null ? defaultText : String.format("%scm", waistLine));
            civPregnancyState.setRightText(pregnancyState == null ? defaultText : pregnancyState);
            civPhysicalIntensity.setRightText(physicalIntensity == null ? defaultText : physicalIntensity);

            // Null when no province is known; a missing city or district is joined as an empty
            // string, so a province-only address still displays.
            String resideCity = TextUtils.isEmpty(province)? null : String.format("%s%s%s", province, city == null ? "" : city, district == null ? "" : district);
            civResideCity.setRightText(TextUtils.isEmpty(resideCity) ? defaultText : resideCity);

            // Run after gender and age are loaded, because visibility of the pregnancy row depends
            // on both.
            togglePregnancyShow();

            // A stored province without a city is still replaced by the located address.
            if (city == null)
            	refreshAddress();
        }
        else {
        	refreshAddress();
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled input, leave the name unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
	        case REQUESTCODE_INPUT_NAME:
	            name = data.getStringExtra("data");
	            civName.setRightText(name);
	            break;
	        
	        default:
	        	break;
			}
		}
	}
	
	/**
	 * 动态获取
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Relocates only when at least two results came back and the first two equal 0, which is
		// PackageManager.PERMISSION_GRANTED.
		if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
	        refreshAddress();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the last shown dialog so it does not outlive the fragment.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 性别选择
        case R.id.ll_gender:
        	showGenderSelectDialog();
            break;

        // 生日选择
        case R.id.ll_age:
        	showAgeSelectDialog();
            break;

        // 身高选择
        case R.id.ll_height:
        	showSelectHeightDialog();
            break;

        // 体重选择
        case R.id.ll_weight:
        	showSelectWeightDialog();
            break;

        // 打开选择怀孕状态dialog
        case R.id.ll_pregnancy:
        	shwoSelectPregnancyStateDialog();
            break;
            
        case R.id.ll_name:
        	// CommonInputActivity receives type 2 and the current name under "data", and returns
        	// the edited text under the same key.
        	Bundle bundle = new Bundle();
        	bundle.putInt("type", 2);
        	bundle.putString("data", name);
            gotoActivity(getActivity(), CommonInputActivity.class, bundle, REQUESTCODE_INPUT_NAME);
            break;

        // 打开显示腰肢详情
        case R.id.ll_waistline:
        	showSelectWaistLineDialog();
            break;

        // 打开显示体力dialog
        case R.id.ll_physical_intensity:
        	showSelectPhysicalStrengthDialog();
            break;

        // 选择常驻城市
        case R.id.ll_reside_city:
        	showSelectCityDialog();
            break;
            
        default:
        	break;
		}
	}

	/**
	 * 取地址
	 */
	private void refreshAddress() {
		// When Quicker.getLocation returns null, nothing changes and no message is shown.
		Location location = Quicker.getLocation(getActivity(), 0);
        if (location != null) {
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> addressList = null;
            try {
                // Asks for at most two matches and uses only the first. A failing geocoder lookup
                // lands in the catch and shows the same location_deny toast as an empty result.
                addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    // Overwrites province, city and district, including values loaded by
                    // refreshInfo, so save() stores the located address.
                    province = address.getAdminArea();
                    city = address.getLocality();
                    district = address.getSubLocality();
                    String resideCity = TextUtils.isEmpty(province)? null : String.format("%s%s%s", province, city == null ? "" : city, district == null ? "" : district);
                    civResideCity.setRightText(TextUtils.isEmpty(resideCity) ? getString(R.string.please_select) : resideCity);
                }
                else {
					ShowUtil.showToast(getString(R.string.location_deny));
				}
            } catch (Exception e) {
            	ShowUtil.showToast(getString(R.string.location_deny));
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * 选择城市
	 */
	private void showSelectCityDialog() {
        if (addressOption != null) {
            final List<Region> options1Items = addressOption.getOptions1Items();
            final List<List<Region>> options2Items = addressOption.getOptions2Items();
            final List<List<List<Region>>> options3Items = addressOption.getOptions3Items();

            final CitySelectDialog.Builder builder = new CitySelectDialog.Builder(getActivity());
            builder.setTitleText("选择城市");
            builder.setDisplayValues(options1Items, options2Items, options3Items);
            builder.setOnOptionsSelectListener(new CitySelectDialog.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The three indexes address nested lists: options2Items.get(p) holds the
                    // cities of province p, and options3Items.get(p).get(c) holds the districts of
                    // that city.
                    province = options1Items.get(options1).getREGION_NAME();
                    city = options2Items.get(options1).get(option2).getREGION_NAME();
                    district = options3Items.get(options1).get(option2).get(options3).getREGION_NAME();
                    civResideCity.setRightText(String.format("%s%s%s", province, city, district));
                }
            });
            dialog = builder.create();
            dialog.show();
        }
	}
	
	/**
	 * 选择腰肢大小
	 */
	private void showSelectWaistLineDialog() {
		// Picker values are strings, so the current waistline is found by its string form with
		// indexOf, defaulting to 75 cm when none is stored.
		final ArrayList<String> waistLineList = StringUtil.getStringList(20, 150);
		final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(getActivity());
		builder.setTitleText(getString(R.string.p_waistline));
		builder.setUnitText("cm");
		builder.setInitValue(waistLineList.indexOf(String.valueOf(waistLine==null ? 75 : waistLine)));
		builder.setDisplayValues(waistLineList);
		builder.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the chosen string back at the picker's selected index and parses it,
				// keeping waistLine an Integer for save().
				waistLine = Integer.parseInt(waistLineList.get(builder.getSelectedIndex()));
				civWaistLine.setRightText(String.format("%scm", waistLine));
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 怀孕状态选择
	 */
	private void shwoSelectPregnancyStateDialog() {
		final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
		// The items are the same list save() uses with indexOf, so the tapped text always maps
		// back to a valid index.
		builder.setDatas(StringUtil.getPregnancyState2());
		builder.setTitleText(getString(R.string.pregnancy));
		builder.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the tapped item's label text, not an index.
				pregnancyState = (String) ((TextView) v).getText();
				civPregnancyState.setRightText(pregnancyState);
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 选择体力
	 */
	private void showSelectPhysicalStrengthDialog() {
		final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
		// Same label-to-index round trip as the pregnancy dialog, using getPhysicalStrength.
		builder.setDatas(StringUtil.getPhysicalStrength());
		builder.setTitleText(getString(R.string.physical_strength));
		builder.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				physicalIntensity = (String) ((TextView) v).getText();
				civPhysicalIntensity.setRightText(physicalIntensity);
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 选择生日
	 */
	private void showAgeSelectDialog() {
        final Calendar calendar = Calendar.getInstance();
        final int curYear = calendar.get(Calendar.YEAR);
        final DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.birth_date));
        builder.setType(TimePickerView.Type.YEAR_MONTH);
        // With a known age the picker opens on the birth year it implies; otherwise it opens on
        // Constants.YEAR_SELECTED, and the month is always Constants.MONTH_SELECTED.
        builder.setCalendarYMValue(age==null? Constants.YEAR_SELECTED : curYear - age, Constants.MONTH_SELECTED);
        builder.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            Calendar cal = builder.getSelectValue();
	            int selectYear = cal.get(Calendar.YEAR);
	            age = curYear-selectYear;
	            civAge.setRightText(age==0 ? getResources().getString(R.string.not_enough_1) : String.format("%s岁", age));
	            // Age affects whether the pregnancy row is shown, so visibility is recomputed
	            // after each change.
	            togglePregnancyShow();
			}
		});
        dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * 选择性别
	 */
	private void showGenderSelectDialog() {
		final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
		builder.setDatas(StringUtil.getGenders());
		builder.setTitleText(getString(R.string.p_gender));
		builder.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = (String) ((TextView) v).getText();
				civGender.setRightText(gender);
				// Gender also controls pregnancy row visibility.
				togglePregnancyShow();
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 选择体重
	 */
	private void showSelectWeightDialog() {
		if (weight != null) {
			// Splits the float's string form at the dot; for example 72.5 gives "72" and "5", so
			// the pickers open on 72 and 5.
			weightInteger = Integer.parseInt(String.valueOf(weight).split("\\.")[0]);
			weightDecimal = Integer.parseInt(String.valueOf(weight).split("\\.")[1]);
		}
		final ArrayList<String> leftList = StringUtil.getStringList(2, 200);
	    final ArrayList<String> rightList = StringUtil.getStringList(0, 9);
	    final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(getActivity());
	    builder.setTitleText(getString(R.string.p_weight));
	    // Without a stored weight the pickers open on 65 and 0, i.e. 65.0 kg.
	    builder.setInitValue(leftList.indexOf(String.valueOf(weightInteger==null ? 65 : weightInteger)),
	    		rightList.indexOf(String.valueOf(weightDecimal==null ? 0 : weightDecimal)));
	    builder.setUnitText(" ", "kg");
	    builder.setCenterText(".");
	    builder.setDisplayValues(leftList, rightList);
	    builder.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weightInteger = Integer.parseInt(leftList.get(builder.getLeftSelectedIndex()));
				weightDecimal = Integer.parseInt(rightList.get(builder.getRightSelectedIndex()));
				// Recombines the two columns as integer plus tenths; choosing 72 and 5 gives 72 +
				// 5 × 0.1f.
				weight = weightInteger + (weightDecimal * 0.1f);
				civWeight.setRightText(String.format("%skg", weight));
			}
		});
	    dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * 选择身高
	 */
	private void showSelectHeightDialog() {
        final ArrayList<String> heightList = StringUtil.getStringList(20, 250);
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.p_height));
        builder.setUnitText("cm");
        // As with waistline, the current height is located by its string form, defaulting to 170
        // cm.
        builder.setInitValue(heightList.indexOf(String.valueOf(height==null ? 170 : height)));
        builder.setDisplayValues(heightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				height = Integer.parseInt(heightList.get(builder.getSelectedIndex()));
	            civHeight.setRightText(String.format("%scm", height));
			}
		});
        dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * 设置女性怀孕状态选择
	 */
	private void togglePregnancyShow() {
		// Male always hides the row. For any other gender, including none, the female and else
		// branches both show it, and then the age check decides: null age or 16 to 50 shows it,
		// and any other age hides it. For example, female aged 60 is hidden.
		if (getString(R.string.male).equals(gender)) {
            ((View) civPregnancyState.getParent()).setVisibility(View.GONE);
        }
        else {
            if (getString(R.string.female).equals(gender)) {
                ((View) civPregnancyState.getParent()).setVisibility(View.VISIBLE);
            }
            else {
                ((View) civPregnancyState.getParent()).setVisibility(View.VISIBLE);
            }
            if (age == null) {
                ((View) civPregnancyState.getParent()).setVisibility(View.VISIBLE);
            }
            else if (age>15 && age<51) {
                ((View) civPregnancyState.getParent()).setVisibility(View.VISIBLE);
            }
            else {
                ((View) civPregnancyState.getParent()).setVisibility(View.GONE);
            }
        }
	}
	
	/**
	 * 保存
	 */
	public UserBasicInfo save() {
		// Builds a new object from the fields. A null gender, pregnancy or intensity leaves that
		// property unset, and every other field is copied even when null.
		UserBasicInfo basicInfo = new UserBasicInfo();
		basicInfo.setName(name);
        if (gender != null) {
            // Converts the displayed label back to its list index, the inverse of the lookup in
            // refreshInfo.
            basicInfo.setSex(StringUtil.getGenders().indexOf(gender));
        }
		basicInfo.setAge(age);
		basicInfo.setHeight(height);
		basicInfo.setWeight(weight);
		basicInfo.setWaistCircle(waistLine);
        if (pregnancyState != null) {
            basicInfo.setPregnancy(StringUtil.getPregnancyState2().indexOf(pregnancyState));
        }
        if (physicalIntensity != null) {
            basicInfo.setIntensity(StringUtil.getPhysicalStrength().indexOf(physicalIntensity));
        }
		basicInfo.setProvince(province);
		basicInfo.setCity(city);
		basicInfo.setDistrict(district);
		return basicInfo;
	}

}
