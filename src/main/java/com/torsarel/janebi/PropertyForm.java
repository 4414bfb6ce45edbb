/*
 * Lets the user edit one saved address and send it to the site. onCreate reads the address and the
 * list from the intent, fills the editable fields and shows state and city as read-only text.
 * attemptSave checks the required fields, builds a new item from the fields plus the unchanged
 * state, city and checked flag, then starts EditCustomerAddress. That task posts in the
 * background. On success it swaps the edited item into addressList by id and returns the list; on
 * failure it shows the site's error or a connection message.
 */
package com.torsarel.janebi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Edits a saved address (extras whichOperation "editAddress", addressItem, addressList). Saving
 * POSTs the fields with the address id and action "edit" to customer_address_url; on success it
 * returns RESULT_OK with addressList, the handed list holding the edited address.
 */
public class PropertyForm extends AppCompatActivity {
    /**
     * The address as it was handed in; its id, state, city and their ids are copied unchanged into
     * the edited item.
     */
    CustomerAddressesItem addressItem;
    /**
     * The caller's list, in which the edited entry is replaced in place before the list is sent
     * back; it is empty when no list came in.
     */
    ArrayList<CustomerAddressesItem> addressList;
    EditText nameView, familyView, addressView, postalCodeView, telView, mobileView, emailView, descriptionView;
    /**
     * Disabled while a save runs, so a second tap cannot start another request, and enabled again
     * when the request ends.
     */
    TypefacedButton btnSave;
    CircularProgressView progressView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(getResources().getString(R.string.property_form_title));
        actionBar.setCustomView(v);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressView.setColor(getResources().getColor(R.color.colorPrimaryDark));
        btnSave = (TypefacedButton) findViewById(R.id.save_address);

        Intent inputIntent = getIntent();
        GC.monitorLog("whichOperation: " + inputIntent.getStringExtra("whichOperation"));
        addressItem = (CustomerAddressesItem) inputIntent.getSerializableExtra("addressItem");
        addressList = (ArrayList<CustomerAddressesItem>) inputIntent.getSerializableExtra("addressList");
        // An empty list stands in for a missing one, so the success loop runs zero times instead
        // of failing on null.
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        // With no address there is nothing to edit, so the screen closes before any field is
        // touched, and the caller gets the default cancelled result.
        if (addressItem == null) {
            finish();
            return;
        }

