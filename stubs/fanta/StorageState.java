// Stand-in for the Alipay security SDK's internal storage-state helper (outside library).
package fanta;

import android.os.Environment;

public final class StorageState {
    private StorageState() {
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
