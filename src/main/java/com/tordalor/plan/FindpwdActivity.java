package com.tordalor.plan;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for requesting a password reset by email; the result comes back through the BaseActivity
 * network callbacks with action code POST_ACTION_FINDPWD.
 */
public class FindpwdActivity extends BaseActivity {
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_findpwd);
		
		res = getResources();
		
		// 设置窗口标题
		TextView tv = (TextView) findViewById(R.id.header_tv_title);
		tv.setText(res.getString(R.string.ac_findpw_wintitle_accountpw));
		
		Button btn = (Button) findViewById(R.id.fm_login_bt_submit);
		btn.setOnClickListener(submitListener);
	}
	
	
	/**
	 * 确定按钮的监听器
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The email field shares its id with the login screen's field, so both layouts must
			// keep that id.
			EditText et = (EditText) findViewById(R.id.fm_login_et_email);
	        
	        String sEmail = et.getText().toString();	        
	        
	        // 格式验证
	        String errMsg = "";
	        int emailLen = sEmail.length();
	        // Empty input is checked before the format check so the user sees the "enter email"
	        // hint rather than an "illegal email" tip.
	        if (emailLen == 0) {
	        	errMsg = res.getString(R.string.ac_findpw_hint_inputemail);
	        }
	        else if (!LxyUtil.isEmail(sEmail)) {
	        	errMsg = res.getString(R.string.g_tip_illegalemail);
	        }
	        
	        // An empty message means both checks passed; any non-empty message blocks the request.
	        if (!errMsg.isEmpty()){
	        	Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
	        }
	        else {				        
		         	        
		        Map<String, String> postMap = new HashMap<String, String>();
		        postMap.put("email", sEmail);
		        // POST_ACTION_FINDPWD tags this request so netSuccess and netFailed can tell it
		        // apart from login and logout.
		        TordalorHttpPost mPost = new TordalorHttpPost(FindpwdActivity.this, POST_ACTION_FINDPWD, LxyConfig.findpwdUrl, postMap);
		        mPost.start();
	        }			
		}
	};
}
