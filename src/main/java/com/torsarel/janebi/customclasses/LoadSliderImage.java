/*
 * Wraps LoadSliderImageClass in an AsyncTask. doInBackground runs the loader on the worker thread,
 * and the loader reports through getSliderOutput, which stores the results in fields.
 * onPostExecute then hands those fields to delegate on the main thread. doInBackground returns
 * state right after run(), so only a callback made during run() counts. Without one, the delegate
 * receives false, a null list and the default 855 by 314 size.
 */
package com.torsarel.janebi.customclasses;

import android.content.Context;
import android.os.AsyncTask;

import com.torsarel.janebi.GC;
import com.torsarel.janebi.LoadSliderImageClass;
import com.torsarel.janebi.SliderImageItem;

import java.util.ArrayList;

/**
 * Runs LoadSliderImageClass in the background and reports its slides and their size on the main
 * thread. state is true only when the site answered, reported no error and the answer parsed.
 */
public class LoadSliderImage extends AsyncTask<Void, Void, Boolean> implements LoadSliderImageClass.getSliderImages {

    public interface getSliderImages {
        void getSliderOutput(int errorCode, String errorString, boolean state, int position, ArrayList<SliderImageItem> list, int x, int y);
    }

    public getSliderImages delegate = null;
    LoadSliderImageClass sliderLoader;

    private int errorCode = -1;
    private String errorString = "";
    private boolean state = false;
    private int position;
    private ArrayList<SliderImageItem> sliderImagesList;
    /**
     * Default size, reported only when the loader never calls back; otherwise the loader's values
     * replace it.
     */
    private int sliderDimensionX = 855, sliderDimensionY = 314;

    public LoadSliderImage(getSliderImages delegate, String position, String query, Context context) {
        this.delegate = delegate;
        // position must parse as an int, or the constructor throws NumberFormatException.
        this.position = Integer.parseInt(position);
        sliderLoader = new LoadSliderImageClass(this, position, query, context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        sliderLoader.run();
        return state;
    }

    @Override
    public void getSliderOutput(int errorCode, String errorString, boolean internalError, boolean errorConnectingAddress, int whichThread, ArrayList<SliderImageItem> sliderImages, int sliderDimensionX, int sliderDimensionY) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        // whichThread replaces the constructor's position, so the delegate receives the loader's
        // value.
        this.position = whichThread;
        this.sliderImagesList = sliderImages;
        this.sliderDimensionX = sliderDimensionX;
        this.sliderDimensionY = sliderDimensionY;
        // An empty error or "null" is no error.
        state = (errorString.isEmpty() || errorString.equalsIgnoreCase("null")) && !internalError && !errorConnectingAddress;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // result is the state doInBackground returned, not a value recomputed here.
        delegate.getSliderOutput(errorCode, errorString, result, position, sliderImagesList, sliderDimensionX, sliderDimensionY);
    }
}
