/*
 * Fetches a city list in the background from the address built from args[0], GC.basketSession and
 * GC.privateKey. It returns the cities to the delegate together with args[1], which is passed back
 * unchanged. The city whose id matches capital_id is placed first, and the others keep the
 * response order.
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

public class GetCitiesList extends AsyncTask<String, Void, Boolean> {

    Context context;
    // Interface for returning values
    public interface GetCitiesListI {
        void getCitiesList(Boolean result, ArrayList<LocationItem> cityList, String CityId);
    }

    public GetCitiesListI delegate = null;
    String _cityId = "";

    /**
     * On failure, any cities already added are still passed to the delegate.
     */
    ArrayList<LocationItem> cityList = new ArrayList<LocationItem>();

    public GetCitiesList(Context _context, GetCitiesListI _delegate) {
        context = _context;
        delegate = _delegate;
    }
    @Override
    protected Boolean doInBackground(String... args) {
        String citiesUrl = args[0];
        _cityId = args[1];
        List<NameValuePair> params = new ArrayList<>();
        String fullAddress = GC.makeFullAddress(citiesUrl, GC.basketSession, GC.privateKey, context);
        Log.e("Me!!! Cities", fullAddress);
        JSONParser jParser = new JSONParser();
        JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);

        try {
            if (json == null)
                return false;

            // A missing capital_id or items key throws, which makes the task return false.
            String capitalId = json.getString("capital_id");
            // Getting JSON Array
            JSONArray citys = json.getJSONArray("items");

            for (int i = 0; i < citys.length(); i++) {
                JSONObject city = citys.getJSONObject(i);
                LocationItem item = new LocationItem();
                item.setId(city.getString("id"));
                item.setName(city.getString("name"));
                // the capital goes first in the list
                if(capitalId != null && capitalId.equalsIgnoreCase(city.getString("id")))
                    cityList.add(0, item);
                else
                    cityList.add(item);
            }

        }catch (JSONException e) {

            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        delegate.getCitiesList(result, cityList, _cityId);
    }

}
