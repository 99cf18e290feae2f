/*
 * Binds a mixed list of section headers and health records to the rows of a PinnedSectionListView,
 * keeping header rows pinned while the list scrolls. The constructor reads the stored user's
 * health document once and copies its colour range lists into fields, which getView later uses to
 * colour each measured value. Each entry's type field picks a header row or a record row. For
 * record rows, pagePosition decides whether the record is parsed from JSON by its type code or
 * cast from an object already held on the entry. Both row kinds cache their child views in a
 * ViewHolder kept as the row's tag.
 */
package com.drabenia.etang.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hb.views.PinnedSectionListView;
import com.drabenia.etang.R;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.PictureBean;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.model.record.HistoryRecord;
import com.drabenia.etang.model.record.InsepectRecord;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.model.record.SportRecord;
import com.drabenia.etang.model.record.WeightRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.SharedPreferencesManager;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implementing PinnedSectionListAdapter lets the list ask, through isItemViewTypePinned, which
 * view types stay stuck to the top while scrolling.
 */
public class HistoryListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * The caller's list is stored as is, not copied, so changes the caller makes show up after
	 * notifyDataSetChanged. Entries with type 1 are section headers and entries with type 0 are
	 * records.
	 */
	private List<HistoryRecord> newRecordList;

	/**
	 * Selects the branch in getView. 0 means each record carries a type code and JSON, and 1 to 9
	 * mean every record in the list is one fixed class.
	 */
	private int pagePosition;

	/**
	 * Filled in the constructor from the blood pressure ranges whose type is 0; the other ranges
	 * go to kzBloodPressureRangeList. Both start as empty lists, so they are never null even when
	 * no user is stored.
	 */
	private List<ColorRange> ssBloodPressureRangeList;
	private List<ColorRange> kzBloodPressureRangeList;
	/**
	 * These three stay null when no user or health document is stored, because they are only
	 * assigned inside the constructor's null check.
	 */
	private List<ColorRange> hba1cRangeList;
	private List<ColorRange> bmiRangeList;
	private List<ColorRange> bloodSugarRangeList;
    /**
     * Null unless the health document has basic info; getView then skips the BMI colouring and
     * uses a fixed gray.
     */
    private Integer userHeight;

	private SharedPreferencesManager spm;

	/**
	 * The raw List parameter is assigned to the typed field without a check, so the caller must
	 * pass only HistoryRecord items or getView will fail on its first cast.
	 */
	public HistoryListAdapter(List oldRecordList, int pagePosition) {
		this.newRecordList = oldRecordList;
		this.pagePosition = pagePosition;
		spm = SharedPreferencesManager.getInstance();
        ssBloodPressureRangeList = new ArrayList<>();
        kzBloodPressureRangeList = new ArrayList<>();
        // Reads the user saved under the "user" key and deserialises it as UserInfo.
        UserInfo user = spm.get("user", UserInfo.class);
        // Both the user and its health document must exist before any range list or height is
        // read.
        if(null != user && null != user.getDiaArchive()) {
            HealthDoc diaArchive = user.getDiaArchive();
            hba1cRangeList = diaArchive.getHba1cList();
            bmiRangeList = diaArchive.getBmiList();
            List<ColorRange> bloodPressList = diaArchive.getBldPressList();
            // 舒张和收缩分类
            ListIterator<ColorRange> bloodPressListIString = bloodPressList.listIterator();
            while (bloodPressListIString.hasNext()) {
                ColorRange cr = bloodPressListIString.next();
                // intValue() unboxes the type, so a range with a null type throws here.
                if (cr.getBloodPressureType().intValue() == 0) {
                    ssBloodPressureRangeList.add(cr);
                } else {
                    kzBloodPressureRangeList.add(cr);
                }
            }

            // The blood glucose ranges are kept whole; getView narrows them per meal through
            // StringUtil.getBldGluSectionRangeList.
            bloodSugarRangeList = diaArchive.getBldGluList();
            if (diaArchive.getDiaBasicInfo() != null) {
                userHeight = diaArchive.getDiaBasicInfo().getHeight();
            }
        }
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts exist, records and headers, so every entry's type must be 0 or 1, as
		// BaseAdapter requires view types from 0 to getViewTypeCount() - 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The entry's type field is used directly as the view type, so headers and records are
		// recycled only within their own kind.
		return newRecordList.get(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, type 1, stay pinned at the top.
		return viewType == 1;
	}

	@Override
	public int getCount() {
		return newRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return newRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The entry's type picks the layout, and the list recycles convertView only among rows of
		// the same view type, so the tag's ViewHolder matches the layout used.
		HistoryRecord recordItem = newRecordList.get(position);
		switch (recordItem.type) {
		// A header row fills only tvTitle, so its ViewHolder leaves the other fields null.
		case 1:
			ViewHolder holder1;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.view_history_record_section_view, null);
				holder1 = new ViewHolder();
				holder1.tvTitle = (TextView) convertView.findViewById(R.id.tv_record_time);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
			}
			// The header title comes straight from the entry's title field with no formatting.
			holder1.tvTitle.setText(recordItem.title);
			return convertView;
		// A record row caches all eight child views once, at inflate time, so later binds skip
		// findViewById.
		case 0:
			ViewHolder holder2;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.view_history_record_item_view, null);
				holder2 = new ViewHolder();
				holder2.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder2.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder2.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder2.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
				holder2.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
				holder2.tvFoodName = (TextView) convertView.findViewById(R.id.tv_food_name);
				holder2.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder2.tvPicCount = (TextView) convertView.findViewById(R.id.tv_pic_count);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder) convertView.getTag();
			}
			// A recycled row still shows the last record's text and picture, so every field is
			// cleared and the picture views hidden first. Only the inspection and disease history
			// branches show the picture views again.
			holder2.tvTitle.setText(null);
			holder2.tvTime.setText(null);
			holder2.tvValue.setText(null);
			holder2.tvUnit.setText(null);
			holder2.tvFoodName.setText(null);
			holder2.ivPic.setVisibility(View.GONE);
			holder2.tvPicCount.setVisibility(View.GONE);
			holder2.ivPic.setImageDrawable(null);
			holder2.tvPicCount.setText(null);
			// With an empty type code the row stays blank, with no time, icon or value set. Only
			// the cleared fields remain.
			if(!TextUtils.isEmpty(recordItem.getRecordTypeCode())) {
                // Shows only the hour and minute of the record time; the date is carried by the
                // section header above.
                holder2.tvTime.setText(DateUtil.getHMTime(recordItem.getRecordTime()));
                // Page 0 parses each record from its JSON by type code; the other pages hold already parsed records
                switch (pagePosition) {
                    case 0:
                        // The code is a string, so a non-numeric value makes parseInt throw
                        // NumberFormatException. A numeric code outside 10 to 18 matches no case
                        // and leaves the row cleared.
                        switch (Integer.parseInt(recordItem.getRecordTypeCode())) {
                            // Code 10 is parsed as a BloodSugarRecord and handed back to the entry
                            // through setRecord. The title joins the meal name for its mealsTimes
                            // code with the blood sugar label.
                            case 10:
                                holder2.ivIcon.setImageResource(R.drawable.icon_xt);
                                BloodSugarRecord bloodSugarRecord = JSON.parseObject(recordItem.getJson(), BloodSugarRecord.class);
                                recordItem.setRecord(bloodSugarRecord);
                                holder2.tvTitle
                                        .setText(StringUtil.getBloodSugarMealWhichByCode((Integer) bloodSugarRecord.getMealsTimes())
                                                + parent.getContext().getString(R.string.blood_sugar));
                                holder2.tvValue.setText(bloodSugarRecord.getBloodGlucose() + "");
                                // The meal name is used again as a key to keep only that meal's
                                // glucose ranges, so the same reading can be coloured differently
                                // before and after a meal.
                                List<ColorRange> colorList = StringUtil.getBldGluSectionRangeList(
                                        bloodSugarRangeList, StringUtil.getBloodSugarMealWhichByCode((Integer) bloodSugarRecord.getMealsTimes()));
                                holder2.tvValue.setTextColor(
                                        ColorUtil.getValueColor(colorList, Float.valueOf(bloodSugarRecord.getBloodGlucose())));
                                holder2.tvUnit.setText(R.string.unit_mmol_L);
                                break;
                            // Code 11 shows systolic and diastolic values as "sbp/dbp", for
                            // example 120/80. The colour is chosen from both range lists, with the
                            // two values passed as strings.
                            case 11:
                                holder2.ivIcon.setImageResource(R.drawable.icon_xy);
                                BloodPressureRecord bloodPressureRecord = JSON.parseObject(recordItem.getJson(), BloodPressureRecord.class);
                                recordItem.setRecord(bloodPressureRecord);
                                holder2.tvTitle.setText(R.string.blood_pressure);
                                holder2.tvValue.setText(bloodPressureRecord.getSbp() + "/" + bloodPressureRecord.getDbp());
                                holder2.tvValue.setTextColor(ColorUtil.getBloodPressureColor(ssBloodPressureRangeList,
                                        kzBloodPressureRangeList, bloodPressureRecord.getSbp() + "", bloodPressureRecord.getDbp() + ""));
                                holder2.tvUnit.setText(R.string.unit_mmhg);
                                break;
                            // Code 12 takes the meal label from getMedicineMealWhichList, indexed
                            // by mealsTimes minus 10. For example, mealsTimes 12 reads index 2, so
                            // the codes are expected to start at 10.
                            case 12:
                                holder2.ivIcon.setImageResource(R.drawable.icon_yy);
                                MedicineRecord medicineRecord = JSON.parseObject(recordItem.getJson(), MedicineRecord.class);
                                recordItem.setRecord(medicineRecord);
                                holder2.tvTitle
                                        .setText((String) StringUtil.getMedicineMealWhichList().get((Integer)medicineRecord.getMealsTimes() - 10) + parent.getContext().getString(R.string.use_medicine));
                                // Only the first drug is shown, with its count and unit joined as
                                // the unit text. With no drugs, the value and unit stay cleared.
                                if (medicineRecord.getDrugs() != null && medicineRecord.getDrugs().size() != 0) {
                                    DrugExtend drugExtend = (DrugExtend) medicineRecord.getDrugs().get(0);
                                    holder2.tvValue.setText(drugExtend.getDrugName() + "");
                                    holder2.tvValue.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_77869D));
                                    holder2.tvUnit.setText(drugExtend.getDrugCount() + drugExtend.getDrugUnit());
                                }
                                break;
                            // Code 13 takes its title from getFoodMealWhichList at mealsTimes
                            // minus 10, in the same way as the medicine branch.
                            case 13:
                                holder2.ivIcon.setImageResource(R.drawable.icon_ys);
                                FoodRecord foodRecord = JSON.parseObject(recordItem.getJson(), FoodRecord.class);
                                recordItem.setRecord(foodRecord);
                                holder2.tvTitle.setText((CharSequence) StringUtil.getFoodMealWhichList().get(
                                        foodRecord.getMealsTimes() - 10));
                                // The first food name is always followed by "...", even when the
                                // record holds just one food.
                                if (foodRecord.getDietFoods() != null && foodRecord.getDietFoods().size() > 0) {
                                    holder2.tvFoodName.setText(((FoodExtend) foodRecord.getDietFoods().get(0)).getFoodName() + "...");
                                }
                                holder2.tvFoodName.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_77869D));
                                break;
                            // Code 14 shows the sport type name as the title and its duration in
                            // minutes as the value, in fixed gray.
                            case 14:
                                holder2.ivIcon.setImageResource(R.drawable.icon_yd);
                                SportRecord sportRecord = JSON.parseObject(recordItem.getJson(), SportRecord.class);
                                recordItem.setRecord(sportRecord);
                                holder2.tvTitle.setText(sportRecord.getSportTypeName());
                                holder2.tvValue.setText(String.valueOf(sportRecord.getSportDuration()));
                                holder2.tvValue.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_77869D));
                                holder2.tvUnit.setText(R.string.minute);
                                break;
                            // Code 15 colours the weight by BMI. StringUtil.getBmiNumber combines
                            // the weight with the stored user height, and the result is matched
                            // against the BMI ranges.
                            case 15:
                                holder2.ivIcon.setImageResource(R.drawable.icon_tz);
                                WeightRecord weightRecord = JSON.parseObject(recordItem.getJson(), WeightRecord.class);
                                recordItem.setRecord(weightRecord);
                                holder2.tvTitle.setText(R.string.p_weight);
                                holder2.tvValue.setText(String.valueOf(weightRecord.getWeight()));
                                if (userHeight == null) {
                                    holder2.tvValue.setTextColor(parent.getResources().getColor(R.color.color_gray_555C66));
                                } else {
                                    holder2.tvValue.setTextColor(ColorUtil.getValueColor(bmiRangeList,
                                            Float.valueOf(StringUtil.getBmiNumber(weightRecord.getWeight(), userHeight))));
                                }
                                holder2.tvUnit.setText(R.string.unit_kg);
                                break;
                            // Code 16 shows HbA1c as a percentage, coloured against the HbA1c
                            // ranges.
                            case 16:
                                holder2.ivIcon.setImageResource(R.drawable.icon_th);
                                HbA1CRecord hbA1CRecord = JSON.parseObject(recordItem.getJson(), HbA1CRecord.class);
                                recordItem.setRecord(hbA1CRecord);
                                holder2.tvTitle.setText(R.string.saccharify_2);
                                holder2.tvValue.setText(String.valueOf(hbA1CRecord.getHba1c()));
                                holder2.tvValue.setTextColor(ColorUtil.getValueColor(hba1cRangeList, Float.valueOf(hbA1CRecord.getHba1c())));
                                holder2.tvUnit.setText("%");
                                break;
                            // Codes 18 and 17 both parse an InsepectRecord and differ only in icon
                            // and title: inspection for 18, disease history for 17.
                            case 18:
                                InsepectRecord insepectRecord = JSON.parseObject(recordItem.getJson(), InsepectRecord.class);
                                recordItem.setRecord(insepectRecord);
                                holder2.ivIcon.setImageResource(R.drawable.icon_jc);
                                holder2.tvTitle.setText(R.string.inspection);
                                List<PictureBean> imageInfoList1 = insepectRecord.getImageInfos();
                                // The count shows how many images the record holds, and only the
                                // first image is loaded into ivPic through Glide.
                                if(imageInfoList1 != null && imageInfoList1.size() > 0) {
                                    holder2.tvPicCount.setText(String.valueOf(insepectRecord.getImageInfos().size()));
                                    GlideImgManager.glideLoader(((PictureBean) insepectRecord.getImageInfos().get(0)).getImgpath(), holder2.ivPic);
                                }
                                // The picture views are shown even when there are no images. They
                                // then appear empty, because the text and drawable were cleared
                                // above.
                                holder2.ivPic.setVisibility(View.VISIBLE);
                                holder2.tvPicCount.setVisibility(View.VISIBLE);
                                break;
                            case 17:
                                InsepectRecord insepectRecord2 = JSON.parseObject(recordItem.getJson(), InsepectRecord.class);
                                recordItem.setRecord(insepectRecord2);
                                holder2.ivIcon.setImageResource(R.drawable.icon_bl);
                                holder2.tvTitle.setText(R.string.disease_history);
                                List<PictureBean> imageInfoList2 = insepectRecord2.getImageInfos();
                                if(imageInfoList2 != null && imageInfoList2.size() > 0) {
                                    holder2.tvPicCount.setText(String.valueOf(insepectRecord2.getImageInfos().size()));
                                    GlideImgManager.glideLoader(((PictureBean) insepectRecord2.getImageInfos().get(0)).getImgpath(), holder2.ivPic);
                                }
                                holder2.ivPic.setVisibility(View.VISIBLE);
                                holder2.tvPicCount.setVisibility(View.VISIBLE);
                                break;

                        }
                        break;
                    // Pages 1 to 9 each hold one record class and cast getRecord() to it with no
                    // type check. The page's list must contain only that class, or the cast throws
                    // ClassCastException.
                    case 1:
                        // Page 1 binds blood sugar with the same title, value and meal-filtered
                        // colouring as code 10.
                        BloodSugarRecord bloodSugarRecord = (BloodSugarRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_xt);
                        holder2.tvTitle.setText(StringUtil.getBloodSugarMealWhichByCode((Integer) bloodSugarRecord.getMealsTimes())
                                + parent.getContext().getString(R.string.blood_sugar));
                        holder2.tvValue.setText(bloodSugarRecord.getBloodGlucose() + "");
                        List<ColorRange> colorList = StringUtil.getBldGluSectionRangeList(bloodSugarRangeList,
                                StringUtil.getBloodSugarMealWhichByCode((Integer) bloodSugarRecord.getMealsTimes()));
                        holder2.tvValue.setTextColor(ColorUtil.getValueColor(colorList, Float.valueOf(bloodSugarRecord.getBloodGlucose())));
                        holder2.tvUnit.setText(R.string.unit_mmol_L);
                        break;
                    // Page 2 binds medicine like code 12, including the mealsTimes minus 10 index
                    // into the meal label list.
                    case 2:
                        MedicineRecord medicineRecord = (MedicineRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_yy);
                        holder2.tvTitle.setText((String) StringUtil.getMedicineMealWhichList().get((Integer) medicineRecord.getMealsTimes() - 10)
                                + parent.getContext().getString(R.string.use_medicine));
                        if (medicineRecord.getDrugs() != null && medicineRecord.getDrugs().size() > 0) {
                            DrugExtend drugExtend = (DrugExtend) medicineRecord.getDrugs().get(0);
                            holder2.tvValue.setText(drugExtend.getDrugName() + "");
                            holder2.tvValue.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_77869D));
                            holder2.tvUnit.setText(drugExtend.getDrugCount() + drugExtend.getDrugUnit());
                        }
                        break;
                    // Page 3 binds food like code 13, showing only the first food name followed by
                    // "...".
                    case 3:
                        FoodRecord foodRecord = (FoodRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_ys);
                        holder2.tvTitle
                                .setText((CharSequence) StringUtil.getFoodMealWhichList().get((Integer) foodRecord.getMealsTimes() - 10));
                        if (foodRecord.getDietFoods() != null && foodRecord.getDietFoods().size() > 0) {
                            holder2.tvFoodName.setText(((FoodExtend) foodRecord.getDietFoods().get(0)).getFoodName() + "...");
                        }
                        holder2.tvFoodName.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_77869D));
                        break;
                    // Page 4 binds sport like code 14, with the duration in minutes in fixed gray.
                    case 4:
                        SportRecord sportRecord = (SportRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_yd);
                        holder2.tvTitle.setText(sportRecord.getSportTypeName());
                        holder2.tvValue.setText(String.valueOf(sportRecord.getSportDuration()));
                        holder2.tvValue.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_77869D));
                        holder2.tvUnit.setText(R.string.minute);
                        break;
                    // Page 5 binds blood pressure like code 11, coloured from both blood pressure
                    // range lists.
                    case 5:
                        BloodPressureRecord bloodPressureRecord = (BloodPressureRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_xy);
                        holder2.tvTitle.setText(R.string.blood_pressure);
                        holder2.tvValue.setText(bloodPressureRecord.getSbp() + "/" + bloodPressureRecord.getDbp());
                        holder2.tvValue.setTextColor(ColorUtil.getBloodPressureColor(ssBloodPressureRangeList,
                                kzBloodPressureRangeList, bloodPressureRecord.getSbp() + "", bloodPressureRecord.getDbp() + ""));
                        holder2.tvUnit.setText(R.string.unit_mmhg);
                        break;
                    // Page 6 binds HbA1c like code 16, as a percentage coloured against the HbA1c
                    // ranges.
                    case 6:
                        HbA1CRecord hbA1CRecord = (HbA1CRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_th);
                        holder2.tvTitle.setText(R.string.saccharify_2);
                        holder2.tvValue.setText(String.valueOf(hbA1CRecord.getHba1c()));
                        holder2.tvValue.setTextColor(ColorUtil.getValueColor(hba1cRangeList, Float.valueOf(hbA1CRecord.getHba1c())));
                        holder2.tvUnit.setText("%");
                        break;
                    // Page 7 binds weight like code 15. Without a stored height it falls back to
                    // fixed gray instead of BMI colouring.
                    case 7:
                        WeightRecord weightRecord = (WeightRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_tz);
                        holder2.tvTitle.setText(R.string.p_weight);
                        holder2.tvValue.setText(String.valueOf(weightRecord.getWeight()));
                        if (userHeight == null) {
                            holder2.tvValue.setTextColor(parent.getResources().getColor(R.color.color_gray_555C66));
                        } else {
                            holder2.tvValue.setTextColor(
                                    ColorUtil.getValueColor(bmiRangeList, Float.valueOf(StringUtil.getBmiNumber(weightRecord.getWeight(), userHeight))));
                        }
                        holder2.tvUnit.setText(R.string.unit_kg);
                        break;
                    // Pages 8 and 9 both cast to InsepectRecord and differ only in icon and title:
                    // inspection on page 8, disease history on page 9.
                    case 8:
                        InsepectRecord insepectRecord = (InsepectRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_jc);
                        holder2.tvTitle.setText(R.string.inspection);
                        List<PictureBean> imageInfoList = insepectRecord.getImageInfos();
                        if(imageInfoList != null && imageInfoList.size() > 0) {
                            holder2.tvPicCount.setText(String.valueOf(insepectRecord.getImageInfos().size()));
                            GlideImgManager.glideLoader(((PictureBean) insepectRecord.getImageInfos().get(0)).getImgpath(), holder2.ivPic);
                        }
                        // As on page 0, the picture views become visible whether or not the record
                        // has images.
                        holder2.ivPic.setVisibility(View.VISIBLE);
                        holder2.tvPicCount.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        InsepectRecord insepectRecord2 = (InsepectRecord) newRecordList.get(position).getRecord();
                        holder2.ivIcon.setImageResource(R.drawable.icon_bl);
                        holder2.tvTitle.setText(R.string.disease_history);
                        List<PictureBean> imageInfoList2 = insepectRecord2.getImageInfos();
                        if(imageInfoList2 != null && imageInfoList2.size() > 0) {
                            holder2.tvPicCount.setText(String.valueOf(insepectRecord2.getImageInfos().size()));
                            GlideImgManager.glideLoader(((PictureBean) insepectRecord2.getImageInfos().get(0)).getImgpath(), holder2.ivPic);
                        }
                        holder2.ivPic.setVisibility(View.VISIBLE);
                        holder2.tvPicCount.setVisibility(View.VISIBLE);
                        break;
                }

            }
				return convertView;
		}
		return null;
	}

	/**
	 * Shared by both row layouts and kept as the row's tag. Header rows set only tvTitle, while
	 * record rows set all eight views.
	 */
	class ViewHolder{
		TextView tvTitle;
		
		ImageView ivIcon;

		TextView tvTime;

		TextView tvValue;

		TextView tvUnit;

		TextView tvFoodName;
		
		ImageView ivPic;
		
		TextView tvPicCount;
	}

}
