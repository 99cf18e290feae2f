/*
 * Hosts the app's five main screens as fragments in a pager whose pages are chosen by four tab
 * buttons and a centre add button. Button clicks set the pager page, and the page-change listener
 * then marks the matching tab as selected and switches the diet tab's loading animation on or off.
 * Startup registers a receiver that pauses home-tab playback when the Home key is pressed, posts
 * the device id and registers for push. Each start checks for updates and the storage permission.
 * Once the permission is held, a background thread seeds the region table from assets and caches
 * food data, each step guarded by a preference flag.
 */
package com.drabenia.etang.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotificationBuilder;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.common.AndroidBug5497Workaround;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.VersionUpdater;
import com.drabenia.etang.fragment.AddTabFragment;
import com.drabenia.etang.fragment.DietTabFragment;
import com.drabenia.etang.fragment.HomeTabFragment;
import com.drabenia.etang.fragment.MineTabFragment;
import com.drabenia.etang.fragment.TopicTabFragment;
import com.drabenia.etang.model.AddressOption;
import com.drabenia.etang.model.table.Food;
import com.drabenia.etang.model.table.Region;
import com.drabenia.etang.util.FileUtil;
import com.drabenia.etang.util.LogUtil;
import com.drabenia.etang.util.PermissionUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.NoScrollViewPager;
import com.umeng.socialize.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainTabActivity extends BaseActivity {

    /**
     * Row of tab buttons, hidden and shown together with the add button by
     * setNavigationBarVisible.
     */
    private LinearLayout tabContainer;

    private NoScrollViewPager viewPager;
    private ViewGroup vgFirst;
    private ViewGroup vgSecond;
    private ViewGroup vgThird;
    private ViewGroup vgFourth;
    private ImageView ivAddRecord;
    private ImageView ivFourthRedDot;

    /**
     * Time of the last back press that showed the exit toast; 0 means the next back press always
     * shows the toast.
     */
    private long mExitTime = 0;

    /**
     * Page order matters: the receiver and onKeyDown cast index 0 to HomeTabFragment, and
     * onPageSelected casts index 3 to DietTabFragment, so reordering this list breaks those casts.
     */
    private List<Fragment> fragments = Arrays.asList(
            new HomeTabFragment(),
            new TopicTabFragment(),
            new AddTabFragment(),
            new DietTabFragment(),
            new MineTabFragment());

    /**
     * Listens for the system "close dialogs" broadcast, which carries a reason extra; only the
     * "homekey" reason is acted on.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    ((HomeTabFragment) fragments.get(0)).pausePlay();
                    sendBroadcast(new Intent("ACTION_CLICK_HOME_PAUSE_PLAY"));
                }
            }
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initView() {
        //为了防止键盘覆盖编辑框 解决bug 5497
        AndroidBug5497Workaround.assistActivity(getActivity());
        viewPager = findView(R.id.viewpager);
        // With five pages, a limit of 4 keeps every fragment attached whichever page is shown, so
        // the cast fragments in the list keep live views.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setNoScroll(true);

        vgFirst = findView(R.id.vg_first);
        vgSecond = findView(R.id.vg_second);
        vgThird = findView(R.id.vg_third);
        vgFourth = findView(R.id.vg_fourth);

        ivFourthRedDot = findView(R.id.iv_red_dot_mine);
        ivAddRecord = findView(R.id.iv_add_record);

        tabContainer = findView(R.id.ll_tab_container);
    }

    @Override
    protected void initEvent() {
        viewPager.addOnPageChangeListener(mPagerChangeListener);
        vgFirst.setOnClickListener(this);
        vgSecond.setOnClickListener(this);
        vgThird.setOnClickListener(this);
        vgFourth.setOnClickListener(this);
        ivAddRecord.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Paired with unregisterReceiver in onDestroy; registering elsewhere without moving that
        // call would leak or double-unregister.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),fragments));
        // The pager already starts at page 0, so this setCurrentItem does not fire onPageSelected;
        // the first tab is therefore marked selected by hand on the next line.
        viewPager.setCurrentItem(0);
        vgFirst.setSelected(true);
        // Both network and push registration run once per activity creation, unlike the checks in
        // onStart.
        postDeviceInfo();
        registerXG();
    }

    private void registerXG() {
        // Push SDK debug logging follows the shared library debug flag.
        if (Config.DEBUG) {
            XGPushConfig.enableDebug(this, true);
        } else {
            XGPushConfig.enableDebug(this, false);
        }

        // When logged in, the stored "userid" is passed as the push account so that messages can
        // target the user; otherwise the device registers anonymously.
        if (isLogin()) {  //登录了 则传入 userid
            XGPushManager.registerPush(getApplicationContext(), spm.get("userid"), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    LogUtil.i("XGPush", "登录后，信鸽注册成功，XG-token = " + data.toString());
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    LogUtil.i("XGPush", "登录后，信鸽注册失败---" + data.toString());
                }
            });
        } else {
            XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    LogUtil.i("XGPush", "登录前，信鸽注册成功，XG-token = " + data.toString());
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    LogUtil.i("XGPush", "登录前，信鸽注册失败---" + data.toString());
                }
            });
        }

        // A default notification builder may not exist yet; the small icon is changed only when
        // one is returned, and the builder is then written back.
        XGPushNotificationBuilder builder = XGPushManager.getDefaultNotificationBuilder(getApplicationContext());
        if (builder != null) {//设置小图标
            builder.setSmallIcon(R.drawable.etang_icon_white); //设置状态栏图标
            XGPushManager.setDefaultNotificationBuilder(getApplicationContext(), builder);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the update check and the permission
        // check repeat each time; the work they trigger is kept from repeating by the flags in
        // initDataBases and storeFoodInfo.
        new VersionUpdater(this).checkItOut(false);
        checkStoragePermission();
    }

    private void postDeviceInfo() {
        String deviceId = Quicker.getDeviceId(getActivity());
        LogUtil.i("deviceId ---> " + deviceId);
        // The request runs on a new thread and is observed on the main thread; only success is
        // logged, and nothing is retried here.
        Observable<BaseResponse> obs = apiService.postDeviceInfo(0, deviceId);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(getActivity(), false) {
                    @Override
                    protected void handleResponse(BaseResponse response) {
                        LogUtil.i("post  deviceId  succeed ---> ");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The buttons do not map to pages in view order: the third and fourth buttons open pages 3
        // and 4, while the centre add button opens page 2.
        switch (v.getId()) {
            case R.id.vg_first:
                viewPager.setCurrentItem(0);
                break;
            case R.id.vg_second:
                viewPager.setCurrentItem(1);
                break;
            case R.id.vg_third:
                viewPager.setCurrentItem(3);
                break;
            case R.id.vg_fourth:
                viewPager.setCurrentItem(4);
                break;
            case R.id.iv_add_record:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Page 2 (the add page) has no tab button, so every tab is deselected there; each
            // other page selects exactly one button.
            switch (position) {
                case 0:
                    vgFirst.setSelected(true);
                    vgSecond.setSelected(false);
                    vgThird.setSelected(false);
                    vgFourth.setSelected(false);
                    break;
                case 1:
                    vgFirst.setSelected(false);
                    vgSecond.setSelected(true);
                    vgThird.setSelected(false);
                    vgFourth.setSelected(false);
                    break;
                case 2:
                    vgFirst.setSelected(false);
                    vgSecond.setSelected(false);
                    vgThird.setSelected(false);
                    vgFourth.setSelected(false);
                    break;
                case 3:
                    vgFirst.setSelected(false);
                    vgSecond.setSelected(false);
                    vgThird.setSelected(true);
                    vgFourth.setSelected(false);
                    break;
                case 4:
                    vgFirst.setSelected(false);
                    vgSecond.setSelected(false);
                    vgThird.setSelected(false);
                    vgFourth.setSelected(true);
                    break;
            }

            // Keeps the diet tab's loading animation running only while page 3 is shown, and stops
            // it on every other page change.
            if (position == 3) {
                ((DietTabFragment) fragments.get(3)).showLoadAnim(true);
            } else {
                ((DietTabFragment) fragments.get(3)).showLoadAnim(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press exit: a first back at t=10000 ms (mExitTime 0) differs by more than
            // 2000, so it shows the toast and stores 10000; a second back at 11500 differs by 1500
            // and goes home; a later press at 14000 shows the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ShowUtil.showToast(getString(R.string.back_again_2_logout));
                mExitTime = System.currentTimeMillis();
            } else {
                ((HomeTabFragment) fragments.get(0)).pausePlay();
                // Launches the home screen instead of finishing, so this activity and its
                // fragments stay alive in the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Back is always consumed here, so the default back handling never runs for this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkStoragePermission() {
        // Request code 1 must match the check in onRequestPermissionsResult, or the database setup
        // never runs after the grant.
        if (PermissionUtil.containPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            initDataBases();
        } else {
            PermissionUtil.applyPermission(getActivity(), new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only one permission is requested, so only the first result is read; an empty result
            // array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initDataBases();
            } else {
                ShowUtil.showToast(getString(R.string.deny_storage));
            }
        }
    }

    private void initDataBases() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Getting the writable database makes LitePal create its tables before the SQL
                // from assets and the food saves use them.
                SQLiteDatabase database = Connector.getWritableDatabase();
                // Called on this worker thread, but its request is scheduled onto its own thread,
                // so it returns at once and the region seeding below does not wait for it.
                storeFoodInfo();

                // The region flag is set only after the SQL is run and the address cache is built,
                // so the asset script is run only while the flag is unset.
                if (!spm.get("region_table_exist", Boolean.class, false)) {
                    BufferedReader br = FileUtil.getFromAssets("insert.txt");
                    try {
                        String text;
                        // Reads the asset one line at a time, one SQL statement per line, skipping
                        // blank lines; a null reader is handled like an empty file and ends the
                        // loop at once.
                        while (true) {
                            if (br != null) {
                                text = br.readLine();
                            } else {
                                text = null;
                            }
                            // stop at the end marker or when there is nothing more to read
                            if (text == null || "END".equals(text)) {
                                break;
                            }
                            if (!TextUtils.isEmpty(text)) {
                                database.execSQL(text);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs after the insert script so that the Region queries it makes find the
                    // rows just added.
                    storeAddressOptions();  //保存地址数据数据
                    spm.set("region_table_exist", true);
                }
            }
        }).start();
    }

    private void storeAddressOptions() {
        // Builds the cached province/city/area picker data only once, when nothing is stored under
        // "pcr".
        if (spm.get("pcr", AddressOption.class) == null) {
            /*解析省市区数据*/
            List<Region> options1Items = new ArrayList<>();
            List<List<Region>> options2Items = new ArrayList<>();
            List<List<List<Region>>> options3Items = new ArrayList<>();
            // Rows with PARENT_ID 1 are taken as provinces; each level is found by querying
            // children by the parent's REGION_ID, so the queries grow with the number of provinces
            // plus cities.
            List<Region> provinceList = DataSupport.where("PARENT_ID=?", "1").find(Region.class);
            for (Region province : provinceList) {
                options1Items.add(province);
                List<Region> cityList = DataSupport.where("PARENT_ID=?", String.valueOf(province.getREGION_ID()))
                        .find(Region.class);
                options2Items.add(cityList);
                // Lists stay aligned by index: options2Items[i] holds the cities of province i,
                // and options3Items[i][j] holds the areas of city j in province i; a province with
                // 2 cities adds a 2-element list to each.
                List<List<Region>> temList = new ArrayList<List<Region>>();
                for (Region city : cityList) {
                    List<Region> areaList = DataSupport.where("PARENT_ID=?", String.valueOf(city.getREGION_ID()))
                            .find(Region.class);
                    temList.add(areaList);
                }
                options3Items.add(temList);
            }
            AddressOption pcrOption = new AddressOption();
            pcrOption.setOptions1Items(options1Items);
            pcrOption.setOptions2Items(options2Items);
            pcrOption.setOptions3Items(options3Items);
            spm.set("pcr", pcrOption);
        }
    }

    private void storeFoodInfo() {
        // Food data is fetched only for a logged-in user and only until the flag is set, so a
        // logged-out start skips it and a later start after login fetches it.
        if (isLogin() && !spm.get("food_table_exist", Boolean.class, false)) {
            Observable<BaseResponse<List<Map>>> obs = apiService.getFoodInfo();
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<Map>>>(getActivity(), false) {
                        @Override
                        protected void handleResponse(BaseResponse<List<Map>> mapBaseResponse) {
                            // On an early return the flag stays unset, so the next onStart that
                            // reaches initDataBases requests the food data again.
                            if (Quicker.somethingHappened(mapBaseResponse, getActivity())) {
                                return;
                            }
                            for (Map map : mapBaseResponse.getData()) {
                                // Each entry's "foods" value is serialized back to JSON and parsed
                                // as Food objects, turning the untyped map content into saveable
                                // rows.
                                List<Food> foods = JSON.parseArray(JSON.toJSONString(map.get("foods")), Food.class);
                                DataSupport.saveAll(foods);
                            }
                            // Set on the main thread only after every group has been saved.
                            spm.set("food_table_exist", true);
                        }
                    });
        }
    }

    /**
     * Reports the pager page, which follows the fragments list order rather than the order of the
     * tab buttons.
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData.
        unregisterReceiver(mReceiver);
    }

    public void setNavigationBarVisible(boolean isShow) {
        // Hides the tab row and the add button together; GONE also frees their layout space.
        tabContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivAddRecord.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Goes through setCurrentItem, so the page-change listener updates tab selection and the diet
     * animation as it does for clicks.
     */
    public void refreshPageSelect(int position) {
        viewPager.setCurrentItem(position);
    }
}
