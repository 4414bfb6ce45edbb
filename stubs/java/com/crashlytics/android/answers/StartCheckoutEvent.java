// Stand-in for Crashlytics Answers' StartCheckoutEvent (Fabric); the real SDK is not served here.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent {
    private BigDecimal totalPrice;
    private Currency currency;
    private int itemCount;

    public StartCheckoutEvent putTotalPrice(BigDecimal _totalPrice) {
        totalPrice = _totalPrice;
        return this;
    }

    public StartCheckoutEvent putCurrency(Currency _currency) {
        currency = _currency;
        return this;
    }

    public StartCheckoutEvent putItemCount(int _itemCount) {
        itemCount = _itemCount;
        return this;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getItemCount() {
        return itemCount;
    }
}
