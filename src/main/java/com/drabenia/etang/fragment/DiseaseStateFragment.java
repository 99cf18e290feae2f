/*
 * Edits a user's diabetes disease history: diabetes type, diagnosis date, and four multi-select
 * lists (symptoms, parallel diseases, past history, drug allergies). refreshInfo loads the stored
 * history from spm into display text and into position lists. The dialogs take those positions to
 * preselect items, and on confirm they write back new items, row text and positions. save() builds
 * a new UserDiseaseHistory from that state. The type goes back to an index and the date to a long.
 * Each list row's text is stored unless it still shows the "please select" placeholder, in which
 * case null is stored.
 */
package com.drabenia.etang.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.model.user.UserDiseaseHistory;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.DatePickerDialog;
import com.drabenia.etang.view.dialog.MultiSelectDialog;
import com.drabenia.etang.view.dialog.SingleSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

public class DiseaseStateFragment extends BaseFragment {
    private CommonItemView civDiabetesType, civDiseaseSymptom, civIdentifyTime,
            civMedicineAllergyHistory, civPassedHistory, civParallelDisease;
    /**
     * Holds only the most recently shown dialog, so onDestroy can dismiss it.
     */
    private Dialog dialog;
    /**
     * diabetesType is the displayed type name, turned back into an index only in save.
     * makeSureTime is the diagnosis date as dot-separated year, month and day text.
     */
    private String diabetesType, makeSureTime;
    private UserDiseaseHistory diseaseHistory;
    private List<String> selectedDiseaseSymptoms, selectedParallelDiseases,
            selectedPassedHistoryDiseases, selectedAllergyMedicines;
    /**
     * Index lists into the matching StringUtil option lists. They are passed to each dialog to
     * preselect its items and replaced with the dialog's positions on confirm.
     */
    private List<Integer> selectedDiseaseSymptomPositions, selectedParallelDiseasePositions,
            selectedPassedHistoryDiseasePositions, selectedAllergyMedicinePositions;

    @Override
    public int getLayoutView() {
        return R.layout.fragment_disease_state;
    }

    @Override
    protected void initView() {
        civDiabetesType = findView(R.id.ll_diabetes_type);
        civIdentifyTime = findView(R.id.ll_identify_time);
        civDiseaseSymptom = findView(R.id.ll_disease_symptom);
        civPassedHistory = findView(R.id.ll_passed_history);
        civParallelDisease = findView(R.id.ll_parallel_disease);
        civMedicineAllergyHistory = findView(R.id.ll_medicine_allergy_history);
    }

    @Override
    protected void initEvent() {
        civDiabetesType.setOnClickListener(this);
        civIdentifyTime.setClickListener(this);
        civDiseaseSymptom.setClickListener(this);
        civPassedHistory.setClickListener(this);
        civParallelDisease.setClickListener(this);
        civMedicineAllergyHistory.setClickListener(this);
    }

    @Override
    protected void initData() {
        // These lists must exist before refreshInfo runs, because getIndexsOfList appends into
        // them.
        selectedDiseaseSymptomPositions = new ArrayList<>();
        selectedParallelDiseasePositions = new ArrayList<>();
        selectedPassedHistoryDiseasePositions = new ArrayList<>();
        selectedAllergyMedicinePositions = new ArrayList<>();
        refreshInfo();
    }

