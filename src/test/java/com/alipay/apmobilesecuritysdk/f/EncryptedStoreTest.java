/*
 * Robolectric tests that check what the test expects back from the a.a overloads. They use raw
 * SharedPreferences, system properties and a file under external storage, and cover blank and
 * undecryptable input.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import fanta.DataCipher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads the raw preference string without any decryption, so a test can see what is actually
	 * stored.
	 */
	private String stored(String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void valueRoundTripsThroughPreferenceFileEncrypted() {
		a.a(context, "f", "k", "v");
		assertEquals("v", a.a(context, "f", "k"));
		// The stored text must differ from the plain value, showing it is not written as is.
		assertNotEquals("v", stored("f", "k"));
	}

	@Test
	public void configFieldWriterKeepsTheConfigForReaders() throws Exception {
		// The config JSON carries the field encrypted with DataCipher's default key, and the test
		// expects plain "v" back.
		String json = "{\"field\":\"" + DataCipher.encrypt(DataCipher.defaultKey(), "v") + "\"}";
		System.setProperty("cfg", json);
		assertEquals("v", a.a("cfg", "field"));
		a.a("cfg", "field", "w");
		assertEquals("w", a.a("cfg", "field"));
		System.clearProperty("cfg");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same config is written under .SystemConfig on mounted external storage. The test
		// expects that file to serve reads and to keep both the original field and the newly
		// written one.
		File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/cfg2");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		assertEquals("v", a.a("cfg2", "field"));
		a.a("cfg2", "other", "w");
		System.clearProperty("cfg2"); // a later run reads the file alone
		assertEquals("v", a.a("cfg2", "field"));
		assertEquals("w", a.a("cfg2", "other"));
	}

	@Test
	public void blankArgumentsDoNothingAndCorruptValuesReadAsNull() throws Exception {
		a.a(context, "f", " ", "v");
		a.a(null, "f", "k2", "v");
		assertNull(stored("f", " "));
		assertNull(stored("f", "k2"));
		// A null context, an empty file name and an empty config name all read as null.
		assertNull(a.a((Context) null, "f", "k"));
		assertNull(a.a(context, "", "k"));
		assertNull(a.a("", "field"));
		System.setProperty("cfg3", "{\"field\":\"" + DataCipher.encrypt(DataCipher.defaultKey(), "v") + "\"}");
		// A blank field name leaves the config unchanged, so the old field still reads back.
		a.a("cfg3", " ", "w");
		assertEquals("v", a.a("cfg3", "field"));
		assertNull(a.a("cfg3", "absent"));

		// Written with commit so the value is stored before the read. Text that doesn't decrypt
		// reads as null rather than throwing.
		context.getSharedPreferences("f", Context.MODE_PRIVATE).edit().putString("bad", "zz not cipher").commit();
		assertNull(a.a(context, "f", "bad"));
		System.setProperty("cfg4", "{\"field\":\"00ff\"}");
		assertNull(a.a("cfg4", "field"));
		// Properties are cleared so later tests start without them.
		System.clearProperty("cfg3");
		System.clearProperty("cfg4");
	}
}
