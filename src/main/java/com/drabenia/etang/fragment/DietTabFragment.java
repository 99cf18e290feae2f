/*
 * Shows a logged-in user's recommended diet for the day, one meal at a time, and lets them swap
 * single foods. refreshDailyRecommend fetches a list of BLDFood with one entry per meal, and the
 * selected meal tab's numeric tag (mealTimes) picks bldFood from it. updateMealtimesDisplay then
 * fills the type-count grid and the ten food image slots. Tapping a slot sets clickFood and opens
 * a detail dialog, whose "change" button lists same-type foods from the local LitePal table or, if
 * none, from the server; the picked newFood replaces clickFood inside bldFood and the whole meal
 * is posted back. A once-a-day GIF, queued through a weak-reference Handler after login, chains on
 * dismissal into a one-time guide and then the description popup.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.interfaces.CustomShareListener;
import com.drabenia.etang.model.BLDFood;
import com.drabenia.etang.model.table.Food;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.SharedPreferencesManager;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.util.glid.GlideImgManager;
import com.drabenia.etang.view.HorizontalListView;
import com.drabenia.etang.view.dialog.FoodDetailDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * @describe:饮食界面
 */

public class DietTabFragment extends BaseFragment {

	/**
	 * Request code handed to goLogin; onActivityResult matches it to decide whether to queue the
	 * daily animation.
	 */
	public static final int RQC_LOGIN = 45;
	private ImageView ivDietDes;
	private LinearLayout llSectionContainer;
	private TextView tvLogin, tvLoginDes, tvReload;

	private LinearLayout llYourDiet;
	private GridView gridView;
	/**
	 * Slots 0–8 show currentFoodList in order and slot 9 shows only the first wggj food, so each
	 * array index equals the numeric suffix of its view id, which onClick relies on.
	 */
	private ImageView[] ivFoodItems = new ImageView[10];
	/**
	 * Copies badge for slot 9, visible only when that food's copies is greater than 1.
	 */
	private TextView tvFood9Count;

	private ImageView ivShare;

	private PopupWindow foodSelectPopupWindow;

	/**
	 * Assigned in the instance initializer block further down, so it is already set when initData
	 * hands it to the grid.
	 */
	private BaseAdapter mSectionAdapter;
	//选择分类名字
	private List<BLDFood.TypeItem> typeItemList;
	/**
	 * Flattened foods of the current meal in the order dyrd, shucai, shuiguo, youzhi, nai;
	 * position i is drawn in ivFoodItems[i] and read back by the iv_food_i click.
	 */
	private List<Food> currentFoodList;
	//选择分类
	private List<Food> typeFoodList;
	//当天饮食列表
	private List<BLDFood> bldFoodList;
	/**
	 * Entry of bldFoodList for the selected meal; food replacements edit its lists in place.
	 */
	private BLDFood bldFood;
	private BaseAdapter mFoodSelectAdapter;
	/**
	 * Message code that MyHandler turns into showAnimation after the delay set in showLoadAnim.
	 */
	private static final int WHAT_SHOW_LOAD_ANIM = 12;
	private MyHandler mHandler = new MyHandler(this);
	private Food clickFood;//点击的食物
	private Food newFood;//替换的食物

	//当前餐次的序号
	private String mealTimes;

	//每天登录后弹动画
	private PopupWindow animPopupWindow;
	/**
	 * Bundle key written by showLoadAnim and read back by MyHandler.
	 */
	private final String KEY_IS_SHOW = "isShow";
	/**
	 * Set in onAttach by casting the host, so the host must be a MainTabActivity or the cast
	 * throws.
	 */
	private MainTabActivity tabActivity;

	@Override
	public int getLayoutView() {
		return R.layout.fragment_diet;
	}


