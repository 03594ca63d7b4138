/*
 * Checks the age question shown when the SDK leaves mainland mode: the picker's six labels, the
 * age stored for each picker value, and that submitting moves on to the channel's policy step.
 * Each launch first asks for the age and marks the channel module present, and the latest dialog
 * is then the picker.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.velvabex.googleservice.GSSDK;
import com.velvabex.sdkmanager.ad.AdManager;

import org.junit.Test;

public class AgeGateTest extends GameTest {
    private Dialog launchOutsideMainland() {
        SDKManager.needAskAge(true);
        GSSDK.present = true;
        launch();
        return latestDialog();
    }

    @Test
    public void chosenAgeIsStoredAndTheFlowGoesOnToTheAgreement() throws Exception {
        Dialog dialog = launchOutsideMainland();
        NumberPicker picker = dialog.findViewById(R.id.age_picker);
        assertArrayEquals(new String[]{"6岁以下", "6至8岁", "8至12岁", "12至16岁", "16至18岁", "18岁及以上"},
                picker.getDisplayedValues());
        // Value 4, the fourth label, is stored as age 14, and AdManager also keeps it in its
        // USER_AGE field.
        picker.setValue(4);
        click(dialog, R.id.btn_submit);

        assertEquals(14, SDKManager.getMMKV().getInt(Constants.USER_AGE, -1));
        assertEquals(14, getStatic(AdManager.class, "USER_AGE"));
        // With the channel module present, the distribution channel is stored too.
        assertEquals("GooglePlay", SDKManager.getMMKV().getString(Constants.DISTRIBUTION_CHANNEL, ""));
        // Outside mainland the agreement is the channel's policy module, absent here.
        assertTrue(printed().contains("ClassNotFoundException: com.velvabex.googleservice.GooglePolicyAdapter"));
    }

    @Test
    public void pickerValuesMapToAges() throws Exception {
        // The stored age for picker values 1 to 6 sits at index value minus one, so value 1 gives
        // 5 and value 6 gives 20.
        int[] ages = {5, 7, 10, 14, 16, 20};
        for (int value = 1; value <= 6; value++) {
            // Each value is tried on a launch of its own, starting from a fresh process.
            freshProcess();
            Dialog dialog = launchOutsideMainland();
            ((NumberPicker) dialog.findViewById(R.id.age_picker)).setValue(value);
            click(dialog, R.id.btn_submit);
            assertEquals(ages[value - 1], SDKManager.getMMKV().getInt(Constants.USER_AGE, -1));
            // Unasked again, so that the next launch shows the picker.
            SDKManager.getMMKV().putInt(Constants.USER_AGE, -1);
        }
    }
}
