/*
 * Builds one view per card in the list, choosing a layout by the integer card type (10 to 16) and
 * filling it from that card's data map; a card whose data map is null gets an empty prompt card
 * instead. The constructor reads the stored user profile once and caches its colour ranges and
 * height, which the card builders later use to colour the main value. Each builder binds the data
 * map to a typed record by turning it into JSON and parsing it back, while chart series are read
 * straight from the map, copied and reversed. Food and medicine cards list at most two entries
 * through the inner row adapter.
 */
package com.drabenia.etang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.CardResponser;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.model.record.SportRecord;
import com.drabenia.etang.model.record.WeightRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.SharedPreferencesManager;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.HorizontalRulerView;
import com.drabenia.etang.view.LineChart;
import com.drabenia.etang.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * getView builds a new view for each known card type instead of reusing convertView, so every
 * bound row inflates its own layout.
 */
public class CardListAdapter extends BaseAdapter{
	
	/**
	 * Held by reference and read live by getCount and getView, so changes to the caller's list
	 * show after the adapter is told the data changed.
	 */
	private List<CardResponser> cardList;
	/**
	 * Shared by every card root view; getView also puts the card's list position in the view tag
	 * so this listener can tell which card was tapped.
	 */
	private View.OnClickListener onClickListener;
	private SharedPreferencesManager spm;
	
	/**
	 * Both blood pressure lists are created empty in the constructor and filled by splitting the
	 * profile's combined list, so they are never null, unlike the other range lists.
	 */
	private List<ColorRange> ssBloodPressureRangeList;//收缩压颜色范围
	private List<ColorRange> kzBloodPressureRangeList;//舒张压颜色范围
	/**
	 * Like the bmi, heart and blood sugar lists below, this is assigned only when a profile with
	 * an archive is stored and stays null otherwise.
	 */
	private List<ColorRange> hba1cRangeList;//hba1c颜色范围
	private List<ColorRange> bmiRangeList;//bmi颜色范围
	private List<ColorRange> heartRangeList;//心率颜色范围
	private List<ColorRange> bloodSugarRangeList;//血糖颜色范围
	
	
	/**
	 * Stays null when no profile is stored; createWeightCard then uses a fixed grey instead of a
	 * BMI-based colour.
	 */
	private Integer userHeight;//用户身高
	
	public CardListAdapter(List<CardResponser> cardList,View.OnClickListener onClickListener){
		this.cardList = cardList;
		this.onClickListener = onClickListener;
		spm = SharedPreferencesManager.getInstance();
		
		ssBloodPressureRangeList = new ArrayList<ColorRange>();
		kzBloodPressureRangeList = new ArrayList<ColorRange>();
		
		// Reads the profile stored under the key "user"; with no profile or no archive, only the
		// two empty blood pressure lists are set up.
		UserInfo userInfo = spm.get("user", UserInfo.class);
		if(userInfo!=null&&userInfo.getDiaArchive()!=null){
			HealthDoc healthDoc = userInfo.getDiaArchive();
			hba1cRangeList = healthDoc.getHba1cList();//hba1c颜色范围
			bmiRangeList = healthDoc.getBmiList();//bmi颜色范围
			heartRangeList = healthDoc.getHeartRateList();//心率颜色范围
			//血压颜色范围
			List<ColorRange> bldPressList=healthDoc.getBldPressList();
			// Splits by getBloodPressureType: type 0 goes to the ss list and any other value, e.g.
			// 1, goes to the kz list, keeping the source order within each.
			ListIterator<ColorRange> it = bldPressList.listIterator();
			while(it.hasNext()){
				ColorRange coloRange = it.next();
				if(coloRange.getBloodPressureType().intValue()==0){
					ssBloodPressureRangeList.add(coloRange);
				}else {
					kzBloodPressureRangeList.add(coloRange);
				}
			}
			
			bloodSugarRangeList = healthDoc.getBldGluList();//血糖颜色范围
			// The height is later combined with each weight reading to get a BMI for colouring.
			userHeight = healthDoc.getDiaBasicInfo().getHeight();
		}
	}
	
	
	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The card type alone picks the builder; a null data map always yields the empty prompt
		// card, whatever the type.
		CardResponser cardResponser = cardList.get(position);
		Integer cardType = cardResponser.getCardType();
		Map cardData = cardResponser.getCardData();
		Context context = parent.getContext(); 
		if(cardData==null){//如果没有卡片需要展示，则展示空卡片
			convertView = createEmptyCard(cardType,context);
		}else {
			//展示有数据的卡片
			switch (cardType) {
			case 10:
				convertView = createBloodSugarCard(cardResponser,context);
				break;
			case 11:
				convertView = createBloodPressureCard(cardResponser,context);
				break;
			case 12:
				convertView = createMedicineCard(cardResponser,context);
				break;
			case 13:
				convertView = createFoodCard(cardResponser,context);
				break;
			case 14:
				convertView = createSportCard(cardResponser,context);
				break;
			case 15:
				convertView = createWeightCard(cardResponser,context);
				break;
			case 16:
				convertView = createHbA1CCard(cardResponser,context);
				break;
			
			default:
				break;
			}
		}
		
