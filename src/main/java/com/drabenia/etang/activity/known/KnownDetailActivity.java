/*
 * Shows one health knowledge article in a WebView and lets a logged-in user remove it from
 * favourites or go on to write a comment. initData reads the article id, loads the server's
 * article page and starts the favourite lookup. The lookup walks the user's favourites one page at
 * a time and enables the favourite mark only on a match. Removing asks for confirmation first,
 * then resets the mark once the server accepts.
 */
package com.drabenia.etang.activity.known;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.KnownBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One knowledge article, opened with the KnownBean under "data" in the "bundle" extra. The page
 * itself is the server's H5 article page. The favourite mark shows whether the article is in the
 * user's favourites; the service offers only cancelling a favourite, so the mark is clickable
 * only while the article is a favourite.
 */
public class KnownDetailActivity extends BaseActivity {

    /**
     * Size of each favourites page and the test for the last page: a page with fewer rows ends the
     * search, so 45 favourites take pages 0, 1 and 2 (20, 20, 5 rows).
     */
    private final int pageSize = 20;

    private WebView webView;
    private TextView tvCollect;
    private TextView tvComment;

    /**
     * Article id taken from the bean in initData; it builds the page URL, is matched against
     * favourites, and is sent when removing a favourite or writing a comment.
     */
    private String pid;

    @Override
    public int getLayoutView() {
        return R.layout.activity_known_detail;
    }

    @Override
    protected void initView() {
        webView = (WebView) findView(R.id.webview);
        tvCollect = (TextView) findView(R.id.tv_collect);
        tvComment = (TextView) findView(R.id.tv_comment);
    }

    @Override
    protected void initEvent() {
        tvCollect.setOnClickListener(this);
        tvComment.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        KnownBean knownBean = (KnownBean) getIntent().getBundleExtra("bundle").getSerializable("data");
        pid = knownBean.getPid();
        tvTitle.setText(knownBean.getArticleTitle());

        // Links in the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Urls.getServerAddress() + "redirect/article?pid=" + pid);

        // Starts disabled and unmarked, so a guest, or a user whose favourites lack this article,
        // can never tap it.
        showCollect(false);
        if (isLogin()) {
            // Paging starts at 0; the first page asked for is pageNum 0.
            loadCollectState(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only after a match has enabled the mark.
            case R.id.tv_collect:
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.sure_remove_this_collect));
                builder.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeCollect();
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_comment:
                // Writing a comment needs a login; a guest is sent to the login screen instead.
                if (!isLogin()) {
                    goLogin(getActivity());
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", pid);
                gotoActivity(getActivity(), WriteCommentsActivity.class, bundle);
                break;
        }
    }

    /**
     * Keeps the selected look, the clickable state and the label in step with one flag.
     */
    private void showCollect(boolean collected) {
        tvCollect.setSelected(collected);
        tvCollect.setEnabled(collected);
        tvCollect.setText(collected ? R.string.have_collected : R.string.collect);
    }

    /**
     * Pages through the user's favourites until the article turns up or a page comes back short.
     */
    private void loadCollectState(final int pageNumber) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNumber);
        map.put("pageSize", pageSize);
        map.put("userid", spm.get("userid"));

        Observable<BaseResponser<List<KnownBean>>> obs = knownRestService.getKnownCollectList(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<KnownBean>>>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser<List<KnownBean>> responser) {
                        if (!Quicker.somethingHappened(responser, getActivity())) {
                            List<KnownBean> list = responser.getData();
                            for (KnownBean bean : list) {
                                // Matched by pid with equals; the first match ends the paging.
                                if (pid.equals(bean.getPid())) {
                                    showCollect(true);
                                    return;
                                }
                            }
                            // Only a full page can have more after it, so the next page is asked
                            // for, one request at a time, until a match or a short page. With
                            // exactly 40 favourites, page 2 comes back empty and the loop ends.
                            if (list.size() == pageSize) {
                                loadCollectState(pageNumber + 1);
                            }
                        }
                    }
                });
    }

    private void removeCollect() {
        // Uses the default subscriber, so a loading dialog shows while the request runs.
        Observable<BaseResponser> obs = knownRestService.removeCollect(spm.get("userid"), pid);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                            // The mark becomes unmarked and disabled again, so it cannot be tapped
                            // twice.
                            showCollect(false);
                            ShowUtil.showToast(getString(R.string.cancel_successed));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released after the base class's own teardown.
        webView.destroy();
    }
}
