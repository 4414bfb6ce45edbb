/*
 * Dialog for picking a product sort order, one of "new", "top", "ascPrice" or "descPrice".
 * `onCreate` sizes the window from the screen width and checks the radio button matching the
 * current order. It then gives each button a click handler that calls `orderClickedPerform`, which
 * reports the order to `GetWhichOrder` only when it differs from the current one. Whichever button
 * is clicked, the dialog is then dismissed.
 */
package com.torsarel.janebi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

public class SortingPopup extends Dialog {
    public GetWhichOrder getWhichOrder;
    public Activity activity;
    /**
     * The current sort key; the constructor overwrites this default with the caller's value.
     */
    String order = "new";
    Typeface font;
    Context context;

    public SortingPopup(Activity a, String _order, Typeface _font, Context _context, GetWhichOrder _getWhichOrder) {
        super(a);
        this.order = _order;
        this.font = _font;
        this.context = _context;
        this.activity = a;
        this.getWhichOrder = _getWhichOrder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting_popup);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        // Dialog width is the screen width divided by 1.2, e.g. 1080 / 1.2 = 900 px, and the
        // height wraps the content.
        lp.width = (int) (GC.screenWidth / 1.2);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final RadioButton newBtn = (RadioButton) findViewById(R.id.new_products);
        final RadioButton topBtn = (RadioButton) findViewById(R.id.top_products);
        final RadioButton ascPriceBtn = (RadioButton) findViewById(R.id.asc_price_sort);
        final RadioButton descPriceBtn = (RadioButton) findViewById(R.id.desc_price_sort);

        newBtn.setTypeface(font);
        topBtn.setTypeface(font);
        ascPriceBtn.setTypeface(font);
        descPriceBtn.setTypeface(font);

        // Matching ignores case, and a value outside the four keys leaves every button unchecked.
        if (order.equalsIgnoreCase("new"))
            newBtn.setChecked(true);
        else if (order.equalsIgnoreCase("top"))
            topBtn.setChecked(true);
        else if (order.equalsIgnoreCase("ascPrice"))
            ascPriceBtn.setChecked(true);
        else if (order.equalsIgnoreCase("descPrice"))
            descPriceBtn.setChecked(true);

        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderClickedPerform("new");
            }
        });

        topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderClickedPerform("top");
            }
        });

        ascPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderClickedPerform("ascPrice");
            }
        });

        descPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderClickedPerform("descPrice");
            }
        });
    }

    /**
     * Choosing the order already in effect closes the dialog without a callback; a new choice is
     * stored before the listener sees it.
     */
    private void orderClickedPerform(String _order) {
        if (!order.equalsIgnoreCase(_order)) {
            order = _order;
            getWhichOrder.onOrderClick(order);
        }
        dismiss();
    }

    interface GetWhichOrder {
        void onOrderClick(String order);
    }
}
