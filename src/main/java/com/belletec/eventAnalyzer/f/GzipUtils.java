/*
 * Gzips a string into a string and back. Each compressed byte maps to one char through ISO-8859-1,
 * so the binary data survives as text. Empty input and I/O failures both give the empty string,
 * while null input throws a NullPointerException that is not caught.
 */
package com.belletec.eventAnalyzer.f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
    public static String compress(String string) {
        if ("".equals(string)) {
            return "";
        }

        try {
            // The text is encoded with the platform default charset, and decompress decodes the
            // result with the same default.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(string.getBytes().length);
            GZIPOutputStream      gzipStream   = new GZIPOutputStream(outputStream);
            gzipStream.write(string.getBytes());
            // close writes the gzip trailer, so the buffer is read only after it.
            gzipStream.close();

            byte[] compressedData = outputStream.toByteArray();
            outputStream.close();

            // ISO-8859-1 maps bytes 0–255 one-to-one onto chars, so getBytes("ISO-8859-1") in
            // decompress gives back the same bytes. For example, byte 0x1f becomes char U+001F.
            String compressedStr = new String(compressedData, "ISO-8859-1");
            return compressedStr;
        } catch (IOException e) {
            Logger.error("gZipCompress error: " + e.getMessage());
        }

        return "";
    }

    public static String decompress(String string) {
        if ("".equals(string)) {
            return "";
        }

        try {
            ByteArrayOutputStream      outputStream;
            ByteArrayInputStream       inputStream;
            GZIPInputStream            gzipStream;
            byte[]                     bytes;
            String                     resultStr;
            int                        offset;

            outputStream = new ByteArrayOutputStream();
            bytes        = string.getBytes("ISO-8859-1");
            inputStream  = new ByteArrayInputStream(bytes);
            gzipStream   = new GZIPInputStream(inputStream);
            bytes        = new byte[100 * 1024];

            // read returns -1 at the end of the stream, and the 100 KB buffer is refilled until
            // then.
            while ((offset = gzipStream.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, offset);
            }

            gzipStream.close();
            inputStream.close();
            outputStream.close();

            resultStr = new String(outputStream.toByteArray());
            return resultStr;
        } catch (IOException e) {
            Logger.error("gZipUncompress error: " + e.getMessage());
        }

        return "";
    }
}
