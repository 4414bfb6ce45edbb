/*
 * Loads the basket owner's address in the background with a GET to the address built by
 * GC.makeFullAddress from args[0] and GC.basketSession. If the JSON has error_code and error, the
 * task fails and keeps them. Otherwise the address fields fill a CustomerAddressesItem, and the
 * state and city go into shared preferences, but only if no userState is stored yet. onPostExecute
 * hands the item, the success flag and the error details to the delegate.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBasketUserInfo extends AsyncTask<String, Void, Boolean> {

    Context context;

    // Interface for returning values
    public interface GetUserInfo {
        void getUserInfoLoaded(CustomerAddressesItem result, Boolean success, int errorCode, String errorString);
    }

    /**
     * Must be non-null, because onPostExecute calls it directly on the UI thread.
     */
    public GetUserInfo delegate = null;

    /**
     * Keeps -1 and "" unless the response carried error fields.
     */
    private int errorCode =-1;
    private String errorString ="";
    CustomerAddressesItem addressesItem = null;

    public GetBasketUserInfo(Context _context, GetUserInfo _delegate) {
        context = _context;
        delegate = _delegate;
    }
    @Override
    protected Boolean doInBackground(String... args) {
        String url_basket_info = args[0];
        List<NameValuePair> params = new ArrayList<>();
        String fullAddress = GC.makeFullAddress(url_basket_info, GC.basketSession, "", context);
        Log.e("Me!!! Basket Info", fullAddress);
        // getting JSON from URL
        JSONParser jParser = new JSONParser();
        JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);

        try {
            if (json == null)
                return false;

            // A response counts as an error only if both keys can be read. If error_code is
            // present but error is missing, errorCode is already set and the address is still
            // parsed.
            try{
                errorCode = json.getInt("error_code");
                errorString = json.getString("error");
                return false;
            }
            catch (Exception ex){
                // no error fields: the response holds the customer address
                    addressesItem = new CustomerAddressesItem();
                    // A missing key throws here. The outer catch then returns false, and a partly
                    // filled addressesItem still reaches the delegate.
                    addressesItem.setAddress(json.getString("address"));
                    addressesItem.setCity_id(json.getString("city"));
                    addressesItem.setFamily(json.getString("family"));
                    addressesItem.setMobile(json.getString("mobile"));
                    addressesItem.setEmail(json.getString("email"));
                    addressesItem.setName(json.getString("name"));
                    addressesItem.setPostalcode(json.getString("postalcode"));
                    addressesItem.setState_id(json.getString("state"));
                    addressesItem.setTel(json.getString("tel"));
                    addressesItem.setAddress_id(json.getString("address_id"));
                    addressesItem.setChecked(true);
                SharedPreferences pref =
                        context.getSharedPreferences(context.getString(R.string.preference_key), Context.MODE_PRIVATE);
                String cState = pref.getString("userState", null);

                // Only the first address ever stored sets userState and userCity. Later calls
                // leave them as they are.
                if (cState == null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("userState", addressesItem.getState_id());
                    editor.putString("userCity", addressesItem.getCity_id());
                    editor.commit();
                }

            }
        }catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        delegate.getUserInfoLoaded(addressesItem, result, errorCode, errorString);
    }

}
