/*
 * Tests the birthday picker that the user-info page opens through the JavaScript kit, with no
 * Unity host involved. Setup gives the channel manager a plain activity, shows the people dialog
 * and takes its WebView and kit. showPicker sends showDatePicker a date and returns the dialog it
 * shows. Pressing confirm writes the date back to the page through window.setBirthDay.
 */
package com.zaldetra.funnysdk.user.people;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.bootstrap.FunnyJavaScriptKit;
import com.zaldetra.funnysdk.user.people.ui.FunnyPeopleDialog;
import com.zaldetra.funnysdk.widget.wheelview.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** UG6: the user-info page asks for the birthday date picker; the picker answers the page. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayPickerTest {
    private WebView page;
    private FunnyJavaScriptKit kit;

    @Before
    public void openUserInfoForm() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game activity is handed to the channel manager before the people dialog is fetched
        // and shown.
        FunnyChannelManager.updateOutActivity(game);
        FunnyPeopleDialog form = FunnyPeopleDialog.getPeopleDialog();
        form.show();
        page = form.findViewById(R.id.login_webView);
        kit = (FunnyJavaScriptKit) shadowOf(page).getJavascriptInterface("FunnyJavaScriptKit");
    }

    private Dialog showPicker(String date) {
        // The date is placed in the JSON without escaping, so callers pass plain yyyy-MM-dd
        // strings.
        kit.showDatePicker("{\"date\":\"" + date + "\"}");
        shadowOf(getMainLooper()).idle();
        // The picker is the latest dialog because it is shown after the people dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    /** Moves a wheel to its last row as a finished drag would. */
    private static void settleAtEnd(WheelView wheel) {
        // The scroll offset is itemHeight × (itemsCount − 1 − initPosition), the distance from the
        // starting row to the last one; for example, 12 rows starting at row 4 move by 7 rows. The
        // empty message is then sent to the wheel's handler and the main looper idled so it is
        // processed.
        wheel.setTotalScrollY(wheel.getItemHeight() * (wheel.getItemsCount() - 1 - wheel.getInitPosition()));
        wheel.getHandler().sendEmptyMessage(2000);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void confirmSetsTheBirthdayInThePage() {
        Dialog picker = showPicker("1990-05-07");

        picker.findViewById(R.id.picker_confirm).performClick();

        // Confirming without moving either wheel returns the date passed in, unchanged, and closes
        // the picker.
        assertEquals("javascript:window.setBirthDay('1990-05-07')", shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(picker.isShowing());
    }

    @Test
    public void thePickerNeverPassesToday() throws Exception {
        // Starting at today and pushing month and day to their last rows must still confirm today,
        // so the wheels' ranges are expected to stop at the current date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String today = format.format(new Date());
        Dialog picker = showPicker(today);

        settleAtEnd(picker.findViewById(R.id.picker_month));
        settleAtEnd(picker.findViewById(R.id.picker_day));
        picker.findViewById(R.id.picker_confirm).performClick();

        assertEquals("javascript:window.setBirthDay('" + today + "')", shadowOf(page).getLastEvaluatedJavascript());
    }
}
