/*
 * Shows a paged table of blood glucose readings with one row per day and eight meal-time cells per
 * row, each reading coloured by the user's stored glucose ranges. Pull-down, pull-up and a
 * returning record screen all go through loadData. loadData fetches a page on a new thread and
 * handles the result on the main thread. Page 0 replaces chartList and any later page is appended.
 * The list view's tag holds the current page number, and handler message 34 later refreshes the
 * header, footer, pull mode and scroll position. Tapping a cell opens RecordBloodGlucoseActivity
 * for that day and slot, and an OK result reloads every row held so far.
 */
package com.drabenia.etang.activity.home;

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
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.model.BldTableChartRow;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BldTableChartActivity extends BaseActivity {

    /**
     * Used as the request code for the record screen and also sent inside its bundle under "code".
     */
    public static final int REQUEST_ADD_RECORD = 23;

    private PullToRefreshListView ptrListView;

    private TextView tvEmpty;

    private View titleContainer;

    /**
     * Cap on rows the adapter reports: with pageSize 30, four loaded pages hold 120 rows but only
     * 90 are shown.
     */
    private int showTotal = 90;

    /**
     * A page shorter than this means no further pages, so switchPtrMode turns pull-up off.
     */
    private int pageSize = 30;

    /**
     * Size of the last successful response, kept until message 34 passes it to switchPtrMode.
     */
    private int responseListSize;

    private List<BldTableChartRow> chartList;

    private List<ColorRange> bloodSugarRangeList;

    /**
     * Captured before each request so the handler can scroll back to the same row after the
     * adapter refreshes.
     */
    private int firstVisiblePosition;

    @Override
    public int getLayoutView() {
        return R.layout.activity_bld_table_chart;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        // The tag carries the last requested page number, starting at 0.
        ptrListView.setTag(0);
        ptrListView.getRefreshableView().setDividerHeight(0);
        tvEmpty = (TextView) findView(R.id.tv_empty);
        titleContainer = (View) findView(R.id.title_container);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging at page 0, so loadData clears chartList when the
                // response arrives.
                refreshView.setTag(0);
                loadData(0, pageSize, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page and stores it. A failed request steps the tag back.
                int pageNumber = (int) refreshView.getTag();
                pageNumber = pageNumber + 1;
                loadData(pageNumber, pageSize, false);
                // The response is delivered later on the main thread, so this tag is in place
                // before a failure handler can step it back.
                refreshView.setTag(pageNumber);
            }
        });
    }

    @Override
    protected void initData() {
        // Must exist before the adapter is attached, because getCount reads its size.
        chartList = new ArrayList<>();
        ptrListView.setAdapter(mAdapter);
        loadData(0, pageSize, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_RECORD) {
                // Reloads from page 0 with the current row count as the size, so the edited day is
                // fetched along with everything already loaded, for example 60 rows after two
                // pages.
                loadData(0, chartList.size(), true);
            }
        }
    }

    /**
     * Requests one page for the stored user id; isShowLoading is passed to BaseSubscriber and also
     * picks the refresh delay below.
     */
    private void loadData(final int pageNumber, int initSize, final boolean isShowLoading) {
        // Ranges are read from the stored user once and cached. When that user has no range list,
        // the pull indicator is closed and no request is made.
        if (bloodSugarRangeList == null) {
            User user = spm.get("user", User.class);
            if (user != null) {
                bloodSugarRangeList = user.getBldGluList();
                if (bloodSugarRangeList == null) {
                    ptrListView.onRefreshComplete();
                    return;
                }
            }
        }

        firstVisiblePosition = ptrListView.getRefreshableView().getFirstVisiblePosition();
        Observable<BaseResponse<List<BldTableChartRow>>> obs;
        obs = apiService.getBldTableChartList(spm.get("userid"), pageNumber, initSize);
        // Network work runs on a new thread and callbacks run on the main thread, because the
        // callbacks touch chartList and views.
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<BldTableChartRow>>>(getActivity(), isShowLoading) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure updates the views at once rather than through message 34, so
                        // pull mode and scroll position stay as they were.
                        if (pageNumber > 0) ptrListView.setTag(pageNumber - 1);
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponse(BaseResponse<List<BldTableChartRow>> response) {
                        // When Quicker reports a problem with the response, it is treated like a
                        // failure: the page is stepped back and nothing is added.
                        if (Quicker.somethingHappened(response, BldTableChartActivity.this.getActivity())) {
                            if (pageNumber > 0) ptrListView.setTag(pageNumber - 1);
                            updateHeadFooterInfo();
                        } else {
                            List<BldTableChartRow> list = response.getData();
                            // Page 0 replaces the list, and any other page is appended after the
                            // rows already held.
                            if (pageNumber == 0) chartList.clear();
                            chartList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // Recorded for message 34, which decides from this whether pull-up
                            // stays enabled.
                            responseListSize = list.size();

                            if (isShowLoading) {
                                mHandler.sendEmptyMessageDelayed(34, 0);
                            } else {
                                // The views are refreshed right away when the loading dialog is
                                // shown. Otherwise it waits 2400 ms after a pull-down and 800 ms
                                // after a pull-up before refreshing them.
                                mHandler.sendEmptyMessageDelayed(34, pageNumber == 0 ? 2400 : 800);
                            }
                        }
                    }
                });
    }

    /**
     * For example, 12 rows returned (fewer than 30) leaves only pull-down, while 30 or more allows
     * pulling both ways.
     */
    private void switchPtrMode(int size) {
        if (size < pageSize) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Ends the pull indicator and shows either the empty text or the column titles, depending on
     * whether any rows are loaded.
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        tvEmpty.setVisibility(chartList.isEmpty() ? View.VISIBLE : View.GONE);
        titleContainer.setVisibility(chartList.isEmpty() ? View.GONE : View.VISIBLE);
        // Stamps the pull header with the time label StringUtil builds.
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    /**
     * Runs on the main thread; message 34 is sent only after a successful load.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // list data loaded: refresh views and restore the scroll position
                case 34:
                    updateHeadFooterInfo();
                    // Pull mode is chosen from the last response size, not from the total number
                    // of rows held.
                    switchPtrMode(responseListSize);
                    ((ListView) ptrListView.getRefreshableView()).setSelection(firstVisiblePosition);
                    break;
            }
        }
    };

    BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returns the smaller of chartList's size and showTotal.
            return chartList.size() > showTotal ? showTotal : chartList.size();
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
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_bld_table_chart_item, null);

                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvBeforeDawn = (TextView) convertView.findViewById(R.id.tv_before_dawn);
                holder.tvBeforeBreakfast = (TextView) convertView.findViewById(R.id.tv_before_breakfast);
                holder.tvAfterBreakfast = (TextView) convertView.findViewById(R.id.tv_after_breakfast);
                holder.tvBeforeLunch = (TextView) convertView.findViewById(R.id.tv_before_lunch);
                holder.tvAfterLunch = (TextView) convertView.findViewById(R.id.tv_after_lunch);
                holder.tvBeforeDinner = (TextView) convertView.findViewById(R.id.tv_before_dinner);
                holder.tvAfterDinner = (TextView) convertView.findViewById(R.id.tv_after_dinner);
                holder.tvBeforeBed = (TextView) convertView.findViewById(R.id.tv_before_bed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener below captures this row, so each tap reports the day of the row
            // currently bound to the cell.
            final BldTableChartRow row = chartList.get(position);

            // The row date is parsed as a numeric timestamp before it is formatted.
            holder.tvDate.setText(getStyleStr(DateUtil.getMDTime(Long.parseLong(row.getDate()))));
            // Recycled rows keep their old text, so every cell is cleared before only the slots
            // this row has are filled.
            holder.tvBeforeDawn.setText(null);
            holder.tvBeforeBreakfast.setText(null);
            holder.tvAfterBreakfast.setText(null);
            holder.tvBeforeLunch.setText(null);
            holder.tvAfterLunch.setText(null);
            holder.tvBeforeDinner.setText(null);
            holder.tvAfterDinner.setText(null);
            holder.tvBeforeBed.setText(null);

            if (row.getBeforeDawn() != null) {
                holder.tvBeforeDawn.setText(String.valueOf(row.getBeforeDawn()));
                // Each reading string is parsed as a float and matched against the ranges for the
                // cell's slot, which comes from the cell view's tag.
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getBeforeDawn()), holder.tvBeforeDawn.getTag());
                holder.tvBeforeDawn.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getBeforeBreakfast() != null) {
                holder.tvBeforeBreakfast.setText(String.valueOf(row.getBeforeBreakfast()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getBeforeBreakfast()), holder.tvBeforeBreakfast.getTag());
                holder.tvBeforeBreakfast.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getAfterBreakfast() != null) {
                holder.tvAfterBreakfast.setText(String.valueOf(row.getAfterBreakfast()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getAfterBreakfast()), holder.tvAfterBreakfast.getTag());
                holder.tvAfterBreakfast.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getBeforeLanch() != null) {
                holder.tvBeforeLunch.setText(String.valueOf(row.getBeforeLanch()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getBeforeLanch()), holder.tvBeforeLunch.getTag());
                holder.tvBeforeLunch.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getAfterLanch() != null) {
                holder.tvAfterLunch.setText(String.valueOf(row.getAfterLanch()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getAfterLanch()), holder.tvAfterLunch.getTag());
                holder.tvAfterLunch.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getBeforeDinner() != null) {
                holder.tvBeforeDinner.setText(String.valueOf(row.getBeforeDinner()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getBeforeDinner()), holder.tvBeforeDinner.getTag());
                holder.tvBeforeDinner.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getAfterDinner() != null) {
                holder.tvAfterDinner.setText(String.valueOf(row.getAfterDinner()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getAfterDinner()), holder.tvAfterDinner.getTag());
                holder.tvAfterDinner.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            if (row.getBeforeBed() != null) {
                holder.tvBeforeBed.setText(String.valueOf(row.getBeforeBed()));
                ColorRange colorRange = getColorRange(Float.parseFloat(row.getBeforeBed()), holder.tvBeforeBed.getTag());
                holder.tvBeforeBed.setTextColor(Color.parseColor(colorRange.getRgb()));
            }
            // One listener serves all eight cells and tells them apart by the clicked view's tag.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The clicked cell's tag is parsed as an integer slot type.
                    bundle.putInt("type", Integer.parseInt(String.valueOf(v.getTag())));
                    bundle.putString("time", row.getDate());
                    // Holds the cell's current text, which is empty when that slot has no reading.
                    bundle.putString("data", String.valueOf(((TextView) v).getText()));
                    bundle.putInt("code", REQUEST_ADD_RECORD);
                    // Started for a result, so onActivityResult reloads the table when the record
                    // screen returns OK.
                    BldTableChartActivity.this.gotoActivity(getActivity(), RecordBloodGlucoseActivity.class, bundle, REQUEST_ADD_RECORD);
                }
            };
            holder.tvBeforeDawn.setOnClickListener(clickListener);
            holder.tvBeforeBreakfast.setOnClickListener(clickListener);
            holder.tvAfterBreakfast.setOnClickListener(clickListener);
            holder.tvBeforeLunch.setOnClickListener(clickListener);
            holder.tvAfterLunch.setOnClickListener(clickListener);
            holder.tvBeforeDinner.setOnClickListener(clickListener);
            holder.tvAfterDinner.setOnClickListener(clickListener);
            holder.tvBeforeBed.setOnClickListener(clickListener);
            return convertView;
        }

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

    /**
     * Maps the tag code to a meal slot through StringUtil, picks that slot's sections from the
     * cached user ranges, and lets ColorUtil choose the range containing the value.
     */
    public ColorRange getColorRange(float value, Object code) {
        List<ColorRange> bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(bloodSugarRangeList, StringUtil.getBloodSugarMealWhichByCode(Integer.parseInt(String.valueOf(code))));
        ColorRange colorRange = ColorUtil.getColorRange(bldGluSectionRangeList, value);
        return colorRange;
    }

    private SpannableString getStyleStr(String date) {
        SpannableString spannable = new SpannableString(date);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
        // Draws the first three characters of the date label at 10 dp and leaves the rest at the
        // view's default size.
        spannable.setSpan(sizeSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View v) {

    }


}
