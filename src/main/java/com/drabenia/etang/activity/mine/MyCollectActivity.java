/*
 * Lists the user's collected items in a paged, pull-to-refresh list with an empty-state label.
 * Page 0 is reloaded every time the screen starts and on each pull-down. Pull-up appends the page
 * after the number kept in the list view's tag. Tapping a row opens its detail screen.
 * Long-pressing asks for confirmation, removes the collect on the server and then reloads page 0.
 * Each response decides whether pull-up stays enabled and whether the empty label shows.
 */
package com.drabenia.etang.activity.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.known.KnownDetailActivity;
import com.drabenia.etang.adapter.KnownListAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.KnownBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyCollectActivity extends BaseActivity{

    private PullToRefreshListView ptrListView;
    /**
     * Visible only while knownList is empty after a load or a failed load.
     */
    private TextView tvEmpty;

    private List<KnownBean> knownList;
    private KnownListAdapter mAdapter;

    private final int pageSize = 10;

    @Override
    public int getLayoutView() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        // The tag holds the last page that loaded, starting at 0; pull-up reads it to pick the
        // next page.
        ptrListView.setTag(0);
        ptrListView.getRefreshableView().setDividerHeight(0);
        tvEmpty = (TextView) findView(R.id.tv_empty);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.setTag(0);
                loadData(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is one past the last successful one, e.g. after page 1 this loads
                // page 2.
                int pageNumebr = (int) refreshView.getTag();
                pageNumebr++;
                loadData(pageNumebr, false);
            }
        });

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Positions count the header row that the pull-to-refresh list adds, so position 1
                // is knownList index 0.
                bundle.putSerializable("data", (Serializable) knownList.get(position - 1));
                gotoActivity(getActivity(), KnownDetailActivity.class, bundle);
            }
        });

        // Set on the inner ListView, whose positions also include that header row; removeCollect
        // subtracts one for it.
        ptrListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.sure_remove_this_collect));
                builder.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeCollect(position);
                    }
                });

                builder.create().show();
                // Returning true consumes the long press, so a normal item click does not also
                // fire.
                return true;
            }
        });

    }

    private void removeCollect(int position){
        // Same header offset as the item click: position 1 maps to the first collect.
        KnownBean knownBean = knownList.get(position-1);

        Observable<BaseResponser> obs = knownRestService.removeCollect(spm.get("userid"),knownBean.getPid());
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if(! Quicker.somethingHappened(baseResponser,getActivity())){
                            // After removal the list is rebuilt from page 0, dropping any later
                            // pages loaded so far.
                            loadData(0,true);
                            ShowUtil.showToast(getString(R.string.cancel_successed));
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        knownList = new ArrayList<>();
        mAdapter = new KnownListAdapter(knownList);
        // The adapter wraps the same list object that loadData clears and fills, so changes appear
        // after notifyDataSetChanged.
        ptrListView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here instead of in initData refreshes the collects whenever the screen becomes
        // visible again, e.g. after coming back from a detail screen.
        loadData(0,true);
    }



    private void loadData(final int pageNumber, final boolean clean){
        Map<String ,Object> map = new HashMap<>();
        map.put("pageNum",pageNumber);
        map.put("pageSize",pageSize);
        map.put("userid",spm.get("userid"));

        Observable<BaseResponser<List<KnownBean>>> obs = knownRestService.getKnownCollectList(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<KnownBean>>>(getActivity(),false) {
                    @Override
                    public void onError(Throwable e) {
                        // Request errors also end the pull animation and update the empty label.
                        super.onError(e);
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<KnownBean>> responser) {
                        if(Quicker.somethingHappened(responser,getActivity())){
                            updateHeadFooterInfo();
                        }else{
                            List<KnownBean> list = responser.getData();
                            if(clean){
                                knownList.clear();
                            }
                            knownList.addAll(list);
                            // The page number is saved only after success, so a failed pull-up
                            // retries the same page.
                            ptrListView.setTag(pageNumber);
                            updateHeadFooterInfo();
                            switchPtrMode(list.size());

                        }
                    }
                });
    }

    /**
     * Fewer rows than pageSize means no further page: 4 rows leave only pull-down, while 10 rows
     * keep pull-up enabled.
     */
    private void switchPtrMode(int size) {
        if(size < pageSize){
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void updateHeadFooterInfo(){
        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        // The empty label follows the list contents after every load, including loads that cleared
        // it.
        tvEmpty.setVisibility(knownList.isEmpty() ?View.VISIBLE:View.GONE);
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    @Override
    public void onClick(View v) {

    }
}