	@Override
	protected void initView() {
		ivDietDes = findView(R.id.iv_diet_des);
		ivShare = findView(R.id.iv_share);
		llSectionContainer = findView(R.id.ll_section_container);
		llYourDiet = findView(R.id.ll_your_diet);
		llYourDiet.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		gridView = findView(R.id.gridview);
		tvLogin = findView(R.id.tv_login);
		tvLoginDes = findView(R.id.tv_login_des);
		// Bound in id order so that index i always corresponds to iv_food_i.
		ivFoodItems[0] = findView(R.id.iv_food_0);
		ivFoodItems[1] = findView(R.id.iv_food_1);
		ivFoodItems[2] = findView(R.id.iv_food_2);
		ivFoodItems[3] = findView(R.id.iv_food_3);
		ivFoodItems[4] = findView(R.id.iv_food_4);
		ivFoodItems[5] = findView(R.id.iv_food_5);
		ivFoodItems[6] = findView(R.id.iv_food_6);
		ivFoodItems[7] = findView(R.id.iv_food_7);
		ivFoodItems[8] = findView(R.id.iv_food_8);
		ivFoodItems[9] = findView(R.id.iv_food_9);
		tvFood9Count = findView(R.id.tv_food_9_count);
		tvReload = findView(R.id.tv_reload);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		tabActivity = (MainTabActivity) activity;
	}

