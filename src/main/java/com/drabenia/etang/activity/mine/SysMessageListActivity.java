/*
 * Lists the user's system messages page by page with pull-to-refresh, opens a message on tap and
 * deletes one after a confirm dialog on long press. The list view's tag holds the number of the
 * last page loaded. onStart and pull-down load page 0 and replace the list; pull-up asks for tag
 * plus one and appends. On success loadData fills messageList and moves the tag. It then calls
 * updateHeadFooterInfo to redraw and end the refresh animation, and switchPtrMode to turn off
 * pull-up once a short page arrives. mAdapter reads messageList directly, so each change to the
 * list is followed by notifyDataSetChanged.
 */
package com.drabenia.etang.activity.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.MessageRequest;
import com.drabenia.etang.model.SystemMessage;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人中心-系统信息列表界面
 *
 */
public class SysMessageListActivity extends BaseActivity {

    /**
     * Items asked for per request, and also the cut-off in switchPtrMode for deciding whether
     * another page may exist.
     */
    private final int pageSize = 10;

    private PullToRefreshListView ptrListView;

    private TextView tvEmpty;

    /**
     * Backing list for mAdapter; created in initData and grown one page at a time in server order.
     */
    private List<SystemMessage> messageList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        ptrListView.getRefreshableView().setDividerHeight(0);
        /*
         * 设置初始页为0
         */
        ptrListView.setTag(0);
        tvEmpty = (TextView) findView(R.id.tv_empty);
    }

    @Override
    protected void initEvent() {

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the request means that even if this refresh fails, the next
                // pull-up asks for page 1.
                ptrListView.setTag(0);
                loadData(0, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The tag is always an Integer, set in initView or loadData, so the cast holds;
                // after pages 0 and 1 have loaded it is 1 and this requests page 2.
                int pageNumber = (Integer) refreshView.getTag();
                pageNumber++;

                loadData(pageNumber, false, false);
                // The tag moves forward only once the page has arrived (see loadData).
            }
        });

        /*
         * 按下某条系统通知，跳转到该通知的详情界面
         */
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                 * listView 的position是从1开始计数的
                 */
                SystemMessage msg = messageList.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", msg);
                // The message travels under key "data", the key SmsMessageDetailActivity reads
                // back.
                gotoActivity(getActivity(), SmsMessageDetailActivity.class, bundle, 0);
            }
        });
        /*
         * 长按某条系统通知，弹框提示用户确认删除该通知
         */
        ptrListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the tap listener does not also open
                // the detail screen.
                showConfirmDialog(position - 1);//由于第一个为空数据
                return true;
            }

        });
    }

    /**
     * 弹出警告框，提示用户是否确认删除该条通知
     *
     * @param position 通知在列表中的位置
     */
    private void showConfirmDialog(final int position) {

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sure_deletet_this_message));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The index was fixed when the dialog opened, so it points at the row that was
                // long-pressed at that moment.
                deleteMsgFromList(position);
            }
        });
        builder.create().show();
    }

    /**
     * 确认删除后，调用接口删除该通知并移除结果列表相应数据
     */
    private void deleteMsgFromList(final int position) {

        // The object is captured now, so the removal in the callback does not rely on the index
        // still matching once the response arrives.
        final SystemMessage message = messageList.get(position);
        Observable<BaseResponser> obs = mineRestService.deleteSms(new SystemMessage(spm.get("userid"), message.getPid()));
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

            @Override
            protected void handleResponser(BaseResponser responser) {
                if (!Quicker.somethingHappened(responser, getActivity())) {
                    // Removes the deleted message wherever it now sits.
                    messageList.remove(message);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        messageList = new ArrayList<SystemMessage>();
        ptrListView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on returning from the detail screen, so the whole list is reloaded
        // from page 0, with the wait dialog, and read dots are refreshed.
        loadData(0, true, true);
    }

    /**
     * 根据不同的参数加载数据，注意刷新的时候需要清空数据
     *
     * @param pageNumber  当前的请求页
     * @param clean       是否需要清空数据（释放旧数据）
     * @param showWaitiong 是否显示Waitiong窗
     */
    private void loadData(final int pageNumber, final boolean clean, boolean showWaitiong) {
        MessageRequest body = new MessageRequest();
        body.setPageSize(pageSize);
        body.setPageNum(pageNumber);
        body.setUserid(spm.get("userid"));

        Observable<BaseResponser<List<SystemMessage>>> obs = mineRestService.getSysMessageList(body);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser<List<SystemMessage>>>(getActivity(), showWaitiong) {
            @Override
            public void onError(Throwable e) {
                // Calling updateHeadFooterInfo after a failed request stops the pull-to-refresh
                // spinner, which would otherwise keep spinning.
                super.onError(e);
                updateHeadFooterInfo();
            }

            @Override
            protected void handleResponser(BaseResponser<List<SystemMessage>> responser) {
                if (!Quicker.somethingHappened(responser, getActivity())) {
                    List<SystemMessage> resultList = responser.getData();
                    // Only page 0 loads pass clean as true, so a refresh replaces the rows instead
                    // of adding the same messages twice.
                    if (clean) {
                        messageList.clear();
                    }
                    messageList.addAll(resultList);
                    // The tag moves only on success; if a request for page 2 fails, the tag stays
                    // 1 and the next pull-up asks for page 2 again.
                    ptrListView.setTag(pageNumber);
                    updateHeadFooterInfo();
                    // Only this page's size counts, not the whole list's.
                    switchPtrMode(resultList.size());
                } else {
                    updateHeadFooterInfo();
                }
            }
        });
    }

    /**
     * 切换下拉刷新的模式，如果返回的 message数量不够 pageSize数目，
     * 直接设置为下拉刷新后无法上拉加载
     *
     * @param size 本次返回的message数量
     */
    private void switchPtrMode(int size) {
        // With pageSize 10, a page of 7 leaves only pull-down; a page of exactly 10 keeps pull-up
        // on, and if the next page then comes back empty, 0 < 10 turns it off.
        if (size < pageSize) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 刷新完成后，更新Adapter数据并且更新头部信息
     */
    private void updateHeadFooterInfo() {

        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        // The empty-state text follows the list after every load, success or failure, and so also
        // covers the case of zero messages.
        tvEmpty.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
        // The refresh header's last-updated label is set to the time label from
        // StringUtil.getPTRTimeLabel.
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since messages have no separate id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its looked-up children
            // are kept in a ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_message_list_item, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_sms_name);
                holder.ivDot = (ImageView) convertView.findViewById(R.id.iv_sms_state);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_sms_date);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_sms_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SystemMessage message = messageList.get(position);
            holder.tvTitle.setText(message.getSmsTitle());
            holder.tvContent.setText(message.getSmsContent());
            holder.tvDate.setText(DateUtil.getYMDTimeWithLine(message.getSmsTime()));
            /*
             * 根据不同的标志，设置标志的可见性
             */
            holder.ivDot.setVisibility(message.getSmsStatus() == 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        // Holds the four child views of one row so getView can refill a recycled row directly.
        class ViewHolder {
            /*
             * 标题
             */
            TextView tvTitle;
            /*
             * 日期
             */
            TextView tvDate;
            /*
             * 状态标志
             */
            ImageView ivDot;
            /*
             * 内容
             */
            TextView tvContent;
        }
    };

    @Override
    public void onClick(View v) {

    }
}