        nameView = setField(R.id.name, addressItem.getName());
        familyView = setField(R.id.family, addressItem.getFamily());
        addressView = setField(R.id.address, addressItem.getAddress());
        postalCodeView = setField(R.id.postalcode, addressItem.getPostalcode());
        telView = setField(R.id.tel, addressItem.getTel());
        mobileView = setField(R.id.mobile, addressItem.getMobile());
        emailView = setField(R.id.email, addressItem.getEmail());
        descriptionView = setField(R.id.description, addressItem.getDescription());
        // State and city stay as they are; they are shown, not edited, here.
        ((TypefacedTextView) findViewById(R.id.state_city_text)).setText(
                getString(R.string.state) + ": " + addressItem.getState() + "   " + getString(R.string.city) + ": " + addressItem.getCity());
    }

    /**
     * Finds one edit field, gives it the application's first font and its starting text, and
     * returns it so onCreate can keep the reference; the application object must be an
     * AppTrackerStarter or the cast throws.
     */
    private EditText setField(int viewId, String value) {
        EditText field = (EditText) findViewById(viewId);
        field.setTypeface(((AppTrackerStarter) getApplicationContext()).getFont1());
        field.setText(value);
        return field;
    }

    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.save_address:
                attemptSave();
                break;
            default:
                break;
        }
    }

    /**
     * Name, family and address are required, as in the order form.
     */
    private void attemptSave() {
        // The two arrays run in parallel: labels[i] names required[i] in that field's error text.
        EditText[] required = {nameView, familyView, addressView};
        int[] labels = {R.string.name, R.string.family, R.string.address};
        for (int i = 0; i < required.length; i++) {
            // Clears any earlier error before checking again, so a field the user has fixed loses
            // its mark.
            required[i].setError(null);
            // Whitespace-only text counts as empty, but the values copied into the item below are
            // not trimmed.
            if (TextUtils.isEmpty(required[i].getText().toString().trim())) {
                required[i].setError(getString(labels[i]) + " " + getString(R.string.fill_error));
                required[i].requestFocus();
                // Stops at the first empty field in the order name, family, address, so only that
                // field gets the error and focus; for example, with family and address both empty,
                // only family is marked.
                return;
            }
        }

        // A new item is built instead of changing addressItem, so the handed-in address stays as
        // it was if the save fails.
        CustomerAddressesItem editedItem = new CustomerAddressesItem();
        editedItem.setAddress_id(addressItem.getAddress_id());
        editedItem.setName(nameView.getText().toString());
        editedItem.setFamily(familyView.getText().toString());
        editedItem.setAddress(addressView.getText().toString());
        editedItem.setPostalcode(postalCodeView.getText().toString());
        editedItem.setTel(telView.getText().toString());
        editedItem.setMobile(mobileView.getText().toString());
        editedItem.setEmail(emailView.getText().toString());
        editedItem.setDescription(descriptionView.getText().toString());
        editedItem.setState(addressItem.getState());
        editedItem.setState_id(addressItem.getState_id());
        editedItem.setCity(addressItem.getCity());
        editedItem.setCity_id(addressItem.getCity_id());
        // The checked flag copied here is replaced on success by the flag of the matching list
        // entry.
        editedItem.setChecked(addressItem.getChecked());

        // Disabled before the task starts; only onPostExecute enables it again, on success and on
        // failure alike.
        btnSave.setEnabled(false);
        new EditCustomerAddress(editedItem).execute(getString(R.string.customer_address_url));
    }

    /**
     * POSTs one address's fields. As with the address list and delete, an answer without
     * error_code means success.
     */
    class EditCustomerAddress extends AsyncTask<String, String, Boolean> {
        CustomerAddressesItem editedItem;
        /**
         * Stays -1 unless the answer carries error_code, which is how onPostExecute tells a site
         * error from a failed request.
         */
        private int errorCode = -1;
        private String errorString = "";

        EditCustomerAddress(CustomerAddressesItem _editedItem) {
            editedItem = _editedItem;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the request, so the wheel is showing for
            // the whole wait.
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<>();
            // id and action "edit" select the address to change; state_id and city_id go back with
            // their original values.
            params.add(new BasicNameValuePair("id", editedItem.getAddress_id()));
            params.add(new BasicNameValuePair("action", "edit"));
            params.add(new BasicNameValuePair("name", editedItem.getName()));
            params.add(new BasicNameValuePair("family", editedItem.getFamily()));
            params.add(new BasicNameValuePair("address", editedItem.getAddress()));
            params.add(new BasicNameValuePair("postalcode", editedItem.getPostalcode()));
            params.add(new BasicNameValuePair("tel", editedItem.getTel()));
            params.add(new BasicNameValuePair("mobile", editedItem.getMobile()));
            params.add(new BasicNameValuePair("email", editedItem.getEmail()));
            params.add(new BasicNameValuePair("description", editedItem.getDescription()));
            params.add(new BasicNameValuePair("state_id", editedItem.getState_id()));
            params.add(new BasicNameValuePair("city_id", editedItem.getCity_id()));

            // The path passed in from attemptSave is combined with GC.privateKey by
            // GC.makeFullAddress to give the address that is posted to.
            String url = GC.makeFullAddress(args[0], "", GC.privateKey, getApplicationContext());
            GC.monitorLog(url);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.makeHttpRequest(url, "POST", params, GC.jsonGetTimeOut);
            // A null answer leaves errorCode at -1, so onPostExecute shows the connection message.
            if (json == null) {
                return false;
            }
            try {
                // Reading error_code is the success test: getInt throws a JSONException when the
                // key is absent, and control then goes to the catch.
                errorCode = json.getInt("error_code");
                errorString = json.getString("error");
                return false;
            } catch (Exception e) {
                // No error_code: the address was saved.
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressView.stopAnimation();
            progressView.setVisibility(View.GONE);
            btnSave.setEnabled(true);
            if (success) {
                // Matches entries by address id and keeps each entry's own checked flag, so a
                // selected address stays selected; every entry with that id is replaced, and a
                // list with no match goes back unchanged.
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList.get(i).getAddress_id().equals(editedItem.getAddress_id())) {
                        editedItem.setChecked(addressList.get(i).getChecked());
                        addressList.set(i, editedItem);
                    }
                }
                Intent returnIntent = new Intent();
                Bundle addressBundles = new Bundle();
                // The whole list goes back under the key addressList, the same key the list
                // arrived under.
                addressBundles.putSerializable("addressList", addressList);
                returnIntent.putExtras(addressBundles);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // A site error shows the site's own text; -1 means no error code was read, so the
                // generic internet-failure text is shown.
                if (errorCode != -1) {
                    GC.makeToast(getApplicationContext(), errorString);
                } else {
                    GC.makeToast(getApplicationContext(), getString(R.string.internetFail));
                }
            }
        }
    }
}