	@Override
	protected void initEvent() {
		// Each meal tab carries a numeric tag; a click marks the matching tab selected at 16sp
		// (others 14sp), retitles the second child of llYourDiet with the tab's text, and, once
		// data exists, shows that meal, e.g. tag "1" selects bldFoodList.get(1).
		View.OnClickListener sectionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < llSectionContainer.getChildCount(); i++) {
					View view = llSectionContainer.getChildAt(i);
					view.setSelected(v.getTag().equals(view.getTag()));
					((TextView) view).setTextSize(v.getTag().equals(view.getTag()) ? 16 : 14);
					((TextView) llYourDiet.getChildAt(1)).setText(String.format("您的%s标准", ((TextView) v).getText()));
				}
				// Stored even when no data has loaded yet, so a later refreshDailyRecommend still
				// lands on this meal.
				mealTimes = String.valueOf(v.getTag());
				if (bldFoodList == null || bldFoodList.isEmpty()) {
					return;
				}
				// The tag must parse as an int below bldFoodList.size().
				bldFood = bldFoodList.get(Integer.parseInt(mealTimes));
				updateMealtimesDisplay();
			}
		};
		for (int i = 0; i < llSectionContainer.getChildCount(); i++) {
			llSectionContainer.getChildAt(i).setOnClickListener(sectionClickListener);
		}


		// All ten slots share the fragment's onClick, which tells them apart by view id.
		for (ImageView ivFoodItem : ivFoodItems) {
			ivFoodItem.setOnClickListener(this);
		}
		ivDietDes.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvReload.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Lists are created before any adapter or click can read them; mSectionAdapter.getCount
		// reads typeItemList directly.
		currentFoodList = new ArrayList<>();
		typeFoodList = new ArrayList<>();
		bldFoodList = new ArrayList<>();
		typeItemList = new ArrayList<>();
		gridView.setAdapter(mSectionAdapter);
		Quicker.setViewGroupAutoHeight(gridView);
		//注册广播接收者
		getActivity().registerReceiver(keyboardStateReceiver, new IntentFilter("ACTION_KEYBOARD_STATE"));
	}


	@Override
	public void onStart() {
		super.onStart();
		// Runs every time the fragment starts; logged out only switches the UI to the login
		// prompt, logged in also picks the meal for the current time and refetches.
		if (!isLogin()) {
			updateShowByLoginState(false);
		} else {
			updateShowByLoginState(true);
			// The returned string is used both as a tab child index and as a list index, so it
			// must be numeric.
			mealTimes = StringUtil.getDefaultDietSection(getActivity(), DateUtil.getHMTime(System.currentTimeMillis()), true);
			// performClick runs sectionClickListener so tab highlight, label and mealTimes are
			// updated through one path.
			llSectionContainer.getChildAt(Integer.parseInt(mealTimes)).performClick();
			refreshDailyRecommend();
		}
	}

	/**
	 * Same as the logged-in branch of onStart; does nothing while logged out.
	 */
	public void reloadData() {
		if (isLogin()) {
			updateShowByLoginState(true);
			mealTimes = StringUtil.getDefaultDietSection(getActivity(), DateUtil.getHMTime(System.currentTimeMillis()), true);
			llSectionContainer.getChildAt(Integer.parseInt(mealTimes)).performClick();
			refreshDailyRecommend();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing, closed by onPageEnd in onPause.
		MobclickAgent.onPageStart("饮食");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("饮食");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Queues the daily animation only after a successful login and while the host reports tab
		// position 3; showLoadAnim still drops it if already shown today.
		if (resultCode == Activity.RESULT_OK && requestCode == RQC_LOGIN) {
			if (((MainTabActivity) getActivity()).getCurrentPosition() == 3) {
				showLoadAnim(true);
			}
		}
	}

	/**
	 * 获取当天健康饮食
	 */
	private void refreshDailyRecommend() {
		// Fetch runs on a new thread with results on the main thread; an error or a failed
		// response shows the reload link and hides the grid, success hides the link and shows the
		// current meal.
		apiService.getRecommendFood(spm.get("userid"))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseResponse<List<BLDFood>>>(getActivity(), false) {

					@Override
					public void onError(Throwable e) {
						tvReload.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.INVISIBLE);
						super.onError(e);
					}

					@Override
					protected void handleResponse(BaseResponse<List<BLDFood>> response) {
						if (Quicker.somethingHappened(response, getActivity())) {
							tvReload.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.INVISIBLE);
							return;
						}
						tvReload.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						// Replaces the list reference; an empty or null result leaves the previous
						// bldFood on screen.
						bldFoodList = response.getData();
						if (bldFoodList == null || bldFoodList.isEmpty()) {
							return;
						}
						bldFood = bldFoodList.get(Integer.parseInt(mealTimes));
						updateMealtimesDisplay();
					}
				});
	}

	/**
	 * 更新界面显示
	 */
	private void updateMealtimesDisplay() {

		// Reset before refill: slot 8 collapses (GONE) while the others keep their space
		// (INVISIBLE); e.g. six foods show slots 0–5, hide 6–7 and leave 8 collapsed.
		for (int i = 0; i < ivFoodItems.length; i++) {
			ImageView ivFoodItem = ivFoodItems[i];
			ivFoodItem.setVisibility(i == 8 ? View.GONE : View.INVISIBLE);
		}
		// Type summaries drive the grid, whose height is then recalculated for the new cell count.
		typeItemList.clear();
		typeItemList.addAll(bldFood.getTypeList());
		mSectionAdapter.notifyDataSetChanged();
		Quicker.setViewGroupAutoHeight(gridView);

		// Concatenation order fixes which slot each food lands in.
		currentFoodList.clear();
		if (bldFood.getDyrd() != null && !bldFood.getDyrd().isEmpty()) {
			currentFoodList.addAll(bldFood.getDyrd());
		}
		if (bldFood.getShucai() != null && !bldFood.getShucai().isEmpty()) {
			currentFoodList.addAll(bldFood.getShucai());
		}
		if (bldFood.getShuiguo() != null && !bldFood.getShuiguo().isEmpty()) {
			currentFoodList.addAll(bldFood.getShuiguo());
		}
		if (bldFood.getYouzhi() != null && !bldFood.getYouzhi().isEmpty()) {
			currentFoodList.addAll(bldFood.getYouzhi());
		}
		if (bldFood.getNai() != null && !bldFood.getNai().isEmpty()) {
			currentFoodList.addAll(bldFood.getNai());
		}

		// Food i is loaded as a circular image into slot i and made visible.
		for (int i = 0; i < currentFoodList.size(); i++) {
			GlideImgManager.glideLoaderCircle(getActivity(), getFoodPicUrl(currentFoodList.get(i).getDietImage()), ivFoodItems[i]);
			ivFoodItems[i].setVisibility(View.VISIBLE);
		}

		// Only the first wggj food is drawn; null copies count as 1 for the text, so copies 2
		// shows the badge while copies null or 1 hides it.
		List<Food> wggjList = bldFood.getWggj();
		if (wggjList != null && !wggjList.isEmpty()) {
			ivFoodItems[9].setVisibility(View.VISIBLE);
			GlideImgManager.glideLoaderCircle(getActivity(), getFoodPicUrl(wggjList.get(0).getDietImage()), ivFoodItems[9]);
			tvFood9Count.setText(String.format("×%s", StringUtil.reformatFloatStr(bldFood.getWggj().get(0).getCopies() == null ? 1.0f : bldFood.getWggj().get(0).getCopies())));
			tvFood9Count.setVisibility(bldFood.getWggj().get(0).getCopies() != null && bldFood.getWggj().get(0).getCopies() > 1 ? View.VISIBLE : View.GONE);
		} else {
			// Hidden but still occupying space when the meal has no wggj food.
			tvFood9Count.setVisibility(View.INVISIBLE);
			ivFoodItems[9].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 格式化图标的URL
	 */
	public String getFoodPicUrl(String path) {
		// Drops the last character of the server address before appending the path; if the address
		// ends in "/" and the path starts with "/", the result has a single slash.
		return Urls.getServerAddress().substring(0, Urls.getServerAddress().length() - 1) + path;
	}

	/**
	 * 根据登录状态更新按钮是否显示
	 */
	private void updateShowByLoginState(boolean isLogin) {
		// Logged out hides every data view and shows the login link and text; the badge is always
		// hidden here and only updateMealtimesDisplay can show it.
		ivShare.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		gridView.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		llYourDiet.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		llSectionContainer.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		tvLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		tvLoginDes.setVisibility(!isLogin ? View.VISIBLE : View.GONE);
		for (ImageView ivFoodItem : ivFoodItems) {
			ivFoodItem.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		}
		tvFood9Count.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Cleared first so a click on a non-food view never reopens the dialog for an earlier
		// food.
		clickFood = null;
		switch (v.getId()) {
			case R.id.iv_diet_des: {
				showDietDesPop();
				break;
			}
			case R.id.iv_share: {
				showShareTab();
				break;
			}
			case R.id.tv_login: {
				goLogin(RQC_LOGIN);
				break;
			}
			case R.id.tv_reload: {
				refreshDailyRecommend();
				break;
			}
			// Each guard yields null for a slot with no food behind it, so no dialog opens.
			case R.id.iv_food_0: {
				clickFood = currentFoodList.size() > 0 ? currentFoodList.get(0) : null;
				break;
			}
			case R.id.iv_food_1: {
				clickFood = currentFoodList.size() > 1 ? currentFoodList.get(1) : null;
				break;
			}
			case R.id.iv_food_2: {
				clickFood = currentFoodList.size() > 2 ? currentFoodList.get(2) : null;
				break;
			}
			case R.id.iv_food_3: {
				clickFood = currentFoodList.size() > 3 ? currentFoodList.get(3) : null;
				break;
			}
			case R.id.iv_food_4: {
				clickFood = currentFoodList.size() > 4 ? currentFoodList.get(4) : null;
				break;
			}
			case R.id.iv_food_5: {
				clickFood = currentFoodList.size() > 5 ? currentFoodList.get(5) : null;
				break;
			}
			case R.id.iv_food_6: {
				clickFood = currentFoodList.size() > 6 ? currentFoodList.get(6) : null;
				break;
			}
			case R.id.iv_food_7: {
				clickFood = currentFoodList.size() > 7 ? currentFoodList.get(7) : null;
				break;
			}
			case R.id.iv_food_8: {
				clickFood = currentFoodList.size() > 8 ? currentFoodList.get(8) : null;
				break;
			}
			// Slot 9 maps to the first wggj food rather than to currentFoodList.
			case R.id.iv_food_9: {
				clickFood = bldFood == null || bldFood.getWggj() == null || bldFood.getWggj().isEmpty() ? null : bldFood.getWggj().get(0);
				break;
			}
		}
		// Only food slots can set clickFood, so only they open the dialog.
		if (clickFood != null) {
			MobclickAgent.onEvent(getActivity(), "look_food_detail");
			showFoodDetailDialog();
		}
	}

	@Override
	public void onDestroy() {
		//注销广播
		getActivity().unregisterReceiver(keyboardStateReceiver);
		// Drops any delayed animation message still queued from showLoadAnim.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void showFoodDetailDialog() {

		FoodDetailDialog.Builder builder = new FoodDetailDialog.Builder(getActivity());
		builder.setTypeName(clickFood.getFoodTypeName());
		String foodName = clickFood.getFoodName();
		// Name is cut at the first ASCII or full-width opening parenthesis, e.g. "Rice(cooked)"
		// becomes "Rice", then copies (null treated as 1) and the portion unit are appended.
		if (foodName.contains("(")) {
			foodName = foodName.substring(0, foodName.indexOf("("));
		}
		if (foodName.contains("（")) {
			foodName = foodName.substring(0, foodName.indexOf("（"));
		}
		builder.setFoodNameCount(foodName + StringUtil.reformatFloatStr(clickFood.getCopies() == null ? 1.0f : clickFood.getCopies())
				+ getString(R.string.unit_fen));
		// Detail text: no unitTwo gives "1份≈amount unit"; unitTwo equal to the bowl string gives
		// fixed cooked/raw text; unitTwo equal to the ml string adds amountTwo and unitTwo in
		// brackets; any other unitTwo gives "". The numeric branches need amount, and amountTwo
		// for ml, to parse as floats.
		String copiesDetail = TextUtils.isEmpty(clickFood.getUnitTwo())
				? "1份≈" +StringUtil.reformatFloatStr( Float.parseFloat(clickFood.getAmount()) )
				+ clickFood.getUnit() : "";
		copiesDetail = getString(R.string.unit_wan).equals(clickFood.getUnitTwo()) ?
				"熟(1份≈半碗)生(1份≈1碗)" : copiesDetail;

		copiesDetail = getString(R.string.unit_ml).equals(clickFood.getUnitTwo()) ?
				"1份≈" +  StringUtil.reformatFloatStr( Float.parseFloat(clickFood.getAmount()) )
						+ clickFood.getUnit()
						+ "("
						+ StringUtil.reformatFloatStr( Float.parseFloat(clickFood.getAmountTwo()))
						+ clickFood.getUnitTwo()+")" : copiesDetail;

		builder.setFoodDetail(getFoodPicUrl(clickFood.getFoodImage()), copiesDetail);
		// The selection popup later reads clickFood for userid, meals and copies, so it must still
		// refer to the tapped food.
		builder.setOnChangeOtherClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDietFoodSelectPop(clickFood);
			}
		});
		builder.create().show();
	}

	/**
	 * 开始显示每天登录的动画
	 */
	private void showAnimation() {
		// Dims the window and shows a full-screen GIF; after it completes, the drawable is
		// stopped, detached, recycled and the window dismissed, and dismissal removes the mask and
		// chains into showDietGuide.
		Quicker.showWindowMask(getActivity().getWindow());
		ViewGroup relativeLayout = (ViewGroup) View.inflate(getActivity(), R.layout.view_pop_diet_load_anim, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(params);
		GifImageView gifImageView = (GifImageView) relativeLayout.findViewById(R.id.giv);
		gifImageView.setImageResource(R.drawable.diet_load_anim);
		final GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
		animPopupWindow = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		animPopupWindow.setBackgroundDrawable(new ColorDrawable());
		animPopupWindow.setOutsideTouchable(true);
		gifDrawable.addAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationCompleted(int loopNumber) {
				gifDrawable.stop();
				gifDrawable.setCallback(null);
				gifDrawable.recycle();
				animPopupWindow.dismiss();
			}
		});

		animPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Quicker.hideWindowMask(getActivity().getWindow());
				showDietGuide();
			}
		});
		animPopupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
		// Today's date is saved as soon as the animation shows, so showLoadAnim skips it for the
		// rest of the day.
		spm.set("LAST_LOAD_DIET_ANIM_DATE", DateUtil.getYMDTimeWithLine(System.currentTimeMillis()));
	}

	/**
	 * 显示流程指引
	 */
	private void showDietGuide() {
		//是否显示流程指引
		boolean diet_guid = spm.get("diet_guid", Boolean.class, true);
		// The flag defaults to true and is set false right after showing, so the guide appears
		// once; its dismissal removes the mask and opens the description popup.
		if (!diet_guid) {
			return;
		}
		Quicker.showWindowMask(getActivity().getWindow());

		ViewGroup dietGuidPop = (ViewGroup) View.inflate(getActivity(), R.layout.view_pop_diet_guid_one, null);
		TextView tvIKnow = (TextView) dietGuidPop.findViewById(R.id.tv_i_know);
		//创建弹窗
		final PopupWindow popupWindow = new PopupWindow(dietGuidPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		tvIKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Quicker.hideWindowMask(getActivity().getWindow());
				showDietDesPop();
			}
		});
		int[] location = new int[2];
		ivFoodItems[0].getLocationOnScreen(location);
		// Positioned 70dp left of and 30dp below the first slot's screen position; e.g. slot x
		// 200px at density 2 gives 200 + 0.1 − 140 = 60.1, truncated to 60.
		Float x = location[0] + 0.1f - Quicker.dp2px(getActivity(), 70);
		Float y = location[1] + 0.1f + Quicker.dp2px(getActivity(), 30);
		//显示弹窗
		popupWindow.showAtLocation(ivFoodItems[0], Gravity.NO_GRAVITY, x.intValue(), y.intValue());
		spm.set("diet_guid", false);

	}

	/**
	 * 饮食说明弹窗
	 */
	private void showDietDesPop() {

		// Popup with 26dp side margins placed just under ivDietDes.
		ViewGroup dietDescPop = (ViewGroup) View.inflate(getActivity(), R.layout.view_pop_diet_des, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(Quicker.dp2px(getActivity(), 26), 0, Quicker.dp2px(getActivity(), 26), 0);
		dietDescPop.setLayoutParams(params);
		final PopupWindow popupWindow = new PopupWindow(dietDescPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		ivDietDes.getLocationOnScreen(location);
		// x is the icon's centre minus 4dp; e.g. left 300px, width 40px, density 2 gives 300 + 20
		// − 8 = 312.
		Float x = location[0] + ivDietDes.getWidth() / 2.0f - Quicker.dp2px(getActivity(), 4);
		Float y = location[1] + ivDietDes.getHeight() + 0.1f;
		//显示弹窗
		popupWindow.showAtLocation(ivDietDes, Gravity.NO_GRAVITY, x.intValue(), y.intValue());
	}

	/**
	 * 显示选择食物的弹窗
	 */
	private void showDietFoodSelectPop(Food food) {
		// Opens a 170dp-high, full-width list of same-type foods; the swipe hint shows until the
		// first dismissal, which clears its preference flag and removes the mask.
		MobclickAgent.onEvent(getActivity(), "change_food");
		Quicker.showWindowMask(getActivity().getWindow());

		ViewGroup foodSelectPop = (ViewGroup) View.inflate(getActivity(), R.layout.view_pop_food_select, null);

		HorizontalListView lvFood = (HorizontalListView) foodSelectPop.findViewById(R.id.h_listview);
		//左右滑动的提示
		RelativeLayout rlGuide = (RelativeLayout) foodSelectPop.findViewById(R.id.rl_guide);
		rlGuide.setVisibility(spm.get("SHOW_DIET_SLIDE_GUIDE", Boolean.class, true) ? View.VISIBLE : View.GONE);
		// Emptied before refilling so foods from an earlier type never remain.
		typeFoodList.clear();
		lvFood.setAdapter(mFoodSelectAdapter);

		// Local rows are looked up by type name; only when none exist does the server fetch run,
		// by type code.
		List<Food> foodList = DataSupport.where("foodTypeName = ?", food.getFoodTypeName()).find(Food.class);
		if (foodList == null || foodList.isEmpty()) {
			getDataFromServerByType(food.getFoodTypeCode());
		} else {
			typeFoodList.addAll(foodList);
			mFoodSelectAdapter.notifyDataSetChanged();
		}
		//创建弹窗
		foodSelectPopupWindow = new PopupWindow(foodSelectPop, ViewGroup.LayoutParams.MATCH_PARENT, Quicker.dp2px(getContext(), 170), true);
		foodSelectPopupWindow.setBackgroundDrawable(new ColorDrawable());
		foodSelectPopupWindow.setOutsideTouchable(true);

		lvFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen food inherits userid, meals and copies from the tapped food, then
				// replaces it in the list picked by its type code; an unmatched code leaves
				// bldFood as it was but still redraws and saves.
				newFood = typeFoodList.get(position);
				newFood.setUserid(clickFood.getUserid());
				newFood.setMeals(clickFood.getMeals());
				newFood.setCopies(clickFood.getCopies());

				switch (newFood.getFoodTypeCode()) {
					case "FODETYPE001": {
						bldFood.setWggj(getConvertFood(bldFood.getWggj()));
						break;
					}
					case "FODETYPE002": {
						bldFood.setShuiguo(getConvertFood(bldFood.getShuiguo()));
						break;
					}
					case "FODETYPE003": {
						bldFood.setNai(getConvertFood(bldFood.getNai()));
						break;
					}
					case "FODETYPE004": {
						bldFood.setShucai(getConvertFood(bldFood.getShucai()));
						break;
					}
					case "FODETYPE005": {
						bldFood.setDyrd(getConvertFood(bldFood.getDyrd()));
						break;
					}
					case "FODETYPE006": {
						bldFood.setYouzhi(getConvertFood(bldFood.getYouzhi()));
						break;
					}
				}
				// Redraw first: it rebuilds currentFoodList, which saveFoodData then extends with
				// wggj and posts.
				updateMealtimesDisplay();
				if (foodSelectPopupWindow != null) {
					foodSelectPopupWindow.dismiss();
				}
				saveFoodData();
			}
		});

		int[] location = new int[2];
		ivDietDes.getLocationOnScreen(location);
		Float x = location[0] + 0.1f;
		Float y = location[1] + 0.1f;

		foodSelectPopupWindow.setAnimationStyle(R.style.animation_top_slid_in_out);
		//显示弹窗
		foodSelectPopupWindow.showAtLocation(ivDietDes, Gravity.NO_GRAVITY, x.intValue(), y.intValue());
		// Set after showing but still fires on the later dismissal.
		foodSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Quicker.hideWindowMask(getActivity().getWindow());
				spm.set("SHOW_DIET_SLIDE_GUIDE", false);
			}
		});
	}

	private void saveFoodData() {
		// Appended foods sit after the five category lists, so slots 0–8 keep their mapping until
		// the next redraw clears the list; the server reply is only checked through
		// somethingHappened.
		if (bldFood.getWggj() != null && !bldFood.getWggj().isEmpty()) {
			currentFoodList.addAll(bldFood.getWggj());
		}
		apiService.saveFoods(currentFoodList)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseResponse>(getActivity(), false) {

					@Override
					protected void handleResponse(BaseResponse response) {
						Quicker.somethingHappened(response, getActivity());
					}
				});
	}


	private List<Food> getConvertFood(List<Food> foodArrayList) {
		// Swaps newFood in at clickFood's position found by indexOf, e.g. [A, B, C] with clickFood
		// B becomes [A, newFood, C]; clickFood must be in the list.
		int index = foodArrayList.indexOf(clickFood);
		foodArrayList.remove(index);
		foodArrayList.add(index, newFood);
		return foodArrayList;
	}

	/**
	 * 根据食物的类型获取同类型食物
	 */
	private void getDataFromServerByType(String typeCode) {
		apiService.getFoodByType(typeCode)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseResponse<List<Food>>>(getActivity(), false) {

					@Override
					protected void handleResponse(BaseResponse<List<Food>> response) {
						if (Quicker.somethingHappened(response, getActivity())) {
							return;
						}
						// Appends to typeFoodList, which showDietFoodSelectPop emptied before the
						// request.
						typeFoodList.addAll(response.getData());
						mFoodSelectAdapter.notifyDataSetChanged();
					}
				});
	}

	private void showShareTab() {
		MobclickAgent.onEvent(getActivity(), "share_diet");
		// The share link carries the 1-based meal number, e.g. mealTimes "0" sends meals=1.
		String url = Urls.getServerAddress() + "redirect/dietShare?userid=" + spm.get("userid") + "&meals=" + (Integer.parseInt(mealTimes) + 1);
		String sectionByIndex = StringUtil.getDietSectionByIndex(getActivity(), mealTimes);
		String title = String.format("速来围观我的%s吧！！！", sectionByIndex);
		String des = getString(R.string.diet_share_des);

		if (TextUtils.isEmpty(url)) {
			return;
		}
		UMWeb web = new UMWeb(url);
		web.setTitle(title);//标题
		web.setDescription(des);//描述
		UMImage image = new UMImage(getActivity(), R.drawable.logo_share);
		web.setThumb(image);  //缩略图
		// Shares a web card with title, description and logo thumbnail to four social targets; a
		// successful share also logs an analytics event.
		new ShareAction(getActivity()).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.setCallback(new CustomShareListener(getActivity(),
						getResources().getString(R.string.recommend_success),
						getResources().getString(R.string.recommend_failed)) {
					@Override
					public void onShareSuccess() {
						super.onShareSuccess();
						MobclickAgent.onEvent(getActivity(), "share_diet_success");
					}
				})
				.open(Quicker.getShareBoardConfig());


	}

	/**
	 * 是否显示动画
	 */
	public void showLoadAnim(boolean isShow) {
		//判断是不是同一天,不是同一天显示动画,是同一天就不显示
		String getData = DateUtil.getYMDTimeWithLine(System.currentTimeMillis());
		// Uses the same preference key that showAnimation writes; same date or logged out stops
		// here.
		String lastLoadDate = SharedPreferencesManager.getInstance(getActivity()).get("LAST_LOAD_DIET_ANIM_DATE");
		if (getData.equals(lastLoadDate) || !isLogin()) {
			return;
		}

		// Posted with a 300ms delay through mHandler so onDestroy can cancel it; the handler shows
		// the animation only if isShow is true.
		Message message = Message.obtain();
		message.what = WHAT_SHOW_LOAD_ANIM;
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_IS_SHOW, isShow);
		message.setData(bundle);
		mHandler.sendMessageDelayed(message, 300);
	}

	/**
	 * Holds the fragment weakly so a queued message doesn't keep it reachable; a cleared reference
	 * drops the message.
	 */
	private static class MyHandler extends Handler {
		WeakReference<DietTabFragment> mFragment;

		MyHandler(DietTabFragment mActivity) {
			mFragment = new WeakReference<>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			DietTabFragment fragment = mFragment.get();

			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case WHAT_SHOW_LOAD_ANIM: {
					boolean isShow = msg.getData().getBoolean(fragment.KEY_IS_SHOW);
					if (isShow) {
						fragment.showAnimation();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}


	/**
	 * Keyboard state broadcasts toggle the host's navigation bar only while tab position 1 is
	 * current: "hidden" shows it, "visible" hides it, any other state is ignored.
	 */
	private BroadcastReceiver keyboardStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_KEYBOARD_STATE")) {
				String state = intent.getStringExtra("state");
				if (tabActivity != null && tabActivity.getCurrentPosition() == 1) {
					if ("hidden".equals(state)) {
						tabActivity.setNavigationBarVisible(true);
					} else if ("visible".equals(state)) {
						tabActivity.setNavigationBarVisible(false);
					}
				}
			}
		}
	};
	//==============================饮食建议adapter=================
	{
		// Type grid: sizes 1, 3 and 5 get one blank trailing cell, e.g. 3 types give 4 cells with
		// position 3 blank, while other sizes are shown as they are.
		mSectionAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return typeItemList.size() == 1 || typeItemList.size() == 3 || typeItemList.size() == 5
						? typeItemList.size() + 1 : typeItemList.size();
			}

			@Override
			public Object getItem(int position) {
				return
						typeItemList.size() == 1 || typeItemList.size() == 3 || typeItemList.size() == 5
								? position < typeItemList.size() ? typeItemList.get(position) : null
								: typeItemList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					convertView = View.inflate(parent.getContext(), R.layout.view_food_type_item, null);
				}
				TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
				TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);

				// For padded sizes only real positions are filled; otherwise every position is
				// real. Positions 0, 3 and 4 get a grey background and the rest, including the
				// blank cell, are white.
				if (typeItemList.size() == 1 || typeItemList.size() == 3 || typeItemList.size() == 5
						? position < typeItemList.size() : true) {
					BLDFood.TypeItem typeItem = typeItemList.get(position);
					tvName.setText(typeItem.name);
					tvCount.setText(String.format("%s份", StringUtil.reformatFloatStr(typeItem.count)));
					if (position == 0 || position == 3 || position == 4) {
						convertView.setBackgroundColor(Color.parseColor("#F1F1F1"));
					} else {
						convertView.setBackgroundColor(Color.WHITE);
					}
				} else {
					tvName.setText("");
					tvCount.setText("");
					convertView.setBackgroundColor(Color.WHITE);
				}
				return convertView;
			}
		};
	}

	//==============================食物选择adapter=================
	{
		// Food choices for the selection popup; the ViewHolder kept in the view tag saves repeated
		// lookups, and the image URL is built the same way as in getFoodPicUrl.
		mFoodSelectAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return typeFoodList.size();
			}

			@Override
			public Object getItem(int position) {
				return typeFoodList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (null == convertView) {
					convertView = View.inflate(parent.getContext(), R.layout.view_food_select_item, null);
					viewHolder = new ViewHolder();
					viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
					viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				Food foodTypeItem = typeFoodList.get(position);
				viewHolder.tvName.setText(foodTypeItem.getFoodName());
				GlideImgManager.glideLoaderCircle(
						getActivity(),
						Urls.getServerAddress().substring(0, Urls.getServerAddress().length() - 1) + foodTypeItem.getDietImage(),
						viewHolder.ivPic);
				return convertView;
			}

			class ViewHolder {
				ImageView ivPic;
				TextView tvName;
			}
		};
	}
}
