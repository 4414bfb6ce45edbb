/*
 * Shows the user's shopping basket. A background task fetches the basket from the server, fills a
 * RecyclerView with the returned rows and shows the total price, and the user can delete rows
 * after a confirmation dialog. Session, key, basket count and the change flag live in the shared
 * GC statics, which both tasks read and the removal task updates. BasketList runs on create, and
 * again on resume when another screen has flagged a basket change. RemoveFromBasket sends one
 * remove request per confirmed deletion, then patches the total and the list in place, and saved
 * instance state carries the GC values across a process restart.
 */
package com.torsarel.janebi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketManage extends AppCompatActivity {
    /**
     * Rows parsed by BasketList; the position part of a delete button's tag indexes into this
     * list, as getSumPrice does.
     */
    ArrayList<BasketProductItem> basketList;
    private RecyclerView basketRecyclerView;
    ScrollingLinearLayoutManager basketLayoutManagaer;
    private BasketItemAdapter basketAdapter;
    TypefacedButton btnRegisterOrder;
    RelativeLayout registerOrderBox;
    CircularProgressView progressView;
    private String basketUrl;

    /**
     * Set from RemoveFromBasket's background thread, then read and reset to false in its
     * onPostExecute; a removal counts as success unless a failure path sets it.
     */
    boolean removeBasketError = false;
    /**
     * False until the first onResume ends, so the resume right after onCreate does not fetch the
     * basket a second time; later resumes may reload.
     */
    boolean activityInStack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being rebuilt, possibly in a new process, so the
        // GC statics are restored before anything below reads them.
        if (savedInstanceState != null) {
            initialVaribales(savedInstanceState);
        }

        // Theme 1 picks the first layout and any other value the second; theme 2 also sets the
        // price text and button label differently after loading.
        if (getResources().getInteger(R.integer.global_theme) == 1) {
            setContentView(R.layout.activity_basket_manage);
        } else {
            setContentView(R.layout.activity_basket_manage2);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(getResources().getString(R.string.title_activity_basket_manage));
        actionBar.setCustomView(v);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressView.setColor(getResources().getColor(R.color.colorPrimaryDark));

        // Counts live instances of this screen; onBackPressed decrements it and onResume uses it
        // to decide which instance clears GC.changeBasket.
        GC.basketManageRunNumber += 1;
        basketUrl = getString(R.string.basket_url);
        btnRegisterOrder = (TypefacedButton) findViewById(R.id.register_order);
        registerOrderBox = (RelativeLayout) findViewById(R.id.register_order_box);
        // The list is set up even with no session, since a basket made elsewhere loads on resume.
        basketRecyclerView = (RecyclerView) findViewById(R.id.basket_recycler_view);
        basketLayoutManagaer = new ScrollingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, 1250);
        basketRecyclerView.setLayoutManager(basketLayoutManagaer);
        basketList = new ArrayList<>();
        // With no session there is nothing to fetch.
        if (!GC.basketSession.isEmpty()) {
            new BasketList().execute(basketUrl);
        } else {
            TypefacedTextView txtEmpty = (TypefacedTextView) findViewById(R.id.empty_text);
            txtEmpty.setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.google_analytic)) {
            AppTrackerStarter.getInstance().trackScreenView(getResources().getString(R.string.title_activity_basket_manage));
        }
        GC.monitorLog("activityInStack: " + activityInStack + ", GC.changeBasket: " + GC.changeBasket);
        // Another screen may have cleared the session while this one was hidden, so the adapter
        // and order box are dropped and the empty text shown.
        if (GC.basketSession.isEmpty()) {
            registerOrderBox.setVisibility(View.GONE);
            basketRecyclerView.setAdapter(null);
            TypefacedTextView txtEmpty = (TypefacedTextView) findViewById(R.id.empty_text);
            txtEmpty.setVisibility(View.VISIBLE);
        } else if (activityInStack && GC.changeBasket) {
            // With one instance this resume consumes the flag; with several stacked instances the
            // flag stays set so each reloads on its own resume, and onBackPressed clears it when
            // the count reaches zero.
            if (GC.basketManageRunNumber == 1) { GC.changeBasket = false; }
            invalidateOptionsMenu();
            // BasketList fills a fresh list, so the shown rows stay whole until its adapter
            // replaces them.
            basketList = new ArrayList<>();
            new BasketList().execute(basketUrl);
        }

        // Set after the checks so only the first resume is skipped; the menu is rebuilt on every
        // resume so the basket icon shows the current GC.basketCount.
        activityInStack = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves the GC statics that initialVaribales reads back under the same keys, so the keys
        // in both methods must stay in step.
        outState.putString("privateKey", GC.privateKey);
        outState.putBoolean("signIn", GC.signIn);
        outState.putInt("basketCount", GC.basketCount);
        outState.putString("userNickName", GC.userNickName);
        outState.putString("basketSession", GC.basketSession);
        outState.putBoolean("pagesSaved", GC.pagesSaved);
        outState.putBoolean("appIsRunned", ((AppTrackerStarter) getApplication()).getAppStatus());

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the saved GC values and recomputes the ones that come from resources, the display
     * and the package, plus a new DBHelper, since statics are lost when the process is killed.
     */
    private void initialVaribales(Bundle savedInstanceState) {
        GC.privateKey = savedInstanceState.getString("privateKey");
        GC.signIn = savedInstanceState.getBoolean("signIn");
        GC.basketCount = savedInstanceState.getInt("basketCount");
        GC.userNickName = savedInstanceState.getString("userNickName");
        GC.basketSession = savedInstanceState.getString("basketSession");
        GC.pagesSaved = savedInstanceState.getBoolean("pagesSaved");
        ((AppTrackerStarter) getApplicationContext()).setAppStatus(savedInstanceState.getBoolean("appIsRunned"));

        GC.jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
        GC.categoryViewStatus = getResources().getInteger(R.integer.category_product_type_default);
        GC.db = new DBHelper(this);
        GC.screenWidth = getResources().getDisplayMetrics().widthPixels;
        GC.screenWidthInDIP = GC.pxToDp(GC.screenWidth);

        PackageManager manager = getPackageManager();
        // If the package lookup throws, GC.appVersion keeps whatever value it already had.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            GC.appVersion = info.versionName;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.basket_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.basketAction);

        // The icon is drawn with GC.basketCount baked in, so each invalidateOptionsMenu call after
        // a count change redraws the badge.
        menuItem.setIcon(GC.buildCounterDrawable(getApplicationContext(), GC.basketCount, R.drawable.basket_icon));
        return true;
    }

    /**
     * One click handler for the back button, the order button and every delete button; any view
     * not matched by id falls to the default branch and must carry a three-part tag.
     */
    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                BasketManage.this.onBackPressed();
                break;
            case R.id.register_order:
                Intent registerOrderIntent = new Intent(BasketManage.this, RegisterOrder.class);
                startActivity(registerOrderIntent);
                break;
            default:
                // Tag format: position_productUniqueId_variantId
                final String[] IDs = btnClicked.getTag().toString().split("_");
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Disabled while the removal runs; RemoveFromBasket's
                                // onPostExecute re-enables it whether or not the removal
                                // succeeded.
                                btnRegisterOrder.setEnabled(false);
                                // For a tag "2_87_0" the task removes product 87 with no variant
                                // and, on success, returns "2" as the row to drop.
                                new RemoveFromBasket().execute(basketUrl, IDs[0], IDs[1], IDs[2]);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(BasketManage.this, R.style.MyAlertDialogStyle);
                builder.setMessage(getString(R.string.are_you_sure_delete))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                break;
        }
    }

    /**
     * The position arrives as the tag's string and is parsed to an index into basketList; a
     * non-numeric or out-of-range value throws.
     */
    public Long getSumPrice(String position) {
        BasketProductItem productItem = basketList.get(Integer.parseInt(position));
        return productItem.getSumPrice();
    }

    @Override
    public void onBackPressed() {
        // Pairs with the increment in onCreate; when the last instance leaves, the change flag is
        // cleared so no stale flag triggers a reload in a later instance.
        GC.basketManageRunNumber -= 1;
        if (GC.basketManageRunNumber == 0) {
            GC.changeBasket = false;
        }
        super.onBackPressed();
    }


    /**
     * Fetches the whole basket in the background, appending each item to the activity's
     * basketList, then updates the views on the UI thread.
     */
    class BasketList extends AsyncTask<String, String, Boolean> {
        /**
         * Stays -1 unless the server answered with an error; a failure with -1 means no usable
         * response, and that sends the user to the NoInternet screen.
         */
        private int errorCode = -1;
        private String errorString = "";
        /**
         * Holds basket_status from the response; a value above 2 makes onPostExecute clear the
         * session and close the screen.
         */
        private int basketStatus = 0;

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String basketUrl = args[0];

            List<NameValuePair> paramsInfo = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            // The address combines the URL with GC.basketSession and GC.privateKey as they are
            // when the task runs.
            String fullAddress = GC.makeFullAddress(basketUrl, GC.basketSession, GC.privateKey, getApplicationContext());
            GC.monitorLog(fullAddress);
            JSONObject jsonBasket = jParser.makeHttpRequest(fullAddress, "GET", paramsInfo, GC.jsonGetTimeOut);

            try {
                if (jsonBasket == null) {
                    return false;
                } else {
                    // The server marks success by sending the string "null" in the error field,
                    // compared case-insensitively.
                    if (jsonBasket.getString("error").equalsIgnoreCase("null")) {
                        basketStatus = jsonBasket.getInt("basket_status");
                        JSONArray basketProducts = jsonBasket.getJSONArray("items");
                        // The total is kept globally so RemoveFromBasket can subtract a removed
                        // row's price without fetching the basket again.
                        GC.fullPrice = jsonBasket.getLong("basket_price");

                        for (int i = 0; i < basketProducts.length(); i++) {
                            JSONObject basketProduct = basketProducts.getJSONObject(i);

                            BasketProductItem newData = new BasketProductItem();
                            newData.setCode(basketProduct.getString("code"));
                            newData.setCount(basketProduct.getString("count"));
                            newData.setImageUrl(basketProduct.getString("image"));
                            newData.setPrice(basketProduct.getString("price"));
                            newData.setProductId(basketProduct.getString("product_id"));
                            newData.setSumPrice(basketProduct.getLong("sum_price"));
                            newData.setTilte(basketProduct.getString("title"));
                            newData.setType(basketProduct.getString("type"));
                            newData.setVariantId(basketProduct.getString("variant_id"));
                            newData.setVariantTitle(basketProduct.getString("variant_title"));

                            // The unit key is optional: when it is missing the row gets an empty
                            // unit and the load does not fail.
                            try {
                                newData.setProductUnit(basketProduct.getString("unit"));
                            } catch (Exception e) {
                                newData.setProductUnit("");
                            }


                            // Any other missing key throws JSONException, which returns false with
                            // errorCode still -1 and leaves the rows added before it in the list.
                            basketList.add(newData);
                        }

                        return true;
                    } else {
                        errorCode = jsonBasket.getInt("error_code");
                        errorString = jsonBasket.getString("error");
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes the block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);

                    // Checked before success, so this runs even when items loaded; session and
                    // count are cleared in GC and in the database, and finish() only schedules
                    // closing, so the code below still runs.
                    if (basketStatus > 2) {
                        GC.monitorLog("Bug: Closed Session is using!!!!");
                        GC.basketSession = "";
                        GC.basketCount = 0;
                        GC.db.updateInfo(15, "basketCount", "0");
                        GC.db.updateInfo(14, "basketSession", "");
                        finish();
                    }

                    if (success) {
                        // A successful but empty basket changes no views here.
                        if (basketList.size() > 0) {
                            registerOrderBox.setVisibility(View.VISIBLE);
                            findViewById(R.id.empty_text).setVisibility(View.GONE);

                            // Theme 2 shows the label, then a green amount on a second line
                            // through HTML, and renames the order button; other themes show one
                            // plain line. For a GC.fullPrice of 150000 the amount is
                            // GC.toPersianMoney("150000") followed by the toman string.
                            if (getResources().getInteger(R.integer.global_theme) == 2) {
                                String message1 = getResources().getString(R.string.sum_price2);
                                String message2 = "<br /><font color=#289e09>" + GC.toPersianMoney(String.valueOf(GC.fullPrice)) + " " + getString(R.string.toman) + "</font>";
                                ((TypefacedTextView)findViewById(R.id.price_text)).setText(Html.fromHtml(message1 + message2));
                                btnRegisterOrder.setText(getString(R.string.finished_buying));
                            } else {
                                ((TypefacedTextView)findViewById(R.id.price_text)).setText(getResources().getString(R.string.sum_price) + " " + GC.toPersianMoney(String.valueOf(GC.fullPrice)) + " " + getString(R.string.toman));
                            }
                            // A new adapter over basketList replaces the previous one, so a reload
                            // after resume shows only the fresh rows.
                            basketAdapter = new BasketItemAdapter(basketList, BasketManage.this, getResources().getInteger(R.integer.global_theme));
                            basketRecyclerView.setAdapter(basketAdapter);
                        }
                    } else {
                        if (errorCode != -1) {
                            // Error code 11 shows the empty-basket text; any other server error
                            // shows the server's message as a toast.
                            if (errorCode == 11) {
                                TypefacedTextView txtEmpty = (TypefacedTextView) findViewById(R.id.empty_text);
                                txtEmpty.setVisibility(View.VISIBLE);
                            } else {
                                GC.makeToast(getApplicationContext(), errorString);
                            }

                        } else {
                            // With no error code the request or the parsing failed, so this screen
                            // is replaced by NoInternet, with an extra naming this screen.
                            Intent internetDisconnectIntent = new Intent(BasketManage.this, NoInternet.class);
                            internetDisconnectIntent.putExtra("whichActivity", "BasketManage");
                            startActivity(internetDisconnectIntent);
                            finish();
                        }
                    }
                }
            });

        }

    }


    /**
     * Sends one remove request; on success it updates the basket count and returns the row
     * position so the UI can drop that row and its price.
     */
    class RemoveFromBasket extends AsyncTask<String, String, String> {
        private int errorCode = -1;
        private String errorString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String basketUrl = args[0];
            String removePosition = args[1];
            String productUniqueId = args[2];
            String variantIdQuery = "";
            // A variant id of "0" adds no variant parameter; for tag "2_87_5" the base request is
            // basketUrl?remove=87&variant_id=5, before GC.makeFullAddress adds the session and
            // key.
            if (args[3].equalsIgnoreCase("0")) {
                variantIdQuery = "";
            } else {
                variantIdQuery = "&variant_id=" + args[3];
            }


            List<NameValuePair> paramsInfo = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            String fullAddress = GC.makeFullAddress(basketUrl + "?remove=" + productUniqueId + variantIdQuery, GC.basketSession, GC.privateKey, getApplicationContext());
            GC.monitorLog(fullAddress);
            JSONObject jsonBasket = jParser.makeHttpRequest(fullAddress, "GET", paramsInfo, GC.jsonGetTimeOut);

            try {
                if (jsonBasket == null) {
                    removeBasketError = true;
                    return null;
                } else {
                    if (jsonBasket.getString("error").equalsIgnoreCase("null")) {
                        // The server returns the new item count, which is kept in GC and written
                        // to the database as well.
                        GC.basketCount = jsonBasket.getInt("count");

                        GC.db.updateInfo(15, "basketCount", String.valueOf(GC.basketCount));
                        // Returning the position unchanged lets onPostExecute find the row; every
                        // failure path returns null and sets removeBasketError.
                        return removePosition;
                    } else {
                        errorCode = jsonBasket.getInt("error_code");
                        errorString = jsonBasket.getString("error");
                        removeBasketError = true;
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                removeBasketError = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String removePosition) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success is told from failure by the shared flag, not by a null result.
                    if (!removeBasketError) {
                        GC.monitorLog("Remove From Basket");
                        invalidateOptionsMenu();
                        // The price is read by position before removeAt runs; for a total of
                        // 150000 and a row sum of 40000 the new total is 110000.
                        GC.fullPrice -= getSumPrice(removePosition);
                        basketAdapter.removeAt(Integer.parseInt(removePosition));

                        // When the last row goes, the empty text replaces the list and the order
                        // box is hidden; otherwise the price text is redrawn the same way
                        // BasketList draws it.
                        if (basketAdapter.getItemCount() == 0) {
                            TypefacedTextView txtEmpty = (TypefacedTextView) findViewById(R.id.empty_text);
                            txtEmpty.setVisibility(View.VISIBLE);
                            registerOrderBox.setVisibility(View.INVISIBLE);
                        } else {
                            if (getResources().getInteger(R.integer.global_theme) == 2) {
                                String message1 = getResources().getString(R.string.sum_price2);
                                String message2 = "<br /><font color=#289e09>" + GC.toPersianMoney(String.valueOf(GC.fullPrice)) + " " + getString(R.string.toman) + "</font>";
                                ((TypefacedTextView)findViewById(R.id.price_text)).setText(Html.fromHtml(message1 + message2));
                                btnRegisterOrder.setText(getString(R.string.finished_buying));
                            } else {
                                ((TypefacedTextView)findViewById(R.id.price_text)).setText(getResources().getString(R.string.sum_price) + " " + GC.toPersianMoney(String.valueOf(GC.fullPrice)) + " " + getString(R.string.toman));
                            }
                        }
                    } else {
                        // A set error code means the server refused the removal; otherwise there
                        // was no usable response or the JSON could not be read.
                        if (errorCode != -1) {
                            GC.makeToast(getApplicationContext(), errorString);
                        } else {
                            GC.makeToast(getApplicationContext(), getString(R.string.no_internet_connection));
                        }
                    }
                    // Reset here so the next removal starts from success; the order button is
                    // re-enabled after both outcomes.
                    removeBasketError = false;
                    btnRegisterOrder.setEnabled(true);
                }
            });

        }

    }
}
