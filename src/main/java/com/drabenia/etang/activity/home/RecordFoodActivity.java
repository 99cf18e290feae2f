/*
 * Records one meal with its time, meal section, list of foods and up to four pictures, then posts
 * it through recordRestService and closes on success. With no "bundle" extra the form starts as a
 * new record at the current time; with one, the record is fetched by its id and the form is filled
 * from the response. The food list shown by mAdapter is rebuilt from two sources kept in step with
 * SelectFoodActivity: selectFoodMap (food code to dose, looked up in the local database) and
 * foodExtendHandAddList (foods without a code). Pictures live in selectPictures and imageGroup at
 * matching positions, and removed server pictures collect their pids in delImgStringBuilder for
 * the save request.
 */
package com.drabenia.etang.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.PictureBean;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.table.dlyrec_food_item;
import com.drabenia.etang.util.AnimUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.ImageUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.ImageGroup;
import com.drabenia.etang.view.SerializableMap;
import com.drabenia.etang.view.TimeSectionSelectView;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 记录饮食
 */
public class RecordFoodActivity extends BaseActivity {

    /**
     * Its right text is the displayed meal time, parsed back by DateUtil.convertRecordTime when
     * saving.
     */
    private CommonItemView civRecordTime;
    /**
     * The tag holds a Boolean for whether the section list is open; the right text is the section
     * name, whose index in StringUtil.getFoodMealWhichList() plus 10 is the saved meal code.
     */
    private CommonItemView civRecordTimeSection;
    private ImageGroup imageGroup;
    /**
     * Kept index-aligned with imageGroup's children, because deletion removes the same position
     * from both.
     */
    private ArrayList<ImageItem> selectPictures;
    /**
     * Comma-prefixed pids of server pictures the user removed, such as ",a,b"; saveRecord strips
     * the leading comma to send "a,b".
     */
    private StringBuilder delImgStringBuilder;
    private TimeSectionSelectView timeSectionSelectView;
    private LinearLayout llAddFood;
    /**
     * Maps FOOD_CODE to dose for foods picked from the list; handed to SelectFoodActivity and
     * replaced by what it returns.
     */
    private Map<String, String> selectFoodMap;
    /**
     * Foods entered by hand, which have no FOOD_CODE; removal matches them by name.
     */
    private ArrayList<FoodExtend> foodExtendHandAddList;
    /**
     * Backing list of mAdapter and the food list sent on save.
     */
    private ArrayList<FoodExtend> foodExtendList;
    private ListView listView;
    private TextView tvSave;
    /**
     * Record id from the bundle; null for a new record and copied into the saved record.
     */
    private String pid;
    /**
     * Taken from the loaded record and sent back unchanged on save.
     */
    private String recordMainPid;

    @Override
    public int getLayoutView() {
        return R.layout.activity_food;
    }

