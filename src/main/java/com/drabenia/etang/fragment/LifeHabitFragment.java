/*
 * Shows and edits the user's lifestyle answers: sleep length and quality, smoking, drinking, diet,
 * exercise frequency and meal times. refreshInfo reads the stored UserInfo from spm and turns
 * stored list indexes and time strings into display text and floats, which it keeps in fields.
 * Each row click opens a dialog. The dialog's confirm or item listener rewrites the same fields
 * and the row's right-hand text. save() turns the fields back into a new UserLifeHabit; the
 * fragment itself stores nothing, so a caller must call save() to get the edits.
 */
package com.drabenia.etang.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.model.user.UserLifeHabit;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.BLDTimeDialog;
import com.drabenia.etang.view.dialog.SingleSelectDialog;
import com.drabenia.etang.view.dialog.SleepLengthDialog;

public class LifeHabitFragment extends BaseFragment {

    /**
     * Holds only the dialog created most recently, whatever its kind. Each show method overwrites
     * it, so onDestroy can dismiss just the last one shown.
     */
    private Dialog dialog;
    private CommonItemView civSlumber, civSmoke, civDrinkSamshu, civSportRate,
            civDietHabit, civBldTime;

    /**
     * These fields are the working state shared by refreshInfo, the dialog listeners and save.
     * Null means "not chosen yet", and the dialogs then fall back to their default values.
     */
    private Float sleepDuration;
    private Integer sleepQuality;
    /**
     * These hold the display text of the chosen item, not its index. save converts the text back
     * to an index with indexOf on the same list.
     */
    private String smoke, drinkSamShu, sportRate, dietHabit;
    /**
     * Meal times are kept as floats produced by ArithmeticUtil.formatTime2Float and turned back
     * into strings with formatFloat2Time.
     */
    private Float breakfastTimeValue;
    private Float lunchTimeValue;
    private Float dinnerTimeValue;

    /**
     * Only assigned and read in refreshInfo. save builds a fresh UserLifeHabit instead of changing
     * this one.
     */
    private UserLifeHabit lifeHabit;

    public LifeHabitFragment() {
    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_life_habit;
    }

    @Override
    protected void initView() {
        civSlumber = (CommonItemView) findView(R.id.ll_slumber);
        civSmoke = (CommonItemView) findView(R.id.ll_smoke);
        civDrinkSamshu = (CommonItemView) findView(R.id.ll_drink_samshu);
        civDietHabit = (CommonItemView) findView(R.id.ll_diet_habit);
        civBldTime = (CommonItemView) findView(R.id.ll_bld_time);
        civSportRate = (CommonItemView) findView(R.id.ll_sport_rate);
    }

    @Override
    protected void initEvent() {
        civSlumber.setOnClickListener(this);
        civSmoke.setOnClickListener(this);
        civDrinkSamshu.setOnClickListener(this);
        civDietHabit.setOnClickListener(this);
        civBldTime.setOnClickListener(this);
        civSportRate.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshInfo();
    }

    private void refreshInfo() {
        // If any level from the stored user down to the life-habit object is missing, the method
        // returns early. All fields stay null and the rows keep their layout text.
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo == null || userInfo.getDiaArchive() == null || userInfo.getDiaArchive().getDiaLiftHabit() == null) {
            return;
        }

        lifeHabit = userInfo.getDiaArchive().getDiaLiftHabit();
        String noSelectText = getString(R.string.please_select);

