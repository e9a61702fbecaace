/*
 * Plays a game against the fbsdk Api. A local game server with one account is started and its URL
 * is given to the SDK through a system property, and then the game logs in and pays with Alipay.
 * Every listener callback is printed and appended to events. waitForEvents pumps the main looper
 * until the expected count is reached, since the SDK reports there after its network or payment
 * work. The pay dialog must be found and confirmed before the pay callback arrives.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.telderex.fbsdk.Api;
import com.telderex.fbsdk.FbSdkListener;
import com.telderex.fbsdk.R$id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GameServer;

/** The game's part: set up the SDK, register WeChat, log in with an account, pay with Alipay. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {
    /**
     * Thread-safe list of listener callbacks in arrival order. Index 0 is the login outcome and
     * index 1 the payment outcome.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void playTheGame() throws Exception {
        GameServer server = new GameServer("game-access-key");
        server.addAccount("player1", "s3cret");
        // start returns the server's base URL, which is handed to the SDK as fbsdk.baseUrl.
        System.setProperty("fbsdk.baseUrl", server.start());
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // The access key matches the one the server was built with.
            Api api = new Api(game, "game-access-key");
            api.setListener(new FbSdkListener() {
                public void onLoginSuccess(String code) { event("onLoginSuccess " + code); }
                public void onLoginFailure(String error) { event("onLoginFailure " + error); }
                public void onLoginCancel() { event("onLoginCancel"); }
                public void onLogoutSuccess() { event("onLogoutSuccess"); }
                public void onShareSucceed(String path) { event("onShareSucceed " + path); }
                public void onShareFailure(String error) { event("onShareFailure " + error); }
                public void onPaySuccess() { event("onPaySuccess"); }
                public void onPayCancel() { event("onPayCancel"); }
                public void onPayFailure(String error) { event("onPayFailure " + error); }
            });
            // Registers WeChat as channel 1 with its app ID and a null third argument.
            api.registerChannel(1, "wx-game-app-id", null);

            api.login("player1", "s3cret");
            waitForEvents(1);

            api.pay("gem-100", "100 gems", 600); // the player confirms Alipay in the dialog
            shadowOf(Looper.getMainLooper()).idle();
            // The pay dialog is a DialogFragment tagged missiles, and idling the looper first lets
            // its fragment transaction run.
            DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("missiles");
            dialog.getDialog().findViewById(R$id.dialog_confirm_pay).performClick();
            waitForEvents(2);

            // With no preset answer, PayTask returns status 6001, and the SDK reports that as
            // onPayCancel.
            assertEquals("onPayCancel", events.get(1)); // Alipay's stand-in answers unpaid
        } finally {
            server.stop();
            // Clears the base URL so it does not carry over into other tests.
            System.clearProperty("fbsdk.baseUrl");
        }
    }

    private void event(String text) {
        System.out.println("game listener: " + text);
        events.add(text);
    }

    /** The SDK answers on the main looper once the server or Alipay has answered. */
    private void waitForEvents(int count) throws InterruptedException {
        // Polls up to 1000 times every 10 ms, about ten seconds, and idles the main looper each
        // round so posted callbacks run.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
