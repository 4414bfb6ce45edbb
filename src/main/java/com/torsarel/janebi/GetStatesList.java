/*
 * Downloads a list of states off the main thread and returns it through GetStatesListI.
 * doInBackground builds the full address from the given URL with the basket session and key, then
 * parses each entry of "items" into a LocationItem with an id and a name. onPostExecute passes the
 * status, the list and the two ids given as args back to the delegate.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStatesList extends AsyncTask<String, Void, Boolean>{
	Context context;
	ArrayList<LocationItem> stateList;
	String _stateId = "";
	String _cityId = "";
	
	public GetStatesList(Context _context, GetStatesListI _delegate) {
		stateList = new ArrayList<LocationItem>();
		context = _context;
		delegate = _delegate;
	}
	
	// abstract interface
	public interface GetStatesListI {
		void getStatesList(Boolean status, ArrayList<LocationItem> stateList, String stateId, String cityId);
	}
	/**
	 * Though written after the constructor, this initializer runs before the constructor body, so
	 * the delegate passed to the constructor is the one kept.
	 */
	public GetStatesListI delegate = null;

	@Override
	protected Boolean doInBackground(String... args) {

		String locationUrl = args[0];
		// args[1] and args[2] play no part in the request; they are only carried through to the
		// delegate unchanged.
		_stateId= args[1];
		_cityId = args[2];

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String jsonUrl = GC.makeFullAddress(locationUrl, GC.basketSession, GC.privateKey, context);
		
		Log.e("Me!!! States", jsonUrl);
		
		// Making HTTP request --------------------------
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.makeHttpRequest(jsonUrl, "GET", params, GC.jsonGetTimeOut);
		

		try {
			if (json == null) {
				return false;
			}
			// Get JSON Array from URL
		
			JSONArray statesJson = json.getJSONArray("items");

			// Loop through each state-------------------
			for (int i = 0; i < statesJson.length(); i++) {
				JSONObject c = statesJson.getJSONObject(i);

				// Storing JSON item in a Variable---------
				LocationItem itemData = new LocationItem();
				itemData.setId(c.getString("id"));
				itemData.setName(c.getString("name"));
				
				// Adding Items into ArrayList--------------
				stateList.add(itemData);
			}
		} catch (JSONException e) {
			// Entries parsed before a failing one stay in stateList, so with a false status the
			// delegate may still receive a partial list.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	protected void onPostExecute(Boolean status) {
	    delegate.getStatesList(status, stateList, _stateId, _cityId);
	}

}
