package com.torsarel.janebi.customclasses;

import android.content.Context;

import com.torsarel.janebi.GC;
import com.torsarel.janebi.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Requests an address without parameters through JSONParser; null on any failure.
 */
public class WebRequest {

    public JSONObject makeWebServiceCall(Context context, String url, String method) {
        JSONParser jParser = new JSONParser();
        return jParser.makeHttpRequest(url, method, new ArrayList<NameValuePair>(), GC.jsonGetTimeOut);
    }
}
