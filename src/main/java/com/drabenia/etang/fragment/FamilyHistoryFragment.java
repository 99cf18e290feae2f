/*
 * Shows and edits which family members have each of six conditions, one CommonItemView row per
 * condition. initData reads the stored UserInfo from spm and fills each row's right-hand text and
 * its list of pre-selected positions. Clicking a row opens a MultiSelectDialog seeded with those
 * positions; confirming writes the new choice back to the row text and the position list. save()
 * reads only the six row texts, not the member lists, and turns them into a new UserFamilyHistory,
 * so the row text is what gets persisted.
 */
package com.drabenia.etang.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.model.user.UserFamilyHistory;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.MultiSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class FamilyHistoryFragment extends BaseFragment {

    private CommonItemView civTNB;
    private CommonItemView civGXX;
    private CommonItemView civGXB;
    private CommonItemView civGXZZ;
    private CommonItemView civNXGB;
    private CommonItemView civMZF;

    /**
     * Each condition has a pair of fields: the chosen member names, and their indices into
     * StringUtil.getFamilyMembers() used to pre-check the dialog. The position lists start empty,
     * so a dialog opened with no stored history has nothing checked.
     */
    private List<String> selectedTNBMembers;
    private List<Integer> selectedTNBMemberPositions = new ArrayList<>();
    private List<String> selectedGXXMembers;
    private List<Integer> selectedGXXMemberPositions = new ArrayList<>();
    private List<String> selectedGXBMembers;
    private List<Integer> selectedGXBMemberPositions = new ArrayList<>();
    private List<String> selectedGZXZMembers;
    private List<Integer> selectedGZXZMemberPositions = new ArrayList<>();
    private List<String> selectedNXGBMembers;
    private List<Integer> selectedNXGBMemberPositions = new ArrayList<>();
    private List<String> selectedMZFMembers;
    private List<Integer> selectedMZFMemberPositions = new ArrayList<>();

    /**
     * Set only when the stored user has an archive with family history; otherwise refreshInfo
     * returns early and the rows keep the text the layout gives them.
     */
    private UserFamilyHistory familyHis;

    /**
     * Holds only the most recently created dialog, because each show method overwrites it;
     * onDestroy can dismiss only that one.
     */
    private Dialog dialog;

    @Override
    public int getLayoutView() {
        return R.layout.fragment_family_history;
    }

    @Override
    protected void initView() {
        civTNB = (CommonItemView) findView(R.id.ll_diabetes);
        civGXX = (CommonItemView) findView(R.id.ll_hypertension);
        civGXB = (CommonItemView) findView(R.id.ll_coronary_disease);
        civGXZZ = (CommonItemView) findView(R.id.ll_hyperlipemia);
        civNXGB = (CommonItemView) findView(R.id.ll_cerebrovascular_disease);
        civMZF = (CommonItemView) findView(R.id.ll_chronic_obstructive_pulmonary_disease);
    }

    @Override
    protected void initEvent() {
        civTNB.setOnClickListener(this);
        civGXX.setOnClickListener(this);
        civGXB.setOnClickListener(this);
        civGXZZ.setOnClickListener(this);
        civNXGB.setOnClickListener(this);
        civMZF.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshInfo();
    }

    /**
     * Needs initView to have run first, since it writes into the six row views; the chain of null
     * checks stops it before any row is touched when any link is missing.
     */
    private void refreshInfo() {
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if(userInfo!= null && userInfo.getDiaArchive()!=null && userInfo.getDiaArchive().getDiaFamilyHis()!=null) {
            familyHis = userInfo.getDiaArchive().getDiaFamilyHis();
        }else {
            return;
        }
        // The same placeholder string is what save() compares against to decide that a row has no
        // value.
        String tip = getString(R.string.please_select);

        if(!TextUtils.isEmpty(familyHis.getDiabetes())) {
            // A stored value such as "X,Y" splits into ["X","Y"]; if those names sit at indices 2
            // and 4 of the family-member list, the positions list becomes [2,4]. Arrays.asList
            // returns a fixed-size list backed by the split array.
            selectedTNBMembers = Arrays.asList(familyHis.getDiabetes().split(","));
            getIndexsOfList(selectedTNBMembers, selectedTNBMemberPositions,  StringUtil.getFamilyMembers());
            // The row shows the raw stored string, so save() returns it unchanged if the user
            // never opens this dialog.
            civTNB.setRightText(familyHis.getDiabetes());
        } else {
            civTNB.setRightText(tip);
        }
        if(!TextUtils.isEmpty(familyHis.getSbp())) {
            selectedGXXMembers = Arrays.asList(familyHis.getSbp().split(","));
            getIndexsOfList(selectedGXXMembers, selectedGXXMemberPositions,  StringUtil.getFamilyMembers());
            civGXX.setRightText(familyHis.getSbp());
        } else {
            civGXX.setRightText(tip);
        }
        if(!TextUtils.isEmpty(familyHis.getChd())) {
            selectedGXBMembers = Arrays.asList(familyHis.getChd().split(","));
            getIndexsOfList(selectedGXBMembers, selectedGXBMemberPositions,  StringUtil.getFamilyMembers());
            civGXB.setRightText(familyHis.getChd());
        } else {
            civGXB.setRightText(tip);
        }
        if(!TextUtils.isEmpty(familyHis.getHld())) {
            selectedGZXZMembers = Arrays.asList(familyHis.getHld().split(","));
            getIndexsOfList(selectedGZXZMembers, selectedGZXZMemberPositions,  StringUtil.getFamilyMembers());
            civGXZZ.setRightText(familyHis.getHld());
        } else {
            civGXZZ.setRightText(tip);
        }
        if(!TextUtils.isEmpty(familyHis.getCbs())) {
            selectedNXGBMembers = Arrays.asList(familyHis.getCbs().split(","));
            getIndexsOfList(selectedNXGBMembers, selectedNXGBMemberPositions,  StringUtil.getFamilyMembers());
            civNXGB.setRightText(familyHis.getCbs());
        } else {
            civNXGB.setRightText(tip);
        }
        if(!TextUtils.isEmpty(familyHis.getCopd())) {
            selectedMZFMembers = Arrays.asList(familyHis.getCopd().split(","));
            getIndexsOfList(selectedMZFMembers, selectedMZFMemberPositions,  StringUtil.getFamilyMembers());
            civMZF.setRightText(familyHis.getCopd());
        } else {
            civMZF.setRightText(tip);
        }
    }

    /**
     * Appends to selectIndesList rather than replacing it, so repeated calls on the same list add
     * the indices again. A name missing from allStrList is added as -1, which is what indexOf
     * returns.
     */
    private void getIndexsOfList(List<String> selectStrList, List<Integer> selectIndesList, List<String> allStrList) {
        for (ListIterator iterator = selectStrList.listIterator();iterator.hasNext();){
            String str = (String) iterator.next();
            selectIndesList.add(allStrList.indexOf(str));
        }
    }

    /**
     * Dispatches on the row's view id; these are the same ids found in initView and given this
     * fragment as click listener in initEvent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_diabetes:
                showDiabetesMemberDialog();
                break;
            case R.id.ll_hypertension:
                showHypertensionMemberDialog();
                break;
            case R.id.ll_coronary_disease:
                showCoronaryDiseaseMemberDialog();
                break;
            case R.id.ll_hyperlipemia:
                showHyperlipemiaMemberDialog();
                break;
            case R.id.ll_cerebrovascular_disease:
                showCerebrovascularMemberDialog();
                break;
            case R.id.ll_chronic_obstructive_pulmonary_disease:
                showChronicMemberDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the last dialog shown so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Shows the multi-select dialog for the row built from the chronic obstructive pulmonary
     * disease layout id. The title joins the condition string with the family-history string, the
     * options are the full family-member list, and index 0 is passed as the builder's mutex
     * position.
     */
    private void showChronicMemberDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.chronic_obstructive_pulmonary_disease) + getString(R.string
                .family_history));
        build.setDatas(StringUtil.getFamilyMembers());
        build.setMutexPosition(0);
        // Pre-checks the positions from refreshInfo or from the previous confirm, so reopening
        // shows the last choice.
        build.setSelectItemPositions(selectedMZFMemberPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only on the positive button. The names are read from the builder, and the
                // row text is built from them with the placeholder as the default.
                selectedMZFMembers = build.getSelectItems();
                civMZF.setRightText(StringUtil.getStringsByListWithDefault(selectedMZFMembers, getString(R.string
                        .please_select)));
                // Replaces the list with the builder's positions so that the next dialog for this
                // row starts from this selection.
                selectedMZFMemberPositions = build.getSelectItemPositions();
            }
        });
        // Stored in the shared field before showing, so onDestroy can close it.
        dialog = build.create();
        dialog.show();
    }

    /**
     * Has the same flow as showChronicMemberDialog but is tied to the cerebrovascular row,
     * civNXGB, and its pair of selection fields.
     */
    private void showCerebrovascularMemberDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.cerebrovascular_disease) + getString(R.string.family_history));
        build.setDatas(StringUtil.getFamilyMembers());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedNXGBMemberPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNXGBMembers = build.getSelectItems();
                civNXGB.setRightText(StringUtil.getStringsByListWithDefault(selectedNXGBMembers, getString(R.string
                        .please_select)));
                selectedNXGBMemberPositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Has the same flow but uses the hyperlipemia row, civGXZZ. The fields it updates are spelled
     * selectedGZXZ, not GXZZ.
     */
    private void showHyperlipemiaMemberDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.hyperlipemia) + getString(R.string.family_history));
        build.setDatas(StringUtil.getFamilyMembers());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedGZXZMemberPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGZXZMembers = build.getSelectItems();
                civGXZZ.setRightText(StringUtil.getStringsByListWithDefault(selectedGZXZMembers, getString(R.string
                        .please_select)));
                selectedGZXZMemberPositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Has the same flow for the coronary disease row, civGXB, and the selectedGXB fields.
     */
    private void showCoronaryDiseaseMemberDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.coronary_disease) + getString(R.string.family_history));
        build.setDatas(StringUtil.getFamilyMembers());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedGXBMemberPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGXBMembers = build.getSelectItems();
                civGXB.setRightText(StringUtil.getStringsByListWithDefault(selectedGXBMembers, getString(R.string
                        .please_select)));
                selectedGXBMemberPositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Has the same flow for the hypertension row, civGXX, and the selectedGXX fields.
     */
    private void showHypertensionMemberDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.hypertension) + getString(R.string.family_history));
        build.setDatas(StringUtil.getFamilyMembers());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedGXXMemberPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGXXMembers = build.getSelectItems();
                civGXX.setRightText(StringUtil.getStringsByListWithDefault(selectedGXXMembers, getString(R.string
                        .please_select)));
                selectedGXXMemberPositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Has the same flow for the diabetes row, civTNB, and the selectedTNB fields.
     */
    private void showDiabetesMemberDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.diabetes) + getString(R.string.family_history));
        build.setDatas(StringUtil.getFamilyMembers());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedTNBMemberPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTNBMembers = build.getSelectItems();
                civTNB.setRightText(StringUtil.getStringsByListWithDefault(selectedTNBMembers, getString(R.string
                        .please_select)));
                selectedTNBMemberPositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Builds a fresh object only from what the six rows display. A row still showing the
     * placeholder becomes null; any other text is stored as shown, for example the comma-joined
     * names from refreshInfo or the confirm handler. The member and position lists are not read
     * here.
     */
    public UserFamilyHistory save() {
        String tip = getString(R.string.please_select);
        UserFamilyHistory fh = new UserFamilyHistory();
        // Compares text against the placeholder with equals. A row that was never set, because
        // refreshInfo returned early, keeps its layout text, and that text is stored if it differs
        // from the placeholder.
        fh.setDiabetes(civTNB.getRightText().equals(tip) ? null : civTNB.getRightText());
        fh.setSbp(civGXX.getRightText().equals(tip) ? null : civGXX.getRightText());
        fh.setChd(civGXB.getRightText().equals(tip) ? null : civGXB.getRightText());
        fh.setHld(civGXZZ.getRightText().equals(tip) ? null : civGXZZ.getRightText());
        fh.setCbs(civNXGB.getRightText().equals(tip) ? null : civNXGB.getRightText());
        fh.setCopd(civMZF.getRightText().equals(tip) ? null : civMZF.getRightText());
        return fh;
    }
}
