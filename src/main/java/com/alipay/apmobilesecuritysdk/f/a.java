/*
 * Stores string values in encrypted form in two places: a named preference file, and a JSON object
 * of encrypted fields kept per key. Both the preference pair and the JSON pair use DataCipher with
 * DataCipher.defaultKey(): the writers encrypt and the readers decrypt. The JSON writer publishes
 * the merged object as a system property and as a file under external storage. The JSON reader
 * takes its text from SystemConfigReader.read. All failures are swallowed: readers return null and
 * writers do nothing.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import fanta.DataCipher;
import fanta.PreferenceStore;
import fanta.StorageState;
import fanta.SystemConfigReader;
import fanta.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
    public a() {
    }

    // Reads an encrypted value from the preference file and decrypts it
    public static String a(Context context, String fileName, String key) {
        // A null context or a blank name or key returns null without touching storage. An empty
        // stored string is treated the same as a missing entry, because "" is the default.
        if (context != null && !TextUtil.isBlank(fileName) && !TextUtil.isBlank(key)) {
            try {
                String stored = PreferenceStore.getString(context, fileName, key, "");
                if (TextUtil.isBlank(stored)) {
                    return null;
                }

                // Any decrypt failure is caught below and becomes null, so a caller cannot tell a
                // bad value from an absent one.
                return DataCipher.decrypt(DataCipher.defaultKey(), stored);
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    // Reads a field from the stored JSON config and decrypts it
    public static String a(String key, String field) {
        // Locking on the class object serializes this reader with the JSON writer below, so their
        // reads and read-modify-write updates do not interleave.
        synchronized (a.class) {
            if (TextUtil.isBlank(key) || TextUtil.isBlank(field)) {
                return null;
            }

            try {
                String stored = SystemConfigReader.read(key);
                if (!TextUtil.isBlank(stored)) {
                    JSONObject json = new JSONObject(stored);
                    // getString throws when the field is absent, and the catch turns that into
                    // null; for example, stored text {"a":"x"} with field "b" returns null.
                    String value = json.getString(field);
                    if (TextUtil.isBlank(value)) {
                        return null;
                    }

                    return DataCipher.decrypt(DataCipher.defaultKey(), value);
                }

                return null;
            } catch (Throwable e) {
                return null;
            }
        }
    }

    // Encrypts a value and writes it to the preference file
    public static void a(Context context, String fileName, String key, String value) {
        // A one-entry map is built because PreferenceStore.putAll takes a map. Failures during
        // encryption or writing are ignored.
        if (!TextUtil.isBlank(fileName) && !TextUtil.isBlank(key) && context != null) {
            try {
                String encrypted = DataCipher.encrypt(DataCipher.defaultKey(), value);
                Map<String, String> values = new HashMap<>();
                values.put(key, encrypted);
                PreferenceStore.putAll(context, fileName, values);
            } catch (Throwable e) {
            }

        }
    }

    // Builds the JSON config with the encrypted field, then writes it to the system property and the external config file
    public static void a(String key, String field, String value) {
        synchronized (a.class) {
            if (!TextUtil.isBlank(key) && !TextUtil.isBlank(field)) {
                try {
                    // Starting from the current JSON for the key keeps its other fields. If that
                    // text fails to parse, it is replaced by an empty object and those fields are
                    // lost on this write.
                    String stored = SystemConfigReader.read(key);
                    JSONObject json = new JSONObject();
                    if (TextUtil.isNotBlank(stored)) {
                        try {
                            json = new JSONObject(stored);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                    }

                    String encrypted = DataCipher.encrypt(DataCipher.defaultKey(), value);
                    // put replaces any earlier value of the same field.
                    json.put(field, encrypted);
                    String text = json.toString();

                    try {
                        // Each publishing step has its own catch, so a failure to set the property
                        // does not stop the file write.
                        System.setProperty(key, text);
                    } catch (Throwable e) {
                    }

                    try {
                        if (StorageState.isExternalStorageWritable()) {
                            // With key "cfg", the file is .SystemConfig/cfg under the external
                            // storage root, and mkdirs creates the .SystemConfig folder when
                            // needed.
                            String path = ".SystemConfig" + File.separator + key;

                            try {
                                if (StorageState.isExternalStorageWritable()) {
                                    File file = new File(Environment.getExternalStorageDirectory(), path);
                                    // A directory with that name is left in place.
                                    if (!file.isDirectory()) {
                                        file.getParentFile().mkdirs();
                                        // The file is overwritten in full with the UTF-8 JSON
                                        // text. Try-with-resources closes the stream even if the
                                        // write fails.
                                        try (FileOutputStream out = new FileOutputStream(file)) {
                                            out.write(text.getBytes(StandardCharsets.UTF_8));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Throwable e) {
                    }
                } catch (Throwable e) {
                }

            }
        }
    }
}
