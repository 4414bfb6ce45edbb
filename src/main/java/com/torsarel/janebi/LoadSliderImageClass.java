/*
 * Downloads slider banner entries on a background thread and hands them to a delegate in one
 * callback. run() builds the request address with GC.makeFullAddress and sends a GET through
 * JSONParser. It then parses the JSON "items" array into SliderImageItem objects and reads an
 * optional "slide_dimension" size. A missing response sets errorConnectingAddress, a non-empty
 * server "error" text skips parsing, and a JSONException sets internalError. The delegate is
 * called once at the end of every path, on the thread that runs run().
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

public class LoadSliderImageClass extends Thread {

    /**
     * Both stay at these defaults unless the response carries them; the caller sees -1 and "" when
     * the server reported nothing.
     */
    private int errorCode = -1;
    private String errorString = "";

    /**
     * Not used here; it is only passed back to the delegate so the caller can tell which loader
     * finished.
     */
    int whichThread;
    ArrayList<SliderImageItem> sliderImagesList;
    String sliderUrl;
    Context context;

    /**
     * These pixel defaults are reported whenever "slide_dimension" or its x or y is absent.
     */
    int sliderDimensionX = 855, sliderDimensionY = 314;

    public interface getSliderImages{
        void getSliderOutput(
                int errorCode,
                String errorString,
                boolean internalError,
                boolean errorConnectingAddress,
                int whichThread,
                ArrayList<SliderImageItem> sliderImages,
                int sliderDimensionX,
                int sliderDimensionY
        );
    }

    /**
     * run() calls this without a null check, so it must be set before the thread starts.
     */
    public getSliderImages delegate = null;

    public LoadSliderImageClass(getSliderImages delegate, String whichThread, String sliderUrl, Context context){
        // whichThread must be an integer string, or the constructor throws NumberFormatException.
        this.whichThread = Integer.parseInt(whichThread);
        this.sliderUrl = sliderUrl;
        this.context = context;
        this.delegate = delegate;
        sliderImagesList = new ArrayList<>();
    }

    public void run(){

        boolean errorConnectingAddress = false;
        boolean internalError = false;

        // Left empty, so the request carries no extra parameters beyond the address itself.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String jsonUrl = GC.makeFullAddress(sliderUrl, "", GC.privateKey, context);

        Log.e("Me!!!", jsonUrl);

        JSONParser jParser = new JSONParser();

        JSONObject json = jParser.makeHttpRequest(
                jsonUrl, "GET",params, GC.jsonGetTimeOut
        );

        try {
            if (json != null) {

                // If "error" is missing, getString throws before error_code is read, so both
                // fields keep their defaults and parsing goes ahead.
                try {
                    errorString = json.getString("error");
                    errorCode = json.getInt("error_code");
                } catch (Exception e) {
                }

                // The text "null" counts as no error, just like an empty string.
                if (errorString.isEmpty() || errorString.equalsIgnoreCase("null")) {

                    // A missing "items" key or item field throws JSONException and sets
                    // internalError, but items already added stay in the list. For example, if the
                    // third item lacks "link", the delegate gets two items with internalError
                    // true.
                    JSONArray sliderImages = json.getJSONArray("items");
                    for (int i = 0; i < sliderImages.length(); i++) {
                        JSONObject sliderItem = sliderImages.getJSONObject(i);
                        SliderImageItem sliderImage = new SliderImageItem();
                        sliderImage.setImageUrl(sliderItem.getString("image"));
                        sliderImage.setTilte(sliderItem.getString("title"));
                        sliderImage.setLink(sliderItem.getString("link"));
                        sliderImagesList.add(sliderImage);
                    }

                    // The size is optional. If "y" is missing, x has already been updated while y
                    // keeps its default.
                    try {
                        JSONObject sliderDimensionItem = json.getJSONObject("slide_dimension");
                        sliderDimensionX = sliderDimensionItem.getInt("x");
                        sliderDimensionY = sliderDimensionItem.getInt("y");
                    } catch (Exception e) {
                    }

                    Log.e("Me!!!", "Slider Load");
                }

            }else {
                errorConnectingAddress = true;
            }
        }catch(JSONException e) {
            e.printStackTrace();
            internalError = true;
        }

        // Reached on success, server error, no response and JSON failure alike.
        delegate.getSliderOutput(
                errorCode,
                errorString,
                internalError,
                errorConnectingAddress,
                whichThread,
                sliderImagesList,
                sliderDimensionX,
                sliderDimensionY
        );

    }

}
