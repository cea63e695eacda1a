/*
 * Base for screens whose layout contains the title bar. It binds the title text and the back
 * button in onCreatebindView, which ParentActivity runs after setActivityLayout, so the views
 * exist by then. Subclasses that override onCreatebindView must call super; otherwise titleText
 * stays null and setTitle throws.
 */
package com.prinolix.qrcode.yangquan.parent;

import android.view.View;
import android.widget.TextView;

import com.prinolix.qrcode.yangquan.R;

/** A screen whose layout includes layout_title: a back button and a title. */
public abstract class NormalTitleActivity extends ParentActivity {

    private TextView titleText;

    @Override
    protected void onCreatebindView() {
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleback(view);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before onCreatebindView has run, titleText is null and this line throws.
        titleText.setText(title);
    }

    public void setMyTitleColor(int colorId) {
        // Takes a color resource id, not a color value; it is resolved through
        // getResources().getColor.
        findViewById(R.id.rl_title).setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * Public, so layouts and subclasses can route back actions here. By default it only finishes
     * this screen.
     */
    public void titleback(View view) {
        finish();
    }
}
