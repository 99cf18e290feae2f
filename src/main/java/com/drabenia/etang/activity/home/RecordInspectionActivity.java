/*
 * Lets the user create or edit an inspection record, made of an examination date and up to four
 * pictures, and submits it through recordRestService. initData starts a new record dated today
 * when there is no "bundle" extra, and otherwise loads the record by id and turns each PictureBean
 * into an ImageItem. selectPictures and the ImageGroup views are kept index-aligned: every add and
 * every removal is applied to both. Deleting a picture that carries a pid also appends that pid to
 * delImgStringBuilder, which saveRecord sends as a comma-separated list together with every
 * remaining picture re-encoded as Base64.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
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
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordInspectionActivity extends BaseActivity {

    private TextView tvSave;
    private ImageGroup imageGroup;
    private CommonItemView llRecordTime;
    /**
     * Source of truth for the pictures; its positions must match the ImageGroup children, because
     * delete and preview pass a child position straight into this list.
     */
    private ArrayList<ImageItem> selectPictures;
    /**
     * Copied from the loaded record and sent back on save; null for a new record.
     */
    private String recordMainPid;
    private String pid;
    /**
     * Collects the pids of deleted stored pictures, each preceded by a comma, for example ",12,34"
     * after two deletions.
     */
    private StringBuilder delImgStringBuilder;

    @Override
    public int getLayoutView() {
        return R.layout.activity_recore_inspection;
    }  

    @Override
    protected void initView() { 
    	tvSave = (TextView) findView(R.id.tv_save);
    	llRecordTime = (CommonItemView) findView(R.id.ll_record_time);
    	imageGroup = (ImageGroup) findView(R.id.imagegroup);
    	imageGroup.setAddButttonVisiable(false);
    }
 
    @Override 
    protected void initEvent() {
    	tvSave.setOnClickListener(this);
    	llRecordTime.setOnClickListener(this);
    	
    	imageGroup.setOnDeleteListener(new ImageGroup.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
            	ImageItem delete = selectPictures.get(position);
            	
            	// Wrapping both sides in commas makes the duplicate check match whole ids only:
            	// with ",123" recorded, deleting pid 12 tests ",,123," for ",12,", finds nothing
            	// and appends it. Pictures with an empty pid are only dropped from the list.
            	if(!TextUtils.isEmpty(delete.pid) && !("," + delImgStringBuilder.toString() + ",").contains("," + delete.pid + ",")){
            		delImgStringBuilder.append(",");
            		delImgStringBuilder.append(delete.pid);
                }
            	selectPictures.remove(position);
            	imageGroup.removeAt(position);
            	// Called after removal so the group can re-lay out its children.
            	imageGroup.onChildCountChanged();
            }
        });
    	imageGroup.setOnItemClickListener(new ImageGroup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intentPreview = new Intent(RecordInspectionActivity.this, ImagePreviewDelActivity.class);
                intentPreview.putExtra("extra_image_items", selectPictures);
                intentPreview.putExtra("selected_image_position", position);
                // The whole list and the tapped position go to the preview screen under its extra
                // keys, with request code 1003.
                RecordInspectionActivity.this.startActivityForResult(intentPreview, 1003);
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
		// Both collections are created here, before any listener can fire, because the delete and
		// pick callbacks use them without null checks.
		delImgStringBuilder = new StringBuilder();
		selectPictures = new ArrayList<ImageItem>();
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle == null){
			refreshData(DateUtil.getYMDTimeWithDot(System.currentTimeMillis()));
		}else{
			this.pid = bundle.getString("id");
    		requestData();
		}
	}
	private void requestData() {
		// 判断入参 id
		if (!TextUtils.isEmpty(pid)) {
			Observable<BaseResponser<InsepectRecord>> obs = recordRestService.getInspectRecordById(pid);
			obs.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new BaseSubscriber<BaseResponser<InsepectRecord>>(getActivity()){
				@Override
				protected void handleResponser(BaseResponser<InsepectRecord> responser) {
					if(!Quicker.somethingHappened(responser,RecordInspectionActivity.this.getActivity())){
						InsepectRecord insepectRecord = responser.getData();
						recordMainPid = insepectRecord.recordMainPid;
						List<PictureBean> imageInfos = insepectRecord.getImageInfos();
						for (ListIterator<PictureBean> pictureBeanIterator = imageInfos.listIterator();pictureBeanIterator.hasNext();) {
							PictureBean pictureBean = pictureBeanIterator.next();
							ImageItem imageItem = new ImageItem();
							imageItem.path = pictureBean.getImgpath();
							imageItem.pid = pictureBean.getPid();
							selectPictures.add(imageItem);
							// The stored path doubles as the display Uri, and each picture keeps
							// its pid so a later delete can report it.
							imageGroup.add(Uri.parse(imageItem.path));
						}
						imageGroup.onChildCountChanged();
						// The examination date arrives as epoch milliseconds in text form and is
						// shown as a dotted date.
						refreshData(DateUtil.getYMDTimeWithDot(Long.parseLong(insepectRecord.getExamineDate())));
					}
				}
			});
    	}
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
		case R.id.ll_record_time://测量日期
			showSelectDateDialog();
			break;
		}
	}
	
	private void showSelectDateDialog(){
    	final DatePickerDialog.Builder build = new DatePickerDialog.Builder(this);
        build.setTitleText(getString(R.string.inspection_date));
        build.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        build.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = build.getSelectValue();
				long timeInMillis = calendar.getTimeInMillis();
				// A future date is replaced by the current time, so an inspection is never dated
				// ahead of now.
				if(timeInMillis > System.currentTimeMillis()){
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
            // Only results carrying 1004 as both the result code and the request code are read as
            // picked images.
            if (resultCode == 1004) {//获取图片
                if (data != null && requestCode == 1004) {
    				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
    				addToGroup(images);
    			}
            }
    }
	
	private void addToGroup(ArrayList<ImageItem> images) {
		for(ListIterator<ImageItem> iterator = images.listIterator();iterator.hasNext();){
			ImageItem imageItem = iterator.next();
			// Pictures the list already contains are skipped, so picking the same image twice adds
			// no second copy.
			if(!selectPictures.contains(imageItem)){
				selectPictures.add(imageItem);
				imageGroup.add(Uri.parse(imageItem.path));
			}
			imageGroup.onChildCountChanged();
		}
	}
	
	private void saveRecord(){
		// A record with no pictures is refused with a toast and no request is sent.
		if(selectPictures.size()==0){
			ShowUtil.showToast(getString(R.string.please_select_pic));
		}else{
			InsepectRecord record = new InsepectRecord();
			record.setUserid(spm.get("userid"));
			record.pid = pid;
			record.recordMainPid = recordMainPid;
			// Dots in the shown date become dashes; the dot is escaped because replaceAll takes a
			// regular expression.
			record.setExamineDate(llRecordTime.getRightText().replaceAll("\\.", "-"));
			List<PictureBean> imageInfos = new ArrayList<PictureBean>();
			for(ListIterator<ImageItem> listIterator = selectPictures.listIterator();listIterator.hasNext();){
				ImageItem imageItem = listIterator.next();
				PictureBean pictureBean = new PictureBean();
				// Every remaining picture, including ones loaded from the server, is rebuilt from
				// its path into Base64 with 30 as the second argument; only the content is set on
				// each PictureBean.
				pictureBean.setContent(ImageUtil.imgToBase64(imageItem.path, 30));
				imageInfos.add(pictureBean);
			}
			record.setImageInfos(imageInfos);
			// strip the leading separator only once, so a repeated save keeps the ids intact
			if(delImgStringBuilder.length()!=0 && delImgStringBuilder.charAt(0)==','){
				delImgStringBuilder.deleteCharAt(0);
			}
			// Sent even when empty, so a save with no deletions passes an empty id list.
			record.setDelImgPids(delImgStringBuilder.toString());
			Observable<BaseResponser> obs = recordRestService.recordInsepect(record);
			obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
			.subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
				@Override
				public void handleResponser(BaseResponser baseResponser) {
					// On failure the screen stays open with its pictures and deletion list intact
					// for another try.
					if(Quicker.somethingHappened(baseResponser,RecordInspectionActivity.this.getActivity())){
						ShowUtil.showToast(getString(R.string.save_failed));
					}else{
						ShowUtil.showToast(getString(R.string.save_successed));
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			});
		}
		
	}
	
	private void choosePicture(){
		ImagePicker.getInstance().setMultiMode(true);
		ImagePicker.getInstance().setCrop(false);
		// The picker may add only what remains of four, for example 3 when one picture is already
		// chosen, and 0 once four are held.
		ImagePicker.getInstance().setSelectLimit(4 -  selectPictures.size());
		Intent intent = new Intent(this, ImageGridActivity.class);
		startActivityForResult(intent, 1004);
	}

}
