/*
 * Drives the floating toolbar on a Robolectric activity through real clicks and touches, then
 * checks what reaches the game, the channel log and the window manager. Each test starts with the
 * exit-dialog flag off and the bar attached and shown. Each ends by releasing the bar and clearing
 * the game's user listener, so no test sees another's window or callbacks. Windows are read from
 * the shadow of the application's window manager, with the bar taken as the last view added. Menu
 * choices go through the button's click and the latest dialog's list, and channel calls are read
 * back from the lines TestLog.Holder.INSTANCE records.
 */
package com.quicksdk.apiadapter.undefined.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quicksdk.QuickSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatToolBarTest {
	private Activity activity;
	private WindowManager windowManager;

	@Before
	public void attachAndShow() {
		// Starting with the flag off means the first toggle in a test moves it to true, which the
		// expected line "setChannelHasExitDialog true" depends on.
		QuickSDK.getInstance().setShowExitDialog(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		FloatToolBar.attach(activity);
		FloatToolBar.show();
	}

	@After
	public void release() {
		FloatToolBar.release();
		QuickSDK.getInstance().setUserListener(null);
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	private void chooseRow(int row) {
		// The bar is the last view added, and its first child must be clicked to open the menu
		// before the latest dialog holds the list to click.
		LinearLayout bar = (LinearLayout) windows().get(windows().size() - 1);
		bar.getChildAt(0).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		list.performItemClick(null, row, row);
	}

	private List<String> lastLines(int n) {
		List<String> lines = TestLog.Holder.INSTANCE.getLines();
		// Needs at least n recorded lines; with fewer, subList gets a negative start and throws.
		return lines.subList(lines.size() - n, lines.size());
	}

	@Test
	public void toolbarOverGameReachesChannel() {
		final List<String> game = new ArrayList<>();
		QuickSDK.getInstance().setUserListener(new QuickSDK.UserListener() {
			public void onLogout() { game.add("onLogout"); }
			public void onSwitchAccount() { game.add("onSwitchAccount"); }
		});
		LinearLayout bar = (LinearLayout) windows().get(windows().size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
		assertEquals(2038, params.type);
		// A not-focusable window leaves key input with the game's activity underneath.
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		assertEquals("QUICK", ((FloatButton) bar.getChildAt(0)).getText().toString());

		chooseRow(1);
		chooseRow(2);
		chooseRow(3);
		assertEquals(Arrays.asList("logout", "switchAccount", "setChannelHasExitDialog true"), lastLines(3));
		assertEquals(Arrays.asList("onLogout", "onSwitchAccount"), game);
		// Choosing a row closes the menu dialog after the row's action has run.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		FloatToolBar.hide();
		assertFalse(windows().contains(bar));
	}

	/** The finger at raw (x, y), 10 px into the button, which moves with it. */
	private static void touch(View button, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		// Moving the local point to (10, 10) keeps the finger at the same spot on the button,
		// while the raw point carries the move, as a bar that follows the finger would see it.
		event.offsetLocation(10 - x, 10 - y);
		button.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragMovesTheBarAndOnlyATapOpensTheMenu() {
		LinearLayout bar = (LinearLayout) windows().get(windows().size() - 1);
		View button = bar.getChildAt(0);
		touch(button, MotionEvent.ACTION_DOWN, 10, 35);
		touch(button, MotionEvent.ACTION_MOVE, 300, 435);
		touch(button, MotionEvent.ACTION_UP, 300, 435);
		// Raw x went from 10 to 300, a move of 290 px, and the bar's x of 290 shows it followed
		// the finger without the drag opening a menu.
		assertEquals(290, ((WindowManager.LayoutParams) bar.getLayoutParams()).x);
		assertEquals(null, ShadowDialog.getLatestDialog());
		touch(button, MotionEvent.ACTION_DOWN, 300, 435);
		touch(button, MotionEvent.ACTION_UP, 300, 435);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void testLogRowShowsRecordedCalls() {
		chooseRow(1);
		chooseRow(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("测试记录", shadowOf(dialog).getTitle().toString());
		CharSequence[] items = shadowOf(dialog).getItems();
		assertEquals("logout", items[items.length - 1].toString());
	}

	@Test
	public void exitDialogToggleFlipsBothWays() {
		chooseRow(3);
		assertTrue(QuickSDK.getInstance().isShowExitDialog());
		assertEquals("设置为渠道有退出框", ShadowToast.getTextOfLatestToast());
		chooseRow(3);
		assertFalse(QuickSDK.getInstance().isShowExitDialog());
		assertEquals("设置为渠道没有退出框", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("setChannelHasExitDialog true", "setChannelHasExitDialog false"), lastLines(2));
	}
}
