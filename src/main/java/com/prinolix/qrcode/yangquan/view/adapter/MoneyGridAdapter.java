/*
 * Grid adapter for recharge amounts shown in yuan. The amounts come either from the local string
 * array as they are, or from server amounts in fen converted with BigDecimal. Each cell inflates
 * item_paypurse_money and formats the amount with the paypurse_money_item string.
 */
package com.prinolix.qrcode.yangquan.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;

import java.math.BigDecimal;

/** The recharge amounts, in yuan: the local array paypurse_money_select, or the server's amounts in fen. */
public class MoneyGridAdapter extends BaseAdapter {
    private Context mycontext;
    private String[] moneys;

    public MoneyGridAdapter(Context mycontext) {
        this.mycontext = mycontext;
        // The local array is used as it is, with no conversion from fen.
        this.moneys = mycontext.getResources().getStringArray(R.array.paypurse_money_select);
    }

    /** Amounts in fen, e.g. "1000" shows as 10. */
    public MoneyGridAdapter(Context mycontext, String[] amounts) {
        this.mycontext = mycontext;
        this.moneys = new String[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            // Divides by 100 exactly, and toPlainString avoids exponent form after
            // stripTrailingZeros. For example, "1000" gives 10 ("10", not "1E+1"), "1050" gives
            // 10.5, and "5" gives 0.05. Non-numeric text throws NumberFormatException.
            moneys[i] = new BigDecimal(amounts[i]).divide(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        }
    }

    @Override
    public int getCount() {
        return moneys.length;
    }

    @Override
    public Object getItem(int position) {
        return moneys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // Recycled cells are reused. The amount text is set on every call, so no old value
            // remains.
            v = LayoutInflater.from(mycontext).inflate(R.layout.item_paypurse_money, parent, false);
        }
        ((TextView) v.findViewById(R.id.tv_money)).setText(mycontext.getString(R.string.paypurse_money_item, moneys[position]));
        return v;
    }
}
