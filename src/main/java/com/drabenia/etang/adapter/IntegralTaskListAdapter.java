/*
 * Binds points tasks to list rows, one row per task in list order. Each row shows the task name,
 * the points per completion, the progress as finished amount over reward times, and a colored
 * status. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.drabenia.etang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.model.integral.IntegralTask;

import java.util.List;

/**
 * Points task list: task name, points per completion, progress (done/times) and a status that
 * reads "finished" once the finished amount reaches the reward times. The caller's list is used
 * directly.
 */
public class IntegralTaskListAdapter extends BaseAdapter {
    private List<IntegralTask> list;

    public IntegralTaskListAdapter(List<IntegralTask> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so the count follows any change the caller makes.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; there is no stable id per task.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse; a reused row brings its
        // holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_integral_task, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_task_name);
            holder.tvReward = (TextView) convertView.findViewById(R.id.tv_reward);
            holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IntegralTask task = list.get(position);
        // Same test as the fragment's click handler and sorting.
        boolean finished = task.getFinishedAmount() == task.getRewardTimes();
        holder.tvName.setText(task.getBizName());
        // The format string takes the points per completion.
        holder.tvReward.setText(context.getString(R.string.integral_task_reward, task.getDoitRewardAmount()));
        // The format string takes finished amount, then reward times; 2 done of 3 fills it as 2
        // and 3.
        holder.tvProgress.setText(context.getString(R.string.integral_task_progress, task.getFinishedAmount(), task.getRewardTimes()));
        holder.tvStatus.setText(finished ? R.string.integral_task_done : R.string.integral_task_todo);
        // Finished tasks are gray and open ones blue, matching the status text above.
        holder.tvStatus.setTextColor(context.getResources().getColor(finished ? R.color.color_gray_B5BEC9 : R.color.color_blue_309BFF));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvReward;
        TextView tvProgress;
        TextView tvStatus;
    }
}
