/*
 * Posts a signed JSON body to the config's URL and boils the reply down to one string that callers
 * branch on. Status 200–399 gives the body text, 422 gives "422", and any other status or I/O
 * error gives the empty string. The headers carry the timestamp, nonce and access key id read from
 * the config and the signature passed in, so the config must be filled in first.
 */
package com.belletec.eventAnalyzer.f;

import com.belletec.eventAnalyzer.config.ProjectConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class HttpUtils {
    /**
     * 发送事件数据。
     *
     * @param body       传输的内容。
     * @param signature  请求签名
     * @return 响应内容；状态码为 422 时返回 "422"，其余失败返回空串。
     */
    public static String post(ProjectConfig config, String body,String signature) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) (new URL(config.getUrl())).openConnection();

            // A server that connects but stalls gives up after the read timeout, as a failure.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(config.getMethod());
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Timestamp",config.getTimestamp());
            connection.setRequestProperty("X-Nonce",config.getNonce());
            connection.setRequestProperty("X-AccessKeyID",config.getAccessKeyId());
            connection.setRequestProperty("X-Signature",signature);

            connection.setDoOutput(true);

            // The body is encoded with the platform default charset.
            connection.getOutputStream().write(body.getBytes());

            // getResponseCode sends the request and waits for the reply, up to the read timeout.
            int responseCode = connection.getResponseCode();

            // The reporters treat only "{}" as accepted, so any other text from a 2xx or 3xx reply
            // counts as a failure there.
            if (responseCode >= 200 && responseCode < 400) {
                String resultStr = readStream(connection.getInputStream());
                return (resultStr);
            } else if (responseCode == 422) {
                return "422";
            }

            return "";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return ("");
    }

    /**
     * 读取流中的数据。
     *
     * @param stream 待读取的流。
     * @return 流中的内容。
     */
    public static String readStream(InputStream stream) {
        // Joins the lines without their line breaks, so a multi-line reply comes back as one line.
        // A read error gives the empty string.
        String result = "";

        try {
            BufferedReader reader  = new BufferedReader(new InputStreamReader(stream));
            StringBuilder  builder = new StringBuilder();
            String         line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            result = builder.toString();
        } catch (Exception e) { }

        return (result);
    }
}
