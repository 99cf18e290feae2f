/*
 * Shows a paged table of daily blood-sugar readings, one row per day with eight time-slot cells,
 * each value colored by the stored user's range list. Pull-down reloads page 0, pull-up asks for
 * the next page, and the current page index lives in the list view's tag. Each successful response
 * fills chartList and posts a message to MyHandler, which ends the refresh, switches pull modes
 * and restores the scroll position saved before the request. Tapping a cell opens
 * RecordBldGluActivity for a result, and RESULT_OK reloads every row already loaded.
 */
package com.drabenia.etang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.model.BldTableChartRow;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BldTableChartActivity extends BaseActivity {
    /**
     * Request code used to start RecordBldGluActivity and also sent to it in the bundle as "code";
     * onActivityResult reloads only on this code.
     */
    public static final int REQUEST_ADD_RECORD = 23;
    private PullToRefreshListView ptrListView;
    private TextView tvEmpty;
    /**
     * Page size for normal loads; switchPtrMode compares each response against this field, not
     * against the size passed to loadData.
     */
    private int pageSize = 30;
    private List<BldTableChartRow> chartList;
    /**
     * Saved just before each request and restored by MyHandler after the list refreshes, so the
     * list does not jump back to the top.
     */
    private int firstVisiblePosition;
    /**
     * Per-slot ranges read lazily from the stored user in loadData; getColorRange uses them to
     * color every cell.
     */
    private List<ColorRange> bloodSugarRangeList;
    /**
     * Pending messages are removed in onDestroy.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private View titleContainer;
    /**
     * Size of the most recent page, read by MyHandler when it picks the pull mode.
     */
    private int responseListSize;

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        // The tag holds the current page index as an Integer and starts at 0.
        ptrListView.setTag(0); // page number
        ptrListView.getRefreshableView().setDividerHeight(0);
        tvEmpty = (TextView) findView(R.id.tv_empty);
        titleContainer = findView(R.id.title_container);
    }

    @Override
    protected void initEvent() {
        // listener
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets both the tag and the request to page 0, and a page-0 response
                // replaces chartList.
                refreshView.setTag(0);
                loadData(0, pageSize, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, a tag of 2 requests page 3.
                int pageIndex = ((int) refreshView.getTag()) + 1;
                loadData(pageIndex, pageSize, false);
                // The page index advances as soon as the request is issued and steps back if it fails.
                refreshView.setTag(pageIndex);
            }
        });
    }

    @Override
    protected void initData() {
        // The list must exist before the adapter is attached, because getCount reads it.
        chartList = new ArrayList<>();
        ptrListView.setAdapter(mAdapter);
        // The first load shows the loading indicator, so its refresh message is posted with no
        // delay.
        loadData(0, pageSize, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_RECORD:
                // Refetches every loaded row in one page-0 request sized to the current list; for
                // example, after two pages of 30 it asks page 0 for 60 rows, which replaces the
                // list.
                loadData(0, chartList.size(), true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("血糖分析报告");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("血糖分析报告");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any delayed refresh message so MyHandler does not run it after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests one page and merges it into chartList; both success and failure end in
     * updateHeadFooterInfo, directly on failure or through MyHandler on success.
     */
    private void loadData(final int pageNumber, final int pageSize, final boolean isShowLoading) {
        // 兜底
        if (bloodSugarRangeList == null) {
            // The ranges are read once from the stored user. If that user has no range list, no
            // request is made and only the empty or header state is updated. If there is no stored
            // user, the request still goes out.
            User user = spm.get("user", User.class);
            if (user != null) {
                bloodSugarRangeList = user.getBldGluList();
                if (bloodSugarRangeList == null) {
                    updateHeadFooterInfo();
                    return;
                }
            }
        }
        // The position is captured before the data changes.
        firstVisiblePosition = ptrListView.getRefreshableView().getFirstVisiblePosition();
        // The network call runs on a new thread, and results come back on the main thread where
        // views are touched.
        apiService.getBldTableChartList(spm.get("userid"), pageNumber, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<BldTableChartRow>>>(BldTableChartActivity.this,
                        isShowLoading) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Rolls back the page index that onPullUpToRefresh already advanced; for
                        // example, a pull-up from tag 1 set tag 2, and a failure puts it back to
                        // 1.
                        if (pageNumber > 0) ptrListView.setTag(pageNumber - 1);
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponse(BaseResponse<List<BldTableChartRow>> baseResponse) {
                        // When somethingHappened reports a failed response, the same rollback
                        // applies and the list is left unchanged.
                        if (Quicker.somethingHappened(baseResponse, BldTableChartActivity.this)) {
                            if (pageNumber > 0) ptrListView.setTag(pageNumber - 1);
                            updateHeadFooterInfo();
                            return;
                        }
                        List<BldTableChartRow> tempList = baseResponse.getData();
                        // Page 0 replaces the list, and any later page is appended.
                        if (pageNumber == 0) {
                            chartList.clear();
                        }
                        chartList.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                        responseListSize = tempList.size();
                        // With the loading indicator the refresh runs at once; otherwise it waits
                        // 2400 ms for a pull-down or 800 ms for a pull-up.
                        if (isShowLoading) {
                            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_REFRESH, 0);
                        } else {
                            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_REFRESH, pageNumber == 0 ? 2400 : 800);
                        }
                    }
                });
    }

    /**
     * A short page means there is nothing more to load, so only pull-down stays enabled; for
     * example, 30 rows gives BOTH and 12 rows gives PULL_FROM_START.
     */
    private void switchPtrMode(int responseListSize) {
        if (responseListSize < pageSize)
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Ends the pull animation, shows the empty text or the column header depending on whether
     * chartList has rows, and stamps the last-updated label.
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        tvEmpty.setVisibility(chartList.isEmpty() ? View.VISIBLE : View.GONE);
        titleContainer.setVisibility(chartList.isEmpty() ? View.GONE : View.VISIBLE);
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Shows at most 90 rows; for example, after four pages (120 rows) only the first 90
            // appear, though all stay in chartList.
            if (chartList.size() <= 90)
                return chartList.size();
            else
                return 90;
        }

        @Override
        public Object getItem(int position) {
            return chartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New row views are inflated once and keep their cell views in a ViewHolder tag;
            // recycled views reuse it.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_bld_table_chart_item, null);
                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.tvBeforeDawn = (TextView) convertView.findViewById(R.id.tv_before_dawn);
                viewHolder.tvBeforeBreakfast = (TextView) convertView.findViewById(R.id.tv_before_breakfast);
                viewHolder.tvAfterBreakfast = (TextView) convertView.findViewById(R.id.tv_after_breakfast);
                viewHolder.tvBeforeLunch = (TextView) convertView.findViewById(R.id.tv_before_lunch);
                viewHolder.tvAfterLunch = (TextView) convertView.findViewById(R.id.tv_after_lunch);
                viewHolder.tvBeforeDinner = (TextView) convertView.findViewById(R.id.tv_before_dinner);
                viewHolder.tvAfterDinner = (TextView) convertView.findViewById(R.id.tv_after_dinner);
                viewHolder.tvBeforeBed = (TextView) convertView.findViewById(R.id.tv_before_bed);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final BldTableChartRow row = chartList.get(position);
            // date
            viewHolder.tvDate.setText(getStyleStr(DateUtil.getMDTime(Long.parseLong(row.getDate()))));
            // default
            viewHolder.tvBeforeDawn.setText(null);
            viewHolder.tvBeforeBreakfast.setText(null);
            viewHolder.tvAfterBreakfast.setText(null);
            viewHolder.tvBeforeLunch.setText(null);
            viewHolder.tvAfterLunch.setText(null);
            viewHolder.tvBeforeDinner.setText(null);
            viewHolder.tvAfterDinner.setText(null);
            viewHolder.tvBeforeBed.setText(null);
            // val
            if (row.getBeforeDawn() != null) {
                viewHolder.tvBeforeDawn.setText(String.valueOf(row.getBeforeDawn()));
                ColorRange range = getColorRange(Float.parseFloat(row.getBeforeDawn()),
                        viewHolder.tvBeforeDawn.getTag());
                viewHolder.tvBeforeDawn.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getBeforeBreakfast() != null) {
                viewHolder.tvBeforeBreakfast.setText(String.valueOf(row.getBeforeBreakfast()));
                ColorRange range = getColorRange(Float.parseFloat(row.getBeforeBreakfast()),
                        viewHolder.tvBeforeBreakfast.getTag());
                viewHolder.tvBeforeBreakfast.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getAfterBreakfast() != null) {
                viewHolder.tvAfterBreakfast.setText(String.valueOf(row.getAfterBreakfast()));
                ColorRange range = getColorRange(Float.parseFloat(row.getAfterBreakfast()),
                        viewHolder.tvAfterBreakfast.getTag());
                viewHolder.tvAfterBreakfast.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getBeforeLanch() != null) {
                viewHolder.tvBeforeLunch.setText(String.valueOf(row.getBeforeLanch()));
                ColorRange range = getColorRange(Float.parseFloat(row.getBeforeLanch()),
                        viewHolder.tvBeforeLunch.getTag());
                viewHolder.tvBeforeLunch.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getAfterLanch() != null) {
                viewHolder.tvAfterLunch.setText(String.valueOf(row.getAfterLanch()));
                ColorRange range = getColorRange(Float.parseFloat(row.getAfterLanch()),
                        viewHolder.tvAfterLunch.getTag());
                viewHolder.tvAfterLunch.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getBeforeDinner() != null) {
                viewHolder.tvBeforeDinner.setText(String.valueOf(row.getBeforeDinner()));
                ColorRange range = getColorRange(Float.parseFloat(row.getBeforeDinner()),
                        viewHolder.tvBeforeDinner.getTag());
                viewHolder.tvBeforeDinner.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getAfterDinner() != null) {
                viewHolder.tvAfterDinner.setText(String.valueOf(row.getAfterDinner()));
                ColorRange range = getColorRange(Float.parseFloat(row.getAfterDinner()),
                        viewHolder.tvAfterDinner.getTag());
                viewHolder.tvAfterDinner.setTextColor(Color.parseColor(range.getRgb()));
            }
            if (row.getBeforeBed() != null) {
                viewHolder.tvBeforeBed.setText(String.valueOf(row.getBeforeBed()));
                ColorRange range = getColorRange(Float.parseFloat(row.getBeforeBed()),
                        viewHolder.tvBeforeBed.getTag());
                viewHolder.tvBeforeBed.setTextColor(Color.parseColor(range.getRgb()));
            }
            // clicker
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Integer.parseInt(String.valueOf(v.getTag())));
                    bundle.putString("time", row.getDate());
                    bundle.putString("data", String.valueOf(((TextView) v).getText()));
                    bundle.putInt("code", REQUEST_ADD_RECORD);
                    bundle.putBoolean("auto_show_kb", false);
                    gotoActivity(BldTableChartActivity.this, RecordBldGluActivity.class, bundle, REQUEST_ADD_RECORD);
                }
            };
            viewHolder.tvBeforeDawn.setOnClickListener(onClickListener);
            viewHolder.tvBeforeBreakfast.setOnClickListener(onClickListener);
            viewHolder.tvAfterBreakfast.setOnClickListener(onClickListener);
            viewHolder.tvBeforeLunch.setOnClickListener(onClickListener);
            viewHolder.tvAfterLunch.setOnClickListener(onClickListener);
            viewHolder.tvBeforeDinner.setOnClickListener(onClickListener);
            viewHolder.tvAfterDinner.setOnClickListener(onClickListener);
            viewHolder.tvBeforeBed.setOnClickListener(onClickListener);
            return convertView;
        }

        // Caches the date cell and the eight slot cells of one row view.
        class ViewHolder {
            TextView tvDate;
            TextView tvBeforeDawn;
            TextView tvBeforeBreakfast;
            TextView tvAfterBreakfast;
            TextView tvBeforeLunch;
            TextView tvAfterLunch;
            TextView tvBeforeDinner;
            TextView tvAfterDinner;
            TextView tvBeforeBed;
        }
    };

    @Override
    public void onClick(View view) {
    }

    /**
     * Parses the cell tag as an integer slot code, maps it to a meal slot, builds that slot's
     * section ranges from bloodSugarRangeList, and lets ColorUtil pick the range that contains
     * val.
     */
    public ColorRange getColorRange(float val, Object type) {
        return ColorUtil.getColorRange(StringUtil.getBldGluSectionRangeList(BldTableChartActivity.this, bloodSugarRangeList,
                StringUtil.getBloodSugarMealWhichByCode(BldTableChartActivity.this, Integer.parseInt(String.valueOf(type)))), val);
    }

    /**
     * 特殊格式化 日期
     */
    private SpannableString getStyleStr(String val) {
        SpannableString spannableString = new SpannableString(val);
        // The first three characters are drawn at 10 dp; setSpan throws if val is shorter than
        // three characters.
        spannableString.setSpan(new AbsoluteSizeSpan(10, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_bld_table_chart;
    }

    /**
     * Static, and holds the activity only weakly, so a delayed message does not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BldTableChartActivity> mActivity;

        MyHandler(BldTableChartActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the message is ignored.
            BldTableChartActivity activity = mActivity.get();
            if (activity != null) {
                // The refresh is ended and the pull mode updated before the saved scroll position
                // is restored.
                activity.updateHeadFooterInfo();
                activity.switchPtrMode(activity.responseListSize);
                ((ListView) activity.ptrListView.getRefreshableView()).setSelection(activity.firstVisiblePosition);
            }
        }
    }
}
