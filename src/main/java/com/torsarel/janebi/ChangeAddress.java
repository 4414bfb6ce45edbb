package com.torsarel.janebi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the handed addresses (extra addressList) with AddressAdapter, which returns a picked
 * address itself. Back returns RESULT_OK with the list as it stands now (edits and deletions
 * included) and activeAddress, GC.activeAddressPosition.
 */
public class ChangeAddress extends AppCompatActivity {
    ArrayList<CustomerAddressesItem> addressList;
    AddressAdapter addressAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.appbar_title, null);
        TextView textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText(getResources().getString(R.string.change_address));
        actionBar.setCustomView(v);

        addressList = (ArrayList<CustomerAddressesItem>) getIntent().getSerializableExtra("addressList");
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        RecyclerView addressRecyclerView = (RecyclerView) findViewById(R.id.address_recycler_view);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter works on this same list, so its deletions show in what back returns.
        addressAdapter = new AddressAdapter(addressList, this);
        addressRecyclerView.setAdapter(addressAdapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is PropertyForm, started by the adapter's edit button.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<CustomerAddressesItem> editedList = (ArrayList<CustomerAddressesItem>) data.getSerializableExtra("addressList");
            if (editedList != null) {
                // Copied first: the returned list may be this very list.
                editedList = new ArrayList<>(editedList);
                addressList.clear();
                addressList.addAll(editedList);
                addressAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("activeAddress", GC.activeAddressPosition);
        Bundle addressBundles = new Bundle();
        addressBundles.putSerializable("addressList", addressList);
        returnIntent.putExtras(addressBundles);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    public void manageClicks(View btnClicked) {
        switch (btnClicked.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
