/*
 * Lists the signed-in user's own comments on one article, whose id arrives in the intent bundle.
 * From this screen the user can post a new comment, like or unlike a listed one, and delete one.
 * The comment box and submit button live in a header view added above the list. loadData fetches
 * the comments from the server and replaces commentList wholesale. A successful like or unlike
 * calls loadData again to pick up fresh counts and flags. A successful delete removes the comment
 * locally without refetching. A successful submit closes the screen instead of reloading.
 */
package com.drabenia.etang.activity.known;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.user.UserBasicInfo;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WriteCommentsActivity extends BaseActivity {

    /**
     * Inflated in initView and attached in initData, above the rows, before the adapter is set.
     */
    private View headerView;
    private EditText etComments;
    private TextView tvMyComment;
    private TextView tvSubmit;
    private ListView listView;
    /**
     * Each map is one comment as returned by the server, read through the keys pid, agreeCount,
     * isagree, comments and createDate; initData creates the list before the adapter first reads
     * it.
     */
    private List<Map<String, Object>> commentList;
    /**
     * The article id; it is sent as articlePid when submitting and used to fetch the user's
     * comments.
     */
    private String pid;

    /**
     * The ListView wraps this adapter when a header is present, so the positions seen here index
     * commentList directly, starting at 0.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no meaning here.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Map<String, Object> map = commentList.get(position);
            // The child views are looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_comments_item, null);
                holder = new ViewHolder();
                holder.ivAvater = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvSupport = (TextView) convertView.findViewById(R.id.tv_support);
                holder.tvComments = (TextView) convertView.findViewById(R.id.tv_comments);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 每次绑定时重设监听，使回收复用的行指向当前位置
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(position);
                }
            });
            holder.tvSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing isagree entry means the user has not liked this comment yet, so a
                    // tap likes it; any value there makes the tap an unlike.
                    if (commentList.get(position).get("isagree") == null) {
                        supportComment(position);
                    } else {
                        cancelSupportComment(position);
                    }
                }
            });

            // The name and avatar come from the stored signed-in user, not from the comment map,
            // so every row shows the same author.
            UserInfo userInfo = spm.get("user", UserInfo.class);
            if (userInfo != null && userInfo.getDiaArchive() != null && userInfo.getDiaArchive().getDiaBasicInfo() != null) {
                UserBasicInfo basicInfo = userInfo.getDiaArchive().getDiaBasicInfo();
                GlideImgManager.setAvater(basicInfo.getHeadPath(), holder.ivAvater);
                // Without a stored name, the fallback label is the nick string followed by the
                // stored mobile number from index 7 onward; an 11-character number contributes its
                // last four characters.
                holder.tvName.setText(TextUtils.isEmpty(basicInfo.getName())
                        ? (getString(R.string.nick) +
                        spm.get("mobile").substring(7))
                        : basicInfo.getName());

            } else {
                holder.tvName.setText(getString(R.string.nick) +
                        spm.get("mobile").substring(7));
                GlideImgManager.setAvater(null, holder.ivAvater);
            }

            // The count is read through its string form, so a value like "3.0" parses as a float
            // and the int cast displays 3.
            holder.tvSupport.setText(String.valueOf((int) Float.parseFloat(String.valueOf(map.get("agreeCount")))));
            Object isagree = map.get("isagree");
            // The selected state marks comments the user has already liked.
            holder.tvSupport.setSelected(isagree != null);
            holder.tvComments.setText(String.valueOf(map.get("comments")));
            // String.valueOf on a large Double gives scientific notation such as 1.5E12, which
            // Long.parseLong rejects; toPlainString turns it into 1500000000000 first.
            BigDecimal bd = new BigDecimal(String.valueOf(map.get("createDate")));
            holder.tvTime.setText(DateUtil.getFullTime(Long.parseLong(bd.toPlainString())));

            return convertView;
        }

        class ViewHolder {
            ImageView ivAvater;
            TextView tvName;
            TextView tvSupport;
            TextView tvComments;
            TextView tvTime;
            TextView tvDelete;
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_write_comments;
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.listview);
        // Inflated without a parent, because addHeaderView attaches it to the list later.
        headerView = View.inflate(getActivity(), R.layout.view_write_comment_header, null);
        etComments = (EditText) headerView.findViewById(R.id.et_comment);
        tvSubmit = (TextView) headerView.findViewById(R.id.tv_submit);
        tvMyComment = (TextView) headerView.findViewById(R.id.tv_my_comment);
    }

    @Override
    protected void initEvent() {
        // The submit tap is routed through this activity's onClick, which matches on the view id.
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The article id is read from the launching intent's bundle under the key "id".
        pid = bundle.getString("id");
        commentList = new ArrayList<>();
        // The header is added before setAdapter; on older platform versions, adding a header after
        // the adapter is set throws.
        listView.addHeaderView(headerView);
        listView.setAdapter(mAdapter);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitComments();
                break;
        }
    }

    /**
     * 点赞
     */
    private void supportComment(final int position) {
        // The check on isagree is repeated here, so a direct call for an already liked comment
        // does nothing. The ids are sent as strings.
        if (commentList.get(position).get("isagree") == null) {
            Map<String, String> map = new HashMap<>();
            map.put("userid", spm.get("userid"));
            map.put("commentPid", String.valueOf(commentList.get(position).get("pid")));

            Observable<BaseResponser> obs = knownRestService.supportComment(map);

            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity(), false) {

                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {
                            if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                                // On success the whole list is fetched again to refresh counts and
                                // flags; on a failed response nothing changes locally.
                                loadData();
                            }
                        }
                    });
        }
    }

    /**
     * 取消点赞
     */
    private void cancelSupportComment(final int position) {
        // Mirrors supportComment: this proceeds only when the comment is currently liked.
        if (commentList.get(position).get("isagree") != null) {
            Observable<BaseResponser> obs = knownRestService.cancelSupportComment(
                    spm.get("userid"),
                    String.valueOf(commentList.get(position).get("pid")));

            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity(), false) {

                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {
                            if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                                // On success the list reloads to show the lowered count and
                                // cleared flag.
                                loadData();
                            }
                        }
                    });
        }
    }

    private void deleteComment(final int position) {
        final Map<String, Object> map = commentList.get(position);
        // The comment is deleted on the server by its own pid.
        Observable<BaseResponser> obs = knownRestService.deleteMyComment(String.valueOf(map.get("pid")));

        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            // On failure the toast is the only effect, and the row stays.
                            ShowUtil.showToast(getString(R.string.delete_failed));
                        } else {
                            ShowUtil.showToast(getString(R.string.delete_successed));
                            // Removes the comment that was deleted, wherever it now sits. The "my
                            // comment" label hides once no comments remain.
                            commentList.remove(map);
                            mAdapter.notifyDataSetChanged();
                            tvMyComment.setVisibility(commentList.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Fetches this user's comments on the article and hides the "my comment" label on a request
     * error or a failed response.
     */
    private void loadData() {
        Observable<BaseResponser<List<Map<String, Object>>>> obs = knownRestService.getMyCommentList(pid,
                spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<Map<String, Object>>>>(getActivity()) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tvMyComment.setVisibility(View.GONE);
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<Map<String, Object>>> listBaseResponser) {
                        if (Quicker.somethingHappened(listBaseResponser, getActivity())) {
                            tvMyComment.setVisibility(View.GONE);
                        } else {
                            // Clearing before adding keeps repeated reloads, such as those after a
                            // like, from duplicating rows.
                            commentList.clear();
                            commentList.addAll(listBaseResponser.getData());
                            mAdapter.notifyDataSetChanged();
                            tvMyComment.setVisibility(commentList.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                });
    }

    private void submitComments() {
        // Trimming makes whitespace-only input count as empty, which shows a notice and sends
        // nothing.
        String comment = etComments.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ShowUtil.showToast(getString(R.string.comment_notice));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", spm.get("userid"));
            map.put("articlePid", pid);
            map.put("comments", comment);
            Observable<BaseResponser> obs = knownRestService.submitComments(map);

            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {
                            if (Quicker.somethingHappened(baseResponser, getActivity())) {
                                // On failure the screen stays open and the typed text is kept.
                                ShowUtil.showToast(getString(R.string.submit_failed));
                            } else {
                                ShowUtil.showToast(getString(R.string.submit_comment_successed));
                                // A successful post closes the screen rather than reloading the
                                // list.
                                finish();
                            }
                        }
                    });
        }
    }
}