    private void refreshInfo() {
        UserInfo userInfo = spm.get("user", UserInfo.class);
        // With no stored user, archive or history, nothing is loaded. The fields stay null, the
        // position lists stay empty, and the rows keep their layout text.
        if (userInfo == null || userInfo.getDiaArchive() == null ||
                userInfo.getDiaArchive().getDiaDiseaseHis() == null) return;
        diseaseHistory = userInfo.getDiaArchive().getDiaDiseaseHis();
        String defaultText = getString(R.string.please_select);
        // The stored type is an index into getDiabetesTypes. save reverses it with indexOf.
        diabetesType = diseaseHistory.getDiabeticType() == null ? null:
                StringUtil.getDiabetesTypes().get(diseaseHistory.getDiabeticType());
        makeSureTime = diseaseHistory.getDiagnosisDate() == null? null:
                DateUtil.getYMDTimeWithDot(diseaseHistory.getDiagnosisDate());
        civDiabetesType.setRightText(diabetesType == null? defaultText: diabetesType);
        civIdentifyTime.setRightText(TextUtils.isEmpty(makeSureTime)? defaultText: makeSureTime);
        if (!TextUtils.isEmpty(diseaseHistory.getCauseSymp())) {
            // The stored value is a comma-separated string. The same raw string is shown as the
            // row text, and save writes that text back unchanged if it is not the placeholder.
            selectedDiseaseSymptoms = Arrays.asList(diseaseHistory.getCauseSymp().split(","));
            getIndexsOfList(selectedDiseaseSymptoms, selectedDiseaseSymptomPositions,
                    StringUtil.getDiseaseSymptoms());
            civDiseaseSymptom.setRightText(diseaseHistory.getCauseSymp());
        } else {
            civDiseaseSymptom.setRightText(defaultText);
        }
        if (!TextUtils.isEmpty(diseaseHistory.getNeopathy())) {
            selectedParallelDiseases = Arrays.asList(diseaseHistory.getNeopathy().split(","));
            getIndexsOfList(selectedParallelDiseases, selectedParallelDiseasePositions,
                    StringUtil.getParallelDiseases());
            civParallelDisease.setRightText(diseaseHistory.getNeopathy());
        } else {
            civParallelDisease.setRightText(defaultText);
        }

        if (!TextUtils.isEmpty(diseaseHistory.getMedicalHis())) {
            selectedPassedHistoryDiseases = Arrays.asList(diseaseHistory.getMedicalHis().split(","));
            getIndexsOfList(selectedPassedHistoryDiseases, selectedPassedHistoryDiseasePositions,
                    StringUtil.getPassedHistoryDiseases());
            civPassedHistory.setRightText(diseaseHistory.getMedicalHis());
        } else {
            civPassedHistory.setRightText(defaultText);
        }
        if (!TextUtils.isEmpty(diseaseHistory.getAllergyDrug())) {
            selectedAllergyMedicines = Arrays.asList(diseaseHistory.getAllergyDrug().split(","));
            getIndexsOfList(selectedAllergyMedicines, selectedAllergyMedicinePositions,
                    StringUtil.getAllergyMeidcines());
            civMedicineAllergyHistory.setRightText(diseaseHistory.getAllergyDrug());
        } else {
            civMedicineAllergyHistory.setRightText(defaultText);
        }

    }

