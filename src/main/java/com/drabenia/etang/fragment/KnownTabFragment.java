/*
 * Shows a pull-to-refresh list of knowledge articles, topped by a header with a search box, an
 * auto-scrolling banner with title and indicator bars, and two rows of category buttons. initData
 * creates the lists and adapter, starts both network loads and builds the header. The number of
 * the last loaded page is kept as the list view's tag: pulling down reloads page 0 and replaces
 * the list, pulling up requests the next page and appends it, and a failed pull-up restores the
 * previous number. Banner data fills rotateList, which the pager adapter reads, and page changes
 * update the indicator and title. onStart and onStop start and stop the banner's scrolling.
 */
package com.drabenia.etang.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.known.KnownCategoryListActivity;
import com.drabenia.etang.activity.known.KnownDetailActivity;
import com.drabenia.etang.activity.known.KnownSearchActivity;
import com.drabenia.etang.adapter.KnownListAdapter;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.KnownBean;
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
 * 知道Fragment
 */
public class KnownTabFragment extends BaseFragment {
    // constant
    private final int pageSize = 10;

    // view
    private PullToRefreshListView ptrListView;
    /**
     * Created in initHeadView, so it stays null until initData has run; onStart and onStop depend
     * on that.
     */
    private AutoScrollViewPager viewPager;
    private TextView tvPagerTitle;
    private LinearLayout llSearch, indicatorContainer;
    /**
     * The two header rows of category buttons; each child's tag holds the "type" it opens.
     */
    private LinearLayout llRow1, llRow2;

    // adapter
    private KnownListAdapter mAdapter;

    // data
    private List<KnownBean> rotateList, knownList; // 轮播图 - 知道列表

    @Override
    public int getLayoutView() {
        return R.layout.fragment_known;
    }

    @Override
    protected void initView() {
        llSearch = (LinearLayout) findView(R.id.ll_search); // 搜索框
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);

