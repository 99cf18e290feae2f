/*
 * Edits one medicine reminder cell of a plan: the reminder time and the drugs to take at one meal
 * slot. The starting bundle supplies the slot (section, offset by 10), an existing time, the plan
 * code, the cell id and the drug list. medicineList and selectMedicineCodes are kept in step:
 * refreshSelectMedicineCodes rebuilds the codes from the drug list, and the MedicineBoxActivity
 * result replaces the contents of both. Save sends the cell, with its drugs as JSON, through
 * careRestService. Clear deletes the saved cell, or just closes when the cell has no id.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.adapter.RecordMedicineAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.ProgrammeCell;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectProgrammeMedicineActivity extends BaseActivity {

	private TextView tvSave, tvClear;
	private CommonItemView civTime;
	private ListView listView;
	private LinearLayout llAddMedicine;
	private static final int REQUESTCODE_MEDICINE_BOX = 2;
	private RecordMedicineAdapter mAdapter;
	private ArrayList<String> selectMedicineCodes;
	private ArrayList<DrugExtend> medicineList;
	// for modify
	private Bundle bundle;
	/**
	 * Meal slot index plus 10; slot lists are read at section - 10, so section 11 reads entry 1.
	 */
	private int section;
	private String noticeTime;
	private String playCode;
	/**
	 * Server id of an existing cell; empty or null means the cell has not been saved.
	 */
	private String pid;

	@Override
	public int getLayoutView() {
		return R.layout.activity_select_programme_medicine;
	}

	@Override
	protected void initView() {
		civTime = (CommonItemView) findView(R.id.civ_notice_time);
		listView = (ListView) findView(R.id.listview);
		llAddMedicine = (LinearLayout) findView(R.id.ll_add_medicine);
		tvSave = (TextView) findView(R.id.tv_save);
		tvClear = (TextView) findView(R.id.tv_clear);
	}

	@Override
	protected void initEvent() {
		civTime.setOnClickListener(this);
		llAddMedicine.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvClear.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		selectMedicineCodes = new ArrayList<>();
		bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			section = bundle.getInt("tag");
			noticeTime = bundle.getString("time");
			playCode = bundle.getString("code");
			pid = bundle.getString("id");
			medicineList = (ArrayList<DrugExtend>) bundle
					.getSerializable("list");
		}

		// With no bundle, section stays 0 and this lookup gets index -10, so the screen depends on
		// the bundle's "tag".
		tvTitle.setText(String.format("%s%s", StringUtil
				.getMedicineMealWhichList().get(section - 10),
				getString(R.string.use_medicine)));

		refreshData();
	}

	private void refreshData() {
		// An empty or missing time falls back to the slot's default time.
		civTime.setRightText(TextUtils.isEmpty(noticeTime) ? StringUtil
				.getDefaultMedicineTime(section - 10) : noticeTime);
		if (medicineList == null) {
			medicineList = new ArrayList<>();
		}
		refreshSelectMedicineCodes();
		// The adapter is built once, around these two list objects; later calls only notify it.
		if (mAdapter == null) {
			mAdapter = new RecordMedicineAdapter(selectMedicineCodes,
					medicineList, listView);
			listView.setAdapter(mAdapter);
			Quicker.setViewGroupAutoHeight(listView);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_MEDICINE_BOX:
				// Both lists are cleared and refilled in place rather than replaced, so they stay
				// the same objects RecordMedicineAdapter was built with. The result must carry
				// codes under "id" and drugs under "data".
				medicineList.clear();
				selectMedicineCodes.clear();
				selectMedicineCodes.addAll((ArrayList<String>) data
						.getSerializableExtra("id"));
				medicineList.addAll((ArrayList<DrugExtend>) data
						.getSerializableExtra("data"));
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_notice_time:
			showTimePickDialog();
			break;
		case R.id.tv_save:
			saveData();
			break;
		case R.id.ll_add_medicine:
			Bundle bundle = new Bundle();
			// The current drugs and codes are sent under "data" and "id", the same keys the result
			// is read back from.
			bundle.putSerializable("data", medicineList);
			bundle.putSerializable("id", selectMedicineCodes);
			gotoActivity(this, MedicineBoxActivity.class, bundle,
					REQUESTCODE_MEDICINE_BOX);
			break;
		case R.id.tv_clear:
			clearNotice();
			break;
		}
	}

	private void clearNotice() {
		// A cell with no id was never saved, so there is nothing to delete on the server.
		if (TextUtils.isEmpty(pid)) {
			finish();
		} else {
			Observable<BaseResponser> obs = careRestService
					.deleteMedicineProgrammeCell(pid);
			obs.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

						@Override
						protected void handleResponser(
								BaseResponser baseResponser) {
							if (Quicker.somethingHappened(baseResponser,
									getActivity())) {
								ShowUtil.showToast(getString(R.string.operate_failed));
							} else {
								finish();
							}
						}

					});
		}
	}

	private void saveData() {
		// At least one drug must be selected; otherwise only a toast is shown and nothing is sent.
		if (selectMedicineCodes.size() == 0) {
			ShowUtil.showToast(getString(R.string.please_select_medicine));
		} else {
			ProgrammeCell programmeCell = new ProgrammeCell();
			programmeCell.setUserid(spm.get("userid"));
			// The time is the displayed text, trimmed. The x-axis keeps the +10 slot offset, pid
			// is empty for a new cell, and the drug list is stored whole as a JSON string.
			programmeCell.setTime(civTime.getRightText().toString().trim());
			programmeCell.setPlanCode(playCode);
			programmeCell.setXaxis(section);
			programmeCell.setPid(pid);
			programmeCell.setRemindText(JSON.toJSONString(medicineList));
			Observable<BaseResponser> obs = careRestService
					.saveMedicineProgrammeCell(programmeCell);
			obs.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

						@Override
						protected void handleResponser(
								BaseResponser baseResponser) {
							if (Quicker.somethingHappened(baseResponser,
									getActivity())) {
								ShowUtil.showToast(getString(R.string.save_failed));
							} else {
								ShowUtil.showToast(getString(R.string.save_successed));
								finish();
							}
						}

					});
		}
	}

	private void showTimePickDialog() {
		final DatePickerDialog.Builder build = new DatePickerDialog.Builder(
				this);
		build.setTitleText(getString(R.string.medicine_time));
		build.setType(TimePickerView.Type.HOURS_MINS);
		// The picker starts at the hour and minute split from the displayed time; the date
		// argument is null.
		build.setCalendarValue(
				null,
				StringUtil.getSplitTime(civTime.getRightText(), 0),
				StringUtil.getSplitTime(civTime.getRightText(), 1));

		build.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手动设置显示小时分钟
				int selectHour = build.getSelectValue().get(Calendar.HOUR_OF_DAY);
				int selectMinute = build.getSelectValue().get(Calendar.MINUTE);
				civTime.setRightText(String.format("%s:%s", selectHour < 10 ? "0"
						+ selectHour : selectHour,
						selectMinute < 10 ? "0" + selectMinute : selectMinute));
			}
		});
		build.create().show();
	}

	/**
	 * Rebuilds the code list from medicineList, dropping duplicates and keeping first-seen order:
	 * drugs with codes A, B, A give [A, B].
	 */
	public void refreshSelectMedicineCodes() {
		selectMedicineCodes.clear();
		for (ListIterator<DrugExtend> iterator = medicineList.listIterator(); iterator
				.hasNext();) {
			DrugExtend drugExtend = iterator.next();
			if (!selectMedicineCodes.contains(drugExtend.getDrugCode())) {
				selectMedicineCodes.add(drugExtend.getDrugCode());
			}
		}
	}
}
