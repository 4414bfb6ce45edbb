/*
 * Shows a customer's saved addresses as selectable rows, each with a radio button, a delete button
 * and an edit button. Tapping a row, its radio button or its name makes that address the only
 * checked one, stores its index in GC.activeAddressPosition, and finishes the hosting activity
 * with that index and the whole list as the result. Delete asks for confirmation, then runs a
 * background task that sends the removal request and, on success, calls remove to drop the row.
 * Edit opens PropertyForm for a result, passing the item and the list. The context must be an
 * Activity, because it is cast for setResult, finish and startActivityForResult.
 */
package com.torsarel.janebi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {

    /**
     * This is the caller's own list, stored by reference, so checking and removing items here
     * changes the list the caller holds.
     */
    private ArrayList<CustomerAddressesItem> addressList;
    Context activityContext;
    /**
     * Base address endpoint read from a string resource in the constructor; the delete task
     * appends the removal query to it.
     */
    String addressUrl = "";

    /**
     * The whole row view is a click target, and it uses the position stored at bind time, so it
     * selects the same row as the radio button and name.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String id="", title="";
        private RadioButton receiverNameView;
        private TypefacedTextView receiverNameText, stateView, cityView, addressText, postalcodeView, mobileView;
        private ImageButton deleteAddress, editAddress;
        /**
         * Set by onBindViewHolder; after a removal, the rows below are rebound so that this index
         * matches the list again.
         */
        private int position;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            receiverNameView = (RadioButton) view.findViewById(R.id.receiver_name);
            receiverNameText = (TypefacedTextView) view.findViewById(R.id.receiver_name_text);
            stateView = (TypefacedTextView) view.findViewById(R.id.state_text);
            cityView = (TypefacedTextView) view.findViewById(R.id.city_text);
            addressText = (TypefacedTextView) view.findViewById(R.id.address_text);
            postalcodeView = (TypefacedTextView) view.findViewById(R.id.postalcode_text);
            mobileView = (TypefacedTextView) view.findViewById(R.id.mobile_text);
            deleteAddress = (ImageButton) view.findViewById(R.id.delete_address);
            editAddress = (ImageButton) view.findViewById(R.id.edit_address);
        }

        @Override
        public void onClick(View view) {
            addressChange(position);
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPostion(int position) {
            this.position = position;
        }
    }


    public AddressAdapter(ArrayList<CustomerAddressesItem> addressList, Context _context) {
        activityContext = _context;
        this.addressList = addressList;
        // Resets the shared selection index; binding a checked row later replaces it with that
        // row's index.
        this.addressUrl = activityContext.getString(R.string.customer_address_url);
        GC.activeAddressPosition = 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position and addressItem are captured by the listeners below, so each listener acts on
        // the row as it was when last bound.
        final CustomerAddressesItem addressItem = addressList.get(position);

        holder.setId(addressItem.getAddress_id());
        holder.setPostion(position);
        // The radio button carries no text; the name is shown in a separate view that is also
        // clickable.
        holder.receiverNameView.setText("");
        holder.receiverNameText.setText(addressItem.getName() + " " + addressItem.getFamily());
        holder.receiverNameView.setChecked(addressItem.getChecked());
        // Binding keeps the shared index in step with the checked flag. For example, if the row at
        // position 3 is checked, binding it sets the index to 3.
        if(addressItem.getChecked()) {
            GC.activeAddressPosition = position;
        }
        holder.stateView.setText(addressItem.getState());
        holder.cityView.setText(addressItem.getCity());
        holder.addressText.setText(addressItem.getAddress());
        // Postal code and mobile number go through GC.toPersianNumber before display.
        holder.postalcodeView.setText(GC.toPersianNumber(addressItem.getPostalcode()));
        holder.mobileView.setText(GC.toPersianNumber(addressItem.getMobile()));
        holder.receiverNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressChange(position);
            }
        });

        holder.receiverNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressChange(position);
            }
        });

        holder.deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button starts the delete task. The address id goes in with the
                // position, so the task can find the row again if earlier deletions have shifted
                // it.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                DeleteCustemoerAddresses deleteAddress = new DeleteCustemoerAddresses(addressUrl, position, addressItem.getAddress_id());
                                deleteAddress.execute();

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogStyle);
                builder.setMessage(activityContext.getString(R.string.are_you_sure_delete))
                        .setPositiveButton(activityContext.getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(activityContext.getString(R.string.no), dialogClickListener).show();
            }
        });

        holder.editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit form gets the operation name, the item and the full list as extras.
                // Both bundles merge into the same intent extras, and request code 1 comes back to
                // the hosting activity.
                Intent propertyForm = new Intent(activityContext, PropertyForm.class);
                propertyForm.putExtra("whichOperation", "editAddress");
                Bundle addressItemBundles = new Bundle();
                addressItemBundles.putSerializable("addressItem", addressItem);
                propertyForm.putExtras(addressItemBundles);

                Bundle addressBundles = new Bundle();
                addressBundles.putSerializable("addressList", addressList);
                propertyForm.putExtras(addressBundles);
                ((Activity)activityContext).startActivityForResult(propertyForm, 1);
            }
        });


    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * After the checked address is removed, the first remaining address becomes checked. Row 0 is
     * redrawn to show it, and the rows after the removed one to take their new positions. When the
     * list becomes empty, nothing is checked.
     */
    public void remove(int position) {
        // Example: with [A, B(checked), C], remove(1) drops B and checks A. It then reports row 1
        // removed, redraws row 0, and rebinds one row from position 1 (size 2 minus 1), which is C
        // in its new place.
        if(addressList.remove(position).getChecked() && addressList.size() > 0) {
            addressList.get(0).setChecked(true);
        }
        notifyItemRemoved(position);
        notifyItemChanged(0);
        notifyItemRangeChanged(position, addressList.size() - position);
    }

    /**
     * Selecting an address ends the screen. The returned list carries the updated checked flags,
     * and the extra carries the chosen index.
     */
    private void addressChange(int position) {
        // Every row is unchecked before the new one is checked, so exactly one row stays checked,
        // even when the checked row was never bound.
        for (CustomerAddressesItem address : addressList) address.setChecked(false);
        GC.activeAddressPosition = position;
        addressList.get(GC.activeAddressPosition).setChecked(true);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("activeAddress", GC.activeAddressPosition);
        Bundle addressBundles = new Bundle();
        addressBundles.putSerializable("addressList", addressList);
        returnIntent.putExtras(addressBundles);

        ((Activity)activityContext).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity)activityContext).finish();
    }

    /**
     * Sends a GET request that deletes one address by id. On success it removes the row that now
     * holds that id, wherever earlier deletions have moved it.
     */
    class DeleteCustemoerAddresses extends AsyncTask<String, String, Boolean> {
        String AddressUrl, Id;
        int Position;
        /**
         * -1 means no server error was read, and onPostExecute then shows the connection-failure
         * message instead of a server message.
         */
        private int errorCode = -1;
        private String errorString = "";

        DeleteCustemoerAddresses(String url, int position, String id) {
            // The id travels as the remove query parameter, so the request itself has no body
            // parameters.
            AddressUrl = url + "?remove=" + id;
            Position = position;
            Id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String url;

            List<NameValuePair> params = new ArrayList<>();
            url = GC.makeFullAddress(AddressUrl, "", GC.privateKey, activityContext);
            GC.monitorLog(url);

            JSONParser jParser = new JSONParser();
            // The result may be null, for example when the request does not complete within
            // GC.jsonGetTimeOut.
            JSONObject json = jParser.makeHttpRequest(url, "GET", params, GC.jsonGetTimeOut);

            // A response carrying an error code means failure; one without it means the address was removed
            try {
                // Trace: a null result returns false with errorCode still -1, giving the
                // connection-failure toast. A result with error_code and error returns false with
                // the server text. A result without error_code makes getInt throw, which is caught
                // and returns true.
                if (json != null) {
                    errorCode = json.getInt("error_code");
                    errorString = json.getString("error");
                    return false;
                }
            } catch (Exception e) {
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // Scans the whole list and keeps the last index whose id matches. If no row
                // matches, the position captured at bind time is used.
                for (int i = 0; i < addressList.size(); i++)
                    if (addressList.get(i).getAddress_id().equals(Id)) Position = i;
                remove(Position);
            } else {
                // The server's error text is shown when one was parsed; otherwise the generic
                // connection-failure string is shown.
                if (errorCode != -1) {
                    GC.makeToast(activityContext, errorString);
                } else {
                    GC.makeToast(activityContext, activityContext.getString(R.string.internetFail));
                }
            }
        }
    }
}
