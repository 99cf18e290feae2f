/*
 * Shows a weekly blood glucose report for one Monday-to-Sunday week: the normal, high and low
 * shares as a pie, reading counts per section, and numbered suggestions. getWeekRange works out
 * the week from weekOffset and stores its start and end dates in fields, which loadData then sends
 * to the report API, so every week change calls refreshWeekRange before loadData. The response
 * updates the counts, pie, section bars and suggestion text on the main thread. When all three
 * shares are zero, the screen switches to a no-data state with a link to record a reading. Sharing
 * captures the scroll view as a watermarked image and opens the Umeng share board with it.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.interfaces.CustomShareListener;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.ImageUtil;
import com.drabenia.etang.util.MathUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.PieChartView;
import com.drabenia.etang.view.dialog.ProgrammeNoticeDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BldReportActivity extends BaseActivity {
    private ScrollView scrollView;
    private TextView tvLastWeek, tvNextWeek, tvWeekRange,
            tvWeekStandRate, tvSuggest, tvStandRate,
            tvGoRecordBld, tvNormal,tvHighSide, tvLowSide;
    private PieChartView pieChartView;
    private LinearLayout llSectionParent;
    /**
     * Week distance from today, counted in whole weeks: -1 is the week containing the date seven
     * days ago, and each smaller value goes one more week back.
     */
    private int weekOffset = -1;
    /**
     * Request code for the recording screen, checked in onActivityResult so a successful recording
     * closes this report.
     */
    private static final int RQC_RECORD_BLD =36;
    /**
     * Written by getWeekRange as formatted dates and read by loadData as the query range, so they
     * hold whatever week was last computed.
     */
    private String startDateOfWeek, endDateOfWeek;


    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.scrollview);
        tvLastWeek = (TextView) findView(R.id.tv_last);
        tvNextWeek = (TextView) findView(R.id.tv_next);
        tvWeekRange = (TextView) findView(R.id.tv_week_range);
        tvWeekStandRate = (TextView) findView(R.id.tv_week_mark);
        tvSuggest = (TextView) findView(R.id.tv_suggest);
        tvStandRate = (TextView) findView(R.id.tv_standard_rate);
        tvGoRecordBld = (TextView) findView(R.id.tv_go_record_bld);
        tvNormal = (TextView) findView(R.id.tv_normal);
        tvHighSide = (TextView) findView(R.id.tv_high_side);
        tvLowSide = (TextView) findView(R.id.tv_low_side);
        pieChartView = (PieChartView) findView(R.id.pie_chart);
        llSectionParent = (LinearLayout) findView(R.id.section_parent);
        // The share button stays hidden until a response with data arrives, so an empty or failed
        // week cannot be shared.
        tvRight.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        tvLastWeek.setOnClickListener(this);
        tvNextWeek.setOnClickListener(this);
        tvGoRecordBld.setOnClickListener(this);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_bld_report;
    }

    @Override
    public void clickRight() {
        shareImg();
    }

    @Override
    protected void initData() {
        // The order matters: refreshWeekRange fills startDateOfWeek and endDateOfWeek, and
        // loadData reads them.
        refreshWeekRange();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_last:
                // The offset changes first so the range shown and the range requested both refer
                // to the new week.
                weekOffset--;
                refreshWeekRange();
                loadData();
                break;
            case R.id.tv_next:
                weekOffset++;
                refreshWeekRange();
                loadData();
                break;
            case R.id.tv_go_record_bld:
                gotoActivity(this, RecordBldGluActivity.class,null, RQC_RECORD_BLD);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("血糖报表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("血糖报表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so the share SDK receives results from its own screens, whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Once a reading has been recorded, this report closes instead of reloading.
        if (resultCode == RESULT_OK && requestCode == RQC_RECORD_BLD){
            finish();
        }
    }

    private void loadData(){

        // Runs on a new thread and delivers on the main thread, because the handlers below touch
        // views directly.
        apiService.getAnalyzeReport(spm.get("userid"),startDateOfWeek,endDateOfWeek)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(this,false) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the whole report and the share button are hidden, so no stale
                        // week stays visible.
                        tvRight.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                    }
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        // When this check returns true, the handler stops here and leaves the
                        // views as they were.
                        if (Quicker.somethingHappened(response,BldReportActivity.this)) return;
                        scrollView.setVisibility(View.VISIBLE);

                        Map report = response.getData();
                        // Each value goes through String.valueOf and then parseFloat, so any
                        // numeric JSON type is accepted. A key that is absent becomes the text
                        // "null", which parseFloat cannot parse.
                        float normal = Float.parseFloat(String.valueOf(report.get("normal")));
                        float high = Float.parseFloat(String.valueOf(report.get("high")));
                        float low = Float.parseFloat(String.valueOf(report.get("low")));
                        int normalCount = (int) Float.parseFloat(String.valueOf(report.get("normalCount")));
                        int highCount = (int) Float.parseFloat(String.valueOf(report.get("highCount")));
                        int lowCount = (int) Float.parseFloat(String.valueOf(report.get("lowCount")));

                        tvNormal.setText(String.format("%s次",normalCount));
                        tvHighSide.setText(String.format("%s次",highCount));
                        tvLowSide.setText(String.format("%s次",lowCount));

                        // Converts the raw suggestions value back to JSON and parses it as a list
                        // of strings.
                        List<String> suggests = JSON.parseArray(
                                JSON.toJSONString(report.get("weekSuggests")), String.class);

                        // Zero in all three shares means no readings for the week. In that case
                        // the pie and rate are hidden, the record link appears and every section
                        // bar resets to zero.
                        if (normal == 0 && high == 0 && low == 0){
                            tvWeekStandRate.setText(getString(R.string.week_no_data));
                            tvRight.setVisibility(View.GONE);//没有数据的情况下 右上角的分享按钮隐藏
                            pieChartView.setVisibility(View.INVISIBLE);//pie 不显示百分比
                            tvStandRate.setVisibility(View.INVISIBLE);
                            tvGoRecordBld.setVisibility(View.VISIBLE);
                            resetSectionProgress();
                        } else {
                            tvWeekStandRate.setText(getString(R.string.week_standard_rate));
                            tvRight.setVisibility(View.VISIBLE);
                            pieChartView.setVisibility(View.VISIBLE);
                            tvStandRate.setVisibility(View.VISIBLE);
                            tvGoRecordBld.setVisibility(View.GONE);
                            // For example, normal 6, high 3 and low 1 give 6/10*100 = 60, which is
                            // passed to MathUtil.roundF with one place. If the result is 60.0, the
                            // lines below turn it into "60%".
                            float percent = MathUtil.roundF(normal / (normal + high + low) * 100, 1);
                            // A zero normal share shows "0" directly. The next line strips a
                            // trailing ".0", so 60.0 prints as 60 while 62.5 stays as it is.
                            String rate = String.valueOf(normal == 0 ? "0" : percent);
                            rate = rate.endsWith(".0") ? rate.substring(0, rate.indexOf(".")) : rate;
                            rate += "%";
                            SpannableString styleRate = getStyleStr(rate);
                            tvStandRate.setText(styleRate);

                            // Only non-zero shares get a slice, each with a fixed colour: blue for
                            // normal, orange for high, red for low.
                            List<PieChartView.PieceDataHolder> pieceDataHolders = new ArrayList<>();
                            if (normal != 0) {
                                pieceDataHolders.add(new PieChartView.PieceDataHolder(normal, Color.parseColor("#72B4EF"), null));
                            }
                            if (high != 0) {
                                pieceDataHolders.add(new PieChartView.PieceDataHolder(high, Color.parseColor("#FFAB73"), null));
                            }
                            if (low != 0) {
                                pieceDataHolders.add(new PieChartView.PieceDataHolder(low, Color.parseColor("#FA7B7B"), null));
                            }
                            pieChartView.setData(pieceDataHolders);
                            // Each section row must be a LinearLayout whose child 1 is a
                            // ProgressBar and child 2 a TextView. Row 0 reads "meals17", and row i
                            // from 1 reads "meals1" plus (i-1), so row 1 reads "meals10" and row 2
                            // reads "meals11".
                            for (int i =0;i<llSectionParent.getChildCount();i++){
                                LinearLayout linearLayout = (LinearLayout) llSectionParent.getChildAt(i);
                                ProgressBar progressBar = (ProgressBar) linearLayout.getChildAt(1);
                                TextView textView = (TextView) linearLayout.getChildAt(2);
                                int times;
                                if (i==0){
                                    times = (int) Float.parseFloat(String.valueOf(report.get("meals17")));
                                } else {
                                    times = (int) Float.parseFloat(String.valueOf(report.get("meals1" + (i - 1))));
                                }
                                progressBar.setProgress(times);
                                textView.setText(String.format("%s次",times));
                            }
                        }
                        // Suggestions are shown in both branches, so a week without readings still
                        // gets its advice text.
                        setStyleSuggestText(suggests);
                    }
                });
    }

    /**
     * Puts every section row back to a zero bar and a zero count, using the same child layout as
     * the filling loop in loadData.
     */
    private void resetSectionProgress() {
        for (int i =0;i<llSectionParent.getChildCount();i++){
            LinearLayout linearLayout = (LinearLayout) llSectionParent.getChildAt(i);
            ProgressBar progressBar = (ProgressBar) linearLayout.getChildAt(1);
            TextView textView = (TextView) linearLayout.getChildAt(2);
            progressBar.setProgress(0);
            textView.setText(String.format("%s次",0));
        }
    }

    /**
     * 建议前加序号，各条建议之间空一行
     * @param layouts layouts
     */
    private void setStyleSuggestText(List<String> layouts){
        // Each suggestion becomes its 1-based number, the mark "、", the text and a blank line, for
        // example "1、text" followed by two newlines.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < layouts.size(); i++) {
            sb.append(String.valueOf(i + 1)).append("、").append(layouts.get(i));
            sb.append("\n\n");
        }
        if (sb.toString().contains(getString(R.string.programme_des))){
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#50a7f4"));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // Only the first occurrence of the programme_des string is styled. Colour, underline
            // and click all cover the six characters starting there.
            int start = sb.toString().indexOf(getString(R.string.programme_des));
            sb.setSpan(colorSpan, start, start+6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(underlineSpan, start, start+6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }

                @Override
                public void onClick(View widget) {
                    new ProgrammeNoticeDialog
                            .Builder(BldReportActivity.this)
                            .create()
                            .show();
                }
            }, start, start+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so
            // the dialog would never open.
            tvSuggest.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tvSuggest.setText(sb);
    }

    /**
     * Makes the last character, the percent sign, 14dp in absolute size. For "60%" the span covers
     * index 2 to 3.
     */
    private SpannableString getStyleStr(String content) {
        SpannableString styledStr = new SpannableString(content);
        AbsoluteSizeSpan percentSizeSpan = new AbsoluteSizeSpan(Quicker.dp2px(this, 14));
        styledStr.setSpan(percentSizeSpan, content.length() - 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledStr;
    }

    private void shareImg() {
        MobclickAgent.onEvent(this,"share_bld_report");
        // Captures the scroll view as it is drawn, then places the QR image at the lower left.
        // Both source bitmaps are recycled once the composed image exists.
        Bitmap srcBitmap = Quicker.getBitmapByView(scrollView);
        Bitmap qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.report_qrcode);
        final Bitmap waterMaskBitmap = ImageUtil.createWaterMaskLeftBottom(getApplicationContext(), srcBitmap,
                qrBitmap, 40, 100);
        srcBitmap.recycle();
        qrBitmap.recycle();
        UMImage image = new UMImage(BldReportActivity.this, waterMaskBitmap);
        // The composed image is released when a share succeeds, fails or is cancelled. It must
        // not be used after any of these. The board closes before the share runs, so closing it
        // does not release the image.
        Quicker.getShareBoardConfig().setOnDismissListener(null);
        new ShareAction(BldReportActivity.this)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new CustomShareListener(getApplicationContext(),
                        getResources().getString(R.string.share_success),
                        getResources().getString(R.string.share_failed)) {

                    @Override
                    public void onShareSuccess() {
                        waterMaskBitmap.recycle();
                        MobclickAgent.onEvent(BldReportActivity.this,"share_bld_report_success");
                    }

                    @Override
                    public void onShareCancel() {
                        waterMaskBitmap.recycle();
                    }

                    @Override
                    public void onShareFail() {
                        waterMaskBitmap.recycle();
                    }
                }).open(Quicker.getShareBoardConfig());
    }
    /**
     * The previous-week button is always enabled. Next is enabled only when weekOffset is below
     * -1, so the user cannot move past the most recent week.
     */
    public void refreshWeekRange() {
        tvLastWeek.setEnabled(true);
        if (weekOffset == -1) {
            tvNextWeek.setEnabled(false);
            tvWeekRange.setText(getWeekRange());
        } else if (weekOffset > -1) {
            tvNextWeek.setEnabled(false);
            // For an offset above -1, the range is computed one week earlier and the offset is
            // then restored. The dates stored for loadData therefore come from weekOffset minus
            // one.
            weekOffset--;
            tvWeekRange.setText(getWeekRange());
            weekOffset++;
        } else {
            tvWeekRange.setText(getWeekRange());
            tvNextWeek.setEnabled(true);
        }
    }
    public String getWeekRange() {

        // Shifts the current time by weekOffset weeks, using a long multiplier to avoid int
        // overflow. With the default -1 this is the same time seven days ago.
        long time = System.currentTimeMillis() + weekOffset * 7 * 24L * 60 * 60 * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        long firstDay = 0;
        long lastDay = 0;
        // Moves from the shifted day back to Monday and forward to Sunday. If the shifted day is a
        // Wednesday, firstDay is two days earlier and lastDay four days later.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                firstDay = time;
                lastDay = time + 6 * 24 * 60 * 60 * 1000;
                break;
            case Calendar.TUESDAY:
                firstDay = time - 24 * 60 * 60 * 1000;
                lastDay = time + 5 * 24 * 60 * 60 * 1000;
                break;
            case Calendar.WEDNESDAY:
                firstDay = time - 2 * 24 * 60 * 60 * 1000;
                lastDay = time + 4 * 24 * 60 * 60 * 1000;
                break;
            case Calendar.THURSDAY:
                firstDay = time - 3 * 24 * 60 * 60 * 1000;
                lastDay = time + 3 * 24 * 60 * 60 * 1000;
                break;
            case Calendar.FRIDAY:
                firstDay = time - 4 * 24 * 60 * 60 * 1000;
                lastDay = time + 2 * 24 * 60 * 60 * 1000;
                break;
            case Calendar.SATURDAY:
                firstDay = time - 5 * 24 * 60 * 60 * 1000;
                lastDay = time + 24 * 60 * 60 * 1000;
                break;
            case Calendar.SUNDAY:
                firstDay = time - 6 * 24 * 60 * 60 * 1000;
                lastDay = time;
                break;
        }
        // Stored as a side effect so loadData queries exactly the week whose label is returned.
        startDateOfWeek = DateUtil.getYMDTimeWithLine(firstDay);
        endDateOfWeek = DateUtil.getYMDTimeWithLine(lastDay);
        return startDateOfWeek + " 至 " + endDateOfWeek;
    }
}
