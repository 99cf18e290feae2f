/*
 * Records one blood-glucose reading. The value can come from the circular seek bar, the text field
 * or speech recognition, and the time comes from a picker. The reading lives in bldGlu, and the
 * seek bar holds it in tenths (6.0 is progress 60). Every input path ends in refreshSeekbarBg,
 * which picks the selected section's colour ranges, the matching range and the target text. Saving
 * posts the record and, when a range matched, shows a notice that can lead to sharing. Deleting
 * sends the time and section that arrived in the launch bundle. The views found in initView are
 * used by initEvent and initData.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.drabenia.etang.R;
import com.drabenia.etang.common.AndroidBug5497Workaround;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.interfaces.CustomShareListener;
import com.drabenia.etang.model.BloodGlucoseRecord;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.JsonParser;
import com.drabenia.etang.util.MathUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CircleSeekBar;
import com.drabenia.etang.view.dialog.AudioRecognizeDialog;
import com.drabenia.etang.view.dialog.BldGluNoticeDialog;
import com.drabenia.etang.view.dialog.ConfirmDialog;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

@RuntimePermissions
public class RecordBldGluActivity extends BaseActivity {

    /**
     * Message codes for mHandler: show the first-run guide, or clear and focus the value field
     * with the keyboard up.
     */
    private static final int WHAT_SHOW_GIDE = 2;
    private static final int WHAT_CLICK_ET_VALUE = 3;
    private ImageView ivMicrophone;
    private TextView tvTime;
    private EditText etValue;
    private GridView gridView;
    private TextView tvTarget;
    private ScrollView scrollView;
    private TextView tvSave;
    private RelativeLayout rlHidden;
    private CircleSeekBar circleSeekBar;

    /**
     * Current reading, starting at 6.0. It is capped at 30.0 by the text, speech and seek-bar
     * paths, and it is the value saveRecord sends.
     */
    private float bldGlu = 6.0f;
    /**
     * Section names shown in the grid. Choosing the last entry keeps the measure time and uses the
     * after-meal ranges instead of its own.
     */
    private List<String> sectionList;
    /**
     * Full colour-range list from the stored user, loaded in onStart. While it is null or empty,
     * refreshSeekbarBg returns without doing anything.
     */
    private List<ColorRange> bldGluRangeList;
    /**
     * Ranges for the selected section, rebuilt by refreshSeekbarBg and searched by getColorRange.
     */
    private List<ColorRange> bldGluSectionRangeList;
    /**
     * Floor~upper text of the normal range, set as a side effect of getColorRange and shown in
     * tvTarget.
     */
    private String targetRange;
    /**
     * Index into sectionList of the highlighted section. The adapter, saving, sharing and the
     * range lookup all read it.
     */
    private int selectPosition;
    /**
     * Date and time text. Splitting it on a space gives a date part and a time part, and the time
     * part decides the default section.
     */
    private String measureTime;
    private AudioRecognizeDialog audioRecognizeDialog;
    private SpeechRecognizer recognizer;
    /**
     * Time and section of the record being edited. They are fixed in initData from the bundle and
     * read only by deleteRecord, so later edits on screen do not change which record is deleted.
     */
    private String oldMeasureTime;
    private int oldSelectPosition;

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so delayed messages do not keep a finished activity alive.
     * Pending messages are also removed in onDestroy.
     */
    private static class MyHandler extends Handler {
        WeakReference<RecordBldGluActivity> mActivity;

        MyHandler(RecordBldGluActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordBldGluActivity activity = mActivity.get();
            // The activity may already be collected when a delayed message arrives; then the
            // message is ignored.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_SHOW_GIDE:
                    activity.showGuide();
                    break;
                case WHAT_CLICK_ET_VALUE:
                    // Clearing before focusing lets the user type a fresh number rather than edit
                    // the shown one.
                    activity.etValue.setText("");
                    activity.etValue.setFocusable(true);
                    activity.etValue.setFocusableInTouchMode(true);
                    activity.etValue.requestFocus();
                    Quicker.showInputKeyboard(activity);
                    break;
            }
        }
    }

    /**
     * Reacts to keyboard-state broadcasts. When the keyboard hides, the typed text is committed to
     * bldGlu and the seek bar; when it shows, the field is emptied for new input.
     */
    private BroadcastReceiver keyboardStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_KEYBOARD_STATE".equals(action)) {
                String state = intent.getStringExtra("state");
                if ("hidden".equals(state)) {
                    etValue.clearFocus();
                    String strValue = etValue.getText().toString().trim();
                    // Empty or non-numeric text keeps the previous bldGlu, so closing the keyboard
                    // without typing puts the old number back in the field.
                    if (!TextUtils.isEmpty(strValue)) {
                        try {
                            float value = Float.parseFloat(strValue);
                            // Only the upper bound is applied here. For example, a typed 42
                            // becomes 30.0, which is progress 300.
                            bldGlu = (value > 30.0f) ? 30.0f : value;
                        } catch (NumberFormatException e) {
                            // Text that is not a number keeps the previous bldGlu.
                        }
                    }
                    // The float-to-int cast truncates the product, so 7.35 can become 73 while the
                    // field still shows the value as parsed.
                    circleSeekBar.setCurProcess((int) (bldGlu * 10));
                    // Writing the float back normalises the text; for example, a typed 7 is shown
                    // as 7.0.
                    etValue.setText(String.valueOf(bldGlu));

                    refreshSeekbarBg();
                } else if ("visible".equals(state)) {
                    etValue.setText("");
                }
            }
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_record_sugar;
    }

    @Override
    protected void initView() {
        scrollView = findView(R.id.scrollview);
        gridView = findView(R.id.gridview);
        circleSeekBar = findView(R.id.csb);
        tvRight = findView(R.id.tv_right);
        ivMicrophone = findView(R.id.iv_microphone);
        tvTime = findView(R.id.tv_time);
        etValue = findView(R.id.et_value);
        tvTarget = findView(R.id.tv_target);
        tvSave = findView(R.id.tv_save);
        rlHidden = findView(R.id.rl_hidden);
    }

    @Override
    protected void initEvent() {
        tvTime.setOnClickListener(this);
        ivMicrophone.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etValue.setOnClickListener(this);
        rlHidden.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        // Stays disabled unless initData finds existing data in the launch bundle and turns this
        // into a Delete button.
        tvRight.setEnabled(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                // Redrawing the grid moves the highlight, because the adapter compares each
                // position with selectPosition.
                mAdapter.notifyDataSetChanged();

                refreshSeekbarBg();


                // The last section keeps the current time. Any other section keeps the date part
                // and replaces the time part with that section's default time.
                if (selectPosition == sectionList.size() - 1) {
                    return;
                }
                String defaultTime = StringUtil.getDefaultBldTime(selectPosition);
                String[] data = measureTime.split(" ");
                measureTime = data[0] + " " + defaultTime;
                tvTime.setText(measureTime);
            }
        });
        circleSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                // Focus leaves the text field while the seek bar drives the value.
                etValue.clearFocus();
                // Progress is in tenths, so 73 gives 7.3. Rounding to one decimal also removes
                // float noise from the division.
                bldGlu = MathUtil.roundF(curValue / 10f, 1);
                etValue.setText(String.valueOf(bldGlu));
                refreshSeekbarBg();
            }
        });
        circleSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While a finger is on the bar, the scroll view is told not to intercept, so a
                // drag turns the bar instead of scrolling the page. Lifting the finger restores
                // scrolling. Returning false leaves the event to the bar's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        AndroidBug5497Workaround.assistActivity(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(keyboardStateReceiver, new IntentFilter("ACTION_KEYBOARD_STATE"));

        // Defaults: the time is now, and the section is the one whose time window contains the
        // current time of day.
        measureTime = DateUtil.getFullTime(System.currentTimeMillis());
        sectionList = StringUtil.getBloodSugarMealWhichList(this);
        selectPosition = sectionList.indexOf(StringUtil.getSectionNameByTime(this, measureTime.split(" ")[1]));

        boolean autoShowKb = true;
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("time"))) {
                // The bundle carries the time as epoch milliseconds in a string.
                measureTime = DateUtil.getFullTime(Long.parseLong(bundle.getString("time")));
            }
            // A type code selects the section and resets the time part to that section's default
            // time. Both results are kept as the old values that deleteRecord uses.
            if (bundle.getInt("type", -1) != -1) {
                String sectionName = StringUtil.getBloodSugarMealWhichByCode(this, bundle.getInt("type"));
                selectPosition = sectionList.indexOf(sectionName);
                oldSelectPosition = selectPosition;

                String defaultTime = StringUtil.getDefaultBldTime(selectPosition);
                String[] data = measureTime.split(" ");
                measureTime = data[0] + " " + defaultTime;
                oldMeasureTime = measureTime;
            }

            // Existing data means a saved record is being edited: the right button becomes Delete
            // and the seek bar starts at the saved value.
            if (!TextUtils.isEmpty(bundle.getString("data"))) {
                tvRight.setText(R.string.delete);
                tvRight.setEnabled(true);
                bldGlu = Float.parseFloat(bundle.getString("data"));
            }

            autoShowKb = bundle.getBoolean("auto_show_kb", true);
        }

        circleSeekBar.setCurProcess((int) (bldGlu * 10));
        tvTime.setText(measureTime);
        gridView.setAdapter(mAdapter);

        // The guide is shown once, and showGuide sets the flag. The keyboard is opened only when
        // the guide is not pending and the caller did not pass auto_show_kb as false. Both actions
        // are posted with a 300 ms delay.
        boolean isShowedGuid = spm.get("RECORD_BLG_GUIDE_SHOWED", Boolean.class, false);
        if (!isShowedGuid) {
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_GIDE, 300);
        } else if (autoShowKb) {
            mHandler.sendEmptyMessageDelayed(WHAT_CLICK_ET_VALUE, 300);
        }

        // The result of initialising the recognizer is only logged by mInitListener.
        recognizer = SpeechRecognizer.createRecognizer(this, mInitListener);
    }


    @Override
    protected void onStart() {
        super.onStart();
        User user = spm.get("user", User.class);
        if (user != null) {
            // Ranges load only while none are held yet, so returning to the screen does not reload
            // them. refreshSeekbarBg runs right away because earlier calls returned early without
            // ranges.
            if (bldGluRangeList == null || bldGluRangeList.isEmpty()) {
                bldGluRangeList = user.getBldGluList();
                refreshSeekbarBg();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking, paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("记录血糖——操作页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("记录血糖——操作页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, closes the keyboard, drops queued handler messages and
        // releases the recognizer before the base class finishes teardown.
        unregisterReceiver(keyboardStateReceiver);

        Quicker.hideInputKeyboard(this);
        Quicker.fixInputMethodManagerLeak(this);
        mHandler.removeCallbacksAndMessages(null);
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the share SDK so a share flow that opened another screen can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time:
                selectTime();
                break;
            case R.id.iv_microphone:
                // The dispatcher checks the audio permission. It calls needsPermission when the
                // permission is granted, or onPermissionDenied when it is refused.
                RecordBldGluActivityPermissionsDispatcher.needsPermissionWithPermissionCheck(RecordBldGluActivity.this);
                break;
            case R.id.et_value:
                // A tap empties the field. If nothing is then typed, the keyboard-hidden broadcast
                // restores the number from bldGlu.
                etValue.setText("");
                break;
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.rl_hidden:
                Quicker.hideInputKeyboard(this);
                break;
            case R.id.tv_right:
                showDeleteNotice();
                break;
        }
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void needsPermission() {

        // 调出听写窗口
        showRecognizeDialog();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RecordBldGluActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void onShowRationale(PermissionRequest request) {
        // No explanation is shown; the permission request goes ahead at once.
        request.proceed();      //direct request permission
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onPermissionDenied() {

        ShowUtil.showToast(getApplicationContext(), getString(R.string.deny_record_audio));
    }

    /**
     * A new dialog is built for each attempt. Parameters are set before listening starts, and the
     * recognizer listener dismisses the dialog on a result or an error.
     */
    private void showRecognizeDialog() {
        audioRecognizeDialog = new AudioRecognizeDialog.Builder(this).create();
        setParam();
        recognizer.startListening(mRecognizerListener);

        if (audioRecognizeDialog != null) {
            audioRecognizeDialog.show();
        }
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        recognizer.setParameter("params", null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");

        String lag = "zh_cn";
        recognizer.setParameter("language", lag);
        recognizer.setParameter("accent", "mandarin");
        // Speech start and end timeouts in milliseconds: up to 4000 ms of leading silence and 1000
        // ms of trailing silence.
        recognizer.setParameter("vad_bos", "4000");
        recognizer.setParameter("vad_eos", "1000");
        // A value of 0 asks for results without punctuation, which keeps the text parseable by
        // Float.parseFloat in onResult.
        recognizer.setParameter("asr_ptt", "0");
        recognizer.setParameter("audio_format", "wav");
        // The recorded audio is also written as a wav file under external storage.
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            Timber.i("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            if (error != null) {
                Timber.i("error_code = " + error.getErrorCode() + ", description =  " + error.getPlainDescription(true));
            } else {
                Timber.i("error = null");
            }

            // The retry toast appears only when a dialog was open, and the dialog is closed either
            // way.
            if (audioRecognizeDialog != null) {
                audioRecognizeDialog.dismiss();
                ShowUtil.showToast(getApplicationContext(), "我没听清，再试一次吧");
            }
        }

        @Override
        public void onEndOfSpeech() {
            Timber.i("结束说话");

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Only non-final results are parsed; the final callback just closes the dialog. Text
            // that is not a number, such as spoken words, lands in the catch and shows the retry
            // toast.
            if (!isLast) {
                String text = JsonParser.parseIatResult(results.getResultString());
                try {
                    if (audioRecognizeDialog != null) {
                        audioRecognizeDialog.dismiss();
                    }

                    float value = Float.parseFloat(text);
                    // 限制在 0 ~ 30 之间
                    value = value > 30.0f ? 30.0f : value < 0 ? 0 : value;
                    bldGlu = value;
                    circleSeekBar.setCurProcess((int) (bldGlu * 10));
                    etValue.setText(String.valueOf(bldGlu));
                    refreshSeekbarBg();
                } catch (Exception e) {

                    ShowUtil.showToast(getApplicationContext(), "我没听清，再试一次吧");
                }

                Timber.i("识别结果： " + text);
            } else {
                if (audioRecognizeDialog != null) {
                    audioRecognizeDialog.dismiss();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }


        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // code 为 0 表示初始化成功
            Timber.i("SpeechRecognizer init() code = " + code + ", success = " + (code == 0));
        }
    };

    private void selectTime() {
        final SelfTimePickerDialog.Builder builder = new SelfTimePickerDialog.Builder(this);
        builder.setTitle(getString(R.string.measure_time));
        Calendar selectTime = Calendar.getInstance();
        selectTime.clear();
        // The picker opens at the current measureTime.
        selectTime.setTimeInMillis(DateUtil.getLongTimeWithYMDHM(measureTime));
        builder.initCalendar(selectTime);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long time = builder.getSelectTime().getTimeInMillis();
                // A time in the future is replaced by now, so no reading is dated ahead of the
                // present.
                time = time > System.currentTimeMillis() ? System.currentTimeMillis() : time;
                measureTime = DateUtil.getFullTime(time);
                tvTime.setText(measureTime);

                // Unless the last section is selected, the section follows the time of day that
                // was picked.
                if (selectPosition != sectionList.size() - 1) {
                    selectPosition = sectionList.indexOf(StringUtil.getSectionNameByTime(getApplicationContext(), measureTime.split(" ")[1]));
                    refreshSeekbarBg();
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        builder.create().show();
    }

    private void showDeleteNotice() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage("确定删除本条血糖记录吗？");
        builder.setMessageMinHeight(100);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecord();
            }
        });
        builder.create().show();
    }

    /**
     * 删除数据
     */
    private void deleteRecord() {
        // Identifies the record by user, original time and original section, not by the values now
        // on screen.
        BloodGlucoseRecord bloodRecoed = new BloodGlucoseRecord();
        bloodRecoed.setUserid(spm.get("userid"));
        bloodRecoed.setMeasureTime(DateUtil.convertRecordTime(oldMeasureTime));
        bloodRecoed.setMealsTimes(StringUtil.getBloodSugarMealWhichByName(this, sectionList.get(oldSelectPosition)));
        apiService.deleteBloodSugarRecord(bloodRecoed)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    public void handleResponse(BaseResponse response) {
                        // A true result from somethingHappened means failure. Only success leaves
                        // the screen with RESULT_OK.
                        if (Quicker.somethingHappened(response, RecordBldGluActivity.this)) {
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.delete_failed));
                        } else {
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.delete_succeed));
                            back();
                        }
                    }
                });
    }

    private void saveRecord() {
        MobclickAgent.onEvent(this, "record_bld_save");

        BloodGlucoseRecord bloodGlucoese = new BloodGlucoseRecord();
        bloodGlucoese.setUserid(spm.get("userid"));
        bloodGlucoese.setBloodGlucose(bldGlu);
        bloodGlucoese.setMeasureTime(DateUtil.convertRecordTime(measureTime));
        // The section name is converted to its meal code for the request.
        bloodGlucoese.setMealsTimes(StringUtil.getBloodSugarMealWhichByName(this, sectionList.get(selectPosition)));

        // getColorRange also refreshes targetRange. A null range means no range is loaded or the
        // value fits none; then no level code is sent, and the screen closes after saving without
        // the notice.
        final ColorRange range = getColorRange();
        if (range != null) {
            bloodGlucoese.setLevelCode(range.getLevelCode());
        }

        apiService.recordBloodSugar(bloodGlucoese)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Network or transport errors get the same failure toast as a rejected
                        // response.
                        ShowUtil.showToast(getApplicationContext(), getString(R.string.save_failed));
                    }

                    @Override
                    public void handleResponse(BaseResponse response) {
                        if (Quicker.somethingHappened(response, RecordBldGluActivity.this)) {
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.save_failed));
                        } else {
                            if (range != null) {
                                showShareNoticeDialog(range);
                            } else {
                                back();
                            }
                        }
                    }
                });
    }

    /**
     * Every completion path ends here, so the caller always sees RESULT_OK and this screen closes.
     */
    private void back() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Starts from the default normal text and picture, and replaces them when the level code
     * contains one of the listed substrings. The checks run in order and the first match wins;
     * codes matching none keep the defaults. The title colour comes from the range's rgb.
     */
    private void showShareNoticeDialog(final ColorRange range) {
        BldGluNoticeDialog.Builder builder = new BldGluNoticeDialog.Builder(this);

        String title = "血糖正常";
        String message = "血糖情况良好，快分享给糖友们看看吧！记得继续保持哦~";
        int picRes = R.drawable.bld_normal;

        String levelCode = range.getLevelCode();
        if (levelCode.contains("001")) {
            title = "血糖过低";
            message = "请参照”15法则“进行处理：\n1、立即进食15克易吸收的糖类食物（如葡萄糖片或饮料）；\n2、15分钟后监测血糖是否回升；\n3、若血糖情况没有改善，再进食15克含碳水化合物（如水果或牛奶）；\n4、15分钟后再测一次血糖，若血糖仍未改善，应立即就医。";
            picRes = R.drawable.bld_low_side;
        } else if (levelCode.contains("002")) {
            title = "血糖偏低";
            message = "1、短时间内应避免剧烈运动，记得按时进餐；\n2、可立即进食15克碳水化合物（如水果或牛奶）来缓解症状。";
            picRes = R.drawable.bld_low_side;
        } else if (levelCode.contains("004")) {
            title = "血糖偏高";
            message = "始终要记得“迈开腿、管住嘴”哦！可进行适当的运动，短时间内减少进食。";
            picRes = R.drawable.bld_high_side;
        } else if (levelCode.contains("005") || levelCode.contains("006")) {
            title = "血糖太高";
            message = "您有酮酸中毒的可能，应及时采取治疗措施或赴医就诊，避免病情进一步的加剧恶化。";
            picRes = R.drawable.bld_too_high;
        }

        builder.setTitleText(title);
        builder.setTitleColor(Color.parseColor(range.getRgb()));
        builder.setMessage(message);
        builder.setMessageGravity(Gravity.LEFT);
        builder.setPicRes(picRes);
        builder.setNegative(getString(R.string.share_friends));
        builder.setPositive(getString(R.string.i_know));
        // The negative button opens sharing and the positive one closes the screen, so both
        // choices eventually reach back.
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showShareTab(range);
            }
        });
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        });

        builder.create().show();
    }

    private void showShareTab(final ColorRange range) {
        MobclickAgent.onEvent(this, "share_bld_record");

        // The shared link carries the value, level code and meal code as query parameters, built
        // from the current selection.
        String url = Urls.getServerAddress() + "redirect/shareglu?bloodGlucose=" + bldGlu + "&levelCode=" + range.getLevelCode() + "&mealsTimes=" + StringUtil.getBloodSugarMealWhichByName(this, sectionList.get(selectPosition));
        String title = String.format("猜猜我的%s血糖值吧!", sectionList.get(selectPosition));
        String describe = getString(R.string.share_record_des);

        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(describe);
        web.setThumb(new UMImage(this, R.drawable.logo_share));

        ShareBoardConfig config = Quicker.getShareBoardConfig();
        // Dismissing the share board closes the screen, and the share callbacks below also call
        // back, so every outcome leaves the screen.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                back();
            }
        });

        new ShareAction(this).withMedia(web)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE)
                .setCallback(new CustomShareListener(getApplicationContext(),
                        getResources().getString(R.string.recommend_success),
                        getResources().getString(R.string.recommend_failed)) {
                    @Override
                    public void onShareCancel() {
                        back();
                    }

                    @Override
                    public void onShareSuccess() {
                        MobclickAgent.onEvent(RecordBldGluActivity.this, "share_bld_record_success");
                        back();
                    }

                    @Override
                    public void onShareFail() {
                        back();
                    }
                })
                .open(config);
    }

    /**
     * Scans all section ranges, with both bounds inclusive. When ranges touch, the last match
     * wins: with 3.9~6.1 and 6.1~7.8, a value of 6.1 picks the second. targetRange comes from the
     * last range whose level label contains the normal wording.
     */
    private ColorRange getColorRange() {
        ColorRange range = null;
        if (bldGluSectionRangeList != null) {
            for (ColorRange r : bldGluSectionRangeList) {

                if (r.getLevel().contains("正常")) {
                    targetRange = String.format("%s~%s", r.getValueFloor(), r.getValueUpper());
                }
                if (bldGlu >= r.getValueFloor() && bldGlu <= r.getValueUpper()) {
                    range = r;
                }
            }
        }
        return range;
    }

    /**
     * Each cell is a 64x30 dp centred text view. The cell at selectPosition gets the blue text and
     * border; the others are grey.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return sectionList.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used by the grid's click handling, so every item returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    Quicker.dp2px(getApplicationContext(), 64), Quicker.dp2px(getApplicationContext(), 30)));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText(sectionList.get(position));


            if (position == selectPosition) {
                textView.setTextColor(getResources().getColor(R.color.color_blue_50A7F4));
                textView.setBackgroundResource(R.drawable.shape_round_border_blue_1_r4);
            } else {
                textView.setTextColor(Color.parseColor("#CCCCCC"));
                textView.setBackgroundResource(R.drawable.shape_round_border_e9ebf0_1_r5);
            }
            return textView;
        }
    };

    /**
     * Rebuilds the section ranges, the target text and the colour behind the seek bar from bldGlu
     * and selectPosition. It is called after every change to either.
     */
    public void refreshSeekbarBg() {
        if (bldGluRangeList == null || bldGluRangeList.isEmpty()) {
            return;
        }

        bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(this, bldGluRangeList, sectionList.get(selectPosition));
        // The last section uses the ranges stored under the after-meal label instead of its own
        // name.
        if (selectPosition == sectionList.size() - 1) {
            bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(this, bldGluRangeList, getString(R.string.eat_after));
        }
        ColorRange range = getColorRange();

        // If no range carries the normal label, the target text keeps whatever targetRange held
        // before.
        tvTarget.setText(String.format("%s目标: %s", sectionList.get(selectPosition), targetRange));

        View parent = (View) circleSeekBar.getParent();
        String rgb = null;
        if (range != null) {
            rgb = range.getRgb();
        }

        // A value outside every range leaves the background unchanged.
        if (rgb == null) {
            return;
        }
        int resId = 0;
        // Only these three colour strings map to backgrounds.
        switch (rgb) {
            case "#3391E4":      // 蓝色
                resId = R.drawable.shape_circle_solid_grident_blue_b9dcfb_3391e4;
                break;
            case "#FDA13B":      // 橙色
                resId = R.drawable.shape_circle_solid_grident_orange_f9c487_f39226;
                break;
            case "#D74A4A":      //红色
                resId = R.drawable.shape_circle_solid_grident_red_f59f9f_cf3535;
                break;
        }
        parent.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    private void showGuide() {

        // Dims the window behind the guide. The mask is removed again when the popup is dismissed.
        Quicker.showWindowMask(getWindow());

        View contentView = View.inflate(this, R.layout.view_record_bl_guide, null);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final PopupWindow popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);

        // Tapping the mask area closes the guide, and outside touches are also enabled for
        // dismissal.
        contentView.findViewById(R.id.rl_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Quicker.hideWindowMask(getWindow());
            }
        });
        popupWindow.showAtLocation((View) scrollView.getParent(), Gravity.NO_GRAVITY, 0, 0);

        // The flag is set as soon as the guide is shown, so it will not appear again even if the
        // screen is left without dismissing it.
        spm.set("RECORD_BLG_GUIDE_SHOWED", true);

    }

}
