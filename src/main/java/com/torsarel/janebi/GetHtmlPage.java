/*
 * Fetches one page's title, text and comment-form flag with a GET to args[0] plus a page_id query
 * holding args[1]. onPostExecute passes the three strings to the delegate on success, or three
 * empty strings on failure. errorCode and errorString are filled but are never passed to the
 * delegate.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHtmlPage extends AsyncTask<String, Void, Boolean> {

    Context context;

    // Interface for returning values
    public interface GetId {
        void getPageFinish(String _pageTitle, String _pageText, String showCommentForm);
    }

    public GetId delegate = null;

    private int errorCode =-1;
    private String errorString ="";
    String linkUrl = "", pageId = "", pageTitle = "", pageText = "", showCommentForm = "";

    public GetHtmlPage(GetId delegate, Context context) {
        this.delegate = delegate;
        this.context = context;
    }
    @Override
    protected Boolean doInBackground(String... args) {
        pageId = args[1];
        linkUrl = args[0];

        List<NameValuePair> paramsInfo = new ArrayList<>();
        GC.monitorLog(linkUrl + "?page_id="  + pageId);
        JSONParser jParser = new JSONParser();
        // pageId is appended to the query string as given, with no encoding.
        JSONObject json = jParser.makeHttpRequest(linkUrl + "?page_id="  + pageId, "GET", paramsInfo, GC.jsonGetTimeOut);
        try {
            if (json == null)
                return false;
            // error is read before error_code. If only error is present, errorString is set and
            // the page fields are still parsed.
            try {
                errorString = json.getString("error");
                errorCode = json.getInt("error_code");
                return false;
            } catch (Exception ex) {
                // Any of these three keys missing ends the task with false.
                pageTitle = json.getString("page_title");
                pageText = json.getString("page_text");
                showCommentForm = json.getString("show_comment_form");

                }
        }catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    protected void onPostExecute(Boolean status) {
        // On failure the delegate gets empty strings, so a page that really is empty looks the
        // same as an error.
        if(status)
            delegate.getPageFinish(pageTitle, pageText, showCommentForm);
        else
            delegate.getPageFinish("", "", "");
    }

}
