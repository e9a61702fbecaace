// Stand-in for the Alipay security SDK's internal config reader (outside library): a System property, else a file on external storage.
package fanta;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SystemConfigReader {
    private SystemConfigReader() {
    }

    public static String read(String key) throws IOException {
        String value = System.getProperty(key);
        if (TextUtil.isNotBlank(value)) {
            return value;
        }
        if (StorageState.isExternalStorageWritable()) {
            File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + key);
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
