/*
 * Lists the user's sugar-control targets grouped under type headings, and explains them through a
 * dialog. Every start reloads the targets from the server and replaces the list contents.
 * refreshData then flags the first item of each run of equal type names, so the adapter shows a
 * heading only above that item. Rows are display-only, and the dialog's negative button leads to
 * the health document screen.
 */
package com.drabenia.etang.activity.care;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.mine.HealthDocumentActivity;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.ControlTarget;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 控糖目标
 */
public class ControlTargetActivity extends BaseActivity {

    private ListView listView;
    /**
     * The adapter uses this one list instance for its whole life; each load clears and refills it
     * rather than replacing it, so the adapter always reads the current data.
     */
    private ArrayList<ControlTarget> targetList;
    @Override
    public int getLayoutView() {
        return R.layout.activity_control_target;
    }

    @Override
    protected void initView() {
        listView = findView(R.id.listview);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        super.clickRight();
        // The negative button, labelled from complete_doc, opens HealthDocumentActivity with
        // position 0; no listener is set here for the positive button.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitleText(getString(R.string.target_explanation_title));
        builder.setNegative(getString(R.string.complete_doc));
        builder.setPositive(getString(R.string.roger));
        builder.setTitleTextSize(15);
        builder.setMessage(getString(R.string.control_target_explanation));
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                gotoActivity(ControlTargetActivity.this, HealthDocumentActivity.class, bundle, 0);
            }
        });
        builder.create().show();
    }

    @Override
    protected void initData() {
        targetList = new ArrayList<>();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the targets each time the screen becomes visible again, for
        // example after the user edits the health document.
        loadData();
    }

    private void loadData() {
        Observable<BaseResponser<List<ControlTarget>>> obs = careRestService.getTargetList(spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<ControlTarget>>>(getActivity()) {

                    @Override
                    protected void handleResponser(BaseResponser<List<ControlTarget>> responser) {
                        if (Quicker.somethingHappened(responser, getActivity())) {
                        } else {
                            // The list is cleared first so that repeated loads do not append
                            // duplicates. refreshData must run before notifyDataSetChanged so that
                            // getView sees the heading flags.
                            targetList.clear();
                            targetList.addAll(responser.getData());
                            refreshData();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return targetList.size();
        }

        @Override
        public Object getItem(int position) {
            return targetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Every row is disabled, so list items neither highlight nor respond to taps.
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_target_item, null);
                holder = new ViewHolder();
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tvLeft = (TextView) convertView.findViewById(R.id.left_text);
                holder.tvRight = (TextView) convertView.findViewById(R.id.right_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ControlTarget target = targetList.get(position);
            holder.tvType.setText(target.getGoalTypeName());
            holder.tvLeft.setText(target.getGoalName());
            // A null goal value shows the info_not_enough text instead of a blank. The heading's
            // parent container is shown only for items flagged as the start of a group.
            holder.tvRight.setText(target.getGoalValue() == null ? getString(R.string.info_not_enough) : target.getGoalValue());
            ((ViewGroup)holder.tvType.getParent()).setVisibility(target.isCategory() ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class ViewHolder {
            TextView tvType;
            TextView tvLeft, tvRight;
        }
    };


    /**
     * 标记每组同类目标的第一项，以显示分类标题
     */
    public void refreshData() {
        // Groups are runs of consecutive equal type names, not distinct names: for types A, A, B,
        // A, items 0, 2 and 3 become headings, so the server's order decides the grouping. An
        // empty list is left untouched.
        if (!targetList.isEmpty()) {
            String showType = targetList.get(0).getGoalTypeName();
            targetList.get(0).setCategory(true);
            for (int i = 1; i < targetList.size(); i++) {
                // Each item's flag is set explicitly on every pass: true when its type differs
                // from the run before it, false otherwise.
                if (showType.equals(targetList.get(i).getGoalTypeName())) {
                    targetList.get(i).setCategory(false);
                } else {
                    targetList.get(i).setCategory(true);
                    showType = targetList.get(i).getGoalTypeName();
                }
            }
        }

    }
}
