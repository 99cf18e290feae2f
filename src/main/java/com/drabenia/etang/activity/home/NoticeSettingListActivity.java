/*
 * Shows the user's reminders from the server in a list grouped by remind type, and lets the user
 * open, delete or switch each one. loadData runs on every onStart and refills noticeList;
 * refreshData then reorders it into blood sugar, medicine and other groups and flags the first row
 * of each group so the adapter draws a section header. Deletes and switch changes are sent through
 * careRestService on a new thread, and their results are handled on the main thread. Successful
 * single-reminder changes also edit the "clock_list" map read from spm and cancel alarms by clock
 * id. The add popup, item clicks and onActivityResult route to the three editor activities.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.Notice;
import com.drabenia.etang.util.AlarmManagerUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.SerializableMap;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoticeSettingListActivity extends BaseActivity {
    private ListView listView;
    /**
     * The adapter and the click handlers both index this list. It is only cleared and refilled in
     * place, never replaced, so adapter positions and list indexes always refer to the same rows.
     */
    private List<Notice> noticeList; //提醒列表
    /**
     * Scratch buckets used only by setLocalType. They are cleared on each call and then
     * concatenated back into noticeList in this order.
     */
    private List<Notice> sugarList = new ArrayList<>();
    private List<Notice> medicineList =new ArrayList<>();
    private List<Notice> otherList = new ArrayList<>();
    /**
     * Re-read from spm under "clock_list" before each use rather than kept up to date, so it
     * reflects whatever spm holds at that moment.
     */
    private SerializableMap serializableMap;
    private PopupWindow popupWindow;
    private TextView tvEmptyNotic;
    /**
     * Set on item click and read in onActivityResult, which compares it with the copy returned by
     * the editor.
     */
    private Notice clickNotice; //点击的对象

    public static final int REQUEST_CODE_UPDATE_NOTICE = 0x01;

    @Override
    public int getLayoutView() {
        return R.layout.activity_notice_settings;
    }

    @Override
    protected void initView() {
        tvEmptyNotic = findView(R.id.tv_empty_notice);
        listView = findView(R.id.listview);
    }

    @Override
    protected void initEvent() {
        // Returning true consumes the long press, so the item click listener does not also open
        // the editor.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showConfirmDialog(position);
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position follows noticeList's grouped order, which is the same order the
                // adapter draws.
                Notice notice = noticeList.get(position);
                clickNotice = notice;

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", notice);

                Class target;
                // Uses the same split as setLocalType: 1 opens the sugar editor, 2 the medicine
                // editor, and any other value the generic one.
                switch (notice.getRemindType()) {
                    case 1://血糖提醒
                        target = BloodSugarNoticeActivity.class;
                        break;
                    case 2://用药提醒
                        target = MedicineNoticeActivity.class;
                        break;
                    default://其他提醒
                        target = OtherNoticeActivity.class;
                        break;
                }
                // Started for a result so that onActivityResult can tell whether the reminder was
                // changed.
                gotoActivity(getActivity(), target, bundle, REQUEST_CODE_UPDATE_NOTICE);
            }
        });
    }

    @Override
    public void clickRight() {
        // The right title button opens the add-reminder popup.
        showPopWindow();
    }

    @Override
    protected void initData() {
        noticeList = new ArrayList<>();
        // noticeList must exist before the adapter is attached, because getCount reads it straight
        // away.
        listView.setAdapter(mAdapter);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(refreshListReceiver, new IntentFilter("refresh_clock_list"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every onStart also refreshes the list after the popup's editors, which are
        // not started for a result.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. The "notice" extra is compared with the clicked original
        // using Notice.equals; if they differ, the original is deleted, and deleteNotice reloads
        // the list once the delete succeeds.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_NOTICE:
                    Notice newNotice = (Notice) data.getSerializableExtra("notice");
                    if (!clickNotice.equals(newNotice)) {
                        deleteNotice(clickNotice);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshListReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first triggers the dismiss listener, which removes the window mask before
        // navigation.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.ll_blood_sugar_notice:
                gotoActivity(this, BloodSugarNoticeActivity.class);
                break;
            case R.id.ll_medicine_notice:
                gotoActivity(this, MedicineNoticeActivity.class);
                break;
            case R.id.ll_other_notice:
                gotoActivity(this, OtherNoticeActivity.class);
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The user id comes from spm. The request runs on a new thread, and the result is
        // delivered on the main thread, where the list and views are updated.
        Observable<BaseResponser<List<Notice>>> obs = careRestService.getNoticeList(spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<Notice>>>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser<List<Notice>> listBaseResponser) {
                        // The list is replaced only when Quicker.somethingHappened reports
                        // nothing. Null data leaves the list empty, which shows the empty-notice
                        // text.
                        if (!Quicker.somethingHappened(listBaseResponser, getActivity())) {
                            noticeList.clear();
                            if (listBaseResponser.getData() != null) {
                                noticeList.addAll(listBaseResponser.getData());
                            }
                            // refreshData must run before notifyDataSetChanged, because it sets
                            // the localType and category flags that getView reads.
                            refreshData();
                            mAdapter.notifyDataSetChanged();
                            tvEmptyNotic.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * 删除提醒
     *
     * @param notice 提醒对象
     */
    private void deleteNotice(final Notice notice) {
        Observable<BaseResponser> obs = careRestService.deleteNotice(notice);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                            // After the server delete, each weekday digit of weekTimes gives one
                            // clock id. For example, "1,3,5" becomes "135", giving three ids; each
                            // is removed from the map and its alarm cancelled, with the id parsed
                            // as an int.
                            serializableMap = spm.get("clock_list", SerializableMap.class);
                            if (serializableMap != null) {
                                String days = notice.getWeekTimes().replaceAll(",", "");
                                Map<String, Notice> clockMap = serializableMap.getMap();
                                for (int i = 0; i < days.length(); i++) {
                                    //取消闹钟
                                    String id = StringUtil.getClockId(notice.getTime(), notice.getRemindType(), days.charAt(i));
                                    clockMap.remove(id);
                                    AlarmManagerUtil.cancelAlarm(getActivity(),
                                            "com.drabenia.etang.clock",
                                            Integer.parseInt(id));
                                }
                            }
                            // Reloads whether or not a clock map was found.
                            loadData();
                        }
                    }
                });
    }

    /**
     * 显示确认删除对话框
     */
    private void showConfirmDialog(int position) {
        final Notice notice = noticeList.get(position);
        //方案提醒不能删除
        if (TextUtils.isEmpty(notice.getPlanCode())) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.sure_to_delete_this_notice));
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteNotice(notice);

                }
            });
            builder.create().show();
        } else {
            //方案提醒不能删除
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.programme_can_not_delete));
            builder.create(1).show();
        }
    }

    /**
     * 显示点击添加后弹出的列表
     */
    private void showPopWindow() {
        // Density converts the 120 dp popup width and the 16 dp offset into pixels.
        float density = getResources().getDisplayMetrics().density;
        ViewGroup content = (ViewGroup) View.inflate(this, R.layout.view_popwindow_add_notice, null);
        popupWindow = new PopupWindow(content, (int) (120 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // The mask shown here is removed only by the dismiss listener below.
        Quicker.showWindowMask(getWindow());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Quicker.hideWindowMask(getWindow());
            }
        });
        int[] clickLocation = new int[2];
        tvRight.getLocationOnScreen(clickLocation);

        // Places the popup's right edge 16 dp right of the button's centre. For example, with
        // density 2 and tvRight at x=600, width 80: 600 + 80 - 240 - 40 + 32 = 432.
        Float x = clickLocation[0] + tvRight.getWidth() - (120 * density) - tvRight.getWidth() / 2 + 16 * density;

        popupWindow.showAtLocation(tvRight, Gravity.NO_GRAVITY,
                x.intValue(),
                clickLocation[1] + tvRight.getHeight());
        // Popup rows route to this activity's onClick, which dismisses the popup and opens the
        // matching editor.
        content.findViewById(R.id.ll_blood_sugar_notice).setOnClickListener(this);
        content.findViewById(R.id.ll_medicine_notice).setOnClickListener(this);
        content.findViewById(R.id.ll_other_notice).setOnClickListener(this);

    }

    /**
     * 刷新提醒列表数据，这里需要重现setLocalType()
     */
    public void refreshData() {
        // An empty list is left untouched. Otherwise the first row always gets a header, and each
        // later row gets one only when its localType differs from the row before. For example,
        // localTypes [1,1,2,6,6] give headers [T,F,T,T,F].
        if (!noticeList.isEmpty()) {
            //重新设置提醒类型
            setLocalType();
            //控制分类标题显示与否
            Notice notice = noticeList.get(0);
            int showType = notice.getLocalType();
            notice.setCategory(true);
            for (int i = 1; i < noticeList.size(); i++) {
                notice = noticeList.get(i);
                if (showType == notice.getLocalType()) {
                    notice.setCategory(false);
                } else {
                    notice.setCategory(true);
                    showType = notice.getLocalType();
                }
            }
        }
    }

    /**
     * 设置本地提醒方式
     */
    private void setLocalType() {

        // The regrouping is stable: rows keep their server order within each group. Every type
        // other than 1 and 2 gets localType 6, so they all share one header.
        sugarList.clear();
        medicineList.clear();
        otherList.clear();
        for (ListIterator<Notice> itr = noticeList.listIterator(); itr.hasNext(); ) {
            Notice notic=itr.next();
            if (notic.getRemindType() == 1) {
                //血糖提醒
                notic.setLocalType(notic.getRemindType());
                sugarList.add(notic);
            } else if (notic.getRemindType() == 2) {
                //用药提醒
                notic.setLocalType(notic.getRemindType());
                medicineList.add(notic);
            } else {
                //其他提醒
                notic.setLocalType(6);
                otherList.add(notic);
            }
        }

        // Rebuilt in place so the adapter and index-based lookups see the new order.
        noticeList.clear();
        noticeList.addAll(sugarList);
        noticeList.addAll(medicineList);
        noticeList.addAll(otherList);
    }

    /**
     * 切换方案提醒开关状态
     *
     * @param isOpen 是否开启 false表示关闭 true表示开启
     */
    private void toogleProgrammeNotice(final String planCode, final boolean isOpen, final int position, final int remindType) {
        // Request body for switching every reminder of one plan for this user.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", spm.get("userid"));
        map.put("remindType", remindType);
        map.put("planCode", planCode);
        map.put("isOpen", isOpen);

        Observable<BaseResponser> obs = careRestService.toggleBloodSugarNoticeProgramme(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        // On failure, the isOpen value that the switch click already set is
                        // reverted, and the rows are redrawn.
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            //保存失败,把界面上的状态还原
                            noticeList.get(position).setIsOpen(isOpen ? 0 : 1);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            //保存成功
                            ShowUtil.showToast(isOpen ? getString(R.string.toogle_open) : getString(R.string.toogle_close));

                            // On success, the plan, type and new state are broadcast to any
                            // registered receiver.
                            Intent intent = new Intent("action_programme_notice_toogle_changed");
                            intent.putExtra("remindType", remindType);
                            intent.putExtra("planCode", planCode);
                            intent.putExtra("isToogleOpen", isOpen);
                            sendBroadcast(intent);
                        }
                    }
                });

    }

    /**
     * 单个提醒的开关状态变化
     *
     * @param notice   提醒对象
     */
    private void toogleSingleNotice(final Notice notice, final int position) {

        // The switch listener has already stored the new isOpen on notice before this call, so the
        // request carries the new state.
        Observable<BaseResponser> obs = careRestService.toogleSingleNotice(notice);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            ShowUtil.showToast(getString(R.string.save_failed));
                            // XOR with 1 flips 0 and 1, undoing the click's change.
                            notice.setIsOpen(1 ^ notice.getIsOpen());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // On success, each weekday's clock id is updated in the map: closed
                            // removes the entry and cancels its alarm, while open only puts the
                            // notice back into the map and schedules no alarm here.
                            ShowUtil.showToast(notice.getIsOpen() == 0 ? getString(R.string.toogle_close) : getString(R.string.toogle_open));
                            serializableMap = spm.get("clock_list", SerializableMap.class);
                            if (serializableMap != null) {
                                String days = notice.getWeekTimes().replaceAll(",", "");
                                Map<String, Notice> clockMap = serializableMap.getMap();
                                for (int i = 0; i < days.length(); i++) {
                                    String id = StringUtil.getClockId(notice.getTime(), notice.getRemindType(), days.charAt(i));

                                    if (notice.getIsOpen() == 0) {
                                        clockMap.remove(id);
                                        AlarmManagerUtil.cancelAlarm(getActivity(), "com.drabenia.etang.clock", Integer.parseInt(id));
                                    } else {
                                        clockMap.put(id, notice);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws the rows without refetching; getView re-reads clock_list for rows whose
            // weekTimes is "8".
            if (intent.getAction().equals("refresh_clock_list")) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return noticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it has tv_title. The blank View returned for type
            // -1 rows lacks it, so a fresh row is inflated instead.
            if (convertView == null || convertView.findViewById(R.id.tv_title) == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_notice_item, null);
            }
            final TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvSection = (TextView) convertView.findViewById(R.id.tv_section);
            TextView tvDayOfWeek = (TextView) convertView.findViewById(R.id.tv_day_of_week);
            final SwitchView switchView = (SwitchView) convertView.findViewById(R.id.switchView);
            final Notice notice = noticeList.get(position);
            // Rows with remindType -1 are drawn as an empty View. The lookups above still run on
            // the inflated layout first.
            if (notice.getRemindType() == -1) {
                convertView = new View(parent.getContext());
            } else {
                // The switch has already changed state when this runs, so isOpened() gives the new
                // value. An empty planCode goes to the single-reminder update, and anything else
                // to the plan update.
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isOpen = switchView.isOpened();
                        notice.setIsOpen(isOpen ? 1 : 0);
                        String planCode = notice.getPlanCode();
                        int remindType = notice.getRemindType();
                        if (TextUtils.isEmpty(planCode)) {
                            //单个提醒
                            toogleSingleNotice(notice, position);
                        } else {
                            //方案提醒
                            toogleProgrammeNotice(planCode, isOpen, position, remindType);
                        }
                    }
                });
                String section = "";
                int remindType = notice.getRemindType();
                int xaxis = notice.getXaxis();
                // Type 1 maps xaxis through a code lookup. Type 2 offsets xaxis by 10 into a list,
                // so xaxis 12 reads index 2. Other types get no section text.
                if (remindType == 1) {
                    section = StringUtil.getBloodSugarMealWhichByCode(xaxis);
                } else if (remindType == 2) {
                    section = StringUtil.getMedicineMealWhichList().get(xaxis - 10);
                }
                tvTime.setText(notice.getTime());
                // The "(方案)" suffix is added whenever planCode is not null.
                tvSection.setText(String.format("%s%s%s", section, StringUtil.getNoticeTitle(notice.getRemindType()), (null == notice.getPlanCode() ? "" : "(方案)")));
                String weekTimes = notice.getWeekTimes();
                // weekTimes "8" shows the never_forever text; any other value is turned into a
                // repeat description.
                if (weekTimes.equals("8")) {
                    tvDayOfWeek.setText(getString(R.string.never_forever));
                } else {
                    tvDayOfWeek.setText(StringUtil.getRepeatDes(StringUtil.getNoticeRepeatIndex(notice.getWeekTimes())));
                }
                // The header text and icon follow localType, so every "other" type shares one
                // header and the third icon.
                tvTitle.setText(StringUtil.getNoticeTitle(notice.getLocalType()));
                tvTitle.setVisibility(notice.getCategory() ? View.VISIBLE : View.GONE);
                Drawable pop = getResources().getDrawable(notice.getLocalType() == 1 ? R.drawable.notice_pop_1 : (notice.getLocalType() == 2 ? R.drawable.notice_pop_2 : R.drawable.notice_pop_3));
                pop.setBounds(0, 0, pop.getMinimumWidth(), pop.getMinimumHeight());
                tvTitle.setCompoundDrawables(pop, null, null,null);
                switchView.setOpened(notice.getIsOpen() == 1 ? true : false);
                // For "8" rows, the switch is also shown off when clock_list exists but lacks this
                // reminder's id, which is built from the whole string "8".
                if (weekTimes.equals("8")) {
                    serializableMap = spm.get("clock_list", SerializableMap.class);
                    if (serializableMap != null) {
                        Set<String> ids = serializableMap.getMap().keySet();
                        String id = StringUtil.getClockId(notice.getTime(), notice.getRemindType(), weekTimes);
                        if (!ids.contains(id)) {
                            switchView.setOpened(false);
                        }
                    }
                }
            }
            return convertView;
        }
    };


}
