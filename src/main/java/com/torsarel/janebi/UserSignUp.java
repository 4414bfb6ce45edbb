/*
 * Runs a sign-up form whose fields are defined by the server. onCreate starts LoadSignUpFields,
 * which fetches the field definitions in the background and fills fieldsList and enabledFields; on
 * the main thread its result either builds one EditText per field or closes the activity. A tap on
 * register collects the texts into filedsValue, finding each field's EditText by a tag made of its
 * name and index, and starts SignUp only when every enabled field gave a value. SignUp posts the
 * values and, on success, stores the key, nickname and sign-in flag in GlobalCodes and the
 * database before finishing with RESULT_OK.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSignUp extends AppCompatActivity {

    /**
     * Both URLs come from string resources in onCreate, and the tasks expand them through
     * GlobalCodes.makeFullAddress.
     */
    String								signUpfieldsUrl;
    String								signUpUrl;
    /**
     * Maps field name to entered text; manageClicks clears and refills it on every tap, and SignUp
     * copies it when created.
     */
    HashMap<String, String> 			filedsValue;
    ArrayList<SignUpFieldsItem>	fieldsList;
    CircularProgressView				progressView;
    /**
     * Number of enabled fields the server sent; the register check compares the map size against
     * it.
     */
    int									enabledFields	= 0;
    /**
     * Stays null until prepareSignUpForm runs after the fields have loaded.
     */
    LinearLayout						dynamicFields;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Shared globals are put back before the layout and the tasks use them.
        if (savedInstanceState != null) {
            initialVaribales(savedInstanceState);
        }
        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The title is shown through a custom view inflated from appbar_title instead of the
        // built-in title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.appbar_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        actionBar.setCustomView(v);

        progressView					= (CircularProgressView) findViewById(R.id.progress_view);
        progressView.setColor(getResources().getColor(R.color.colorPrimary));
        // The spinner runs until LoadSignUpFields reports back.
        progressView.startAnimation();

        fieldsList = new ArrayList<>();
        filedsValue = new HashMap<>();

        signUpfieldsUrl 		= getString(R.string.signup_fields_url);
        signUpUrl = getString(R.string.signup_url);
        // Only the field definitions load here; signUpUrl is used on the register tap.
        new LoadSignUpFields().execute(signUpfieldsUrl);
    }

    /**
     * Writes the same keys initialVaribales reads, so the two must change together.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("privateKey", GlobalCodes.privateKey);
        savedInstanceState.putBoolean("signIn", GlobalCodes.signIn);
        savedInstanceState.putInt("basketCount", GlobalCodes.basketCount);
        savedInstanceState.putString("userNickName", GlobalCodes.userNickName);
        savedInstanceState.putString("basketSession", GlobalCodes.basketSession);
        savedInstanceState.putBoolean("pagesSaved", GlobalCodes.pagesSaved);
        savedInstanceState.putBoolean("appIsRunned", ((AppTrackerStarter) getApplication()).getAppStatus());
        super.onSaveInstanceState(savedInstanceState);
    }

    private void initialVaribales(Bundle savedInstanceState) {
        GlobalCodes.privateKey = savedInstanceState.getString("privateKey");
        GlobalCodes.signIn = savedInstanceState.getBoolean("signIn");
        GlobalCodes.basketCount = savedInstanceState.getInt("basketCount");
        GlobalCodes.userNickName = savedInstanceState.getString("userNickName");
        GlobalCodes.basketSession = savedInstanceState.getString("basketSession");
        GlobalCodes.pagesSaved = savedInstanceState.getBoolean("pagesSaved");
        ((AppTrackerStarter) getApplicationContext()).setAppStatus(savedInstanceState.getBoolean("appIsRunned"));
        // These values are not in the bundle and are rebuilt from resources and the device.
        GlobalCodes.jsonGetTimeOut = getResources().getInteger(R.integer.json_get_timeout);
        GlobalCodes.categoryViewStatus = getResources().getInteger(R.integer.category_product_type_default);
        GlobalCodes.db = new DBHelper(this);
        GlobalCodes.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        GlobalCodes.screenWidthInDIP = GlobalCodes.pxToDp(GlobalCodes.screenWidth);

        PackageManager PM = getPackageManager();
        try {
            // If this lookup fails, appVersion keeps its earlier value.
            GlobalCodes.appVersion = PM.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
    }
    /**
     * Builds one single-line EditText per entry of fieldsList, in list order, each hinted with the
     * field's title. The field type picks the input type: "email", "number", or plain text for
     * anything else. A few known names also get an icon at the end.
     */
    private void prepareSignUpForm() {
        dynamicFields = (LinearLayout) findViewById(R.id.dynamic_fields);
        for (int c = 0; c < fieldsList.size(); c++) {
            SignUpFieldsItem 	fieldItem 			= fieldsList.get(c);
            EditText edtText = new EditText(this);

            LayoutParams edtTextParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            edtTextParams.setMargins(0, 0, 0, 20);
            edtText.setLayoutParams(edtTextParams);

            edtText.setHint(fieldItem.getTitle());
            edtText.setSingleLine(true);

            // The type strings are matched exactly, so any other spelling falls through to plain
            // text.
            if (fieldItem.getType().equals("email")) {
                edtText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                edtText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mail_outline_black_24dp, 0);
            }
            else if (fieldItem.getType().equals("number")) {
                edtText.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL| InputType.TYPE_CLASS_NUMBER);
                if (fieldItem.getName().equals("user_mobile"))
                    edtText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smartphone_black_24dp, 0);
            }
            else  {
                edtText.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL| InputType.TYPE_CLASS_TEXT);
                if (fieldItem.getName().equals("user_password"))
                    edtText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_lock, 0);
                else if (fieldItem.getName().equals("user_nickname"))
                    edtText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_black_24dp, 0);
            }
            edtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            edtText.setTypeface(((AppTrackerStarter) getApplicationContext()).font1);
            // The tag must equal the one manageClicks builds for the same field; the index keeps
            // tags distinct when two fields share a name, e.g. "user_mobile_2".
            edtText.setTag(fieldItem.getName() + "_" + c);
            // Padding and margins are raw pixels, not scaled by density.
            edtText.setPadding(25, 25, 25, 35);
            dynamicFields.addView(edtText);
            // Only the first field takes focus and asks for the soft keyboard.
            if (c == 0) {
                edtText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void manageClicks(View btnClicked) {

        // This runs before the switch, so even the back button empties the map.
        filedsValue.clear();
        switch (btnClicked.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.register_button:
                // The form is not built until its fields have loaded.
                if (dynamicFields == null)
                    break;
                for (int c = 0; c < fieldsList.size(); c++) {
                    SignUpFieldsItem fieldItem = fieldsList.get(c);
                    String edtTextTag = fieldItem.getName() + "_" + c;
                    // The tag leads to the EditText that prepareSignUpForm built for this name and
                    // index.
                    EditText edtText = (EditText) dynamicFields.findViewWithTag(edtTextTag);
                    // The first empty required field stops the loop. The map then stays smaller
                    // than enabledFields, and the toast below is shown. Empty optional fields are
                    // stored as empty strings.
                    if (edtText.getText().toString().isEmpty() && fieldItem.getRequire())
                        break;
                    else {
                        filedsValue.put(fieldItem.getName(), edtText.getText().toString());
                    }
                }
                // Every enabled field, required or not, must have been stored. Two fields with the
                // same name collapse into one map entry, and this check then fails. With no enabled
                // fields, 0 == 0 and the request is still sent.
                if (filedsValue.size() == enabledFields) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                    // The spinner shows again while the sign-up request runs.
                    new SignUp().execute(signUpUrl);
                }
                else {
                    GlobalCodes.makeToast(getApplicationContext(), getString(R.string.fill_require_fields));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the field definitions. It adds to fieldsList and enabledFields, so it is expected
     * to run once per activity.
     */
    class LoadSignUpFields extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Builds the address with no extra parameters and sends a GET with jsonGetTimeOut. Only
         * entries whose "enable" is true are counted and kept. An entry missing any key read here
         * throws, and the task returns false, but fields added before it stay in the list. A null
         * reply also returns false.
         */
        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();
            String signUpfieldsUrl;
            String fullAddress;
            JSONParser jParser = new JSONParser();
            signUpfieldsUrl= args[0];
            fullAddress = GlobalCodes.makeFullAddress(signUpfieldsUrl, "", "", getApplicationContext());
            Log.e("Me!!!", fullAddress);
            JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GlobalCodes.jsonGetTimeOut);
            try {
                if (json != null) {
                    JSONArray fields = json.getJSONArray("items");
                    for (int c = 0; c < fields.length(); c++) {
                        JSONObject fieldsObject = fields.getJSONObject(c);
                        if (fieldsObject.getBoolean("enable")) {
                            enabledFields++;
                            SignUpFieldsItem fieldItem = new SignUpFieldsItem();
                            fieldItem.setName(fieldsObject.getString("name"));
                            fieldItem.setRequire(fieldsObject.getBoolean("require"));
                            fieldItem.setTitle(fieldsObject.getString("title"));
                            fieldItem.settype(fieldsObject.getString("type"));
                            fieldsList.add(fieldItem);
                        }
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * This already runs on the main thread, so runOnUiThread runs the block at once. On
         * failure it shows the internet message and closes the form.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            progressView.stopAnimation();
            progressView.setVisibility(View.GONE);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        prepareSignUpForm();
                    }
                    else {
                        GlobalCodes.makeToast(getApplicationContext(), getString(R.string.internetFail));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Posts the collected values. A successful reply carries a private key and a user object, and
     * a failed one carries an error code and message.
     */
    class SignUp extends AsyncTask<String, Void, Boolean> {

        /**
         * Stays -1 unless the reply carries "error_code"; onPostExecute uses it to pick the toast.
         */
        private int 		errorCode 				= -1;
        private String	errorString			= "";
        String 			private_key			= "";
        SiteUserItem		siteUser;
        // The values as the tap collected them; a later tap refills filedsValue.
        HashMap<String, String> values = new HashMap<>(filedsValue);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();
            // Each stored field becomes one POST parameter named after the field.
            for (String key: values.keySet()) {
                params.add(new BasicNameValuePair(key
                        , values.get(key)));
                Log.e("Me!!!", key);
            }
            String url;
            String fullAddress;
            JSONParser jParser = new JSONParser();
            url= args[0];
            fullAddress = GlobalCodes.makeFullAddress(url, "", "", getApplicationContext());
            JSONObject json = jParser.makeHttpRequest(fullAddress, "POST", params, GlobalCodes.jsonGetTimeOut);
            try {
                if (json != null) {
                    // A reply with "error_code" is an error, and the task returns false. When
                    // reading that key throws, the reply is read as a new user instead. A missing
                    // key in that path throws out of the catch block to the outer handler, which
                    // returns false with errorCode still -1.
                    try {
                        errorCode = json.getInt("error_code");
                        errorString = json.getString("error");
                    } catch (Exception e) {
                        private_key = json.getString("private_key");
                        JSONObject userObject = json.getJSONObject("user");
                            siteUser = new SiteUserItem();
                            siteUser.setId(userObject.getString("id"));
                            siteUser.setUsername(userObject.getString("username"));
                            siteUser.setUrl(userObject.getString("url"));
                            siteUser.setRegdate(userObject.getString("regdate"));
                            siteUser.setNickname(userObject.getString("nickname"));
                            siteUser.setMobile(userObject.getString("mobile"));
                            siteUser.setGender(userObject.getString("gender"));
                            siteUser.setEmail(userObject.getString("email"));
                            siteUser.setAvatar(userObject.getString("avatar"));
                            siteUser.setAbout(userObject.getString("about"));
                        // user data has been loaded
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            progressView.stopAnimation();
            progressView.setVisibility(View.GONE);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Saves the new session in GlobalCodes and in DBHelper rows, and resets the
                    // basket count, active address and payment method.
                    if (success) {
                        GlobalCodes.makeToast(getApplicationContext(), getString(R.string.register_done));
                        GlobalCodes.privateKey= private_key;
                        GlobalCodes.userNickName = siteUser.getNickname();
                        GlobalCodes.signIn = true;
                        // A fresh DBHelper on the application context is assigned before the
                        // writes.
                        GlobalCodes.db = new DBHelper(getApplicationContext());
                        GlobalCodes.db.updateInfo(11, "privatekey", GlobalCodes.privateKey);
                        GlobalCodes.db.updateInfo(12, "userNickName", GlobalCodes.userNickName);
                        GlobalCodes.db.updateInfo(9, "signin", "1");
                        GlobalCodes.basketCount = 0;
                        GlobalCodes.db.updateInfo(15, "basketCount", "0"); // clear baskets after signin
                        GlobalCodes.activeAddressId = ""; // init active address id
                        GlobalCodes.db.updateInfo(18, "activeAddressId", "");
                        GlobalCodes.paymentMethodId = ""; // init payment method id
                        GlobalCodes.db.updateInfo(19, "bankPostMethodId", "");
                        SharedPreferences sharedpreferences = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                        // regId is null when none was stored, and it is passed as it is to the
                        // registration thread, which runs apart from this activity.
                        String regId = sharedpreferences.getString("regId", null);
                        Thread RegisterIDThread = new GlobalCodes.RegisterFirebaseRegId(getApplicationContext(), regId);
                        RegisterIDThread.start();

                        Intent intent = new Intent();
                        // The caller gets RESULT_OK only after a completed sign-up; the back
                        // button just finishes.
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                    else  {
                        // Otherwise the request failed or the reply could not be read, and the
                        // generic internet message is shown.
                        if (errorCode != -1) {
                            // Means that site respond with error
                            GlobalCodes.makeToast(getApplicationContext(), errorString);
                    }
                        else {
                            GlobalCodes.makeToast(getApplicationContext(), getString(R.string.internetFail));
                        }
                    }
                }
            });
        }
    }
}
