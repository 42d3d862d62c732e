/*
 * Sends a form-encoded POST and returns the body as one string. sendPostRequest opens the
 * connection, writes the parameters built by getPostDataString, and reads the reply only on HTTP
 * 200; every other path returns an empty string.
 */
package com.app.product.ama.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    /**
     * Blocking form POST, so it must run off the main thread. Returns the response body, or an
     * empty string on any failure so callers take their JSON error path.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Connecting and reading each give up after 15 seconds, and the timeout ends in the
            // catch below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream os = conn.getOutputStream();
            os.write(getPostDataString(postDataParams).getBytes("UTF-8"));
            os.close();

            // Any status other than 200, such as 404 or 500, returns an empty string without
            // reading the error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply comes back joined without
            // newlines.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every return and on exceptions, so the connection is released even after a
            // non-200 reply.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Example: course "A B" and type "2" give course=A+B&type=2. Pairs follow HashMap iteration
     * order, not insertion order, and a null value is sent as an empty one.
     */
    private String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