		// Tag and listener are set on whichever view was produced, so a click handler reads the
		// Integer tag to get the card position.
		convertView.setTag(position);
		convertView.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * 糖化卡片
	 */
	private View createHbA1CCard(CardResponser cardResponser,Context context) {
		View cardView = View.inflate(context, R.layout.view_card_hba1c, null);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		TextView tvValue = (TextView) cardView.findViewById(R.id.tv_value);
		
		HorizontalRulerView rulerView = (HorizontalRulerView) cardView.findViewById(R.id.ruler_view);
		rulerView.setTouchable(false);
		
		// Serialising the raw map and parsing it back lets fastjson bind the map's keys to
		// HbA1CRecord fields without manual copying.
		HbA1CRecord hbA1CRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), HbA1CRecord.class);
		tvName.setText(context.getString(R.string.saccharify_2));
		tvTime.setText(DateUtil.getFullTime(hbA1CRecord.recordTime.longValue()));
		tvValue.setText(String.valueOf(hbA1CRecord.getHba1c()));
		// The displayed value is matched against hba1cRangeList by ColorUtil to pick its text
		// colour.
		tvValue.setTextColor(ColorUtil.getValueColor(hba1cRangeList, Float.valueOf(hbA1CRecord.getHba1c())));
		// The ruler is display-only (touch disabled above) and runs from 4.0 to 30.0 with its
		// marker at the record's value.
		rulerView.init(4.0f, 30.0f, hbA1CRecord.getHba1c(), 1f,10, null);
		return cardView;
	}
	/**
	 * 体重卡片
	 */
	private View createWeightCard(CardResponser cardResponser,Context context) {
		View cardView = View.inflate(context, R.layout.view_card_chart_2, null);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		TextView tvValue = (TextView) cardView.findViewById(R.id.tv_value);
		TextView tvUnit = (TextView) cardView.findViewById(R.id.tv_unit);
		LineChart lineChart = (LineChart) cardView.findViewById(R.id.chart);
		
		// Chart styling is applied before the data is loaded further down.
		initLineChart4Weight(lineChart,context);
		
		WeightRecord weightRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), WeightRecord.class);
		tvName.setText(context.getString(R.string.p_weight));
		tvTime.setText(DateUtil.getFullTime(weightRecord.recordTime.longValue()));
		tvValue.setText(String.valueOf(weightRecord.getWeight()));
		if(userHeight==null){//如果用户身高为空，就会导致bmi计算不出来
			tvValue.setTextColor(context.getResources().getColor(R.color.color_gray_555C66));
		}else {
			// The colour follows BMI, not raw weight: StringUtil.getBmiNumber combines this weight
			// with the cached height, and the result is matched against bmiRangeList.
			tvValue.setTextColor(ColorUtil.getValueColor(bmiRangeList, Float.valueOf(StringUtil.getBmiNumber(weightRecord.getWeight(), userHeight))));
		}
		tvUnit.setText(context.getString(R.string.unit_kg));
		
		// Each series is copied from cardData and the copy reversed before it is charted, so
		// the chart gets it in the opposite order from how it was stored.
		List<Float> weightList = new ArrayList<Float>((List<Float>) cardResponser.getCardData().get("weightList"));
		Collections.reverse(weightList);
		lineChart.initData(weightList);
		
		return cardView;
	}
	/**
	 * 运动卡片
	 */
	private View createSportCard(CardResponser cardResponser,Context context) {
		View cardView = View.inflate(context, R.layout.view_card_sport, null);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		TextView tvValue = (TextView) cardView.findViewById(R.id.tv_value);
		ImageView ivPic = (ImageView) cardView.findViewById(R.id.iv_pic);
		
		SportRecord sportRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), SportRecord.class);
		tvName.setText(sportRecord.getSportTypeName());
		tvTime.setText(DateUtil.getFullTime(sportRecord.recordTime.longValue()));
		// The duration is shown as stored, with no unit or formatting added here.
		tvValue.setText(String.valueOf(sportRecord.getSportDuration()));
		
		// recordTip is a nested map inside the card data; only its smallPicUrl entry is used,
		// handed to Glide to load the sport picture.
		Map map = (Map)cardResponser.getCardData().get("recordTip");
		
		GlideImgManager.glideLoader(map.get("smallPicUrl"), ivPic);
		
		return cardView;
	}
	/**
	 * 饮食卡片
	 */
	private View createFoodCard(CardResponser cardResponser,Context context) {
		View cardView = View.inflate(context, R.layout.view_card_food, null);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvMore = (TextView) cardView.findViewById(R.id.tv_more);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		LinearLayoutForListView listView = (LinearLayoutForListView) cardView.findViewById(R.id.listview);
		
		FoodRecord foodRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), FoodRecord.class);
		// Meal codes start at 10, so subtracting 10 gives the list index; e.g. code 12 reads entry
		// 2 of the meal name list.
		tvName.setText((CharSequence) StringUtil.getFoodMealWhichList().get(foodRecord.getMealsTimes()-10));
		tvTime.setText(DateUtil.getFullTime(foodRecord.recordTime.longValue()));
		
		List<FoodExtend> foods = foodRecord.getDietFoods();
		List<FoodExtend> tmpList = new ArrayList<FoodExtend>();
		// Two or fewer foods are shown in full and the more label is hidden but keeps its space
		// (INVISIBLE); with five foods, only the first two are shown and the label appears.
		if(foods.size()<=2){
			// Here the record's own list is handed on as is rather than copied.
			tmpList = foods;
			tvMore.setVisibility(View.INVISIBLE);
		}else {
			tmpList.add(foods.get(0));
			tmpList.add(foods.get(1));
			
			tvMore.setVisibility(View.VISIBLE);
		}
		
		// Passing the card type (13 here) tells the row adapter to cast its items to FoodExtend.
		listView.setAdapter(new MyBaseAdapter<FoodExtend>(tmpList,cardResponser.getCardType()));
		
		return cardView;
	}
	/**
	 * 用药卡片
	 */
	private View createMedicineCard(CardResponser cardResponser,Context context) {
		// Reuses the food card layout; only the title, the item type and the row formatting
		// differ.
		View cardView = View.inflate(context, R.layout.view_card_food, null);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvMore = (TextView) cardView.findViewById(R.id.tv_more);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		LinearLayoutForListView listView = (LinearLayoutForListView) cardView.findViewById(R.id.listview);
		
		MedicineRecord medicineRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), MedicineRecord.class);
		// Same 10-based meal code indexing as the food card, with the medicine suffix string
		// appended to the meal name.
		tvName.setText((String) StringUtil.getMedicineMealWhichList().get(medicineRecord.getMealsTimes()-10)+context.getString(R.string.use_medicine));
		tvTime.setText(DateUtil.getFullTime(medicineRecord.recordTime.longValue()));
		
		List<DrugExtend> drugs = medicineRecord.getDrugs();
		List<DrugExtend> tmpList = new ArrayList<DrugExtend>();
		// Same two-item cap and more label rule as the food card.
		if(drugs.size()<=2){
			tmpList = drugs;
			tvMore.setVisibility(View.INVISIBLE);
		}else {
			tmpList.add(drugs.get(0));
			tmpList.add(drugs.get(1));
			
			tvMore.setVisibility(View.VISIBLE);
		}
		
		// Card type 12 makes the row adapter cast items to DrugExtend and use the drug count
		// format.
		listView.setAdapter(new MyBaseAdapter<DrugExtend>(tmpList,cardResponser.getCardType()));
		
		return cardView;
	}
	
	/**
	 * Row adapter for the short lists inside food and medicine cards; the type value passed in
	 * decides how each item is cast and how its count is printed.
	 */
	class MyBaseAdapter<T> extends BaseAdapter{

		private List<T> list;
		private int type;
		
		MyBaseAdapter(List<T> list,int type){
			this.list = list;
			this.type = type;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows, so getView's own null check only guards direct calls.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(list!=null){
				// Each row inflates a fresh item layout; convertView is not reused.
				View itemView = View.inflate(parent.getContext(), R.layout.view_card_medicine_item, null);
				TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
				TextView tvCount = (TextView) itemView.findViewById(R.id.tv_count);
				if(type==12){
					DrugExtend drugExtend = (DrugExtend) list.get(position);
					tvName.setText(drugExtend.getDrugName());
					String drugCount = drugExtend.getDrugCount();
					// Counts with a fraction are shown as written, e.g. "0.5" or "1.25".
					// Every other count is parsed and cut to an int, e.g. "2.0" becomes "2".
					if(drugCount.contains(".5")||drugCount.contains(".25")||Float.parseFloat(drugCount)%1!=0){
						// The % 1 test on its own already sends any fractional count here, e.g.
						// "1.75"; the original text is kept and the unit is appended.
						tvCount.setText(drugCount+drugExtend.getDrugUnit());
					}else {
						tvCount.setText((int)Float.parseFloat(drugExtend.getDrugCount())+drugExtend.getDrugUnit());
					}
					view = itemView;
				}else if(type==13){
					FoodExtend foodExtend = (FoodExtend) list.get(position);
					tvName.setText(foodExtend.getFoodName());
					// Food counts are always parsed and cut to an int, so "1.5" is shown as 1
					// followed by the unit.
					tvCount.setText((int)Float.parseFloat(foodExtend.getFoodCount())+foodExtend.getFoodUnit());
					view = itemView;
				}
			}
			
			return view;
		}
		
	}
	
	/**
	 * 血压卡片
	 */
	private View createBloodPressureCard(CardResponser cardResponser,Context context) {
		View cardView = View.inflate(context, R.layout.view_card_chart, null);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvValue = (TextView) cardView.findViewById(R.id.tv_value);
		TextView tvUnit = (TextView) cardView.findViewById(R.id.tv_unit);
		LineChart lineChart = (LineChart) cardView.findViewById(R.id.chart);
		
		// Styling, including turning dumbbells on, is applied before the series are loaded below.
		initLineChart4BloodPressure(lineChart,context);
		
		BloodPressureRecord bloodPressureRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), BloodPressureRecord.class);
		tvName.setText(context.getString(R.string.blood_pressure));
		tvTime.setText(DateUtil.getFullTime(bloodPressureRecord.recordTime.longValue()));
		// Shown as the sbp value, a slash, then the dbp value, e.g. "120/80".
		tvValue.setText(String.format("%s/%s", bloodPressureRecord.getSbp(),bloodPressureRecord.getDbp()));
		// The colour is chosen from both values together against the two split range lists, with
		// each value passed as a string.
		tvValue.setTextColor(ColorUtil.getBloodPressureColor(ssBloodPressureRangeList, kzBloodPressureRangeList, String.valueOf(bloodPressureRecord.getSbp()), String.valueOf(bloodPressureRecord.getDbp())));
		tvUnit.setText(context.getString(R.string.unit_mmhg));
		
		List<Float> heartList = new ArrayList<Float>((List<Float>) cardResponser.getCardData().get("heartList"));
		Collections.reverse(heartList);
		List<Float> dbpList = new ArrayList<Float>((List<Float>) cardResponser.getCardData().get("dbpList"));
		Collections.reverse(dbpList);
		List<Float> sbpList = new ArrayList<Float>((List<Float>) cardResponser.getCardData().get("sbpList"));
		Collections.reverse(sbpList);
		
		// The heart series is drawn as the line, while the sbp and dbp series are drawn as
		// dumbbells; all three were reversed the same way, so their points stay aligned.
		lineChart.initData(heartList);
		lineChart.setDumbbellValue(sbpList, dbpList);
		
		return cardView;
	}
	/**
	 * 血糖卡片
	 */
	private View createBloodSugarCard(CardResponser cardResponser,Context context) {
		View cardView = View.inflate(context, R.layout.view_card_chart_2, null);
		TextView tvName = (TextView) cardView.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) cardView.findViewById(R.id.tv_time);
		TextView tvValue = (TextView) cardView.findViewById(R.id.tv_value);
		TextView tvUnit = (TextView) cardView.findViewById(R.id.tv_unit);
		LineChart lineChart = (LineChart) cardView.findViewById(R.id.chart);
		
		initLineChart4BloodSugar(lineChart,context);
		
		BloodSugarRecord bloodSugarRecord = JSON.parseObject(JSON.toJSONString(cardResponser.getCardData()), BloodSugarRecord.class);
		// The title is the meal-time label for the reading's meal code followed by the blood sugar
		// string.
		tvName.setText(StringUtil.getBloodSugarMealWhichByCode(bloodSugarRecord.getMealsTimes())+context.getString(R.string.blood_sugar));
		tvTime.setText(DateUtil.getFullTime(bloodSugarRecord.recordTime.longValue()));
		tvValue.setText(String.valueOf(bloodSugarRecord.getBloodGlucose()));
		
		// Narrows the stored ranges to the ones for this reading's meal-time label, so the colour
		// depends on when the reading was taken as well as on its value.
		List<ColorRange> rangeList = StringUtil.getBldGluSectionRangeList(bloodSugarRangeList, StringUtil.getBloodSugarMealWhichByCode(bloodSugarRecord.getMealsTimes()));
		tvValue.setTextColor(ColorUtil.getValueColor(rangeList, Float.valueOf(bloodSugarRecord.getBloodGlucose())));
		tvUnit.setText(context.getString(R.string.unit_mmol_L));
		
		List<Float> glucoseList = new ArrayList<Float>((List<Float>) cardResponser.getCardData().get("glucoseList"));
		Collections.reverse(glucoseList);
		lineChart.initData(glucoseList);
		
		return cardView;
	}
	/**
	 * 血糖图表
	 */
	private void initLineChart4BloodSugar(LineChart lineChart,Context context){
		// Settings for the blood sugar chart: no value labels, white-filled dots of radius 3, and
		// a fixed start and end of 1 and 33 passed to the chart.
		lineChart.isShowValue = false;
		lineChart.setLintWidth(1.5f);
		lineChart.setLineColor(context.getResources().getColor(R.color.color_blue_50A7F4));
		lineChart.setDotFillColor(Color.WHITE);
		lineChart.setDotRadius(3);
		lineChart.setDotColor(context.getResources().getColor(R.color.color_blue_50A7F4));
		lineChart.setStartValue(1);
		lineChart.setEndValue(33);
	}
	/**
	 * 血压图表
	 */
	private void initLineChart4BloodPressure(LineChart lineChart,Context context){
		// Settings for the blood pressure chart: small dots of radius 1 for the heart line,
		// dumbbells switched on in a second colour, and a start and end of 20 and 300.
		lineChart.isShowValue = false;
		lineChart.setLintWidth(1.5f);
		lineChart.setLineColor(context.getResources().getColor(R.color.color_green_77C117));
		lineChart.setDotRadius(1);
		lineChart.setDotColor(context.getResources().getColor(R.color.color_green_77C117));
		lineChart.setDumbbellColor(context.getResources().getColor(R.color.color_blue_50A7F4));
		lineChart.setDumbbellLineWidth(2);
		lineChart.setDumbbellDotRadius(3);
		lineChart.isShowDumbbell = true;
		lineChart.setStartValue(20);
		lineChart.setEndValue(300);
	}
	/**
	 * 体重图表
	 */
	private void initLineChart4Weight(LineChart lineChart,Context context){
		// Settings for the weight chart; they match the blood sugar chart except for the start and
		// end values, 2 and 210.
		lineChart.isShowValue = false;
		lineChart.setLintWidth(1.5f);
		lineChart.setLineColor(context.getResources().getColor(R.color.color_blue_50A7F4));
		lineChart.setDotFillColor(Color.WHITE);
		lineChart.setDotRadius(3);
		lineChart.setDotColor(context.getResources().getColor(R.color.color_blue_50A7F4));
		lineChart.setStartValue(2);
		lineChart.setEndValue(210);
	}
	
	/**
	 * 没数据时展示的空卡片
	 */
	private View createEmptyCard(int cardType,Context context){
		// Builds the prompt shown when a card has no data, picking a background, icon, pen image,
		// title and description by card type.
		View emptyView = View.inflate(context, R.layout.view_card_empty, null);
		ImageView ivIcon = (ImageView) emptyView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) emptyView.findViewById(R.id.tv_name);
		TextView tvDes = (TextView) emptyView.findViewById(R.id.tv_des);
		ImageView ivPen = (ImageView) emptyView.findViewById(R.id.iv_pen);
		
		int bgId=0;
		int iconId=0;
		int penId=0;
		int nameId=0;
		String des=null;
		
		// The types differ only in their resources and the number formatted into the description,
		// e.g. type 16 uses 100 and type 13 uses 2.
		switch (cardType) {
		case 15:
			bgId= R.drawable.card_bg_weight;
			iconId=R.drawable.card_icon_weight;
			penId=R.drawable.card_pen_weight;
			nameId=R.string.record_weight;
			des = String.format("立即送%s积分", 5);
			break;
		case 14:
			bgId= R.drawable.card_bg_sport;
			iconId=R.drawable.card_icon_sport;
			penId=R.drawable.card_pen_sport;
			nameId=R.string.record_sport;
			des = String.format("立即送%s积分", 10);
			break;
		case 13:
			bgId= R.drawable.card_bg_food;
			iconId=R.drawable.card_icon_food;
			penId=R.drawable.card_pen_food;
			nameId=R.string.record_food;
			des = String.format("立即送%s积分", 2);
			break;
		case 16:
			bgId= R.drawable.card_bg_hba1c;
			iconId=R.drawable.card_icon_hba1c;
			penId=R.drawable.card_pen_hba1c;
			nameId=R.string.record_hba1c_1;
			des = String.format("立即送%s积分", 100);
			break;
		case 11:
			bgId= R.drawable.card_bg_blood_pressure;
			iconId=R.drawable.card_icon_blood_pressure;
			penId=R.drawable.card_pen_blood_pressure;
			nameId=R.string.record_blood_pressure;
			des = String.format("立即送%s积分", 5);
			break;
		case 10:
			bgId= R.drawable.card_bg_blood_sugar;
			iconId=R.drawable.card_icon_blood_sugar;
			penId=R.drawable.card_pen_blood_sugar;
			nameId=R.string.record_blood_sugar;
			des = String.format("立即送%s积分", 2);
			break;
		case 12:
			bgId= R.drawable.card_bg_drug;
			iconId=R.drawable.card_icon_drug;
			penId=R.drawable.card_pen_drug;
			nameId=R.string.record_medicine;
			des = String.format("立即送%s积分", 2);
			break;
		
		default:
			break;
		}
		
		// The five views are filled after the switch using whichever ids and text the matching
		// case picked.
		emptyView.setBackgroundResource(bgId);
		ivIcon.setImageResource(iconId);
		tvName.setText(context.getString(nameId));
		tvDes.setText(des);
		ivPen.setImageResource(penId);
		
		return emptyView;
	}

}
