/*
 * Shows the signed-in user's integral history as a paged, pull-to-refresh list. initData creates
 * the backing list, attaches the adapter and fetches page 0. Pulling down reloads page 0 and
 * replaces the rows. Pulling up requests the page after the one stored in the list view's tag and
 * appends it. The tag holds the last page that loaded and changes only on a successful response,
 * so a failed pull-up retries the same page; each reply also decides whether pull-up stays
 * enabled.
 */
package com.drabenia.etang.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.common.LocalWebPageActivity;
import com.drabenia.etang.model.integral.IntegralDetailResponse;
import com.drabenia.etang.model.integral.IntegralRequest;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IntegralDetailListActivity extends BaseActivity{


    private PullToRefreshListView ptrListView;

    /**
     * Rows per request, and also the threshold switchPtrMode uses to judge whether more pages may
     * exist.
     */
    private final int pageSize = 10;

    /**
     * Backing rows shared by the adapter and loadData; created in initData, so the adapter must
     * not be asked for rows before then.
     */
    private List<IntegralDetailResponse> datas;
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_integral_detail_list_item, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_integral);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            IntegralDetailResponse response = datas.get(position);
            holder.tvTitle.setText(response.getBizName());
            holder.tvDate.setText(DateUtil.getFullTime(response.getCreateDate()));
            // Positive amounts get an explicit plus sign and others print as they are, e.g. 5
            // shows "+5", -3 shows "-3" and 0 shows "0".
            holder.tvIntegral.setText(String.valueOf(response.getAmount()>0?"+"+response.getAmount():response.getAmount()));
            return convertView;
        }

        class ViewHolder{
            TextView tvTitle;
            TextView tvDate;
            TextView tvIntegral;
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_integral_detail_list;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        ptrListView.getRefreshableView().setDividerHeight(0);
        // The tag stores the last loaded page number, starting at 0; onPullUpToRefresh reads it to
        // work out the next page.
        ptrListView.setTag(0);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ptrListView.setTag(0);
                loadData(0,true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The tag is the last page that loaded successfully, so after pages 0 and 1 this
                // asks for page 2.
                int pageNumber = (int) refreshView.getTag();
                pageNumber++;
                loadData(pageNumber, false);
            }
        });
    }

    @Override
    protected void initData() {
        datas = new ArrayList<>();
        ptrListView.setAdapter(mAdapter);
        loadData(0,true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        bundle.putInt("type",2);
        gotoActivity(this, LocalWebPageActivity.class,bundle);
    }

    private void loadData(final int pageNumber, final boolean clean){
        // Asks for pageSize rows of the given page, ordered by createDate descending, for the user
        // id kept in spm.
        IntegralRequest body = new IntegralRequest();
        body.setPageSize(pageSize);
        body.setPageNum(pageNumber);
        body.setOrderName("desc");
        body.setSortFields("createDate");
        body.setUserid(spm.get("userid"));

        Observable<BaseResponser<List<IntegralDetailResponse>>> obs = mineRestService.getIntegralDetailList(body);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<IntegralDetailResponse>>>(getActivity(),false) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Completion also redraws the list and stops the refresh animation.
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<IntegralDetailResponse>> responser) {
                        // When Quicker reports a problem the rows stay untouched and only the
                        // refresh indicator is stopped.
                        if(Quicker.somethingHappened(responser,getActivity())){
                            updateHeadFooterInfo();
                        }else{
                            List<IntegralDetailResponse> resultList = responser.getData();
                            // A pull-down (clean) replaces the rows; a pull-up appends after them.
                            if(clean){
                                datas.clear();
                            }
                            datas.addAll(resultList);
                            // The page is recorded only after success, so a failed load leaves the
                            // next pull-up on the same page.
                            ptrListView.setTag(pageNumber);
                            updateHeadFooterInfo();
                            switchPtrMode(resultList.size());

                        }
                    }
                });

    }

    /**
     * A page shorter than pageSize is taken as the last one: 7 rows out of 10 leave only pull-down
     * enabled, while a full 10 keeps pull-up for the next page, so an exact multiple of 10 needs
     * one more empty page before pull-up turns off.
     */
    private void switchPtrMode(int size) {
        if(size < pageSize){
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Redraws the rows, ends the pull animation and stamps the header's last-updated label; it is
     * called on both the success and the problem paths, so the indicator stops after either
     * outcome.
     */
    private void updateHeadFooterInfo(){
        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }
}
