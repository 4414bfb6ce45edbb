package com.torsarel.janebi.customclasses;

import android.content.Context;
import android.os.AsyncTask;

import com.torsarel.janebi.BannerImageItem;
import com.torsarel.janebi.GC;
import com.torsarel.janebi.LoadBannersClass;

import java.util.ArrayList;

/**
 * Runs LoadBannersClass in the background and reports its banners on the main thread. state is
 * true only when the site answered, reported no error and the answer parsed.
 */
public class LoadBanners extends AsyncTask<Void, Void, Boolean> implements LoadBannersClass.getBanners {

    public interface getBanners {
        void getBannersOutput(int errorCode, String errorString, boolean state, int position, ArrayList<BannerImageItem> list);
    }

    public getBanners delegate = null;
    LoadBannersClass bannersLoader;

    private int errorCode = -1;
    private String errorString = "";
    private boolean state = false;
    private int position;
    private ArrayList<BannerImageItem> bannerImagesList;

    public LoadBanners(getBanners delegate, String position, String query, Context context) {
        this.delegate = delegate;
        this.position = Integer.parseInt(position);
        bannersLoader = new LoadBannersClass(this, position, query, context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        bannersLoader.run();
        return state;
    }

    @Override
    public void getBannersOutput(int errorCode, String errorString, boolean internalError, boolean jsonIsNull, int whichThread, ArrayList<BannerImageItem> bannerImagesList) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.position = whichThread;
        this.bannerImagesList = bannerImagesList;
        // LoadBannersClass reads an empty error or the text "null" as no error.
        state = (errorString.isEmpty() || errorString.equalsIgnoreCase("null")) && !internalError && !jsonIsNull;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        delegate.getBannersOutput(errorCode, errorString, result, position, bannerImagesList);
    }
}
