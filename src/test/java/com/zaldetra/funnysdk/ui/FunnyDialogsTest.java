/*
 * Checks the SDK's shared dialogs over a plain activity that is built fresh in setUp and handed to
 * FunnyChannelManager.updateOutActivity, since getters such as getLoadingDialog and
 * getPeopleDialog take no activity argument. Posted main-thread work is made to run by idling the
 * main looper before asserting. The tests cover the loading dialog, the tips alert, the square
 * modal web page with its JavaScript kit and rounded corners, and the soft keyboard listeners.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.auth.internal.FunnyAuthenticationWebViewActivity;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.user.people.ui.FunnyPeopleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** UG1-UG5: the SDK's shared dialogs over the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class FunnyDialogsTest {
    /**
     * The host activity that every dialog in these tests attaches to.
     */
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Must happen before any dialog getter runs in a test.
        FunnyChannelManager.updateOutActivity(game);
    }

    @Test
    public void loadingDialogBlocksUntilDismissedFromAnyThread() throws Exception {
        FunnyLoadingDialog loading = FunnyLoadingDialog.getLoadingDialog();
        loading.show();
        assertTrue(loading.isShowing());
        // Not cancelable, so back or an outside touch cannot clear the loading dialog; only
        // dismiss does.
        assertFalse(shadowOf(loading).isCancelable());

        // dismiss is called off the main thread on purpose.
        Thread worker = new Thread(loading::dismiss);
        worker.start();
        worker.join();
        // The worker's dismiss has not hidden the dialog yet; it takes effect only when the main
        // looper runs.
        assertTrue(loading.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void tipsAlertRunsTheCallersListener() {
        List<Integer> clicks = new ArrayList<>();
        // The caller's listener receives the index of the clicked button.
        FunnyTipsAlertView.callAlertView(game, "Notice", "Play time is over", (d, which) -> clicks.add(which));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click handler is run from the main looper, so it is idled before the recorded clicks
        // are checked.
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
        // The page reaches native code through an interface registered under this exact name.
        assertNotNull(shadowOf(page).getJavascriptInterface("FunnyJavaScriptKit"));
        // The page is a square whose side is the display width divided by 1.25; for example, 1080
        // px wide gives 864 px on each side.
        int side = (int) (game.getResources().getDisplayMetrics().widthPixels / 1.25);
        assertEquals(side, page.getLayoutParams().width);
        assertEquals(side, page.getLayoutParams().height);
        // The cast selects the Dialog shadow, which reports cancelability.
        assertFalse(shadowOf((android.app.Dialog) dialog).isCancelable());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void softKeyboardListenerReportsTheVisibleHeight() {
        List<String> events = new ArrayList<>();
        // The listener is reached through the Kotlin companion and reports both the display height
        // and the visible height.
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

        // One global layout pass makes the listener measure the window once.
        game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        // No keyboard: the visible frame is the whole display.
        assertEquals(List.of("hide"), events);

        // System bars take 300 px of the real display beside the window: still no keyboard, for the
        // web view activity's copy of the listener as well.
        events.clear();
        // The real height is set relative to the decor view, so the gap is exactly 300 px whatever
        // the default display's size; the listener must not read that gap as a keyboard.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(game.getWindow().getDecorView().getHeight() + 300);
        // The web view activity's listener has a separate interface whose callbacks take a single
        // height.
        FunnyAuthenticationWebViewActivity.SoftKeyBoardListener.setListener(game,
                new FunnyAuthenticationWebViewActivity.SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                        events.add("web view show");
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        events.add("web view hide");
                    }
                });
        // Both listeners sit on the same view tree, so this one pass also reaches the earlier
        // listener, whose hide entry comes first.
        game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(List.of("hide", "web view hide"), events);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedWebViewClearsItsCornersWhereverThePageIsScrolled() throws Exception {
        FunnyPeopleDialog dialog = FunnyPeopleDialog.getPeopleDialog();
        dialog.show();
        WebView page = dialog.findViewById(R.id.login_webView);
        // The WebView's renderer, absent under Robolectric, lays it out and reports its size.
        Method sizeChanged = View.class.getDeclaredMethod("onSizeChanged", int.class, int.class, int.class, int.class);
        sizeChanged.setAccessible(true);
        sizeChanged.invoke(page, 200, 200, 0, 0);
        // Clearing the corners relies on software drawing, which the size change switches on.
        assertEquals(View.LAYER_TYPE_SOFTWARE, page.getLayerType());
        // Scrolled 300 px down, so the corners have to follow the visible area rather than the top
        // of the content.
        page.scrollTo(0, 300);

        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.RED);
        canvas.translate(0, -300); // as the dialog draws its scrolled child
        page.draw(canvas);

        // The top-left and bottom-right corners of the visible 200 by 200 area are fully
        // transparent even though the page is scrolled.
        assertEquals(0, Color.alpha(screen.getPixel(0, 0)));
        assertEquals(0, Color.alpha(screen.getPixel(199, 199)));
        // Points on the edges between the corners keep the red background, so only the corners are
        // cleared.
        assertEquals(Color.RED, screen.getPixel(100, 0));
        assertEquals(Color.RED, screen.getPixel(100, 100));
    }
}
