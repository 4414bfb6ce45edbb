/*
 * POSTs the constructor's message id as message_id to the constructor's url through JSONParser,
 * with GC.jsonGetTimeOut as the timeout. It then logs whether a JSON answer arrived. Arguments
 * passed to execute are not read.
 */
package com.torsarel.janebi.customclasses;

import android.content.Context;
import android.os.AsyncTask;

import com.torsarel.janebi.GC;
import com.torsarel.janebi.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reports to the site that the notification with this message id was opened. The answer is only
 * logged.
 */
public class SendNotificationStatus extends AsyncTask<String, Void, Boolean> {

    Context context;
    String url;
    String messageId;

    public SendNotificationStatus(Context context, String url, String messageId) {
        this.context = context;
        this.url = url;
        this.messageId = messageId;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message_id", messageId));

        JSONParser jParser = new JSONParser();
        JSONObject json = jParser.makeHttpRequest(url, "POST", params, GC.jsonGetTimeOut);
        // True only when JSONParser returned an object at all. Nothing in the answer's content is
        // checked.
        return json != null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        GC.monitorLog("Notification Status Sent: " + result + ", message_id: " + messageId);
    }
}
