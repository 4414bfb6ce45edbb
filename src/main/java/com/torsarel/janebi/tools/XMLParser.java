/*
 * Opens an HttpURLConnection and applies GC.jsonGetTimeOut as both the connect and read timeout.
 * It rejects any status other than 200, then reads the body line by line as UTF-8. The connection
 * is disconnected in finally, whether the read succeeded or threw.
 */
package com.torsarel.janebi.tools;

import com.torsarel.janebi.GC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an XML document as text.
 */
public class XMLParser {

    /**
     * The body of the answer; throws when the request fails or the status is not 200.
     */
    public String getXmlFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Math.max keeps the value at zero or above, since HttpURLConnection throws
            // IllegalArgumentException for a negative timeout; 0 means no timeout.
            connection.setConnectTimeout(Math.max(0, GC.jsonGetTimeOut));
            connection.setReadTimeout(Math.max(0, GC.jsonGetTimeOut));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                body.append(line).append('\n');
            reader.close();
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
