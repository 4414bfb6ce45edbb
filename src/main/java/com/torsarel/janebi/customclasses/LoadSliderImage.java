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
        void getSliderOutput(int msgType, String result, boolean state, int position, ArrayList<SliderImageItem> list, int x, int y);
    }

    public getSliderImages delegate = null;
    LoadSliderImageClass sliderLoader;

    private int errorCode = -1;
    private String errorString = "";
    private boolean state = false;
    private int position;
    private ArrayList<SliderImageItem> sliderImagesList;
    private int sliderDimensionX = 855, sliderDimensionY = 314;

    public LoadSliderImage(getSliderImages delegate, String position, String query, Context context) {
        this.delegate = delegate;
        this.position = Integer.parseInt(position);
        sliderLoader = new LoadSliderImageClass(this, position, query, context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        sliderLoader.run();
        return state;
    }

    @Override
    public void getSliderOutput(int sCode, String sText, boolean out, boolean err, int wT, ArrayList<SliderImageItem> sliderImages, int _sliderDimensionX, int _sliderDimensionY) {
        errorCode = sCode;
        errorString = sText;
        position = wT;
        sliderImagesList = sliderImages;
        sliderDimensionX = _sliderDimensionX;
        sliderDimensionY = _sliderDimensionY;
        // out is the parse error and err the missing answer; an empty error or "null" is no error.
        state = (sText.isEmpty() || sText.equalsIgnoreCase("null")) && !out && !err;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        delegate.getSliderOutput(errorCode, errorString, result, position, sliderImagesList, sliderDimensionX, sliderDimensionY);
    }
}