        // Both ternaries hand the value through unchanged, so a null in storage stays null here.
        sleepQuality = lifeHabit.getSleepQuality() == null ? null : lifeHabit.getSleepQuality();
        sleepDuration = lifeHabit.getSleepDuration() == null ? null : lifeHabit.getSleepDuration();
        // The stored integer is used as a position in the matching StringUtil list, which gives
        // the text shown in the row and later passed to indexOf in save.
        smoke = lifeHabit.getSmoking() == null? null : StringUtil.getSmokeHabitList().get(lifeHabit.getSmoking());
        drinkSamShu = lifeHabit.getDrinking() == null ? null : StringUtil.getDrinkSamshuList().get(lifeHabit.getDrinking());
        dietHabit = lifeHabit.getDietHabit() == null ? null : StringUtil.getDietHabitList().get(lifeHabit.getDietHabit());
        // A null or empty time string is kept as null rather than parsed, so the meal dialog later
        // offers its defaults.
        breakfastTimeValue = TextUtils.isEmpty(lifeHabit.getBreakfastTime()) ? null : ArithmeticUtil.formatTime2Float(lifeHabit.getBreakfastTime());
        lunchTimeValue = TextUtils.isEmpty(lifeHabit.getLunchTime()) ? null : ArithmeticUtil.formatTime2Float(lifeHabit.getLunchTime());
        dinnerTimeValue = TextUtils.isEmpty(lifeHabit.getDinnerTime()) ? null : ArithmeticUtil.formatTime2Float(lifeHabit.getDinnerTime());
        sportRate = lifeHabit.getSportFreq() == null ? null : StringUtil.getDrinkSamshuList().get(lifeHabit.getSportFreq());

        // Whether this row shows times depends on breakfast alone. Lunch and dinner are formatted
        // as they were read.
        civBldTime.setRightText(breakfastTimeValue == null ? noSelectText :
                String.format("%s ｜ %s ｜ %s",
                        ArithmeticUtil.formatFloat2Time(breakfastTimeValue),
                        ArithmeticUtil.formatFloat2Time(lunchTimeValue),
                        ArithmeticUtil.formatFloat2Time(dinnerTimeValue))
        );
        // The %s format of a Float prints its toString form. For example, duration 7.5 and quality
        // 2 give "7.5小时 ｜ " followed by element 2 of getSleepQualitys, and a duration of 8 prints
        // as "8.0".
        civSlumber.setRightText(sleepDuration == null ? noSelectText :
                String.format("%s小时 ｜ %s", sleepDuration, sleepQuality == null ? noSelectText : StringUtil.getSleepQualitys().get(sleepQuality)));

