/*
 * Screen for creating or editing a disease-history record, which holds an examination date and a
 * set of pictures. initData picks the mode: with no "bundle" extra it starts a new record dated
 * today, otherwise it loads the record by id. Loading fills selectPictures and imageGroup side by
 * side, and delete and preview rely on both sharing the same positions. Removing a server-side
 * picture records its pid for deletion. Saving Base64-encodes every remaining picture, sends it
 * with the deleted pids, and closes the screen with RESULT_OK on success.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.PictureBean;
import com.drabenia.etang.model.record.InsepectRecord;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.ImageUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.ImageGroup;
import com.drabenia.etang.view.dialog.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordDiseaseHistoryActivity extends BaseActivity {
    private TextView tvSave;
    private CommonItemView llRecordTime;

    private ImageGroup imageGroup;
    /**
     * Holds one entry per picture shown in imageGroup, in the same order, so that a position from
     * the group indexes this list directly.
     */
    private ArrayList<ImageItem> selectPictures;
    /**
     * Comma-prefixed list of pids of server pictures the user removed, such as ",a1,b2". It is
     * built in onDelete and its leading comma is stripped in saveRecord.
     */
    private StringBuilder delImgStringBuilder;
    /**
     * Stays null for a new record. It is set only from a loaded record and sent back unchanged on
     * save.
     */
    private String recordMainPid;
    /**
     * Id of the record being edited. It is null when the screen opens without a bundle, which
     * marks the save as a new record.
     */
    private String pid;

    @Override
    public int getLayoutView() {
        return R.layout.activity_record_disease_historoy;
    }

    @Override
    protected void initView() {
        tvSave = (TextView) findView(R.id.tv_save);
        llRecordTime = (CommonItemView) findView(R.id.ll_record_time);
        imageGroup = (ImageGroup) findView(R.id.imagegroup);
        // Only the add button is hidden here. The attach-click listener registered in initEvent
        // still opens the picker.
        imageGroup.setAddButttonVisiable(false);
    }

    @Override
    protected void initEvent() {
        tvSave.setOnClickListener(this);
        llRecordTime.setOnClickListener(this);
        imageGroup.setOnDeleteListener(new ImageGroup.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                ImageItem imageItem = selectPictures.get(position);
                // Only pictures that came from the server have a pid, so newly picked pictures
                // need no deletion entry. A "," is appended before the search so the last id also
                // matches: ",a1,b2," contains ",b2,", so deleting b2 twice adds it only once.
                if (!TextUtils.isEmpty(imageItem.pid) && !(delImgStringBuilder.toString() + ",").contains("," + imageItem.pid + ",")) {
                    delImgStringBuilder.append(",");
                    delImgStringBuilder.append(imageItem.pid);
                }
                // The same position is removed from both the list and the group, which keeps the
                // two aligned for later deletes and previews.
                selectPictures.remove(position);
                imageGroup.removeAt(position);
                imageGroup.onChildCountChanged();
            }
        });
        imageGroup.setOnItemClickListener(new ImageGroup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intentPreview = new Intent(RecordDiseaseHistoryActivity.this, ImagePreviewDelActivity.class);
                // The whole list is passed with the tapped position so the preview can open on
                // that picture.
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
        delImgStringBuilder = new StringBuilder();
        selectPictures = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            // A new record shows today's date, formatted with dots.
            refreshData(DateUtil.getYMDTimeWithDot(System.currentTimeMillis()));
        } else {
            pid = bundle.getString("id");
            requestData(pid);
        }
    }

    private void requestData(String id) {
        Observable<BaseResponser<InsepectRecord>> obs = recordRestService.getDiseaseHisRecordById(id);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<InsepectRecord>>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser<InsepectRecord> responser) {
                        // The record is used only when Quicker.somethingHappened reports no
                        // problem with the response.
                        if (!Quicker.somethingHappened(responser, getActivity())) {
                            InsepectRecord insepectRecord = responser.getData();
                            recordMainPid = insepectRecord.recordMainPid;
                            List<PictureBean> imageInfos = insepectRecord.getImageInfos();
                            ListIterator<PictureBean> iterator = imageInfos.listIterator();
                            while (iterator.hasNext()) {
                                PictureBean pictureBean = iterator.next();
                                ImageItem imageItem = new ImageItem();
                                imageItem.path = pictureBean.getImgpath();
                                imageItem.pid = pictureBean.getPid();
                                selectPictures.add(imageItem);
                                // Each server picture is added to both the list and the group,
                                // keeping its pid so a later delete can be sent to the server.
                                imageGroup.add(Uri.parse(imageItem.path));
                            }
                            imageGroup.onChildCountChanged();
                            // examineDate arrives as a millisecond string. A value that is not
                            // numeric makes Long.parseLong throw here.
                            refreshData(DateUtil.getYMDTimeWithDot(Long.parseLong(insepectRecord.getExamineDate())));
                        }
                    }
                });
    }

    private void refreshData(String recordTime) {
        llRecordTime.setRightText(recordTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_record_time:
                showSelectDateDialog();
                break;
        }
    }

    private void showSelectDateDialog() {
        DatePickerDialog.Builder build = new DatePickerDialog.Builder(this);
        build.setTitleText(getString(R.string.inspection_date));
        build.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = build.getSelectValue();
                long timeInMillis = calendar.getTimeInMillis();
                // Future dates are clamped to the current time, so picking a day after today shows
                // today's date instead.
                if (timeInMillis > System.currentTimeMillis()) {
                    timeInMillis = System.currentTimeMillis();
                }
                llRecordTime.setRightText(DateUtil.getYMDTimeWithDot(timeInMillis));
            }
        });
        build.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker opened by choosePicture are handled, meaning request code
        // 1004 together with result code 1004.
        if (data != null && resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == 1004) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                addToGroup(images);
            }
        }
    }

    private void addToGroup(ArrayList<ImageItem> images) {
        Iterator<ImageItem> iterator = images.listIterator();
        while (iterator.hasNext()) {
            ImageItem item = iterator.next();
            // Items already present, as judged by ImageItem.equals, are skipped so the same
            // picture is not shown twice.
            if (!selectPictures.contains(item)) {
                selectPictures.add(item);
                imageGroup.add(Uri.parse(item.path));
            }
            imageGroup.onChildCountChanged();
        }
    }

    private void saveRecord() {
        // A record needs at least one picture. With none, a toast is shown and nothing is sent.
        if (selectPictures.size() == 0) {
            ShowUtil.showToast(getString(R.string.please_select_pic));
        } else {
            final InsepectRecord record = new InsepectRecord();
            record.setUserid(spm.get("userid"));
            record.pid = pid;
            record.recordMainPid = recordMainPid;
            // The shown date uses dots, and every dot becomes a dash before sending. The dot is
            // escaped because replaceAll takes a regular expression.
            record.setExamineDate(llRecordTime.getRightText().replaceAll("\\.", "-"));
            List<PictureBean> imageInfos = new ArrayList<>();
            ListIterator<ImageItem> listIterator = selectPictures.listIterator();
            while (listIterator.hasNext()) {
                ImageItem imageItem = listIterator.next();
                PictureBean pictureBean = new PictureBean();
                // Every picture, including those loaded from the server, is encoded from its path
                // with ImageUtil.imgToBase64 and argument 30. Only the content is set on each
                // bean.
                pictureBean.setContent(ImageUtil.imgToBase64(imageItem.path, 30));
                imageInfos.add(pictureBean);
            }
            record.setImageInfos(imageInfos);

            // strip the leading comma without altering the collected ids, so a retry sends the same list
            String delImgPids = delImgStringBuilder.toString();
            if (delImgPids.length() != 0) {
                // Drops the comma added before the first id, so ",a1,b2" is sent as "a1,b2". An
                // empty builder sends an empty string.
                delImgPids = delImgPids.substring(1);
            }
            record.setDelImgPids(delImgPids);

            Observable<BaseResponser> obs = recordRestService.recordDiseaseHis(record);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                        @Override
                        public void handleResponser(BaseResponser baseResponser) {
                            // On failure the screen stays open with the same pictures and deletion
                            // list, so saving again resends the same request.
                            if (Quicker.somethingHappened(baseResponser, getActivity())) {
                                ShowUtil.showToast(getString(R.string.save_failed));
                            } else {
                                ShowUtil.showToast(getString(R.string.save_successed));
                                // RESULT_OK lets the calling screen know the record was saved
                                // before this one closes.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        }
    }

    private void choosePicture() {
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setCrop(false);
        // Caps the total at four pictures. With one picture already chosen, the picker allows
        // three more.
        ImagePicker.getInstance().setSelectLimit(4 - selectPictures.size());
        Intent intent = new Intent(this, ImageGridActivity.class);
        // Request code 1004 is the one onActivityResult checks before adding the returned images.
        startActivityForResult(intent, 1004);
    }
}
