/*
 * Shows a swipeable intro of four drawable pages with a row of indicator images, plus a button,
 * visible only on the last page, that opens MainTabActivity and finishes. initPicViews builds one
 * prebuilt view per drawable, and the pager adapter adds and removes these by position, so they
 * must exist before the pager asks for a page. The pages array alone sets the page count, the
 * indicator count and the last-page test. Each image is scaled to the screen width and, just
 * before drawing, cropped equally at top and bottom to fit the view's measured height.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FeaturePageActivity extends BaseActivity {

    private ViewPager viewPager;
    private Button btnExperience;
    private LinearLayout indicatorContainer;

    private int[] pages = new int[] {R.drawable.page_1, R.drawable.page_2,
            R.drawable.page_3, R.drawable.page_4};

    private ArrayList<View> views;

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The adapter hands out prebuilt views instead of creating them, one per entry in
            // pages.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = views.get(position);
            view.destroyDrawingCache();//view销毁前，销毁cache
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(position);
        }
    };

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        btnExperience = (Button) findViewById(R.id.btn_experience);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
    }

    @Override
    protected void initEvent() {
        initPicViews();
        btnExperience.setOnClickListener(this);
        viewPager.addOnPageChangeListener(mPagerChangeListener);
    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        initIndicator();
        updateIndicator(0);
    }

    private void initPicViews() {
        views = new ArrayList<>();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int resId : pages) {
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);
            // A plain View receives the scaled image as its background.
            layout.addView(scaleImage(new View(this), resId));
            views.add(layout);
        }
    }

    private void initIndicator() {
        for (int i = 0; i < pages.length; i++) {
            ImageView img = new ImageView(this);
            // Each indicator is 14 x 7 dp, and every one after the first has a 14 dp left margin.
            int width = Quicker.dp2px(this, 14);
            int height = Quicker.dp2px(this, 7);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (i != 0) {
                params.leftMargin = Quicker.dp2px(this, 14);
            }
            img.setLayoutParams(params);
            img.setImageResource(R.drawable.shape_circle_solid_gray_10);
            img.setScaleType(ImageView.ScaleType.CENTER);
            indicatorContainer.addView(img);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < pages.length; i++) {
            ImageView img = (ImageView) indicatorContainer.getChildAt(i);
            // The selected page's indicator is blue and the rest are gray.
            img.setImageResource(position == i ? R.drawable.shape_circle_solid_blue_10 : R.drawable.shape_circle_solid_gray_10);
        }
        // With four pages, only position 3 shows the button.
        btnExperience.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_feature_page;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_experience) {
            startActivity(new Intent(this, MainTabActivity.class));
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("特性展示");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("特性展示");
        MobclickAgent.onPause(this);
    }

    public View scaleImage(View view, final int resId) {

        Point point = new Point();
        // Screen size in pixels; its width is the target image width.
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);

        Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (resourceBitmap == null) {
            return null;
        }
        // 根据原始图片的宽高比例算出缩放时的高度
        int height = Math.round(1.0f * point.x * resourceBitmap.getHeight() / resourceBitmap.getWidth());
        final Bitmap bitmap = Bitmap.createScaledBitmap(resourceBitmap, point.x, height, false);
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Once the scaled bitmap has been recycled, later pre-draw passes do nothing and
                // keep the background already set.
                if (bitmap.isRecycled()) {
                    return true;
                }
                int newHeight = view.getMeasuredHeight();
                // Half the excess height is cut from each end, e.g. bitmap 1728 and view 1600 give
                // 64, keeping rows 64 to 1663. If the view is taller, 0 keeps the whole bitmap.
                int disparity = Math.max(0, (bitmap.getHeight() - newHeight) / 2);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, disparity, bitmap.getWidth(), bitmap.getHeight() - disparity * 2);
                // If no crop was made, createBitmap can return the same bitmap, which is then kept
                // because it becomes the background.
                if (!scaledBitmap.equals(bitmap)) {
                    bitmap.recycle();
                    System.gc();//建议gc回收
                }
                BitmapDrawable drawable = new BitmapDrawable(view.getContext().getResources(), scaledBitmap);
                view.setBackgroundDrawable(drawable);
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
        return view;
    }
}
