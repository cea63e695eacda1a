/*
 * A full-width privacy-consent popup inflated from pop_request_privacy and set up in initNoAction
 * mode. In that mode the back key does not close it and it does not take focus. The checkbox,
 * privacy text and two buttons are public fields for the caller to wire up after construction.
 */
package com.prinolix.qrcode.yangquan.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;

public class PopRequestPrivacy extends BasePopWindow {

    public TextView tv_privacy;
    public CheckBox cb_privacy;
    public Button btn_neg;
    public Button btn_pos;

    public PopRequestPrivacy(FragmentActivity context) {
        super(context);
        // initNoAction calls SetView, so every public view field is filled by the time the
        // constructor returns.
        initNoAction();
    }

    @Override
    protected View SetView() {
        View view = View.inflate(mContexts,R.layout.pop_request_privacy,null);
        initView(view);
        return view;
    }

    private void initView(View root) {

        // The message view is only filled here and is not kept as a field.
        TextView tv_message = root.findViewById(R.id.tv_msg);

        cb_privacy = root.findViewById(R.id.cb_privacy);
        tv_privacy = root.findViewById(R.id.tv_privacy);
        btn_neg = root.findViewById(R.id.btn_neg);
        btn_pos = root.findViewById(R.id.btn_pos);

        // The app name is passed twice as the format arguments. A format string with more
        // placeholders than that would throw MissingFormatArgumentException.
        String content = String.format(
                mContexts.getResources().getString(R.string.aty_main_privacy_policy_description),
                mContexts.getResources().getString(R.string.app_name),
                mContexts.getResources().getString(R.string.app_name)
        );

        tv_message.setText(content);

    }


    @Override
    public int setPopWidth() {
        // The popup spans the full width of the window.
        return MATCH_PARENT;
    }

}
