/*
 * A CountDownTimer that disables a TextView button and shows the seconds left. When it finishes,
 * it restores the button's original text and clickability.
 */
package com.prinolix.qrcode.yangquan.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts down on the get-code button, which comes back when the time is up. */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView textView;
    private CharSequence text;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        // Keeps the label as it was at construction, so the text must be set before this timer is
        // made.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59,400 ms left shows "59s".
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setClickable(true);
    }
}
