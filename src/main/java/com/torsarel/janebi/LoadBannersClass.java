/*
 * Fetches banner definitions on its own Thread and reports them through getBanners. run requests
 * the full address for the banner URL and skips parsing when the reply carries an error text.
 * Otherwise it turns each entry of "items" into a BannerImageItem with a zero-based position,
 * keeping only banner, slider and arrow_slider types. At the end of run it hands the error
 * details, failure flags, thread number and list to the delegate.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBannersClass extends Thread{
	Context context;
	ArrayList<BannerImageItem> bannerImagesList;
	int whichThread;
	String bannerUrl;

	private int errorCode=-1;
	private String errorString="";
	
	// abstract interface
	public interface getBanners {
		void getBannersOutput(int errorCode, String errorString, boolean internalError, boolean jsonIsNull, int whichThread, ArrayList<BannerImageItem> bannerImagesList);
	}
	public getBanners delegate = null;
	  
	/**
	 * A non-numeric whichThread makes this constructor throw NumberFormatException.
	 */
	public LoadBannersClass(getBanners delegate, String whichThread,  String bannerUrl, Context context) {
		this.delegate = delegate;
		this.whichThread = Integer.parseInt(whichThread);
		this.bannerUrl = bannerUrl;
		bannerImagesList = new ArrayList<BannerImageItem>();
		this.context = context;
	}

	public void run() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String jsonUrl = GC.makeFullAddress(this.bannerUrl, "", GC.privateKey, context);

		Log.e("Me!!!", jsonUrl);
		// Making HTTP request----------------------------------------------------------
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.makeHttpRequest(jsonUrl, "GET", params, GC.jsonGetTimeOut);
		
		// Unlike errorCode and errorString, these flags are local, so each run starts with both
		// false.
		boolean internalError = false; 
		boolean jsonIsNull = false;
		
		if (json != null) {
			try {
				// Checking for Error ------------------
				try {
					// Nothing returns here; errorString is set even when error_code is missing,
					// and the check below decides whether items are parsed.
					errorString = json.getString("error");
					errorCode = json.getInt("error_code");
				} catch (Exception e) {
				}
				
				// An empty error text or the text "null" counts as no error, so the items are
				// still parsed.
				if(errorString.isEmpty() || errorString.equalsIgnoreCase("null"))
				{
					// Get JSON Array from URL-------------
					JSONArray bannerImages = json.getJSONArray("items");

					// Loop through each banner-------------------
					for (int i = 0; i < bannerImages.length(); i++) {
						JSONObject c = bannerImages.getJSONObject(i);

						// Storing JSON item in a Variable---------
						BannerImageItem bannerImage = new BannerImageItem();
						bannerImage.setBanner(c.getString("banner"));
						bannerImage.setOrder(c.getString("order"));
						
						//set position from 0 instead of 1
						String orderPosition =c.getString("position"); //1..n
						// Example: a position of "3" is stored as "2"; a non-numeric position
						// throws NumberFormatException, which is not a JSONException, so it leaves
						// run before the delegate is called.
						int numOrder = Integer.parseInt(orderPosition) - 1;
						bannerImage.setPosition(String.valueOf(numOrder));
						bannerImage.setTransparent(c.getBoolean("transparent"));
						bannerImage.setType(c.getString("type"));
						bannerImage.setUrl(c.getString("url"));
						bannerImage.setTitle(c.getString("title"));
						
						//category type-banner
						String[] typeSplit = bannerImage.getType().split("-");
						// Example: "banner-top" splits into two parts starting with "banner" and
						// is kept, "slider" and "arrow_slider" are kept whole, while "banner"
						// alone or "banner-a-b" is dropped.
						if((typeSplit.length == 2 && typeSplit[0].equalsIgnoreCase("banner")) || (typeSplit.length == 1 && typeSplit[0].equalsIgnoreCase("slider")) || (typeSplit.length == 1 && typeSplit[0].equalsIgnoreCase("arrow_slider")))
							bannerImagesList.add(bannerImage);
					}
					Log.e("Me!!!", "Banners Load");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				internalError = true;
			}
		} else {
			jsonIsNull = true;
		}
		
		// The delegate runs on this background thread, not the main thread, and receives whatever
		// banners were parsed before any JSON failure.
		delegate.getBannersOutput(errorCode, errorString, internalError, jsonIsNull, whichThread, bannerImagesList);
	}

}
