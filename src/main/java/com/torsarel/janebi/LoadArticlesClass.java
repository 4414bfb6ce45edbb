/*
 * Fetches a list of articles off the main thread and reports it through GetArticles, together with
 * how the fetch ended. doInBackground requests the full address for the given URL and stops on a
 * server error. It records thumbnail dimensions into the shared GC.thumbArticlesImage on the first
 * load that has them, then turns each entry of "items" into an ArticleItem. onPostExecute passes
 * the error code and text, both failure flags, the thread number and the list to the delegate.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadArticlesClass extends AsyncTask<String, Void, Boolean>{
	Context context;
	ArrayList<ArticleItem> articleItems;
	/**
	 * Parsed from the constructor's string and returned unchanged to the delegate; a non-numeric
	 * string makes the constructor throw NumberFormatException.
	 */
	int whichThread;

	private int errorCode=-1;
	private String errorString="";

	/**
	 * internalError marks a reply that could not be parsed, and jsonIsNull marks no reply at all;
	 * a server error leaves both false, with errorCode and errorString set.
	 */
	boolean internalError = false;
	boolean jsonIsNull = false;
	
	// abstract interface
	public interface GetArticles {
		void getArticlesList(int errorCode, String errorString, boolean internalError, boolean jsonIsNull, int whichThread, ArrayList<ArticleItem> articleItems);
	}
	public GetArticles delegate = null;
	  
	LoadArticlesClass(GetArticles _delegate, String _whichThread, Context _context) {
		delegate = _delegate;
		whichThread = Integer.parseInt(_whichThread);
		articleItems = new ArrayList<ArticleItem>();
		context = _context;
	}

	@Override
	protected Boolean doInBackground(String... args) {

		String jsonUrl = args[0];
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		jsonUrl = GC.makeFullAddress(jsonUrl, "", GC.privateKey, context);
		
		// Making HTTP request----------------------------------------------------------
		GC.monitorLog(jsonUrl);
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.makeHttpRequest(jsonUrl, "GET", params, GC.jsonGetTimeOut);
		if (json != null) {
			try {
				// Checking for Error ------------------
				try {
					// Only a reply where both "error" and "error_code" read ends the load here; a
					// missing error_code is swallowed and parsing continues.
					errorString = json.getString("error");
					errorCode = json.getInt("error_code");
					return false;
				} catch (Exception e) {
				}
				
				
				//getting thumbnail dimension
				try
				{
					//check if thumb dimension is initialized
					if (GC.thumbArticlesImage[0]==0)
					{
						//getting dimension (x,y)
						JSONObject thumbImageDimension = json.getJSONObject("dimension").getJSONObject("thumb");
						// Dimensions are read only while GC.thumbArticlesImage[0] is still 0, so
						// the first reply that carries them sets them for every later load; a
						// reply without them is ignored here.
						GC.thumbArticlesImage[0] = thumbImageDimension.getInt("x");
						GC.thumbArticlesImage[1] = thumbImageDimension.getInt("y");
						
						// [2] holds y divided by x in integer arithmetic: x=150 and y=300 give 2,
						// while an x of 0 or less stores 1 instead of dividing.
						if(GC.thumbArticlesImage[0]>0)
						{
							//calculate  thumb ratio [2]
							GC.thumbArticlesImage[2] = (GC.thumbArticlesImage[1]/GC.thumbArticlesImage[0]);
						} else
						{
							GC.thumbArticlesImage[2] = 1;
						}
					}
				}catch (Exception e1)
				{
				}

				// Get JSON Array from URL-------------
				JSONArray articlesJson = json.getJSONArray("items");

				// Loop through each post-------------------
				for (int i = 0; i < articlesJson.length(); i++) {
					JSONObject c = articlesJson.getJSONObject(i);

					// Storing JSON item in a Variable---------
					ArticleItem itemData = new ArticleItem();
					
					// All six keys are required for each article; a missing one throws
					// JSONException, sets internalError and leaves the articles parsed so far in
					// the list.
					itemData.setId(c.getString("id"));
					itemData.setTitle(c.getString("title"));
					itemData.setThumb(c.getString("thumb"));
					itemData.setDate(c.getString("date"));
					itemData.setSubTitle(c.getString("subtitle"));
					itemData.setPageText(c.getString("text"));

					// Adding Items into ArrayList--------------
					articleItems.add(itemData);
				}
				GC.monitorLog("Articles Load");
			} catch (JSONException e) {
				e.printStackTrace();
				internalError = true;
				return false;
			}
		} else {
			jsonIsNull = true;
			return false;
		}
		return true;
	}
	
	protected void onPostExecute(Boolean status) {
		// The status is not passed on, so the delegate tells a successful load by errorCode being
		// -1 with both flags false.
		delegate.getArticlesList(errorCode, errorString, internalError, jsonIsNull, whichThread, articleItems);
	}

}
