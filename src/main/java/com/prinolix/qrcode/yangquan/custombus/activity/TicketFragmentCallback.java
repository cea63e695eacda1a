/*
 * Feeds the tickets tab of CustomBusFragment. onLoad fetches the user's tickets through a BusCall
 * and hands them to the fragment, bindItem fills one row per ticket, and onItemClick opens the
 * ticket screen by id. The outcome arrives on the UI thread. Each failure path stops the spinner
 * itself, and the success path calls only showItems.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.bigtools.MoneyFormat;
import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.custombus.net.bean.ShowTicketInfo;
import com.prinolix.qrcode.yangquan.module.fragment.CustomBusFragment;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryUserTicketInfoRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/** The tickets tab: the user's tickets (queryUserTicketInfo); a ticket opens the ticket screen. */
class TicketFragmentCallback implements CustomBusFragment.Callback<Object> {
    private final CustomBusLineActivity activity;
    private final CustomBusFragment<Object> fragment;

    TicketFragmentCallback(CustomBusLineActivity activity, CustomBusFragment<Object> fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onLoad() {
        // The stored parameters are parsed again on each load, so the head carries the latest
        // saved parameter version.
        LoadQrcodeParamBean paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                activity.sharePreferenceParam.getParamInfos(), new LoadQrcodeParamBean());
        new BusCall(paramBean, activity.sharePreferenceLogin, activity.getLocalVersionName()) {
            @Override
            protected Observable<String> call(QrcodeRequest request, Head head) {
                // The request body is empty; the server finds the user from the head's uid and
                // token.
                return request.queryUserTicketInfo(head, new QueryUserTicketInfoRequestBody());
            }

            @Override
            protected void onAnswer(ArrayList<String> result) {
                if (isSuccess(result)) {
                    // The data is a JSON object, and only its ticketList array is read; TypeToken
                    // keeps the generic List<ShowTicketInfo> type so that Gson builds
                    // ShowTicketInfo objects.
                    List<ShowTicketInfo> tickets = new Gson().fromJson(
                            JsonParser.parseString(result.get(2)).getAsJsonObject().get("ticketList"),
                            new TypeToken<List<ShowTicketInfo>>() {
                            }.getType());
                    // The tickets are copied into a List<Object> to match the fragment's type;
                    // bindItem and onItemClick cast them back.
                    fragment.showItems(new ArrayList<Object>(tickets));
                } else {
                    // With any code but 01 nothing is shown, so the spinner is stopped here before
                    // checkAllUpadate sees the code.
                    fragment.stopRefreshing();
                    activity.checkAllUpadate(result.get(0), result);
                }
            }

            @Override
            protected void onFailure(String message) {
                // Reached when there was no answer or an unreadable one; the message may be null.
                fragment.stopRefreshing();
                activity.showExceptionAlertDialog();
            }
        }.start();
    }

    @Override
    public void bindItem(View row, Object item) {
        ShowTicketInfo ticket = (ShowTicketInfo) item;
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(ticket.getRouteName());
        ((TextView) row.findViewById(R.id.tv_item_detail)).setText(ticket.getRunDate() + " " + ticket.getRunTime());
        ((TextView) row.findViewById(R.id.tv_item_extra)).setText(MoneyFormat.format(ticket.getAmount() / 100.0) + "元");
    }

    @Override
    public void onItemClick(Object item) {
        Bundle bundle = new Bundle();
        // Only the ticket id is passed, whereas the lines tab passes the whole bean.
        bundle.putString("ticketId", ((ShowTicketInfo) item).getTicketId());
        activity.transAty(CustomTicketToShowActivity.class, bundle);
    }
}
