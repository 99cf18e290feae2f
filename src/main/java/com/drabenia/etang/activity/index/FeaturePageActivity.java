/*
 * Builds a four-page intro pager from the drawables in pages, with a row of dot indicators below
 * it and a button that appears only on the last page. initPicViews wraps each image in a centered,
 * full-size LinearLayout and stores it in views, and the adapter hands these to the ViewPager by
 * position. The page-change listener passes the selected index to updateIndicator. scaleImage fits
 * each drawable to the screen width and, just before the view is drawn, crops it vertically around
 * its center to the view's measured height. Tapping the button opens MainTabActivity and closes
 * this screen.
 */
package com.drabenia.etang.activity.index;

import android.content.Intent;
import android.content.res.Resources;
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
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.util.BaseUtil;
import com.drabenia.etang.util.Quicker;

import java.util.ArrayList;

public class FeaturePageActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Holds one prepared page for each entry of pages, in the same order; the adapter reuses these
     * instances instead of creating new ones.
     */
    private ArrayList<View> views;
    private Button btnExperience;
    private LinearLayout indicatorContainer;
    /**
     * Sets the page count, the indicator count and the last-page test, so adding a drawable here
     * adds a page and a dot and moves the button to the new last page.
     */
    private int[] pages = {R.drawable.page_1, R.drawable.page_2, R.drawable.page_3, R.drawable.page_4};

    @Override
    public int getLayoutView() {
        return R.layout.activity_feature_page;
    }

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
        // initIndicator must run before updateIndicator(0), because updateIndicator reads the dots
        // back by index and casts each child to ImageView.
        initIndicator();
        updateIndicator(0);
    }


    private void initPicViews() {
        views = new ArrayList<>();
        LinearLayout.LayoutParams mParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        for (int page : pages) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(mParams);
            linearLayout.setGravity(Gravity.CENTER);

            // The bare View is only a surface: scaleImage sets the cropped bitmap as its
            // background, not as image content.
            View view = new View(this);
            linearLayout.addView(scaleImage(view, page));
            views.add(linearLayout);
        }
    }

    private void initIndicator() {
        for (int i = 0; i < pages.length; i++) {
            ImageView v = new ImageView(this);
            // Each dot slot is 14dp wide and 7dp tall, with a 14dp gap before every dot except the
            // first, so four dots span 4 × 14 + 3 × 14 = 98dp.
            int width = Quicker.dp2px(this, 14.0F);
            int height = Quicker.dp2px(this, 7.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (i != 0) {
                params.leftMargin = Quicker.dp2px(this, 14.0F);
            }
            v.setLayoutParams(params);
            v.setImageResource(R.drawable.shape_circle_solid_gray_10);
            // CENTER leaves the drawable unscaled inside its slot.
            v.setScaleType(ImageView.ScaleType.CENTER);
            indicatorContainer.addView(v);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < pages.length; i++) {
            ((ImageView) indicatorContainer.getChildAt(i))
                    .setImageResource(
                            position == i ? R.drawable.shape_circle_solid_blue_10
                                    : R.drawable.shape_circle_solid_gray_10);
        }
        // With four pages the button shows only at position 3; on the other pages it is GONE, so
        // it takes no space in the layout.
        btnExperience.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_experience:
                startActivity(new Intent(this, MainTabActivity.class));
                // finish removes the intro from the back stack, so Back from the main screen does
                // not return here.
                finish();
                break;
        }
    }

    public View scaleImage(View view, int resId) {
        Point outSize = new Point();
        // outSize.x is the display width in pixels, and it becomes the width of every page bitmap.
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        Bitmap bitmap;

        Resources res = getResources();
        //此处是根据实际需求从一张大图中截取自己想要的图片区域
        bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap == null) {
            return null;
        }
        // The height keeps the aspect ratio at screen width: a 1080×1920 image on a 720px wide
        // display gives round(1920 × 720 / 1080) = 1280.
        final int bitmapScaledHeight = Math.round(bitmap.getHeight() * outSize.x * 1.0f / bitmap.getWidth());
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                outSize.x,
                bitmapScaledHeight, false);

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // onPreDraw fires before every frame; once the scaled source has been recycled,
                // this guard stops any further crop, so cropping normally happens on the first
                // draw.
                if (!scaledBitmap.isRecycled()) {
                    int viewHeight = view.getMeasuredHeight();
                    //拿到要显示的view的高度
                    int startY = Math.max(0, (scaledBitmap.getHeight() - viewHeight) / 2);
                    //上下居中截取 原图
                    Bitmap finallyBitmap = Bitmap.createBitmap(scaledBitmap, 0, startY, scaledBitmap.getWidth(),
                            scaledBitmap.getHeight() - startY * 2);
                    // With the 1280px scaled bitmap and a view measured at 1000px, startY is 140
                    // and the crop keeps rows 140 to 1139. If the view is taller than the bitmap,
                    // startY is 0 and the crop covers the whole bitmap, which can be the same
                    // object, so it is not recycled while still in use.
                    if (!finallyBitmap.equals(scaledBitmap)) {
                        scaledBitmap.recycle();//释放原图
                        System.gc();//建议系统立即回收未使用的内存！
                    }
                    // Setting it as the background stretches the bitmap to the view's bounds.
                    view.setBackgroundDrawable(new BitmapDrawable(BaseUtil.context.getResources(), finallyBitmap));
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
        return view;
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, so comparing identities is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position indexes straight into views, so views must be at least as long as getCount
            // says.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in views after removal, so the same instance is added again when the
            // page comes back.
            views.get(position).destroyDrawingCache();
            container.removeView((View) object);
        }

    };

    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the selection event matters here; it moves the highlighted dot and decides
            // whether the button shows.
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