    @Override
    protected void initView() {
        civRecordTime = (CommonItemView) findView(R.id.ll_record_time);
        civRecordTimeSection = (CommonItemView) findView(R.id.ll_record_time_section);
        // toggleTimeSectionView casts this tag to Boolean, so it must be set before the first
        // click; false means the list is hidden.
        civRecordTimeSection.setTag(false);
        imageGroup = (ImageGroup) findView(R.id.imagegroup);
        listView = (ListView) findView(R.id.listview);
        imageGroup.setAddButttonVisiable(false);
        timeSectionSelectView = (TimeSectionSelectView) findView(R.id.time_section_view);
        timeSectionSelectView.setCloumnCount(3);
        llAddFood = (LinearLayout) findView(R.id.ll_add_food);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        civRecordTime.setOnClickListener(this);
        civRecordTimeSection.setOnClickListener(this);
        llAddFood.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        imageGroup.setOnDeleteListener(new ImageGroup.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                ImageItem imageItem = selectPictures.get(position);
                // Only pictures loaded from the server carry a pid. Wrapping both sides in commas
                // makes the check match whole pids: with ",12" stored, pid "1" tests ",12," for
                // ",1," and is still added.
                if (!TextUtils.isEmpty(imageItem.pid) && !(delImgStringBuilder.toString() + ",").contains("," + imageItem.pid + ",")) {
                    delImgStringBuilder.append(",").append(imageItem.pid);
                }
                // List and view are changed at the same position so later positions keep pointing
                // at the same picture.
                selectPictures.remove(position);
                imageGroup.removeAt(position);
                imageGroup.onChildCountChanged();
            }
        });
        imageGroup.setOnItemClickListener(new ImageGroup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intentPreview = new Intent(RecordFoodActivity.this, ImagePreviewDelActivity.class);
                // The preview gets the whole picture list plus the tapped index.
                intentPreview.putExtra("extra_image_items", selectPictures);
                intentPreview.putExtra("selected_image_position", position);
                startActivityForResult(intentPreview, 1003);
            }
        });
        imageGroup.setOnAttachClickListener(new ImageGroup.OnAttachClickListener() {
            @Override
            public void onAttachClick() {
                choosePicture();
            }
        });
    }

    @Override
    protected void initData() {
        // These must exist before any listener or result callback touches them, since initEvent
        // only registers handlers.
        delImgStringBuilder = new StringBuilder();
        selectPictures = new ArrayList<>();
        foodExtendList = new ArrayList<>();
        foodExtendHandAddList = new ArrayList<>();
        selectFoodMap = new HashMap<>();

        // The tag is false here, so this click opens the section list and installs its item
        // listener at startup.
        civRecordTimeSection.performClick();
        listView.setAdapter(mAdapter);
        // Called again after every change to the list's contents in this class.
        Quicker.setViewGroupAutoHeight(listView);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        timeSectionSelectView.setDatas(StringUtil.getFoodMealWhichList());
        if (bundle == null) {
            String recordTime = DateUtil.getFullTime(System.currentTimeMillis());
            String timeSection = StringUtil.getMealWhich("section");
            // The "tag" value is parsed as the section's index and passed on as the selected item.
            int sectionIndex = Integer.parseInt(StringUtil.getMealWhich("tag"));
            refreshData(recordTime, timeSection, sectionIndex);
        } else {
            // Edit mode: the id drives requestData.
            pid = bundle.getString("id");
            requestData();
        }
    }

    private void refreshData(String recordTime, String timeSection, int sectionIndex) {
        civRecordTime.setRightText(recordTime);
        civRecordTimeSection.setRightText(timeSection);
        timeSectionSelectView.setSelectItem(sectionIndex);
    }

    /**
     * 如果不是新增的，需要获取数据
     */
    private void requestData() {
        // With an empty id nothing is fetched and the time fields keep whatever the layout shows.
        if (!TextUtils.isEmpty(pid)) {
            Observable<BaseResponser<FoodRecord>> obs = recordRestService.getFoodRecordById(pid);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<FoodRecord>>(getActivity()) {
                        @Override
                        protected void handleResponser(BaseResponser<FoodRecord> responser) {
                            // On failure only a toast is shown; the form stays as it is.
                            if (Quicker.somethingHappened(responser, getActivity())) {
                                ShowUtil.showToast(getString(R.string.get_data_failed));
                            } else {
                                FoodRecord foodRecord = responser.getData();
                                recordMainPid = foodRecord.recordMainPid;
                                foodExtendList.clear();
                                // convert2Food then rebuilds each item's food object and fills
                                // selectFoodMap and the hand-added list from the flat server
                                // fields.
                                foodExtendList.addAll(foodRecord.getDietFoods());
                                convert2Food();
                                mAdapter.notifyDataSetChanged();
                                Quicker.setViewGroupAutoHeight(listView);

                                //设置图片
                                List<PictureBean> imageInfos = foodRecord.getImageInfos();
                                ListIterator<PictureBean> iterator = imageInfos.listIterator();
                                while (iterator.hasNext()) {
                                    PictureBean pictureBean = iterator.next();
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.path = pictureBean.getImgpath();
                                    // Keeping the server pid lets a later delete add it to
                                    // delImgStringBuilder.
                                    imageItem.pid = pictureBean.getPid();
                                    selectPictures.add(imageItem);
                                    imageGroup.add(Uri.parse(imageItem.path));
                                }
                                imageGroup.onChildCountChanged();

                                //设置时间显示
                                refreshData(DateUtil.getFullTime(Long.parseLong(foodRecord.getMealsTime())),
                                        StringUtil.getFoodMealWhichList().get(foodRecord.getMealsTimes() - 10),
                                        foodRecord.getMealsTimes() - 10);
                            }
                        }
                    });
        }
    }

    /**
     * 列表对应的Adapter
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return foodExtendList.size();
        }

        @Override
        public Object getItem(int position) {
            return foodExtendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_record_medicine_item, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);

            final FoodExtend foodExtend = foodExtendList.get(position);
            tvName.setText(foodExtend.food.getFOOD_NAME());
            // The dose is printed directly before the unit with no separator.
            tvUnit.setText(foodExtend.dose + foodExtend.food.getFOOD_UNIT());
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when the row was bound; notifyDataSetChanged below
                    // rebinds rows so later clicks use fresh positions.
                    foodExtendList.remove(position);
                    // Foods with a code are dropped from selectFoodMap, hand-added ones from
                    // foodExtendHandAddList, so the next SelectFoodActivity round trip does not
                    // bring them back.
                    if (!TextUtils.isEmpty(foodExtend.food.getFOOD_CODE())) {
                        selectFoodMap.remove(foodExtend.food.getFOOD_CODE());
                    } else {
                        removeHandItem(foodExtend);
                    }
                    mAdapter.notifyDataSetChanged();
                    Quicker.setViewGroupAutoHeight(listView);
                }
            });
            return convertView;
        }
    };


    /**
     * 选择食物的请求码
     */
    private final static int REQUESTCODE_SELECT_FOOD = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is accepted only when both request and result codes are 1004.
        if (resultCode == 1004 && data != null && requestCode == 1004) {
            //添加图片返回
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            addToGroup(images);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_SELECT_FOOD:
                    // The selection screen returns the full new state, so both sources are
                    // replaced rather than merged.
                    selectFoodMap = ((SerializableMap) data.getSerializableExtra("id")).getMap();
                    foodExtendHandAddList = (ArrayList<FoodExtend>) data.getSerializableExtra("data");
                    // getSelectFoodExtends clears and refills the same list object, so mAdapter
                    // keeps reading the current data.
                    foodExtendList = getSelectFoodExtends();
                    mAdapter.notifyDataSetChanged();
                    Quicker.setViewGroupAutoHeight(listView);
                    break;
            }
        }
    }

    /**
     * 从列表移除 手动添加 的FoodExtend数据
     */
    private void removeHandItem(FoodExtend foodExtend) {
        // Every hand-added entry with the same FOOD_NAME is removed, not just the first.
        ListIterator<FoodExtend> listIterator = foodExtendHandAddList.listIterator();
        while (listIterator.hasNext()) {
            FoodExtend next = listIterator.next();
            if (next.food.getFOOD_NAME().equals(foodExtend.food.getFOOD_NAME())) {
                listIterator.remove();
            }
        }
    }

    /**
     * 获取 选择列表 中 选择的食物信息
     */
    private ArrayList<FoodExtend> getSelectFoodExtends() {
        // Code-based foods come first, in the map's key order, followed by all hand-added foods.
        foodExtendList.clear();
        Set<String> codes = selectFoodMap.keySet();
        Iterator<String> iterator = codes.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Each code is resolved to a full food row from the local database; the map value is
            // the dose.
            foodExtendList.add(new FoodExtend(getFoodByCode(next), selectFoodMap.get(next)));
        }
        foodExtendList.addAll(foodExtendHandAddList);
        return foodExtendList;
    }

    /**
     * 通过code 从数据库取出 dlyrec_food_item 信息
     */
    private dlyrec_food_item getFoodByCode(String next) {
        // Takes the first matching row; a code with no row makes get(0) throw
        // IndexOutOfBoundsException.
        return DataSupport.where("FOOD_CODE=?", next).find(dlyrec_food_item.class).get(0);
    }

    /**
     * 将获取到的图片信息添加到 容器 和 集合 中
     */
    private void addToGroup(ArrayList<ImageItem> images) {
        ListIterator<ImageItem> iterator = images.listIterator();
        while (iterator.hasNext()) {
            ImageItem item = iterator.next();
            // ImageItem equality decides duplicates, so a picture already present is neither added
            // to the list nor to the view.
            if (!selectPictures.contains(item)) {
                selectPictures.add(item);
                imageGroup.add(Uri.parse(item.path));
            }
            imageGroup.onChildCountChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save: // 保存
                saveRecord();
                break;
            case R.id.ll_record_time: // 时间
                showSelectTimeDialog();
                break;
            case R.id.ll_record_time_section: // 时间点
                toggleTimeSectionView();
                break;
            case R.id.ll_add_food: // 添加食物
                // The current map and hand list are passed so the selection screen opens with
                // today's choices already marked.
                Bundle bundle = new Bundle();
                bundle.putSerializable("id", new SerializableMap(selectFoodMap));
                bundle.putSerializable("data", foodExtendHandAddList);
                gotoActivity(this, SelectFoodActivity.class, bundle, REQUESTCODE_SELECT_FOOD);
                break;
        }
    }

    /**
     * 选择时间
     */
    private void showSelectTimeDialog() {
        SelfTimePickerDialog.Builder build = new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.eat_time));
        build.setPositiveListener(new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          // A time picked in the future is clamped to now before
                                          // being shown.
                                          long timeInMillis = build.getSelectTime().getTimeInMillis();
                                          if (timeInMillis > System.currentTimeMillis()) {//若选择时间大于当前时间，则设为当前时间
                                              timeInMillis = System.currentTimeMillis();
                                          }
                                          civRecordTime.setRightText(DateUtil.getFullTime(timeInMillis));
                                      }
                                  }
        );
        build.create().show();
    }

    /**
     * 选取图片
     */
    private void choosePicture() {
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setCrop(false);
        // The picker may add only what fits under four pictures: with three already chosen the
        // limit is 1.
        ImagePicker.getInstance().setSelectLimit(4 - selectPictures.size());
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 1004);
    }

    /**
     * 保存
     */
    private void saveRecord() {
        if (dataAvailable()) {
            FoodRecord record = new FoodRecord();
            record.setUserid(spm.get("userid"));
            // The shown time text is converted back to the record's time format.
            record.setMealsTime(DateUtil.convertRecordTime(civRecordTime.getRightText()));
            record.pid = pid;
            record.recordMainPid = recordMainPid;
            // The section text is mapped to its list index plus 10, e.g. index 2 gives 12; text
            // missing from the list gives -1 + 10 = 9.
            record.setMealsTimes(StringUtil.getFoodMealWhichList().indexOf(civRecordTimeSection.getRightText().toString().trim()) + 10);
            // Fills the flat food fields the server reads from the nested food object of each
            // entry.
            record.setDietFoods(convert2FoodExtends());

            List<PictureBean> imageInfos = new ArrayList<>();
            ListIterator<ImageItem> listIterator = selectPictures.listIterator();
            while (listIterator.hasNext()) {
                ImageItem imageItem = listIterator.next();
                PictureBean pictureBean = new PictureBean();
                // Every selected picture, including those loaded from the server, is sent as
                // Base64 content read from its path; no pid is set on these beans.
                pictureBean.setContent(ImageUtil.imgToBase64(imageItem.path, 30));
                imageInfos.add(pictureBean);
            }
            record.setImageInfos(imageInfos);

            // 去掉开头的逗号
            if (delImgStringBuilder.length() != 0 && delImgStringBuilder.charAt(0) == ',')
                delImgStringBuilder.deleteCharAt(0);
            record.setDelImgPids(delImgStringBuilder.toString());
            Observable<BaseResponser> obs = recordRestService.recordFood(record);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                        @Override
                        public void handleResponser(BaseResponser responser) {
                            if (Quicker.somethingHappened(responser, getActivity())) {
                                ShowUtil.showToast(getString(R.string.save_failed));
                            } else {
                                ShowUtil.showToast(getString(R.string.save_successed));
                                // Tells the starting activity the record was saved before closing.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * 判断是否可以保存
     */
    private boolean dataAvailable() {

        // A record needs at least one food; pictures and time are not checked.
        if (foodExtendList == null || foodExtendList.isEmpty()) {
            ShowUtil.showToast(getString(R.string.tell_us_what_you_have_ate));
            return false;
        }

        return true;
    }

    /**
     * 切换时间点选择列表
     */
    private void toggleTimeSectionView() {
        boolean isVisiable = (Boolean) civRecordTimeSection.getTag();
        if (isVisiable) {
            hiddenTimeSectionView();
        } else {
            showTimeSectionView();
        }
    }

    /**
     * 隐藏时间点选择列表
     */
    private void hiddenTimeSectionView() {
        // The arrow rotates back as the list collapses; the tag is kept in step with visibility.
        civRecordTimeSection.getRightImageView().setAnimation(AnimUtil.getRotate0to90());
        timeSectionSelectView.setVisibility(View.GONE);
        civRecordTimeSection.setTag(false);
    }

    /**
     * 显示时间点选择列表
     */
    private void showTimeSectionView() {
        civRecordTimeSection.getRightImageView().setAnimation(AnimUtil.getRotate90to0());
        timeSectionSelectView.setVisibility(View.VISIBLE);
        civRecordTimeSection.setTag(true);
        // The item listener is re-registered on every open; choosing an item writes its text and
        // closes the list.
        timeSectionSelectView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen text becomes the section value that saveRecord later maps back to an
                // index.
                civRecordTimeSection.setRightText(((TextView) view).getText().toString());
                hiddenTimeSectionView();
            }
        });
    }

    /**
     * Adapter与FoodExtend的转换器
     */
    public ArrayList<FoodExtend> convert2FoodExtends() {
        // Entries are changed in place and the same list is returned, so adapter and request share
        // these objects.
        ListIterator<FoodExtend> listIterator = foodExtendList.listIterator();
        while (listIterator.hasNext()) {
            FoodExtend next = listIterator.next();
            next.setFoodPid(next.food.getPid());
            next.setFoodCode(next.food.getFOOD_CODE());
            next.setFoodUnit(next.food.getFOOD_UNIT());
            next.setFoodName(next.food.getFOOD_NAME());
            next.setFoodCount(next.dose);
        }
        return foodExtendList;
    }

    /**
     * 反向转换
     */
    public ArrayList<FoodExtend> convert2Food() {
        // Only selectFoodMap is cleared; hand-added entries are appended to the existing
        // foodExtendHandAddList.
        selectFoodMap.clear();
        ListIterator<FoodExtend> listIterator = foodExtendList.listIterator();
        while (listIterator.hasNext()) {
            FoodExtend next = listIterator.next();
            dlyrec_food_item foodItem = new dlyrec_food_item();
            foodItem.setFOOD_CODE(next.getFoodCode());
            foodItem.setFOOD_UNIT(next.getFoodUnit());
            foodItem.setFOOD_NAME(next.getFoodName());
            foodItem.setPid(next.getFoodPid());

            // An empty food code marks a food entered by hand; others are keyed by code with their
            // count as dose.
            if (TextUtils.isEmpty(next.getFoodCode())) {
                foodExtendHandAddList.add(next);
            } else {
                selectFoodMap.put(next.getFoodCode(),next.getFoodCount());
            }

            // Rebuilds the nested food object and dose that the adapter and later
            // convert2FoodExtends read.
            next.food = foodItem;
            next.dose = next.getFoodCount();
        }
        return foodExtendList;
    }
}
