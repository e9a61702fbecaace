/*
 * Attaches QuickSDK's floating toolbar to a plain activity and finds its view among the windows
 * added to the window manager. It then clicks the toolbar button and one of the first four menu
 * rows in turn. TestLog collects a line for each choice, and the last line must record that the
 * channel has an exit dialog.
 */
package examples;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.undefined.widget.FloatToolBar;
import com.quicksdk.apiadapter.undefined.widget.TestLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Plays QuickSDK's channel adapter: attaches the floating toolbar over the game's activity and uses its menu. */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkExample {
	@Test
	public void adapterAttachesToolbarAndUsesMenu() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FloatToolBar.attach(game);
		FloatToolBar.show();

		WindowManager wm = (WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The toolbar is the most recently added window, and its first child is the button that
		// opens the menu.
		View button = ((LinearLayout) windows.get(windows.size() - 1)).getChildAt(0);
		// Each click opens a new dialog, so the list is looked up again from the latest dialog for
		// every row.
		for (int row = 0; row < 4; row++) {
			button.performClick();
			ListView menu = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
			menu.performItemClick(null, row, row);
		}
		List<String> log = TestLog.Holder.INSTANCE.getLines();
		for (String line : log) {
			System.out.println("test log: " + line);
		}
		System.out.println("channel has exit dialog: " + QuickSDK.getInstance().isShowExitDialog());
		// The fourth row's choice must be the final log line, setChannelHasExitDialog true.
		assertEquals("setChannelHasExitDialog true", log.get(log.size() - 1));
		// Detaches the toolbar so its window does not outlive the test.
		FloatToolBar.release();
	}
}
