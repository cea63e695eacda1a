/*
 * Runs one server request for the custom-bus screens. A subclass supplies the QrcodeRequest call
 * in call() and receives exactly one of onAnswer or onFailure for each answer. start builds the
 * head from the login store and the parameter bean, calls call() on a fresh thread and subscribes
 * there, then posts each outcome to the main looper. A subclass must set up any request body
 * before start, because call() reads it on the worker thread.
 */
package com.prinolix.qrcode.yangquan.custombus.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prinolix.qrcode.yangquan.data.SharePreferenceLogin;
import com.prinolix.qrcode.yangquan.net.ResponseParser;
import com.prinolix.qrcode.yangquan.net.getbean.LoadQrcodeParamBean;
import com.valteren.whpe.qrcode.QrcodeRequest;
import com.valteren.whpe.qrcode.bean.request.Head;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * What the custom-bus requests share, as the requesters in net/request do it: a head with the
 * login and the parameter version, the QrcodeRequest call on a new thread, and the answer
 * ({respCode, respMsg, data} parsed by ResponseParser) handed over on the UI thread.
 */
public abstract class BusCall {
    /**
     * The parameter bean is read only for its city QR parameter version, which goes into the head.
     */
    private final LoadQrcodeParamBean paramBean;
    private final SharePreferenceLogin login;
    private final String version;

    protected BusCall(LoadQrcodeParamBean paramBean, SharePreferenceLogin login, String version) {
        this.paramBean = paramBean;
        this.login = login;
        this.version = version;
    }

    /** The QrcodeRequest call this request makes. */
    protected abstract Observable<String> call(QrcodeRequest request, Head head);

    /** The parsed answer, on the UI thread. */
    protected abstract void onAnswer(ArrayList<String> result);

    /** No answer (or one that could not be read), on the UI thread. */
    protected abstract void onFailure(String message);

    /**
     * Each start makes a new head and a new thread, so one instance can be started again. The
     * subscription is never disposed or cancelled.
     */
    public final void start() {
        final Head head = new Head();
        head.setAppId("YOUR_APP_ID");
        head.setAppVersion(version);
        head.setCityCode("02991650");//城市编码
        // uid and token are read, decrypted, at start time, so a login saved after construction is
        // still used.
        head.setUid(login.getUid());
        head.setToken(login.getToken());
        // The parameter bean must hold a city QR parameter config, because every head carries its
        // version.
        head.setCityQrParamVersion(paramBean.getCityQrParamConfig().getParamVersion());
        // The handler is created on the calling thread but bound to the main looper, so the posts
        // below always land on the UI thread.
        final Handler uiHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // No scheduler is given, so the subscription is made on this worker thread.
                call(QrcodeRequest.Companion.getInstance("https://qrcode-api.example/AppServer/"), head)
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(final String strResponse) {
                                // The command type is read from the head after call() has run, and
                                // it is logged with the raw response text.
                                Log.e("YC", head.getCmdType() + "=" + strResponse);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Parsing happens on the UI thread. A null parse result
                                        // reaches onFailure with a null message, so every
                                        // onFailure must accept null.
                                        ArrayList<String> result = ResponseParser.parseResponse(strResponse);
                                        if (result == null) {
                                            onFailure(null);
                                        } else {
                                            onAnswer(result);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(final Throwable e) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // e.getMessage() can be null as well.
                                        onFailure(e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }).start();
    }

    /** Whether the answer's respCode is 01. */
    protected static boolean isSuccess(ArrayList<String> result) {
        // The string comparison makes a null code count as failure; result must hold at least one
        // element.
        return "01".equals(result.get(0));
    }
}
