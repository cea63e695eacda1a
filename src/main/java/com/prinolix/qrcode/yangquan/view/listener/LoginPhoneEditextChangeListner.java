/*
 * Updates login-page views as phone-number text changes: on each edit, onTextChanged picks a
 * submit-button background and delete-icon visibility by whether the text is empty, using views
 * stored by the constructor.
 */
package com.prinolix.qrcode.yangquan.view.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prinolix.qrcode.yangquan.R;
import com.prinolix.qrcode.yangquan.util.DrawableUtil;

/**
 * 登录页 手机号输入框监听器
 * 
 */
public class LoginPhoneEditextChangeListner implements TextWatcher{
	/**
	 * Set once in the constructor and dereferenced on every text change, so these views must not
	 * be null.
	 */
	Button btn_submit ;
	Context context ;
	ImageView iv_delete_phone ;
	/**
	 * 登录页 手机号输入框监听器
	 * @param context Context
	 * @param btn_submit Button
	 * @param iv_delete_phone ImageView
	 */
	public LoginPhoneEditextChangeListner(Context context ,Button btn_submit,ImageView iv_delete_phone){
		this.btn_submit = btn_submit ;
		this.context = context;
		this.iv_delete_phone = iv_delete_phone ;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Typing "1" gives length 1 and the else branch; deleting the last digit gives length 0,
		// swapping the background back and hiding the icon.
		if(s.toString().length()==0){
			//setting drawable in runtime to button
			btn_submit.setBackground(DrawableUtil.getDrawable(context, R.drawable.shape_aty_login_notinputphonebutton));
			iv_delete_phone.setVisibility(View.GONE);
		}else{
			//setting drawable in runtime to button
			btn_submit.setBackground(DrawableUtil.getDrawable(context, R.drawable.shape_common_appthmebutton));
			iv_delete_phone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left empty, as all the work happens in onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		 
	}

}
