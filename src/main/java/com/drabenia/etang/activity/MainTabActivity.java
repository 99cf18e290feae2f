/*
 * Hosts the app's five bottom-tab screens in one container, creating each fragment on its first
 * selection and afterwards only hiding and showing it, so fragment state survives tab switches.
 * Start-up in initData registers a home-key receiver, opens tab 0, checks the phone-state and
 * storage permissions, registers for push and sets an alarm. A granted permission leads to
 * initDataBases, which seeds the local database on a worker thread. Daily work in onStart (update
 * check, device report) and the one-time food, region and address seeding are gated by dates and
 * flags kept in the spm key-value store, which most methods read and write. Back and Home both
 * send the app to the launcher rather than finishing it, pausing home playback and possibly
 * switching the enabled launcher component first.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.drabenia.etang.common.AndroidBug5497Workaround;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.VersionUpdater;
import com.drabenia.etang.fragment.BldAddTabFragment;
import com.drabenia.etang.fragment.DietTabFragment;
import com.drabenia.etang.fragment.HomeTabFragment;
import com.drabenia.etang.fragment.MineTabFragment;
import com.drabenia.etang.fragment.TopicTabFragment;
import com.drabenia.etang.model.AddressOption;
import com.drabenia.etang.model.table.Food;
import com.drabenia.etang.model.table.Region;
import com.drabenia.etang.util.AlarmUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.FileUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

@RuntimePermissions
public class MainTabActivity extends BaseActivity {

  /**
   * Each tab fragment stays null until its tab is first selected. setSelect creates and adds it
   * once, and every other use checks it for null first.
   */
  private HomeTabFragment homeFragment;
  private TopicTabFragment topicFragment;
  private BldAddTabFragment bldGluFragment;
  private DietTabFragment dietFragment;
  private MineTabFragment mineFragment;

  private ViewGroup mTab1;
  private ViewGroup mTab2;
  private ViewGroup mTab3;
  private ViewGroup mTab4;
  private ImageView ivTabRecord;
  private LinearLayout tabContainer;

  /**
   * Holds the last position passed to setSelect, from 0 to 4, where 2 is the record button rather
   * than a tab. getCurrentPosition reads it back.
   */
  private int selectPosition;
  /**
   * Set when request code 17 returns RESULT_OK. It is cleared the next time an existing diet
   * fragment is shown at position 3, and that fragment then reloads its data once.
   */
  private boolean refreshDietTab = false;
  /**
   * Registered for ACTION_CLOSE_SYSTEM_DIALOGS. Only the extra reason "homekey" is acted on, so
   * other dialog-closing broadcasts are ignored.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";  //home key

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
          //表示按了home键,程序到了后台
          updateIcon();
          if (homeFragment != null) {
            homeFragment.pausePlay();
          }
          // Sends a custom action so that any receiver registered for it can also pause its own
          // playback.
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
    AndroidBug5497Workaround.assistActivity(this);
    mTab1 = (ViewGroup) findView(R.id.vg_tab_1);
    mTab2 = (ViewGroup) findView(R.id.vg_tab_2);
    mTab3 = (ViewGroup) findView(R.id.vg_tab_3);
    mTab4 = (ViewGroup) findView(R.id.vg_tab_4);
    ivTabRecord = (ImageView) findView(R.id.iv_add_record);
    tabContainer = (LinearLayout) findView(R.id.ll_tab_container);
  }

  @Override
  protected void initEvent() {
    mTab1.setOnClickListener(this);
    mTab2.setOnClickListener(this);
    mTab3.setOnClickListener(this);
    mTab4.setOnClickListener(this);
    ivTabRecord.setOnClickListener(this);
  }

  @Override
  protected void initData() {
    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as the
    // activity.
    registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    // Opens the home tab first, which also creates homeFragment before the receiver or Back can
    // need it.
    setSelect(0);

    // If both permissions are already held, initDataBases starts at once. Otherwise the answer
    // arrives later through onRequestPermissionsResult.
    MainTabActivityPermissionsDispatcher.needsPermissionWithPermissionCheck(this);

    registerXG();   //注册信鸽
    setReportAnalyzePost();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // onStart runs every time the activity becomes visible. checkVersionUpgrade does real work at
    // most once per calendar day, and postDeviceInfo retries on each start until a post succeeds
    // for that day.
    checkVersionUpgrade();   //检测新版本
    postDeviceInfo();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only successful results are handled. Code 17 merely flags the diet tab for reload on its
    // next show, and code 45 is passed on to the diet fragment if it has been created; other codes
    // are ignored.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 17:
          refreshDietTab = true;
          break;
        case 45:
          //转给 DietTabFragment 的 onActivityResult
          if (dietFragment != null) {
            dietFragment.onActivityResult(requestCode, resultCode, data);
          }
          break;
      }
    }
  }

  @Override
  public void onClick(View view) {
    // The record button sits at position 2 between the tabs, so the views mTab3 and mTab4 map to
    // positions 3 and 4.
    switch (view.getId()) {
      case R.id.vg_tab_1:
        setSelect(0);
        break;
      case R.id.vg_tab_2:
        setSelect(1);
        break;
      case R.id.iv_add_record:
        setSelect(2);
        break;
      case R.id.vg_tab_3:
        setSelect(3);
        break;
      case R.id.vg_tab_4:
        setSelect(4);
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back never finishes this activity. It launches the home screen as a new task so this one
    // stays alive in the background, and returns true to consume the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (homeFragment != null) {
        homeFragment.pausePlay();
      }
      updateIcon();
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addCategory(Intent.CATEGORY_HOME);
      startActivity(intent);
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  //改变快捷方式的图标和名称
  public void updateIcon() {

    // Once the has_update_icon flag is true, every later call returns here, so the component
    // switch below happens only once.
    boolean update = spm.get("has_update_icon", Boolean.class, false);
    if (update) {
      return;   //已经改变若应用图标和标签，则临时不再设置
    }

    PackageManager pm = getApplicationContext().getPackageManager();
    boolean isChanged = spm.get("has_update_icon", Boolean.class, false);
    if (!isChanged) {

      //该  Component 对应 DeskTop 应用。
      ComponentName componentName = new ComponentName(this.getBaseContext(), "com.drabenia.etang.activity.MainActivity");

      ComponentName happy = new ComponentName(this.getBaseContext(), "com.drabenia.etang.activity.HappyMainActivity");
      String aliasName = componentName.getClassName();

      if (!aliasName.equals("com.drabenia.etang.activity.HappyMainActivity")) {
        // DONT_KILL_APP asks the package manager not to kill the running app when these component
        // states change.
        pm.setComponentEnabledSetting(componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(happy,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
        // The flag is written only after both component changes, so an exception in either one
        // leaves it unset and a later call tries again.
        spm.set("has_update_icon", true);
      }
    }
  }

  private void checkVersionUpgrade() {   //新版本升级
    // Today's date from DateUtil is compared as a string with the stored one. A null or different
    // value triggers a check, and the date is saved straight away, so a check that fails still is
    // not repeated until the next day.
    String lastCheckDate = spm.get("last_check_upgrade_date");

    long curTimeMillis = System.currentTimeMillis();
    String currentDate = DateUtil.getYMDTimeWithLine(curTimeMillis);
    if (!currentDate.equals(lastCheckDate)) {
      // 检测更新信息
      new VersionUpdater(this).checkItOut(false);
      spm.set("last_check_upgrade_date", currentDate);
    }
  }

  private void setReportAnalyzePost() {
    // Called on every initData, so the alarm is set again each time this activity is created. The
    // arguments go to AlarmUtil as they are.
    AlarmUtil.setAlarm(getApplicationContext(), 2, 9,
        0, 110110, 1, "title", "message", 1);
  }

  /**
   * Reached only when both permissions are granted, either from the check in initData or after the
   * user grants them.
   */
  @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void needsPermission() {
    initDataBases();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the result so that the dispatcher can call needsPermission or onPermissionDenied
    // for its own request code.
    MainTabActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
        grantResults);
  }

  @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void onShowRationale(final PermissionRequest request) {
    // Asks again right away, without showing the user any explanation first.
    request.proceed();
  }

  @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void onPermissionDenied() {
    ShowUtil.showToast(this, getString(R.string.deny_storage));
  }

  private void registerXG() {   //信鸽
    // Push debug logging follows Config.DEBUG.
    if (Config.DEBUG) {
      XGPushConfig.enableDebug(this, true);
    } else {
      XGPushConfig.enableDebug(this, false);
    }

    // A logged-in user registers with the stored userid, and anyone else registers without an
    // account. Registration is asynchronous, and both callbacks only log the token or error code.
    if (isLogin()) {
      XGPushManager.registerPush(getApplicationContext(), spm.get("userid"), new XGIOperateCallback() {

        @Override
        public void onSuccess(Object o, int i) {
          Timber.tag("XGPush").i("XGPush - 登录后，信鸽注册成功，XG-token = %s", o.toString());
        }

        @Override
        public void onFail(Object o, int i, String s) {
          Timber.tag("XGPush").i("XGPush - 登录后，信鸽注册失败, code = %s", i);
        }
      });
    } else {
      XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
        @Override
        public void onSuccess(Object o, int i) {
          Timber.tag("XGPush").i("XGPush - 登录前，信鸽注册成功，XG-token = %s", o.toString());
        }

        @Override
        public void onFail(Object o, int i, String s) {
          Timber.tag("XGPush").i("XGPush - 登录前，信鸽注册失败, code = %s", i);
        }
      });
    }

    XGPushNotificationBuilder notificationBuilder = XGPushManager.getDefaultNotificationBuilder(getApplicationContext());
    // Only the small icon of the default notification builder is replaced. If the library returns
    // no builder, the default is left unchanged.
    if (notificationBuilder != null) {
      notificationBuilder.setSmallIcon(R.drawable.etang_icon_white);
      XGPushManager.setDefaultNotificationBuilder(getApplicationContext(), notificationBuilder);
    }

  }

  private void postDeviceInfo() {
    // The date is saved only in handleResponse. So device id, channel and version name are posted
    // on every onStart until one post succeeds that day, and not again until the date changes.
    String date = spm.get("POST_VERSION_INFO_DATE");

    Calendar calendar = Calendar.getInstance();
    long timeInMillis = calendar.getTimeInMillis();
    final String today = DateUtil.getYMDTimeWithLine(timeInMillis);

    if (!TextUtils.isEmpty(date) && date.equals(today)) {
      return;
    }

    String channelId = AnalyticsConfig.getChannel(getApplicationContext());

    // A null channel becomes a single space, so the request still carries a value.
    if (channelId == null) {
      channelId = " ";
    }

    String deviceId = spm.get("DEVICE_ID");
    // The device id is looked up once and cached, so later posts reuse the same value.
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = Quicker.getDeviceId(getApplicationContext());
      spm.set("DEVICE_ID", deviceId);
    }

    String appVersionName = Quicker.getAppVersionName(getApplicationContext());
    Timber.i("deviceId ---> %s, channelId ---> %s ", deviceId, channelId);

    // The request runs on a new thread and its response is handled on the main thread, where the
    // day's date is stored.
    apiService.postDeviceInfo(0, deviceId, channelId, appVersionName)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<BaseResponse>(this, false) {
          @Override
          protected void handleResponse(BaseResponse baseResponse) {
            Timber.i("post  deviceId  succeed! ");
            spm.set("POST_VERSION_INFO_DATE", today);
          }
        });
  }

  private void initDataBases() {
    // The seeding runs on a plain background thread, so the database writes do not block the UI.
    // storeFoodInfo is called from here, but it only starts a network request.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        //创建数据库
        SQLiteDatabase db = Connector.getWritableDatabase();

        // 异步处理。存储food表的数据
        storeFoodInfo();

        //区域表数据为常量，所以仅需从 assets 读取一次到本地。
        Boolean regionTableExist = spm.get("region_table_exist", Boolean.class, false);
        // Runs insert.txt from assets as one SQL statement per line, skipping blank lines and
        // stopping at a line reading END. A null reader runs nothing. The address options are then
        // built and the flag is set even if reading stopped on an IOException, so the import is
        // never retried.
        if (!regionTableExist) {
          BufferedReader br = FileUtil.getFromAssets(getApplicationContext(), "insert.txt");
          String line = null;
          try {
            while (br != null && (line = br.readLine()) != null) {
              if ("END".equals(line)) {
                break;
              }
              if (TextUtils.isEmpty(line)) continue;
              db.execSQL(line);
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
          storeAddressOptions();
          spm.set("region_table_exist", true);
        }
      }
    });

    thread.start();
  }

  //存储地址选择器所需选项数据
  private void storeAddressOptions() {

    // Builds the three-level address picker lists from Region rows: every row with PARENT_ID 1,
    // then the children of each, then their children. One query runs per level-one and per
    // level-two row. The lists line up by index: a level-one row at index 0 with 3 children gives
    // options2Items.get(0) of size 3 and options3Items.get(0) holding 3 lists. This is skipped
    // when pcr already holds a value.
    AddressOption addressOption = spm.get("pcr", AddressOption.class);
    if (addressOption == null) {

      List<Region> options1Items = new ArrayList<>();
      List<List<Region>> options2Items = new ArrayList<>();
      List<List<List<Region>>> options3Items = new ArrayList<>();

      List<Region> options1Region = DataSupport.where("PARENT_ID=?", "1").find(Region.class);

      for (Region options1 : options1Region) {
        options1Items.add(options1);   //在 DB 中 REGION_ID 等于 PARENT_ID 为 1 的都是省市级
        int options1_REGION_ID = options1.getREGION_ID();
        List<Region> options2Region = DataSupport.where("PARENT_ID=?", String.valueOf(options1_REGION_ID)).find(Region.class);

        options2Items.add(options2Region);

        List<List<Region>> optionsDistrictRegion = new ArrayList<>();

        for (Region options2 : options2Region) {
          int options2_REGION_ID = options2.getREGION_ID();
          List<Region> optionsDistrict = DataSupport.where("PARENT_ID=?", String.valueOf(options2_REGION_ID)).find(Region.class);
          optionsDistrictRegion.add(optionsDistrict);
        }

        options3Items.add(optionsDistrictRegion);
      }

      AddressOption pcrInfo = new AddressOption();
      pcrInfo.setOptions1Items(options1Items);
      pcrInfo.setOptions2Items(options2Items);
      pcrInfo.setOptions3Items(options3Items);

      WeakReference<AddressOption> weakReference = new WeakReference<>(pcrInfo);
      // Stored under pcr, so any later call finds it and returns without querying.
      spm.set("pcr", weakReference.get());
    }

  }

  private void storeFoodInfo() {   //存取 food 信息
    // Food data is fetched only for a logged-in user, and only until food_table_exist is set after
    // a successful save. An early return in handleResponse leaves the flag unset, so a later run
    // tries again.
    if (!isLogin()) {
      return;
    }

    Boolean exist = spm.get("food_table_exist", Boolean.class, false);
    if (exist) {
      return;
    }

    apiService.getFoodInfo()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscriber<BaseResponse<List<Map>>>(this, false) {
          @Override
          protected void handleResponse(BaseResponse<List<Map>> baseResponse) {
            if (Quicker.somethingHappened(baseResponse, MainTabActivity.this)) {
              return;
            }

            List<Map> data = baseResponse.getData();
            for (Map foods : data) {    //这里foods的值为map的对象，并不是String
              // Each item's foods value is written back to JSON text and parsed as a Food list,
              // which turns the generic map into typed rows before saveAll. Because of observeOn,
              // this saving runs on the main thread.
              List<Food> listFood = JSON.parseArray(JSON.toJSONString(foods.get("foods")), Food.class);
              DataSupport.saveAll(listFood);
            }

            spm.set("food_table_exist", true);
          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registerReceiver call in initData.
    unregisterReceiver(mReceiver);
  }

  /**
   * One transaction hides every created fragment and clears all tab highlights, then adds the
   * chosen fragment on its first visit or shows it later. Position 2 highlights no tab. Example:
   * setSelect(3) with dietFragment already created hides all fragments, shows the diet fragment,
   * reloads it once if refreshDietTab was set, and selects mTab3.
   */
  private void setSelect(int pos) {

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    hideFragment(transaction);
    resetSelectState();

    selectPosition = pos;

    switch (pos) {
      case 0:
        if (homeFragment == null) {
          homeFragment = new HomeTabFragment();
          transaction.add(R.id.container, homeFragment);
        } else {
          transaction.show(homeFragment);
        }
        mTab1.setSelected(true);
        break;
      case 1:
        if (topicFragment == null) {
          topicFragment = new TopicTabFragment();
          transaction.add(R.id.container, topicFragment);
        } else {
          transaction.show(topicFragment);
        }
        mTab2.setSelected(true);
        break;
      case 2:
        if (bldGluFragment == null) {
          bldGluFragment = new BldAddTabFragment();
          transaction.add(R.id.container, bldGluFragment);
        } else {
          transaction.show(bldGluFragment);
        }
        break;
      case 3:
        if (dietFragment == null) {
          dietFragment = new DietTabFragment();
          transaction.add(R.id.container, dietFragment);
        } else {
          transaction.show(dietFragment);
          if (refreshDietTab) {
            refreshDietTab = false;
            dietFragment.reloadData();
          }
        }
        mTab3.setSelected(true);
        break;
      case 4:
        if (mineFragment == null) {
          mineFragment = new MineTabFragment();
          transaction.add(R.id.container, mineFragment);
        } else {
          transaction.show(mineFragment);
        }
        mTab4.setSelected(true);
        break;
    }

    // commit schedules the transaction. When pos is 3, dietFragment is non-null because case 3 has
    // just created it if needed. Its load animation turns on only for its own tab and is switched
    // off whenever another position is chosen.
    transaction.commit();
    if (pos == 3) {
      dietFragment.showLoadAnim(true);
    } else if (dietFragment != null) {
      dietFragment.showLoadAnim(false);
    }
  }

  /**
   * Skips fragments that were never created, since no transaction can hide them.
   */
  private void hideFragment(FragmentTransaction transaction) {
    if (homeFragment != null) {
      transaction.hide(homeFragment);
    }
    if (topicFragment != null) {
      transaction.hide(topicFragment);
    }
    if (bldGluFragment != null) {
      transaction.hide(bldGluFragment);
    }

    if (dietFragment != null) {
      transaction.hide(dietFragment);
    }
    if (mineFragment != null) {
      transaction.hide(mineFragment);
    }
  }

  /**
   * Covers only the four tab views, because the record button has no selected state.
   */
  private void resetSelectState() {

    mTab1.setSelected(false);
    mTab2.setSelected(false);
    mTab3.setSelected(false);
    mTab4.setSelected(false);
  }

  public void setNavigationBarVisible(boolean isVisible) {
    // GONE rather than INVISIBLE, so the bar and button take no layout space while hidden.
    tabContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    ivTabRecord.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  public void refreshPageSelect(int position) {
    // Behaves exactly like a tap, using the same positions as onClick.
    setSelect(position);
  }

  public int getCurrentPosition() {
    return selectPosition;
  }
}