        // 去除分割线高度
        ptrListView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    protected void initEvent() {
        llSearch.setOnClickListener(this);

        // PTR control
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always goes back to page 0 and replaces the list.
                ptrListView.setTag(0);
                loadMainList(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The tag holds the last loaded page, so with tag 2 this requests page 3 and
                // stores 3; the store happens before the reply, and a failure sets it back to 2.
                int pageNum = (int) refreshView.getTag() + 1;
                loadMainList(pageNum, false);

                // 缓存滑动计数
                ptrListView.setTag(pageNum);
            }
        });

        // 跳转到健康知识详情
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header rows, so the header count is taken off and
                // taps outside the articles are ignored.
                int index = position - ptrListView.getRefreshableView().getHeaderViewsCount();
                if (index < 0 || index >= knownList.size()) {
                    return;
                }
                KnownBean knownBean = knownList.get(index);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", knownBean);
                gotoActivity(getActivity(), KnownDetailActivity.class, bundle);
            }
        });
    }

    @Override
    public void onStart() {
        // viewPager must already exist here; it is created in initHeadView from initData.
        super.onStart();

        // 开启轮播图
        viewPager.startAutoScroll();
    }

    @Override
    public void onStop() {
        // Stops the banner from scrolling while the fragment is not started.
        super.onStop();
        // 关闭轮播图
        viewPager.stopAutoScroll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                // This is the only case, so the missing break has no effect.
                gotoActivity(getActivity(), KnownSearchActivity.class);
        }
    }

    @Override
    protected void initData() {
        rotateList = new ArrayList<>();
        knownList = new ArrayList<>();
        // Page 0 counts as loaded at first, so the first pull-up asks for page 1.
        ptrListView.setTag(0);

        mAdapter = new KnownListAdapter(knownList);
        ptrListView.setAdapter(mAdapter);

        // The replies come through observeOn(mainThread), so their handlers run after initData
        // returns, once initHeadView has created the header views they use.
        loadMainList(0, true);
        loadRotationList();
        initHeadView();
    }

    // 获取知道轮播图列表
    private void loadRotationList() {
        Observable<BaseResponser<List<KnownBean>>> obs = knownRestService.getKnownRotation();
        obs.subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<KnownBean>>>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser<List<KnownBean>> responser) {
                        if (!Quicker.somethingHappened(responser, getActivity())) {
                            // Contents are replaced in place because the pager adapter's getCount
                            // and instantiateItem read rotateList.
                            rotateList.clear();
                            rotateList.addAll(responser.getData());

                            mPagerAdapter.notifyDataSetChanged();
                            mAdapter.notifyDataSetChanged();

                            // Indicators are built only when there are banners, because
                            // updateIndicator reads a title from rotateList.
                            if (!rotateList.isEmpty()) {
                                initIndicator();
                            }
                        }
                    }
                });
    }

    // 获取知道列表
    private void loadMainList(final int pageNum, final boolean clean) {
        Map<String, Object> map = new HashMap<>();
        // Pages are counted from 0 and each holds up to pageSize (10) articles.
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        Observable<BaseResponser<List<KnownBean>>> obs = knownRestService.getKnownMainList(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<KnownBean>>>(getActivity(), false) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a pull-up moved the page tag forward, so only then is it rolled
                        // back; a pull-down leaves it at 0.
                        if (!clean) {
                            ptrListView.setTag(pageNum - 1);
                        }
                        // Ends the refresh animation on failure too, so the pull header does not
                        // keep spinning.
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<KnownBean>> responser) {
                        if (Quicker.somethingHappened(responser, getActivity())) {
                            if (!clean) {
                                ptrListView.setTag(pageNum - 1);
                            }
                            updateHeadFooterInfo();
                        } else {
                            // 清空集合
                            if (clean) {
                                // A pull-down replaces the list, while a pull-up keeps the loaded
                                // articles and appends the new page.
                                knownList.clear();
                            }

                            // 新增数据
                            List<KnownBean> tmpList = responser.getData();
                            knownList.addAll(tmpList);
                            // Refreshes the list and ends the pull animation before the mode
                            // switch below.
                            updateHeadFooterInfo();

                            // 上滑加载功能控制
                            switchPtrMode(tmpList.size());
                        }
                    }
                });
    }

    // 根据返回数据是否未满足pageSize来控制上滑加载功能
    private void switchPtrMode(int size) {
        // 如果当前返回数量已经不能高于pageSize 不满足上拉加载条件
        if (size < pageSize) {
            // A short page, for example 7 articles, means there is nothing more, so only pull-down
            // stays on; a full page of 10 keeps pull-up, and a later empty page turns it off.
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 知道头部视图
     */
    private void initHeadView() {
        View headerView = View.inflate(getActivity(), R.layout.view_known_headerview, null);
        llRow1 = (LinearLayout) headerView.findViewById(R.id.ll_row_1);
        llRow2 = (LinearLayout) headerView.findViewById(R.id.ll_row_2);

        // viewpager
        viewPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
        // The banner moves on every 2500 ms while auto-scroll is on.
        viewPager.setInterval(2500L);
        tvPagerTitle = (TextView) headerView.findViewById(R.id.tv_pager_title);
        indicatorContainer = (LinearLayout) headerView.findViewById(R.id.indicator_container);
        // Each page change updates the indicator bars and the title under the banner.
        viewPager.addOnPageChangeListener(mPagerChangeListener);

        // listener
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The tag holds the button's index across both rows, set in the loops below, and
                // is passed on as the "type".
                bundle.putInt("type", (int) v.getTag());
                gotoActivity(getActivity(), KnownCategoryListActivity.class, bundle);
            }
        };

        // init
        for (int i = 0; i < llRow1.getChildCount(); i++) {
            llRow1.getChildAt(i).setOnClickListener(itemClickListener);
            // Row 1 children get tags 0, 1, 2 and so on in child order.
            llRow1.getChildAt(i).setTag(i);
        }

        for (int i = 0; i < llRow2.getChildCount(); i++) {
            llRow2.getChildAt(i).setOnClickListener(itemClickListener);
            // Tags go on from row 1: with 4 children in row 1, row 2 gets 4 to 6.
            llRow2.getChildAt(i).setTag(llRow1.getChildCount() + i);
        }

        // set adapter
        viewPager.setAdapter(mPagerAdapter);
        // The header takes the first list positions, so the item click handler subtracts the
        // header count before indexing knownList.
        ptrListView.getRefreshableView().addHeaderView(headerView);
    }

    /**
     * 初始化指示器
     */
    private void initIndicator() {
        if (!rotateList.isEmpty()) {
            // Old bars are removed first, so a repeated load does not add a second set.
            indicatorContainer.removeAllViews();

            for (int i = 0; i < rotateList.size(); i++) {
                View v = new View(getActivity());

                // Each bar is 8 dp by 2 dp and every bar after the first has a 4 dp left gap; for
                // example, three banners give 8 + 12 + 12 = 32 dp.
                int width = Quicker.dp2px(getActivity(), 8);
                int height = Quicker.dp2px(getActivity(), 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

                if (i != 0) {
                    params.leftMargin = Quicker.dp2px(getActivity(), 4);
                }

                v.setLayoutParams(params);
                v.setBackgroundResource(R.drawable.shape_circle_solid_gray_10);
                indicatorContainer.addView(v);
            }

            // Highlights the first bar and shows the first banner's title to match the pager's
            // starting page.
            updateIndicator(0);
        }
    }

    /**
     * 更新指示器
     */
    private void updateIndicator(int position) {
        if (!rotateList.isEmpty()) {
            for (int i = 0; i < rotateList.size(); i++) {
                // Only the selected bar uses the selected drawable; each call resets the others,
                // so one bar is highlighted at a time.
                indicatorContainer.getChildAt(i).setBackgroundResource(position == i ? R.drawable.
                        shape_indicator_line_select : R.drawable.shape_indicator_line_normal);
            }

            // The title under the banner follows the selected page, and position must be within
            // rotateList.
            tvPagerTitle.setText(rotateList.get(position).getArticleTitle());
        }
    }

    /**
     * 更新控件数据
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();

        // control ptr
        ptrListView.onRefreshComplete();
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    /**
     * pagerAdapter
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // The count is read live from rotateList, so notifyDataSetChanged after a reload is
            // enough for the pager.
            return rotateList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the view itself identifies its page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, so it is removed from the
            // container directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view is only created when there are banners; with an empty list getCount is 0 and
            // null is returned.
            ImageView iv = null;
            if (!rotateList.isEmpty()) {
                iv = new ImageView(container.getContext());
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                final KnownBean knownBean = rotateList.get(position);
                // FIT_XY, set on the next line, stretches the banner image to fill the page.
                GlideImgManager.glideLoader(knownBean.getPicrotation(), iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", knownBean);
                        gotoActivity(getActivity(), KnownDetailActivity.class, bundle);
                    }
                });

                container.addView(iv);
            }

            return iv;
        }
    };

    /**
     * changeListener
     */
    ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator bars and title in step with the page, whether it was swiped or
            // auto-scrolled.
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
