/*
 * Feeds the lines tab of CustomBusFragment. onLoad fetches the lines through a BusCall and gives
 * them to the fragment, bindItem fills one row per line, and onItemClick opens that line's detail
 * screen. BusCall hands its outcome over on the UI thread, so the fragment and the activity are
 * only touched there. Each failure path stops the fragment's refresh spinner itself; the success
 * path calls only showItems.
 */
package com.prinolix.qrcode.yangquan.custombus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.custombus.net.BusCall;
import com.prinolix.qrcode.yangquan.custombus.net.bean.CustomLineListInfo;
import com.prinolix.qrcode.yangquan.module.fragment.CustomBusFragment;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;
import com.valteren.whpe.qrcode.bean.request.QueryBusLinePageRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;

/** The lines tab: the lines (queryBusLine); a line opens its detail, "from" being its lineType. */
class LineFragmentCallback implements CustomBusFragment.Callback<Object> {
    /**
     * The host screen: it supplies the stored parameters, the login and the version, and it
     * handles errors and navigation.
     */
    private final CustomBusLineActivity activity;
    private final CustomBusFragment<Object> fragment;

    LineFragmentCallback(CustomBusLineActivity activity, CustomBusFragment<Object> fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onLoad() {
        // The stored parameter JSON is parsed again on every load, so each load uses the
        // parameters saved most recently. The head's parameter version is read from this bean.
        LoadQrcodeParamBean paramBean = (LoadQrcodeParamBean) ResponseParser.parseJson(
                activity.sharePreferenceParam.getParamInfos(), new LoadQrcodeParamBean());
        new BusCall(paramBean, activity.sharePreferenceLogin, activity.getLocalVersionName()) {
            @Override
            protected Observable<String> call(QrcodeRequest request, Head head) {
                QueryBusLinePageRequestBody body = new QueryBusLinePageRequestBody();
                // Only page 1 is ever requested; this callback never asks for a later page.
                body.setPageNum("1");
                return request.queryBusLine(head, body);
            }

            @Override
            protected void onAnswer(ArrayList<String> result) {
                if (isSuccess(result)) {
                    // The parsed answer is {respCode, respMsg, data}, and index 2 is the data JSON
                    // that holds routeInfoList.
                    CustomLineListInfo info = new Gson().fromJson(result.get(2), CustomLineListInfo.class);
                    // The items are copied into a List<Object> because the fragment is typed on
                    // Object; bindItem and onItemClick cast each item back to RouteInfoListBean.
                    fragment.showItems(new ArrayList<Object>(info.getRouteInfoList()));
                } else {
                    // With any code but 01 no items arrive, so the spinner is stopped here and the
                    // code goes to checkAllUpadate along with the whole answer.
                    fragment.stopRefreshing();
                    activity.checkAllUpadate(result.get(0), result);
                }
            }

            @Override
            protected void onFailure(String message) {
                // Reached when there was no answer or one ResponseParser could not read; in that
                // case the message may be null.
                fragment.stopRefreshing();
                activity.showExceptionAlertDialog();
            }
        }.start();
    }

    @Override
    public void bindItem(View row, Object item) {
        // The cast holds only because onLoad fills the fragment with RouteInfoListBean items.
        CustomLineListInfo.RouteInfoListBean line = (CustomLineListInfo.RouteInfoListBean) item;
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(line.getRouteName());
        ((TextView) row.findViewById(R.id.tv_item_detail)).setText(line.getStartStation() + "-" + line.getEndStation());
        ((TextView) row.findViewById(R.id.tv_item_extra)).setText(line.getStartTime());
    }

    @Override
    public void onItemClick(Object item) {
        CustomLineListInfo.RouteInfoListBean line = (CustomLineListInfo.RouteInfoListBean) item;
        Bundle bundle = new Bundle();
        // The detail screen gets lineType ("route" or "vote") under "from" and the whole
        // Serializable bean under "routeId", not just the id.
        bundle.putString("from", line.getLineType());
        bundle.putSerializable("routeId", line);
        activity.transAty(CustomLineDetailActivity.class, bundle);
    }
}
