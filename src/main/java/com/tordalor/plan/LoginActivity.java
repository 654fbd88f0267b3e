/*
 * Checks an email and password on the device, then posts them with a mobile_ext field to the login
 * endpoint through TordalorHttpPost; the reply reaches the inherited netSuccess or netFailed
 * tagged POST_ACTION_LOGIN. Two more buttons open the register and find-password screens for a
 * result. Only a successful registration is passed back up: its result data becomes this screen's
 * result and the screen closes.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 * 
 * 
 */
public class LoginActivity extends BaseActivity {
	
	private Resources res;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_login);
		
		// Shared with the click listeners below, which read their tip strings through it; it is
		// set before any button can be tapped.
		res = getResources();
		
		Button btn = (Button) findViewById(R.id.fm_login_bt_login);
		btn.setOnClickListener(saveListener);

		Button findpwdBtn = (Button) findViewById(R.id.fm_login_bt_findpw);
        findpwdBtn.setOnClickListener(findpwdListener);
        
		Button registerBtn = (Button) findViewById(R.id.fm_login_bt_register);
        registerBtn.setOnClickListener(registerListener);		
	}	
	
	/**
	 * 确定按钮的监听器
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText et 		= (EditText) findViewById(R.id.fm_login_et_email);
	        EditText et_pwd 	= (EditText) findViewById(R.id.fm_login_et_password);
	        
	        String sEmail = et.getText().toString();	        
	        String sPwd = et_pwd.getText().toString();
	        
	        // 格式验证
	        String errMsg = "";
	        int emailLen = sEmail.length();
	        int pwdLen = sPwd.length();
	        // The checks run in order and only the first failure is shown, so email problems are
	        // reported before any password problem; a password must be 6 to 100 characters
	        // inclusive. For example, a valid email with the password "abc12" (length 5) passes
	        // the first three checks and gets g_tip_pwmin.
	        if (emailLen == 0) {
	        	errMsg = res.getString(R.string.g_tip_emptyemail);
	        }
	        else if (!LxyUtil.isEmail(sEmail)) {
	        	errMsg = res.getString(R.string.g_tip_illegalemail);
	        }
	        else if (pwdLen == 0) {
	        	errMsg = res.getString(R.string.g_tip_emptypw);
	        }
	        else if (pwdLen < 6) {
	        	errMsg = res.getString(R.string.g_tip_pwmin);
	        }
	        else if (pwdLen > 100) {
	        	errMsg = res.getString(R.string.g_tip_pwmax);
	        }
	        	        
	        // An empty errMsg means every check passed; while a tip is shown nothing is sent.
	        if (!errMsg.isEmpty()){
	        	Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
	        }
	        else {				        
		         	        
		        Map<String, String> postMap = new HashMap<String, String>();
		        postMap.put("email", sEmail);
		        postMap.put("password", sPwd);
		        postMap.put("mobile_ext", LxyUtil.getMobileExtFromLocal(getApplicationContext(), false));
		        // POST_ACTION_LOGIN marks the login result in netSuccess and netFailed.
		        TordalorHttpPost mPost = new TordalorHttpPost(LoginActivity.this, POST_ACTION_LOGIN, LxyConfig.loginUrl, postMap);
		        mPost.start();
	        }			
		}
	};

	View.OnClickListener registerListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent _intent = new Intent(LoginActivity.this, RegisterActivity.class);
        	startActivityForResult(_intent,
        		REQUEST_CODE_REGISTER);
		}
	};
	
    /**
     * 忘记密码按钮的监听器
     */
    View.OnClickListener findpwdListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent _intent = new Intent(LoginActivity.this, FindpwdActivity.class);
        	startActivityForResult(_intent,
        		REQUEST_CODE_FINDPWD);
        }
    };
    
	/** Called with the activity result */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a registration that ended with RESULT_OK is forwarded; a cancelled registration,
		// and any result from the find-password screen, leave this screen open.
		if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}     
    
	//用来标识请求注册的activity     
    protected static int REQUEST_CODE_REGISTER = 100;
    
	//用来标识请求忘记密码的activity     
    protected static int REQUEST_CODE_FINDPWD = 200;    
}
