/*
 * Resolves a link into page details off the main thread. doInBackground requests the link with
 * page2api=1 added and fills the string fields from the JSON reply. onPostExecute then hands those
 * fields to the delegate, or navigates with them itself when there is no delegate. On any failure,
 * from no reply to a missing required key, the task opens the link as a plain web address instead.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPageInfo extends AsyncTask<String, Void, Boolean> {
	private int errorCode = -1;
	private String errorString = "";
	private String pageId = "";
	private String postId = "";
	private String moduleCode = "";
	private String brandId = "";
	/**
	 * These package-level fields carry the values passed on in onPostExecute; optional keys absent
	 * from the reply leave them as empty strings.
	 */
	String title = "";
	String linkUrl = "";
	String linkType = "";
	String task = "";
	String entry = "";
	
	public GetInfo delegate = null;
	Context context;
	//construct
	public GetPageInfo(GetInfo _delegate, Context _context) {
		delegate = _delegate;
		context = _context;
	}

	/**
	 * The delegate is set only when the context implements GetInfo; otherwise it stays null and
	 * onPostExecute navigates through GC itself.
	 */
	public GetPageInfo(Context _context) {
		if (_context instanceof GetInfo)
			delegate = (GetInfo) _context;
		context = _context;
	}

	// async interface
	public interface GetInfo {
		void getPageInfoFinished(String linkUrl, String linkType, String pageId, String postId,
				String moduleCode, String title, String brandId, String task, String entry);
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// args[0] is the link and args[1] a title; a non-empty title given here is kept over the
		// one in the reply.
		linkUrl = args[0];
		title = args[1];
		List<NameValuePair> paramsInfo = new ArrayList<NameValuePair>();

		// Example: a link "/shop?id=5" becomes "/shop?id=5&page2api=1", while "/shop" becomes
		// "/shop?page2api=1".
		String requestUrl = linkUrl.contains("?") ? linkUrl + "&page2api=1" : linkUrl
				+ "?page2api=1";
		GC.monitorLog("GetPageInfo: " + requestUrl);
		// getting JSON string from URL-----------------
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.makeHttpRequest(requestUrl, "GET", paramsInfo, GC.jsonGetTimeOut);

		try {
			if (json != null) {
				// Checking for Error
				try {
					// A reply counts as an error only when both "error" and "error_code" read; if
					// error_code is missing, getInt throws, the catch swallows it and parsing goes
					// on with errorString already set.
					errorString = json.getString("error");
					errorCode = json.getInt("error_code");
					return false;
				} catch (Exception e) {
				}
				
				// items, page_id, post_id and module_code are required: a missing one throws
				// JSONException, which makes the result false and sends the user to the web
				// address.
				JSONObject linkItems = json.getJSONObject("items");
				pageId = linkItems.getString("page_id");
				postId = linkItems.getString("post_id");
				moduleCode = linkItems.getString("module_code");
				
				try {
					linkType = linkItems.getString("type");
				} catch (Exception e) {
				}
				
				try {
					brandId = linkItems.getString("brand_id");
				} catch (Exception e) {
				}
				
				if(title.isEmpty())
				{
					try {
						title = linkItems.getString("title");
					} catch (Exception e) {
					}
				}
				
				try {
					task = linkItems.getString("task");
				} catch (Exception e) {
				}
				try {
					entry = linkItems.getString("entry");
				} catch (Exception e) {
				}
			}
			else
				return false;
				
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	protected void onPostExecute(Boolean result) {
		if(result)
		{
			GC.monitorLog("brandId: " + brandId + ", linkUrl: " + linkUrl + ", linkType: " + linkType + ", pageId: " + pageId + ", postId: " + postId + ", moduleCode: " + moduleCode + ", title: " + title);
			if (delegate != null)
				delegate.getPageInfoFinished(linkUrl, linkType, pageId, postId, moduleCode, title, brandId, task, entry);
			else
				GC.gotoPageByInfo(context, linkUrl, linkType, pageId, postId, moduleCode, title, brandId, task, entry);
		}
		else
		{
			GC.monitorLog("Error in Page Structure!!!");
			GC.gotoWebAddress(linkUrl, context);
		}
	}
	

}
