package com.zaldetra.funnysdk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.user.people.ui.FunnyPeopleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** UG1-UG4: the SDK's shared dialogs over the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class FunnyDialogsTest {
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FunnyChannelManager.updateOutActivity(game);
    }

    @Test
    public void loadingDialogBlocksUntilDismissedFromAnyThread() throws Exception {
        FunnyLoadingDialog loading = FunnyLoadingDialog.getLoadingDialog();
        loading.show();
        assertTrue(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());

        Thread worker = new Thread(loading::dismiss);
        worker.start();
        worker.join();
        assertTrue(loading.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void tipsAlertRunsTheCallersListener() {
        List<Integer> clicks = new ArrayList<>();
        FunnyTipsAlertView.callAlertView(game, "Notice", "Play time is over", (d, which) -> clicks.add(which));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void modalWebDialogShowsASquarePageWithTheKit() {
        FunnyPeopleDialog dialog = FunnyPeopleDialog.getPeopleDialog();
        dialog.show();

        WebView page = dialog.findViewById(R.id.login_webView);
        WebSettings settings = page.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(100, settings.getTextZoom());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertNotNull(shadowOf(page).getJavascriptInterface("FunnyJavaScriptKit"));
        int side = (int) (game.getResources().getDisplayMetrics().widthPixels / 1.25);
        assertEquals(side, page.getLayoutParams().width);
        assertEquals(side, page.getLayoutParams().height);
        assertFalse(shadowOf((android.app.Dialog) dialog).isCancelable());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void softKeyboardListenerReportsTheVisibleHeight() {
        List<String> events = new ArrayList<>();
        FunnyBaseDialog.SoftKeyBoardListener.Companion.setListener(game,
                new FunnyBaseDialog.SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int displayHeight, int visibleHeight) {
                        events.add("show");
                    }

                    @Override
                    public void keyBoardHide(int displayHeight, int visibleHeight) {
                        events.add("hide");
                    }
                });

        game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        // No keyboard: the visible frame is the whole display.
        assertEquals("hide", events.get(events.size() - 1));
    }
}
