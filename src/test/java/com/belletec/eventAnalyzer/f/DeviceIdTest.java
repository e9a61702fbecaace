/*
 * Each test sets one id source and then calls DeviceUtils.getUniqueId through resolve, which
 * insists on exactly one callback. The tests show that the chosen id is hashed and kept in
 * preferences under device_id. The kept id is returned again after the source changes, and a
 * random id is used when no source exists.
 */
package com.belletec.eventAnalyzer.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which id becomes the device id, hashed and kept. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every callback answer, so a second answer would be caught.
     */
    private final List<String> answers = new ArrayList<>();

    @After
    public void clearStandIns() {
        // Reset after each test so an OAID or advertising id set here doesn't leak into the next
        // one.
        MdidSdkHelper.setOaid(null);
        AdvertisingIdClient.setAdvertisingId(null);
    }

    private String resolve() {
        answers.clear();
        DeviceUtils.getUniqueId(app, answers::add);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void androidIdIsHashedStoredAndReadBack() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        String id = resolve();
        // Pinned to a fixed 64-character digest, so any change to the hashing breaks the test.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", id);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // A changed ANDROID_ID is ignored once an id is kept.
        assertEquals(id, resolve());
    }

    @Test
    public void oaidAnswersOnceAndIsUsedWhenNoOtherId() {
        MdidSdkHelper.setOaid("abc");
        assertEquals(HashUtils.hash("abc"), resolve());
    }

    @Test
    public void unsupportedOaidAnswersOnceWithARandomId() {
        String id = resolve();
        assertEquals(64, id.length());
        // Emptying the kept id forces a new random one.
        new PrefsStore(app).putString("device_id", "");
        assertNotEquals(id, resolve());
    }

    @Test
    public void advertisingIdIsUsedOffTheMainThread() throws Exception {
        AdvertisingIdClient.setAdvertisingId("gaid-1");
        Thread thread = new Thread(() -> DeviceUtils.getUniqueId(app, answers::add));
        thread.start();
        // join comes before reading the list, because the answer arrives on the worker thread.
        thread.join();
        assertEquals(HashUtils.hash("gaid-1"), answers.get(0));
    }
}