    /**
     * Appends, for each selected string, its index in allStrList, in selection order. For example,
     * selected ["B","A"] against all ["A","B","C"] gives [1,0]. A string not in the list adds -1.
     * Nothing is cleared first, so repeated calls on the same list accumulate.
     */
    private void getIndexsOfList(List<String> selectStrList, List<Integer> selectIndesList,
                                 List<String> allStrList) {
        for (ListIterator<String> iterator = selectStrList.listIterator();
             iterator.hasNext(); ) {
            String s = iterator.next();
            selectIndesList.add(allStrList.indexOf(s));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_diabetes_type:
                showDiabetesTypeDialog();
                break;
            case R.id.ll_identify_time:
                showSelectDateDialog();
                break;
            case R.id.ll_disease_symptom:
                showDiseaseSymptomDialog();
                break;
            case R.id.ll_parallel_disease:
                showParallelDiseaseDialog();
                break;
            case R.id.ll_passed_history:
                showPassedHistoryDialog();
                break;
            case R.id.ll_medicine_allergy_history:
                showMedicineAllergyDialog();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog shown so it does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showSelectDateDialog() {
        // With no date set, today's date is used as the picker's starting value.
        String startTime = makeSureTime;
        if (TextUtils.isEmpty(startTime)) {
            startTime = DateUtil.getYMDTimeWithDot(System.currentTimeMillis());
        }
        // split takes a regex, so the dot is escaped. The following parse needs at least three
        // numeric parts, read as year, month and day.
        String[] split = startTime.split("\\.");
        final DatePickerDialog.Builder build = new DatePickerDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.identify_time));
        build.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        build.setCalendarYMDValue(Integer.parseInt(split[0]), Integer.parseInt(split[1])
                , Integer.parseInt(split[2]));
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stores the picked date as dot text, which save later converts to a
                // long, and shows it on the row.
                Calendar calendar = build.getSelectValue();
                makeSureTime = DateUtil.getYMDTimeWithDot(calendar.getTimeInMillis());
                civIdentifyTime.setRightText(DateUtil.getYMDTimeWithDot(calendar.getTimeInMillis()));
            }
        });
        dialog = build.create();
        dialog.show();
    }

    private void showMedicineAllergyDialog() {
        // The four multi-select dialogs share this flow and differ only in title, option list and
        // the fields they update.
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.medicine_allergy_history));
        build.setDatas(StringUtil.getAllergyMeidcines());
        build.setMutexPosition(0);
        // Preselects items from the positions that refreshInfo loaded or that an earlier confirm
        // stored.
        build.setSelectItemPositions(selectedAllergyMedicinePositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the selected items, the row text (the placeholder when none are
                // selected) and the positions are all replaced. The row text is what save stores.
                selectedAllergyMedicines = build.getSelectItems();
                civMedicineAllergyHistory.setRightText(StringUtil
                        .getStringsByListWithDefault(selectedAllergyMedicines,
                                getString(R.string.please_select)));
                selectedAllergyMedicinePositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Same flow over the past-history disease options.
     */
    private void showPassedHistoryDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.passed_history));
        build.setDatas(StringUtil.getPassedHistoryDiseases());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedPassedHistoryDiseasePositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPassedHistoryDiseases = build.getSelectItems();
                civPassedHistory.setRightText(StringUtil.getStringsByListWithDefault
                        (selectedPassedHistoryDiseases, getString(R.string.please_select)));
                selectedPassedHistoryDiseasePositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Same flow over the parallel disease options.
     */
    private void showParallelDiseaseDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.parallel_disease));
        build.setDatas(StringUtil.getParallelDiseases());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedParallelDiseasePositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedParallelDiseases = build.getSelectItems();
                civParallelDisease.setRightText(StringUtil
                        .getStringsByListWithDefault(selectedParallelDiseases,
                                getString(R.string.please_select)));
                selectedParallelDiseasePositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Same flow over the disease symptom options.
     */
    private void showDiseaseSymptomDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.disease_symptom));
        build.setDatas(StringUtil.getDiseaseSymptoms());
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectedDiseaseSymptomPositions);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDiseaseSymptoms = build.getSelectItems();
                civDiseaseSymptom.setRightText(StringUtil.getStringsByListWithDefault
                        (selectedDiseaseSymptoms, getString(R.string.please_select)));
                selectedDiseaseSymptomPositions = build.getSelectItemPositions();
            }
        });
        dialog = build.create();
        dialog.show();
    }

    private void showDiabetesTypeDialog() {
        SingleSelectDialog.Builder build = new SingleSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.diabetes_type));
        build.setDatas(StringUtil.getDiabetesTypes());
        // The clicked item view is cast to TextView, and its text becomes the diabetes type name.
        // It is turned back into a list index only in save.
        build.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView text = (TextView) v;
                diabetesType = text.getText().toString();
                civDiabetesType.setRightText(diabetesType);
            }
        });
        dialog = build.create();
        dialog.show();
    }

    /**
     * Builds and returns a new object and leaves the loaded diseaseHistory field untouched.
     * refreshInfo splits list values on commas, so stored list text must be comma-separated for a
     * later load to preselect items.
     */
    public UserDiseaseHistory save() {
        String defaultText = getString(R.string.please_select);
        UserDiseaseHistory diseaseHistory = new UserDiseaseHistory();
        // Converts the name back to its position in getDiabetesTypes, e.g. the third entry gives
        // 2. An empty name gives null.
        diseaseHistory.setDiabeticType(TextUtils.isEmpty(diabetesType)?
                null: StringUtil.getDiabetesTypes().indexOf(diabetesType));
        diseaseHistory.setDiagnosisDate(TextUtils.isEmpty(makeSureTime)? null:
                DateUtil.getLongTimeWithYMD(makeSureTime));
        // A row still showing the placeholder means nothing was selected, so null is stored
        // instead of the placeholder text.
        diseaseHistory.setCauseSymp(civDiseaseSymptom.getRightText().equals(defaultText)?
                null: civDiseaseSymptom.getRightText());
        diseaseHistory.setNeopathy(civParallelDisease.getRightText().equals(defaultText)?
                null: civParallelDisease.getRightText());
        diseaseHistory.setMedicalHis(civPassedHistory.getRightText().equals(defaultText)?
                null: civPassedHistory.getRightText());
        diseaseHistory.setAllergyDrug(civMedicineAllergyHistory.getRightText().equals(defaultText)?
                null: civMedicineAllergyHistory.getRightText());
        return diseaseHistory;
    }

}
