/*
 * Shows the signed-in user's email and name from a locally cached JSON record, with rows that open
 * the change-name and change-password screens and a button that posts a logout request.
 * refreshLoginInfo re-reads the cache in onCreate, on every resume and after the change-name
 * screen returns RESULT_OK, so edits made on other screens appear here when it is shown again. A
 * result with the logout request code and RESULT_OK is handed up and closes this screen.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置登录信息
 * 
 * 
 */
public class LoginInfoActivity extends BaseActivity {
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_login_info);

		res = getResources();
		
		// 设置窗口标题
		TextView tv = (TextView) findViewById(R.id.header_tv_title);
		tv.setText(res.getString(R.string.ac_profileedit_wintitle));

		RelativeLayout chgNameRl = (RelativeLayout) findViewById(R.id.logininfo_ll_c_name);
		chgNameRl.setOnClickListener(chgNameListener);
		
		RelativeLayout chgPwdRl = (RelativeLayout) findViewById(R.id.logininfo_ll_c_changepw);
		chgPwdRl.setOnClickListener(chgPwdListener);
		
		Button btn = (Button) findViewById(R.id.logininfo_bt_logout);
		btn.setOnClickListener(logoutListener);
				
		refreshLoginInfo();
	}
	
	/**
	 * 刷新用户信息
	 */
	protected void refreshLoginInfo() {
		String sEmail 	= "";
		String sName	= "";
		
		// The record key is built from the stored uid: for uid "42" the JSON is read from
		// "user_42".
		String sUid = LxyUtil.getLocalKeyValue(this.getApplicationContext(), "uid");
		String sUserInfo = LxyUtil.getLocalKeyValue(this.getApplicationContext(), "user_" + sUid);
		// With no cached record, or for a field the JSON is missing, empty text is shown.
		if (!sUserInfo.isEmpty()) {
			try {
				// A parse error is swallowed by the empty catch, so a malformed record also shows
				// empty text.
				JSONObject object = new JSONObject(sUserInfo);
				sEmail 	= object.optString("email");
				sName 	= object.optString("name");
			} 
			catch (Exception e) {
			}
		}
				
		TextView tv = (TextView) findViewById(R.id.logininfo_tv_email);
        tv.setText(sEmail);
        
        TextView nameTv = (TextView) findViewById(R.id.logininfo_tv_name);
        nameTv.setText(sName);        
	}
	
	/** Called with the activity result */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the change-password screen match neither branch and change nothing here.
		if (requestCode == REQUEST_CODE_LOGOUT && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		else if (requestCode == REQUEST_CODE_CHGNAME && resultCode == RESULT_OK) {
			refreshLoginInfo();
		}
	}
    
    View.OnClickListener chgNameListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent _intent = new Intent(LoginInfoActivity.this, ChgnameActivity.class);
        	startActivityForResult(_intent,
        		REQUEST_CODE_CHGNAME);
        }
    };
    
    View.OnClickListener chgPwdListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent _intent = new Intent(LoginInfoActivity.this, ChgpwdActivity.class);
        	startActivityForResult(_intent,
        		REQUEST_CODE_CHGPWD);
        }
    };
    
    View.OnClickListener logoutListener = new View.OnClickListener() {
        public void onClick(View v) {
		       
	        Map<String, String> postMap = new HashMap<String, String>();
	        // Logout sends no form fields besides the fixed "act" and the stored cookies;
	        // POST_ACTION_LOGOUT tags the result.
	        TordalorHttpPost mPost = new TordalorHttpPost(LoginInfoActivity.this, POST_ACTION_LOGOUT, LxyConfig.logoutUrl, postMap);
	        mPost.start();
        }
    };	

    @Override
    protected void onResume() 
    {
        // Runs on each return to this screen, after any screen it opened closes, so the text
        // matches the cache as of that return.
        refreshLoginInfo();
    	super.onResume();
    }
    
    /**
     * 请求常量
     */
    protected static int REQUEST_CODE_CHGNAME = 100;
    /**
     * The three codes only need to differ from each other within this activity, since
     * onActivityResult compares requestCode against them.
     */
    protected static int REQUEST_CODE_CHGPWD = 200;
    protected static int REQUEST_CODE_LOGOUT = 300;    
}
