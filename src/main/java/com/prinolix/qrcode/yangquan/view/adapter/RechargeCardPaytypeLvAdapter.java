/*
 * Shows a list of prepaid pay types, one row each, with an icon, a name and a selected or
 * unselected mark. The caller passes in the list of PaytypePrepayBean entries and later sets the
 * chosen row index with setPaytypePosition. getView reads that index to decide which row gets the
 * selected mark. getPaytypeCode returns the pay way code of the entry at that same index.
 */
package com.prinolix.qrcode.yangquan.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.util.DrawableUtil;
import com.prinolix.qrcode.yangquan.toolbean.PaytypePrepayBean;

import java.util.ArrayList;

public class RechargeCardPaytypeLvAdapter extends BaseAdapter {
    private Context mycontext;
    private ArrayList<PaytypePrepayBean> paytypePrepayBeans;
    private TypedArray typedArray;
    /**
     * Index into paytypePrepayBeans of the chosen entry; it starts at the first entry, and getView
     * marks only the row at this index.
     */
    private int int_paytype_select =0;
    public RechargeCardPaytypeLvAdapter(Context mycontext,ArrayList<PaytypePrepayBean> paytypePrepayBeans) {
        this.mycontext=mycontext;
        this.paytypePrepayBeans=paytypePrepayBeans;
    }
    /**
     * Only stores the index, so rows already on screen keep their old marks until the list is
     * redrawn, for example after notifyDataSetChanged.
     */
    public void setPaytypePosition(int int_paytype_select){
        this.int_paytype_select=int_paytype_select;
    }
    /**
     * Reads the code of the selected entry; with an empty list or an index past the end, get
     * throws IndexOutOfBoundsException.
     */
    public String getPaytypeCode(){
        return this.paytypePrepayBeans.get(int_paytype_select).getPayWayCode();
    }
    @Override
    public int getCount() {
        return paytypePrepayBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Reuses the recycled row view when one is passed in and inflates a new row only when it
        // is null.
        if (v==null) {
            v= LayoutInflater.from(mycontext).inflate(R.layout.item_rechargecard_paytype,parent,false);
        }
        PaytypePrepayBean paytypePrepayBean=paytypePrepayBeans.get(position);
        ImageView iv_paytype=v.findViewById(R.id.iv_paytype);
        // Pay way codes "20", "80", "21" and "22" each pick their own drawable; any other code
        // sets no new image on this view.
        if(paytypePrepayBean.getPayWayCode().equals("20")){
            iv_paytype.setImageDrawable(DrawableUtil.getDrawable(mycontext,R.drawable.aty_paypurse_paytype_weichat));
        }else if(paytypePrepayBean.getPayWayCode().equals("80")){
            iv_paytype.setImageDrawable(DrawableUtil.getDrawable(mycontext,R.drawable.aty_paypurse_paytype_ccb));
        }else if(paytypePrepayBean.getPayWayCode().equals("21")){
            iv_paytype.setImageDrawable(DrawableUtil.getDrawable(mycontext,R.drawable.aty_paypurse_paytype_union));
        }else if(paytypePrepayBean.getPayWayCode().equals("22")){
            iv_paytype.setImageDrawable(DrawableUtil.getDrawable(mycontext,R.drawable.aty_paypurse_paytype_alipay));
        }
        ((TextView)v.findViewById(R.id.tv_paytype)).setText(paytypePrepayBean.getPayWayName());
        ImageView iv_paytype_select=v.findViewById(R.id.iv_paytype_select);
        // Every row's mark is set each time, selected or not, so a reused view never keeps the
        // mark from the row it last showed.
        if(int_paytype_select==position){
            iv_paytype_select.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.aty_paypurse_paytype_select));
        }else {
            iv_paytype_select.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.aty_paypurse_paytype_noselect));
        }
        return v;
    }
}
