/*
 * Edits the health document screen and checks that the saved result reaches both the stored user
 * and the server. Each row is changed through its dialog or input screen. The right-hand button
 * saves and finishes with RESULT_OK, and the saved archive is read back from the stored UserInfo.
 * Logging in again refreshes that stored user from the server, which is how both tests prove what
 * was or was not saved. The second test covers the form's own rules and leaving through Back
 * without saving.
 */
package com.drabenia.etang.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.RecordBldGluActivity;
import com.drabenia.etang.common.CommonInputActivity;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.view.CommonItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.spm;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthDocumentActivityTest {

    private static String right(Activity activity, int id) {
        // Every row is a CommonItemView, and its right-hand text is the value shown to the user.
        return ((CommonItemView) activity.findViewById(id)).getRightText();
    }

    @Test
    public void eachPartIsEditedSavedToTheServerAndShownOnTheNextVisit() {
        TestSupport.localTables();
        TestSupport.loggedIn();
        String mobile = spm().get("mobile");
        HealthDocumentActivity doc = Robolectric.buildActivity(HealthDocumentActivity.class).setup().get();
        // The first-login profile (a man, type 2) shows in the document.
        assertEquals(doc.getString(R.string.male), right(doc, R.id.ll_gender));
        assertEquals("2型糖尿病", right(doc, R.id.ll_diabetes_type));
        assertEquals(doc.getString(R.string.please_select), right(doc, R.id.ll_disease_symptom));

        // Basic info: the name through the name input screen, gender, birth year and the city.
        click(doc, R.id.ll_name);
        // The name row opens CommonInputActivity; its result is handed back by hand through
        // receiveResult, as the system would return it.
        Intent input = shadowOf(doc).getNextStartedActivity();
        CommonInputActivity name = Robolectric.buildActivity(CommonInputActivity.class, input).setup().get();
        type(name, R.id.et_input, "王小明");
        click(name, R.id.tv_check);
        shadowOf(doc).receiveResult(input, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        click(doc, R.id.ll_gender);
        // Single-choice rows such as gender and smoking take effect on the tap itself.
        // Multi-choice and picker rows also need confirmDialog.
        chooseInDialog(1);
        click(doc, R.id.ll_age);
        // A birth year thirty years before the current one is shown as 30岁, as asserted below.
        TestSupport.pickYear(Calendar.getInstance().get(Calendar.YEAR) - 30);
        confirmDialog();
        click(doc, R.id.ll_reside_city);
        // The city dialog is confirmed with its default choice, so only the change away from
        // please_select is checked.
        confirmDialog();
        assertEquals("30岁", right(doc, R.id.ll_age));
        String city = right(doc, R.id.ll_reside_city);
        assertTrue(city, !city.equals(doc.getString(R.string.please_select)));

        // Disease state: two symptoms; family history: one member; habits: smoking.
        click(doc, R.id.ll_disease_symptom);
        chooseInDialog(1);
        // Symptoms 1 and 3 are stored and shown joined by a comma as 多饮,多尿.
        chooseInDialog(3);
        confirmDialog();
        click(doc, R.id.ll_diabetes);
        chooseInDialog(2);
        confirmDialog();
        click(doc, R.id.ll_smoke);
        chooseInDialog(2);

        click(doc, R.id.tv_right);
        idleUntil(doc::isFinishing);
        // Saving both finishes the screen and sets RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(doc).getResultCode());
        HealthDoc saved = spm().get("user", UserInfo.class).getDiaArchive();
        assertEquals("王小明", saved.getDiaBasicInfo().getName());
        // Gender choice 1 is stored as sex 1, which the next visit shows as female.
        assertEquals(Integer.valueOf(1), saved.getDiaBasicInfo().getSex());
        // The stored type is 1 while the screen shows 2型糖尿病, so the stored code is not the shown
        // type number.
        assertEquals(Integer.valueOf(1), saved.getDiaDiseaseHis().getDiabeticType());
        assertEquals("多饮,多尿", saved.getDiaDiseaseHis().getCauseSymp());
        assertEquals("母亲", saved.getDiaFamilyHis().getDiabetes());
        assertEquals(Integer.valueOf(2), saved.getDiaLiftHabit().getSmoking());
        // Each of the four sections reports a rate above zero once it has been filled.
        assertTrue(saved.getDbiRate() > 0 && saved.getDdhRate() > 0 && saved.getDfhRate() > 0 && saved.getDlhRate() > 0);

        // The one stored user still serves the main screens: a reading is recorded on the user's
        // ranges, and the Mine header shows the user's nickname.
        TestSupport.recordGlucose(new Intent(TestSupport.app(), RecordBldGluActivity.class), null, "6.1");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(tabs, R.id.vg_tab_4);
        // The tab's view is looked up again on each poll, because tv_name exists only once the
        // Mine tab has been built.
        idleUntil(() -> tabs.findViewById(R.id.tv_name) != null
                && ("友" + mobile.substring(4)).equals(((TextView) tabs.findViewById(R.id.tv_name)).getText().toString()));

        // Signed in again, the next visit shows what the server holds.
        TestSupport.login(mobile);
        // Built after the fresh login, this screen shows the server's copy rather than the one
        // left in memory by the first screen.
        HealthDocumentActivity again = Robolectric.buildActivity(HealthDocumentActivity.class).setup().get();
        assertEquals("王小明", right(again, R.id.ll_name));
        assertEquals(doc.getString(R.string.female), right(again, R.id.ll_gender));
        assertEquals(city, right(again, R.id.ll_reside_city));
        assertEquals("2型糖尿病", right(again, R.id.ll_diabetes_type));
        assertEquals("多饮,多尿", right(again, R.id.ll_disease_symptom));
        assertEquals("母亲", right(again, R.id.ll_diabetes));
        assertEquals("偶尔吸烟", right(again, R.id.ll_smoke));
        // A row never touched keeps its please_select text after the round trip.
        assertEquals(doc.getString(R.string.please_select), right(again, R.id.ll_hypertension));
    }

    @Test
    public void theFormsRulesAndLeavingWithoutSaving() {
        TestSupport.loggedIn();
        HealthDocumentActivity doc = Robolectric.buildActivity(HealthDocumentActivity.class).setup().get();
        // The row's parent is what gets shown or hidden, so visibility is read from getParent.
        View pregnancyRow = (View) doc.findViewById(R.id.ll_pregnancy).getParent();
        // The pregnancy row is for women of 16 to 50: a man or a 60-year-old woman does not see it.
        assertEquals(View.GONE, pregnancyRow.getVisibility());
        click(doc, R.id.ll_gender);
        // Choosing female with no age set is enough to show the row.
        chooseInDialog(1);
        assertEquals(View.VISIBLE, pregnancyRow.getVisibility());
        click(doc, R.id.ll_age);
        // A birth year sixty years back puts the age outside 16 to 50, so the row hides again.
        TestSupport.pickYear(Calendar.getInstance().get(Calendar.YEAR) - 60);
        confirmDialog();
        assertEquals(View.GONE, pregnancyRow.getVisibility());

        // "无" (none) and the other symptoms exclude each other.
        click(doc, R.id.ll_disease_symptom);
        chooseInDialog(1);
        // Choosing 无 after 多饮 drops 多饮, leaving only 无.
        chooseInDialog(0);
        confirmDialog();
        assertEquals("无", right(doc, R.id.ll_disease_symptom));
        click(doc, R.id.ll_disease_symptom);
        // Choosing 多食 while 无 is set drops 无.
        chooseInDialog(2);
        confirmDialog();
        assertEquals("多食", right(doc, R.id.ll_disease_symptom));

        // Back asks whether to save; not saving leaves the server's document as it was.
        doc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The cancel button of the save dialog leaves without saving but still closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(doc.isFinishing());
        TestSupport.login(spm().get("mobile"));
        // After a fresh login the server's cause-symptom field is still null, so the unsaved
        // choices never reached the server.
        assertNull(spm().get("user", UserInfo.class).getDiaArchive().getDiaDiseaseHis().getCauseSymp());
    }
}
