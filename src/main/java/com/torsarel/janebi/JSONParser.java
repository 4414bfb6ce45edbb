package com.torsarel.janebi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Requests an address and reads the answer as a JSON object. A GET carries the parameters in the
 * query string, a POST sends them form-encoded. Any failure gives null.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params, int timeOut) {
        HttpURLConnection connection = null;
        try {
            boolean post = method.equalsIgnoreCase("POST");
            String query = (params == null) ? "" : URLEncodedUtils.format(params, "UTF-8");
            if (!post && !query.isEmpty())
                url += (url.contains("?") ? "&" : "?") + query;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Math.max(0, timeOut));
            connection.setReadTimeout(Math.max(0, timeOut));
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }

            // An error status may still carry the site's error object, so its body is read too.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                body.append(line).append('\n');
            reader.close();

            return new JSONObject(body.toString());
        } catch (Exception e) {
            GC.monitorLog("JSONParser Error: " + e.toString());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
