/*
 * Loads Movement items from careRestService ten at a time into a pull-to-refresh list. The
 * "position" argument picks the source: 0 requests all movements, and any other value requests the
 * current user's own, sending the stored userid. Pull-down reloads page 0 and replaces the list,
 * while pull-up asks for the next page and appends it. After every response, updateHeadFooterInfo
 * ends the refresh and redraws the adapter. switchPtrMode then allows pull-up only when the last
 * page came back full.
 */
package com.drabenia.etang.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.Movement;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Paged pull-to-refresh list of Movement items. The list view's tag holds the page number last
 * asked for, and goes back to the previous page when a pull-up load fails.
 */
public class MovementListFragment extends BaseFragment {

    /**
     * Read from the "position" argument. Without arguments it stays 0, and initData starts no
     * load.
     */
    private int pagePosition;

    /**
     * Sent as pageSize with each request and compared with the returned count in switchPtrMode.
     */
    private int pageSize = 10;
    private TextView tvEmpty;
    private PullToRefreshListView ptrListView;

    /**
     * Created in initData just before the adapter is attached. The adapter reads this list
     * directly, so it must exist before the list view asks for rows.
     */
    private List<Movement> movementList;


    @Override
    public int getLayoutView() {
        return R.layout.fragment_movement_list;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        ptrListView.setTag(0); // 默认分页,从0开始

        ptrListView.getRefreshableView().setDividerHeight(0);
        tvEmpty = (TextView) findView(R.id.tv_empty);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the tag makes the next pull-up request page 1.
                ptrListView.setTag(0);
                loadDataByPosition(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The tag is always an Integer because initView and every write store int values.
                // For example, tag 2 requests page 3 and the tag becomes 3 at once. If that load
                // fails, the callback sets the tag back to 2.
                Integer pageNumber = (Integer) refreshView.getTag();
                pageNumber += 1;

                loadDataByPosition(pageNumber, false);
                // The response is delivered later on the main thread, so a failure callback's
                // rollback always comes after this write.
                refreshView.setTag(pageNumber);
            }
        });
    }

    @Override
    protected void initData() {
        movementList = new ArrayList<>();
        ptrListView.setAdapter(mAdapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            pagePosition = bundle.getInt("position");
            ptrListView.setTag(0);
            loadDataByPosition(0, true);
        }
    }

    private void loadDataByPosition(int pageNumber, boolean clean) {
        // Position 0 uses the endpoint for all movements, and any other position uses the
        // user-specific one.
        if (pagePosition == 0) {
            loadAllMovementData(pageNumber, clean);
        } else {
            loadMyMovementData(pageNumber, clean);
        }
    }

    private void loadMyMovementData(final int pageNumber, final boolean clean) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNumber);
        map.put("pageSize", pageSize);
        map.put("userid", spm.get("userid"));

        Observable<BaseResponser<List<Movement>>> obs = careRestService.getMyMovementList(map);
        // The request runs on a new thread and results come back on the main thread, because the
        // handlers touch views.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<Movement>>>(getActivity(), false) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clean loads are always page 0 with the tag already at 0, so only
                        // appending loads roll the page number back.
                        if (!clean) ptrListView.setTag(pageNumber - 1);
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<Movement>> responser) {
                        // A true result from Quicker.somethingHappened is handled like a failure:
                        // the page rolls back and the refresh ends, while the list keeps its data.
                        if (Quicker.somethingHappened(responser, MovementListFragment.this.getActivity())) {
                            if (!clean) ptrListView.setTag(pageNumber - 1);
                            updateHeadFooterInfo();
                            return;
                        }

                        List<Movement> list = responser.getData();
                        if (clean) {
                            movementList.clear();
                        }
                        movementList.addAll(list);
                        updateHeadFooterInfo();
                        // The mode is chosen from the size of this page, not the list total. For
                        // example, 10 items keep pull-up enabled, while 4 leave only pull-down.
                        switchPtrMode(list.size());
                    }
                });
    }

    /**
     * Same flow as loadMyMovementData but without userid and against getMovementList.
     */
    private void loadAllMovementData(final int pageNumber, final boolean clean) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNumber);
        map.put("pageSize", pageSize);

        Observable<BaseResponser<List<Movement>>> obs = careRestService.getMovementList(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<Movement>>>(getActivity(), false) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (!clean) ptrListView.setTag(pageNumber - 1);
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<Movement>> responser) {
                        if (Quicker.somethingHappened(responser, MovementListFragment.this.getActivity())) {
                            if (!clean) ptrListView.setTag(pageNumber - 1);
                            updateHeadFooterInfo();
                            return;
                        }

                        List<Movement> list = responser.getData();
                        if (clean) {
                            movementList.clear();
                        }
                        movementList.addAll(list);
                        updateHeadFooterInfo();
                        switchPtrMode(list.size());
                    }
                });
    }

    private void switchPtrMode(int size) {
        if (size < pageSize) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void updateHeadFooterInfo() {
        // Runs on both the success and the failure paths so the refresh indicator always stops.
        ptrListView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
        // The empty text is shown whenever the list is empty, including after a failed first load.
        tvEmpty.setVisibility(movementList.isEmpty() ? View.VISIBLE : View.GONE);

        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    /**
     * Declared as a field initializer, but getCount is first reached only after initData has set
     * movementList and attached the adapter.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return movementList.size();
        }

        @Override
        public Object getItem(int position) {
            return movementList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is none to recycle. Recycled rows reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_movement_item, null);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Movement movement = movementList.get(position);
            // Rows fill in only the title and the start time, formatted by DateUtil.
            holder.tvTitle.setText(movement.getActivTitle());
            holder.tvTime.setText(DateUtil.getYMDTimeWithLine(movement.getActivStartTime()));
            return convertView;
        }

        class ViewHolder {
            ImageView ivPic;
            TextView tvTitle, tvTime, tvState;
        }
    };

    @Override
    public void onClick(View v) {

    }

}
