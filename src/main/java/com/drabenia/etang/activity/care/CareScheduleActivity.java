/*
 * Shows a care schedule of twelve numbered weeks under a header naming the care team. initData
 * fills the list with the integers 0 to 11 and binds the adapter. The adapter labels each row by
 * its position plus one, alternates background colors and highlights the fifth row. Tapping the
 * doctor, nutritionist or nurse area of any row opens MemberRatingActivity with a type of 1, 2 or
 * 3.
 */
package com.drabenia.etang.activity.care;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;

import java.util.ArrayList;

/**
 * 照护日程表
 */
public class CareScheduleActivity extends BaseActivity {

    private ListView listView;
    /**
     * Holds the integers 0 to 11; the adapter uses its size for the row count, and the row labels
     * come from the position, not from these values.
     */
    private ArrayList scheduleList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_care_schedule;
    }

    @Override
    protected void initView() {
        listView = findView(R.id.listview);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        scheduleList = new ArrayList();
        for (int i = 0; i < 12; i++) {
            scheduleList.add(i);
        }

        listView.setAdapter(mAdapter);
        initHeader();
    }

    private void initHeader() {
        View headerView = null;
        if(headerView == null){
            headerView = View.inflate(this, R.layout.view_schedult_list_header, null);
        }
        listView.removeHeaderView(headerView);
        TextView tvDoctorName = (TextView) headerView.findViewById(R.id.tv_doctor_name);
        TextView tvNutritionistName = (TextView) headerView.findViewById(R.id.tv_nutritionist_name);
        TextView tvNurseName = (TextView) headerView.findViewById(R.id.tv_nurse_name);

        // The header shows fixed literal strings here, not names loaded from any source.
        tvDoctorName.setText("doctor");
        tvNutritionistName.setText("nutritionist");
        tvNurseName.setText("nurse");

        listView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {

    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return scheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_schedule_list_item, null);
                holder = new ViewHolder();
                holder.tvGreenMark = (TextView) convertView.findViewById(R.id.tv_green_mark);
                holder.tvWeekTime = (TextView) convertView.findViewById(R.id.tv_week_time);
                holder.llDoctor = (LinearLayout)convertView.findViewById(R.id.ll_doctor);
                // Tags 1, 2 and 3 identify the role. The shared listener reads the tag from the
                // tapped view, so one listener serves all three areas and stays correct when the
                // row view is recycled.
                holder.llDoctor.setTag(1);
                holder.llNutritionist = (LinearLayout)convertView.findViewById(R.id.ll_nutritionist);
                holder.llNutritionist.setTag(2);
                holder.llNurse = (LinearLayout)convertView.findViewById(R.id.ll_nurse);
                holder.llNurse.setTag(3);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", (Integer)v.getTag());
                        gotoActivity(CareScheduleActivity.this, MemberRatingActivity.class, bundle, 0);
                    }
                };

                holder.llDoctor.setOnClickListener(clickListener);
                holder.llNutritionist.setOnClickListener(clickListener);
                holder.llNurse.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Position 0 shows 第1周, so the twelve rows are labelled as weeks 1 to 12.
            holder.tvWeekTime.setText(String.format("第%s周", position + 1));

            // Even positions get the grey background and odd ones white; both branches set a color
            // so a recycled row never keeps a stale one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.color_E9EBF0));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            // Position 4, the fifth week, overrides the stripe with a fixed translucent color and
            // shows the mark. Every other row hides the mark again, because a recycled view may
            // still have it visible.
            if (position == 4) {
                convertView.setBackgroundColor(Color.parseColor("#3177C117"));
                holder.tvGreenMark.setVisibility(View.VISIBLE);
            } else {

                holder.tvGreenMark.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvGreenMark;
            TextView tvWeekTime;
            LinearLayout llDoctor;
            LinearLayout llNutritionist;
            LinearLayout llNurse;
        }
    };
}
