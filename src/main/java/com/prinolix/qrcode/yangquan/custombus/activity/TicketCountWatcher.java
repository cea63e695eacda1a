/*
 * Recomputes the amount to pay on every edit of the ticket count field.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.prinolix.qrcode.yangquan.bigtools.MoneyFormat;

/** The total follows the ticket count, however it was changed (an empty count is 0). */
class TicketCountWatcher implements TextWatcher {
    private final CustomBusBuyTicketActivity activity;

    TicketCountWatcher(CustomBusBuyTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // parseInt needs the field to hold digits only; for example, a count of 3 at a ticketPrice
        // of 5 gives MoneyFormat.format(15) followed by 元.
        int count = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());
        activity.moneyToPayText.setText(MoneyFormat.format(count * activity.ticketPrice) + "元");
    }
}
