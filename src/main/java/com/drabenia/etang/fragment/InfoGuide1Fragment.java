/*
 * Collects the nickname and gender on the first page of the profile guide and reports them to the
 * host InfoGuideActivity. Gender is read from and written back to spm on every change. The
 * nickname input is limited by filters and checked for length in update, which the host is
 * expected to call. showNicknameExistNotice reuses the same notice view to report a taken name.
 */
package com.drabenia.etang.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.InfoGuideActivity;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class InfoGuide1Fragment extends BaseFragment {

    /**
     * Set in onAttach by casting the context, so this fragment can only be attached to an
     * InfoGuideActivity.
     */
    public InfoGuideActivity instance;

    private EditText etNickname;
    private TextView tvNickExist;

    private TextView tvMale;
    private TextView tvFemale;
    private String nickname;
    /**
     * 0 selects the male option and 1 the female option; initData loads the stored value,
     * defaulting to 1.
     */
    private Integer gender;

    @Override
    protected void initView() {
        etNickname = findView(R.id.et_nick);
        tvNickExist = findView(R.id.tv_nick_exit);
        tvMale = findView(R.id.tv_male);
        tvFemale = findView(R.id.tv_female);
    }

    @Override
    protected void initEvent() {
        tvMale.setOnClickListener(this);
        tvFemale.setOnClickListener(this);

        // Blocks emoji and limits the name to 8 characters as it is typed; the 2-character minimum
        // is checked in update.
        etNickname.setFilters(new InputFilter[]{
                StringUtil.getEmojiFilter(),
                new InputFilter.LengthFilter(8)
        });

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the notice left by a failed length check or a taken nickname.
                tvNickExist.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Always returns true, consuming every editor action, but hides the keyboard only
                // when the field's IME options equal DONE.
                if (v.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                    Quicker.hideInputKeyboard(getActivity());
                }
                return true;
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Quicker.hideInputKeyboard(getActivity());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instance =  (InfoGuideActivity) context;
    }

    @Override
    protected void initData() {
        gender = spm.get("gender", Integer.class, 1);
        refreshGender();
    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_info_guide_one;
    }

    /**
     * Updates both options so exactly one is selected, and saves the choice at once so it survives
     * leaving the page.
     */
    private void refreshGender() {
        tvMale.setSelected(gender == 0);
        tvFemale.setSelected(gender == 1);
        spm.set("gender", gender);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_male:
                gender = 0;
                refreshGender();
                break;
            case R.id.tv_female:
                gender = 1;
                refreshGender();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("信息填写1");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("信息填写1");
    }

    @Override
    public void onDestroy() {
        // The leak fix runs before super.onDestroy, while getActivity is still available.
        Quicker.fixInputMethodManagerLeak(getActivity());
        super.onDestroy();
    }

    /**
     * Trims the name and rejects only a length of 1. Example: "a" shows the hint and is not passed
     * on, while "" or "ab" is passed to refreshPageOne together with gender.
     */
    public void update() {
        nickname = etNickname.getText().toString().trim();
        if (nickname.length() > 0 && nickname.length() < 2) {
            tvNickExist.setText(getString(R.string.edit_nick_hint));
            tvNickExist.setVisibility(View.VISIBLE);
            return;
        }
        instance.refreshPageOne(nickname, gender);
    }

    public void showNicknameExistNotice() {
        tvNickExist.setText(getString(R.string.nickname_already_exit));
        tvNickExist.setVisibility(View.VISIBLE);
    }
}
