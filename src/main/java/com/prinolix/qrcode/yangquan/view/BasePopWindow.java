/*
 * A PopupWindow base that puts a full-screen translucent mask window under the popup, using the
 * anchor's window token, and removes the mask on dismiss. A subclass supplies its content through
 * SetView and its width through setPopWidth. Its constructor then calls one of the three init
 * methods, which set the content, size and touch or focus mode, and also decide whether the back
 * key on the mask closes the popup. showAsDropDown adds the mask before showing, while
 * showAtLocation adds it after. dismiss removes the mask only while the popup is showing, and
 * hasAddView stops the same mask from being added twice.
 */
package com.prinolix.qrcode.yangquan.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.prinolix.qrcode.yangquan.R;

public abstract class BasePopWindow extends PopupWindow{

    /**
     * The host activity, used to inflate content, read resources and change the window's alpha.
     */
    protected FragmentActivity mContexts;
    private WindowManager wm;
    /**
     * Created once in the constructor and reused on every show.
     */
    public View maskView;
    protected int MATCH_PARENT = WindowManager.LayoutParams.MATCH_PARENT;
    protected int WRAP_CONTENT = WindowManager.LayoutParams.WRAP_CONTENT;

    /**
     * Cleared by notAddView: the mask becomes transparent, and the back key is consumed without
     * dismissing.
     */
    private boolean addView = true;
    private boolean needDarker = false;
    /**
     * Set by the init method a subclass calls: only initCanTouch lets the back key be handled.
     */
    private boolean canClickBack = true;
    /**
     * True while the mask is attached to the WindowManager.
     */
    private boolean hasAddView = false;

    public BasePopWindow(FragmentActivity context){
        super(context);
        this.mContexts = context;
        wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        maskView = new View(mContexts);
        // The layout type is set here at construction, before any show.
        initStyle();
    }



    /**
     * 添加背景View
     * @param token 依赖View的Token
     */
    private void addBackView(IBinder token) {
        //初始化窗口参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //设置宽高布局
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置透明度
        params.format = PixelFormat.TRANSLUCENT;
        //设置窗口类型为应用程序面板
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        //设置依赖窗口的token
        params.token = token;
        //设置动画
        params.windowAnimations = android.R.style.Animation_Toast;


        if (addView){
            // Alpha 0xb2 is about 70% black and 0x7f about 50%. Because the colour is chosen at
            // each show, notAddView has to be called before showing.
            maskView.setBackgroundColor(needDarker? 0xb2000000 : 0x7f000000);
        }else{
            maskView.setBackgroundColor(Color.TRANSPARENT);
        }


        // 拦截安卓设备的返回键
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean intercept = false;
                // The back key is consumed only when canClickBack is set. The inner check also
                // needs addView, so after notAddView the key is swallowed but the popup stays
                // open.
                if (canClickBack && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (addView && canClickBack) {
                        dismiss();
                    }
                    intercept = true;
                }
                return intercept;
            }
        });

        //添加View
        if (!hasAddView){
            // Without this guard, showing again while the mask is attached would ask the
            // WindowManager to add the same view a second time, which it rejects.
            wm.addView(maskView, params);
            hasAddView = true;
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void initStyle() {
        // A sub-panel stacks above the TYPE_APPLICATION_PANEL mask, so the popup content stays
        // over the dim layer. The setter exists from Android 6 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }
    }

    /**
     * 撤销背景View
     */
    private void removeBackView() {
        if (maskView != null){
            try {
                // If the mask was never attached, for example after showAtLocation on a parent
                // without a token, the removal throws IllegalArgumentException. That exception is
                // swallowed and hasAddView stays false.
                wm.removeViewImmediate(maskView);
                hasAddView = false;
            }catch (IllegalArgumentException e){

            }
        }
    }

    /**
     * Called by each init method; it must return the inflated content view.
     */
    protected abstract View SetView();
    public abstract int setPopWidth();


    /**
     * Takes effect on the next show, because the mask colour is set in addBackView.
     */
    public void notAddView(){
        this.addView = false;
    }

    /**
     * Focusable and outside-touchable, so taps outside the popup and the back key close it.
     */
    protected void initCanTouch(){
        canClickBack = true;
        //设置Contentview
        View contentView = SetView();
        setContentView(contentView);

        setWidth(setPopWidth());
        setHeight(WRAP_CONTENT);

        //设置窗口背景
        setBackgroundDrawable(mContexts.getResources().getDrawable(R.color.transparency));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);

    }

    protected void initNoAction(){
        // Back key presses on the mask are not consumed.
        canClickBack = false;
        //设置Contentview
        View contentView = SetView();
        setContentView(contentView);

        setWidth(setPopWidth());
        setHeight(WRAP_CONTENT);

        //设置窗口背景
        setBackgroundDrawable(mContexts.getResources().getDrawable(R.color.transparency));
        /**
         * 这里设置setTouchable(true)后
         * setFocusable(false);
         * setOutsideTouchable(false);
         * 可以实现点击窗口后,点击其它组件（例如按钮），没有任何事件响应。
         */
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(false);

    }

    /**
     * The content gets no touches, but the window still takes focus; back key presses on the mask
     * are not consumed.
     */
    protected void initNoTouch(){
        canClickBack = false;
        //设置Contentview
        View contentView = SetView();
        setContentView(contentView);

        setWidth(setPopWidth());
        setHeight(WRAP_CONTENT);

        //设置窗口背景
        setBackgroundDrawable(mContexts.getResources().getDrawable(R.color.transparency));
        setTouchable(false);
        setFocusable(true);
        setOutsideTouchable(false);

    }

    @Override
    public void dismiss() {
        // Repeated calls do nothing once the popup is hidden.
        if (isShowing()) {
            removeBackView();
            super.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The mask is added first, so the sub-panel popup stacks above it. The anchor must already
        // be attached, or it has no token to pass.
        addBackView(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The popup is shown first; the mask is added only when the parent has a token, otherwise
        // the popup appears with no dimming.
        if (parent != null && parent.getWindowToken() != null) {
            addBackView(parent.getWindowToken());
        }
    }

    public void showBottom(Activity mActivity){
        // Each show helper uses the given activity's decor view as the parent, so the mask uses
        // that activity's window token.
        showAtLocation(mActivity.getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
    }
    public void showTop(Activity mActivity){
        showAtLocation(mActivity.getWindow().getDecorView(),Gravity.TOP,0, 0);
    }
    public void show(Activity mActivity) {
        showAtLocation(mActivity.getWindow().getDecorView(),Gravity.CENTER,0, 0);
    }
    /**
     * 设置窗口透明度
     * @param bf 透明度
     */
    public void backAlpha(float bf){
        // This dims the whole activity window, separately from the mask. Nothing here resets it,
        // so a value like 0.5f stays until it is set again.
        WindowManager.LayoutParams lp = mContexts.getWindow().getAttributes();
        lp.alpha = bf;
        mContexts.getWindow().setAttributes(lp);
    }


}
