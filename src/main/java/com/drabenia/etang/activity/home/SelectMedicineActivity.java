/*
 * Lets the user pick drugs from four category pages and submit the picks to the server's medicine
 * box. Each ViewPager page is built on demand from the local drug table, filtered by a type code.
 * Taps on a page's rows toggle entries in two lists, selectDrugCodes and selectDrugExtendList,
 * that every page's click handler updates. The add button, or a drug returned from the search
 * screen, sends selectDrugExtendList through RecordRestService and closes the screen on success.
 * The starting intent must carry a "bundle" extra, which may hold preselected codes under "id".
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.drabenia.etang.R;
import com.drabenia.etang.adapter.SelectMedicineAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.common.CommonSearchActivity;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.table.dlyrec_drug_item;
import com.drabenia.etang.restservice.RecordRestService;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectMedicineActivity extends BaseActivity {

	/**
	 * Request code for the search screen; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUESTCODE_COMMON_SEARCH = 1;

	private TextView tvAdd;
	private LinearLayout llSerach;
	private ViewPager viewPager;
	private ViewPagerIndicator indicator;
	/**
	 * Tab labels in page order; there are four of them, matching the page count the pager adapter
	 * reports.
	 */
	private String[] medicineTypeArray;
	/**
	 * Drugs to submit. It starts empty even when codes are preselected, so only drugs tapped or
	 * returned from search during this visit are sent.
	 */
	private ArrayList<DrugExtend> selectDrugExtendList;
	/**
	 * Codes of the currently selected drugs, seeded from the intent and passed to every page
	 * adapter, so a page rebuilt after being destroyed is handed the current selection.
	 */
	private ArrayList<String> selectDrugCodes;
	private RecordRestService recordRestService;

	@Override
	public int getLayoutView() {
		return R.layout.activity_select_medicine;
	}

	@Override
	protected void initView() {
		tvAdd = (TextView) findView(R.id.tv_add);
		llSerach = (LinearLayout) findView(R.id.ll_search);
		viewPager = (ViewPager) findView(R.id.viewpager);
		indicator = (ViewPagerIndicator) findView(R.id.viewpager_indicator);
	}

	@Override
	protected void initEvent() {
		llSerach.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void initData() {
		recordRestService = RestServiceBuilder
				.build(RecordRestService.class);
		medicineTypeArray = new String[] {
				getString(R.string.antidiabetic_drugs),
				getString(R.string.insulin), getString(R.string.hypotensor),
				getString(R.string.antilipemic) };

		selectDrugExtendList = new ArrayList<DrugExtend>();
		
		selectDrugCodes = new ArrayList<>();
		// getBundleExtra returns null when there is no "bundle" extra, and the next line then
		// throws, so callers must always supply one.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle.getSerializable("id") != null) {
			selectDrugCodes.addAll((ArrayList<String>) bundle.getSerializable("id"));
		}
		
		// The labels must exist before initPagerIndicator reads them, and the adapter must be set
		// before the indicator is attached; page 0 is shown first.
		initPagerIndicator();
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager, 0);
	}

	protected PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// Fixed at four, one page per entry in medicineTypeArray.
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			// Each call builds a new list and re-queries the database; pull-to-refresh,
			// overscroll, the pinned-section shadow and dividers are all turned off.
			final PullToRefreshPinnedSectionListView listView = new PullToRefreshPinnedSectionListView(
					SelectMedicineActivity.this);
			((PinnedSectionListView) listView.getRefreshableView())
					.setShadowVisible(false);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			listView.getRefreshableView().setDividerHeight(0);
			// Page index maps to type code by adding 10: page 2, the third tab, queries
			// FIRST_TYPE_CODE "12". Rows come back sorted by FIRST_ZH_CHAR ascending.
			List<dlyrec_drug_item> drugList = DataSupport
					.where("FIRST_TYPE_CODE=?", String.valueOf(position + 10))
					.order("FIRST_ZH_CHAR ASC").find(dlyrec_drug_item.class);
			final SelectMedicineAdapter drugAdapter = new SelectMedicineAdapter(
					drugList, selectDrugCodes);
			
			listView.setAdapter(drugAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.cb_check);
					// Only the checkbox's selected flag flips here; the two lists below hold the
					// selection that gets submitted.
					checkBox.setSelected(!checkBox.isSelected());
					List<DrugExtend> drugExtendList = drugAdapter
							.getDrugExtendList();
					// Row positions from the list view run one ahead of the adapter's list, so row
					// 1 reads element 0.
					DrugExtend drugExtend = drugExtendList.get(position - 1);
					// A tap adds the drug when it is absent and removes it when it is present.
					// Membership is decided by drug code, using the code list the page adapters
					// were built with, and both lists are updated together.
					String drugCode = drugExtend.getDrugCode();
					if (selectDrugCodes.contains(drugCode)) {
						selectDrugCodes.remove(drugCode);
						// DrugExtend.equals compares drug codes.
						selectDrugExtendList.remove(drugExtend);
					} else {
						selectDrugCodes.add(drugCode);
						selectDrugExtendList.add(drugExtend);
					}
				}
			});
			container.addView(listView);
			return listView;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_COMMON_SEARCH:
				// The search screen returns one drug item under "data". It is copied into a
				// DrugExtend stamped with the current user id, appended, and then the whole list
				// is submitted at once; its code is not added to selectDrugCodes.
				dlyrec_drug_item drugItem = (dlyrec_drug_item) data
						.getSerializableExtra("data");
				DrugExtend drugExtend = new DrugExtend();
				drugExtend.setDrugMeasure(drugItem.getDRUG_MEASURE());
				drugExtend.setDrugUnit(drugItem.getDRUG_UNIT());
				drugExtend.setDrugName(drugItem.getDRUG_NAME());
				drugExtend.setDrugCode(drugItem.getDRUG_CODE());
				drugExtend.setUserid(spm.get("userid"));
				selectDrugExtendList.add(drugExtend);
				addDrugToBox();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			Bundle bundle = new Bundle();
			// Search is opened with type 1, and the chosen drug comes back through
			// onActivityResult.
			bundle.putInt("type", 1);
			gotoActivity(this, CommonSearchActivity.class, bundle,
					REQUESTCODE_COMMON_SEARCH);
			break;
		case R.id.tv_add:
			addDrugToBox();
			break;
		}
	}

	/**
	 * Does nothing when the list is empty. Otherwise the request runs on a new thread and the
	 * response is handled on the main thread. When Quicker.somethingHappened reports a problem, a
	 * failure toast shows and the screen stays open with the selection kept. Otherwise a success
	 * toast shows and the activity finishes.
	 */
	private void addDrugToBox() {
		if (selectDrugExtendList.size() != 0) {
			Observable<BaseResponser> obs = recordRestService
					.addDrugToBox(selectDrugExtendList);
			obs.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

						@Override
						public void handleResponser(BaseResponser baseResponser) {
							if (Quicker.somethingHappened(baseResponser,
									getActivity())) {
								ShowUtil.showToast(getString(R.string.add_Failed));
							} else {
								ShowUtil.showToast(getString(R.string.add_successed));
								finish();
							}
						}
					});
		}
	}

	/**
	 * Normal tabs are gray and the selected tab is blue, both at size 17, with a bottom line of
	 * height 2 and width 60; the titles come from medicineTypeArray.
	 */
	private void initPagerIndicator() {
		indicator.setTextNormalClolr(
				getResources().getColor(R.color.color_gray_B5BEC9), 17);
		indicator.setTextHighlightClolr(
				getResources().getColor(R.color.color_blue_309BFF), 17);
		indicator.setBottomLineHeight(2);
		indicator.setBottomLineWidth(60);
		indicator.setTabItemDatas(Arrays.asList(medicineTypeArray));
	}
}