        // TextUtils.isEmpty treats both null and "" as unset, so either case shows the "please
        // select" text.
        civDietHabit.setRightText(TextUtils.isEmpty(dietHabit) ? noSelectText : dietHabit);
        civSportRate.setRightText(TextUtils.isEmpty(sportRate) ? noSelectText : sportRate);
        civDrinkSamshu.setRightText(TextUtils.isEmpty(drinkSamShu) ? noSelectText : drinkSamShu);
        civSmoke.setRightText(TextUtils.isEmpty(smoke) ? noSelectText : smoke);
    }

    @Override
    public void onClick(View v) {
        // The ids here are the same row ids that initEvent registered this fragment as click
        // listener for.
        switch (v.getId()) {
            case R.id.ll_slumber:
                showSleepDialog();
                break;
            case R.id.ll_smoke:
                showSmokeDialog();
                break;
            case R.id.ll_drink_samshu:
                showDrinkSamshuDialog();
                break;
            case R.id.ll_diet_habit:
                showDietHabitDialog();
                break;
            case R.id.ll_bld_time:
                showBldTimeDialog();
                break;
            case R.id.ll_sport_rate:
                showSportRateDialog();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showBldTimeDialog() {
        final BLDTimeDialog.Builder builder = new BLDTimeDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.bld_time));
        // When no time was loaded or picked, the dialog starts at 7, 12 and 18.
        builder.setBreakfastTimeValue(breakfastTimeValue == null ? 7 : breakfastTimeValue);
        builder.setLunchTimeValue(lunchTimeValue == null ? 12 : lunchTimeValue);
        builder.setDinnerTimeValue(dinnerTimeValue == null ? 18 : dinnerTimeValue);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields change only on the positive button. Closing the dialog any other way
                // keeps the earlier values.
                breakfastTimeValue = builder.getBreakfastTimeValue();
                lunchTimeValue = builder.getLunchTimeValue();
                dinnerTimeValue = builder.getDinnerTimeValue();

                civBldTime.setRightText(String.format("%s ｜ %s ｜ %s",
                        ArithmeticUtil.formatFloat2Time(breakfastTimeValue),
                        ArithmeticUtil.formatFloat2Time(lunchTimeValue),
                        ArithmeticUtil.formatFloat2Time(dinnerTimeValue)));
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showSleepDialog() {
        final SleepLengthDialog.Builder builder = new SleepLengthDialog.Builder(getActivity());
        builder.setTitleText(getString(R.string.slumber));
        // When nothing was loaded or picked, the dialog starts at length 8 and quality 3.
        builder.setLengthValue(sleepDuration == null ? 8 : sleepDuration);
        builder.setQualityValue(sleepQuality == null ? 3 : sleepQuality);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepDuration = builder.getLengthValue();
                sleepQuality = builder.getQualityValue();

                // The quality returned by the builder is used directly as an index into
                // getSleepQualitys.
                civSlumber.setRightText(String.format("%s小时 ｜ %s", sleepDuration, StringUtil.getSleepQualitys().get(sleepQuality)));
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showDietHabitDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
        // The item listener receives the clicked item view. The casts to TextView and to String
        // hold only when the builder renders each item as a TextView whose text is a plain String.
        builder.setDatas(StringUtil.getDietHabitList());
        builder.setTitleText(getString(R.string.diet_habit));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvContent = (TextView) v;
                dietHabit = (String) tvContent.getText();
                civDietHabit.setRightText(dietHabit);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showSportRateDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
        // The sport dialog offers getDrinkSamshuList. refreshInfo and save use that same list for
        // sportFreq, so a picked text and its stored index map to each other.
        builder.setDatas(StringUtil.getDrinkSamshuList());
        builder.setTitleText(getString(R.string.sport_rate));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvContent = (TextView) v;
                sportRate = (String) tvContent.getText();
                civSportRate.setRightText(sportRate);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showDrinkSamshuDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
        builder.setDatas(StringUtil.getDrinkSamshuList());
        builder.setTitleText(getString(R.string.drink_samshu));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvContent = (TextView) v;
                drinkSamShu = (String) tvContent.getText();
                civDrinkSamshu.setRightText(drinkSamShu);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showSmokeDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getActivity());
        builder.setDatas(StringUtil.getSmokeHabitList());
        builder.setTitleText(getString(R.string.smoke));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvContent = (TextView) v;
                smoke = (String) tvContent.getText();
                civSmoke.setRightText(smoke);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a new object from the fields each time it is called. indexOf gives the item's
     * position, for example 2 for the third smoking entry, and -1 if the text is no longer in the
     * list.
     */
    public UserLifeHabit save() {
        UserLifeHabit lh = new UserLifeHabit();

        lh.setSleepDuration(sleepDuration);
        lh.setSleepQuality(sleepQuality);
        lh.setSmoking(TextUtils.isEmpty(smoke) ? null :  StringUtil.getSmokeHabitList().indexOf(smoke));
        lh.setDrinking(TextUtils.isEmpty(drinkSamShu)? null : StringUtil.getDrinkSamshuList().indexOf(drinkSamShu));
        lh.setDietHabit(TextUtils.isEmpty(dietHabit) ? null : StringUtil.getDietHabitList().indexOf(dietHabit));
        // The float is turned back into the string form that refreshInfo parsed with
        // formatTime2Float.
        lh.setBreakfastTime(breakfastTimeValue == null ? null : ArithmeticUtil.formatFloat2Time(breakfastTimeValue));
        lh.setLunchTime(lunchTimeValue == null ? null : ArithmeticUtil.formatFloat2Time(lunchTimeValue));
        lh.setDinnerTime(dinnerTimeValue == null ? null : ArithmeticUtil.formatFloat2Time(dinnerTimeValue));
        lh.setSportFreq(TextUtils.isEmpty(sportRate) ? null : StringUtil.getDrinkSamshuList().indexOf(sportRate));

        return lh;
    }

}
