/*
 * Collects email, name and password for a new account, validates them locally, and hands a valid
 * set to TordalorHttpPost for the register request. The second button returns to the caller
 * without registering.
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

//注册
public class RegisterActivity extends BaseActivity {

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_register);
		res=this.getResources();

		Button btn = (Button) this.findViewById(R.id.fm_register_bt_register);
		btn.setOnClickListener(saveListener);

		Button btn1 = (Button) this.findViewById(R.id.fm_register_bt_login);
		btn1.setOnClickListener(loginListener);
	}

	View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText et = (EditText) RegisterActivity.this.findViewById(R.id.fm_register_et_email);
			EditText et2 = (EditText) RegisterActivity.this.findViewById(R.id.fm_register_et_name);
			EditText et3 = (EditText) RegisterActivity.this.findViewById(R.id.fm_register_et_password);
			String sEmail=et.getText().toString();
			String sName=et2.getText().toString();
			String sPwd=et3.getText().toString();
			int emailLen=sEmail.length();
			int nameLen=sName.length();
			int pwdLen=sPwd.length();
			// Checks run in order and only the first failure is shown; an empty errMsg means every
			// check passed. Example: a valid email and name with a five-character password stops
			// at the minimum-length tip.
			String errMsg="";
			if(emailLen==0){
				errMsg=res.getString(R.string.g_tip_emptyemail);
			}else if(!LxyUtil.isEmail(sEmail)){
				errMsg=res.getString(R.string.g_tip_illegalemail);
			}else if(nameLen==0){
				errMsg=res.getString(R.string.g_tip_emptyname);
			}else if(nameLen>100){
				errMsg=res.getString(R.string.g_tip_namemax);
			}else if(pwdLen==0){
				errMsg=res.getString(R.string.g_tip_emptypw);
			}else if(pwdLen<6){
				errMsg=res.getString(R.string.g_tip_pwmin);
			}else if(pwdLen>100){
				errMsg=res.getString(R.string.g_tip_pwmax);
			}
			if(!errMsg.isEmpty()){
				Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
			}else{
				// Valid input goes out as form fields, plus the mobile_ext value from LxyUtil; the
				// post carries POST_ACTION_REGISTER and this activity.
				Map<String,String> postMap=new HashMap<String,String>();
				postMap.put("email",sEmail);
				postMap.put("name",sName);
				postMap.put("password",sPwd);
				postMap.put("mobile_ext",LxyUtil.getMobileExtFromLocal(getApplicationContext(),false));
				TordalorHttpPost mPost =new TordalorHttpPost(RegisterActivity.this,POST_ACTION_REGISTER,LxyConfig.registerUrl,postMap);
				mPost.start();
			}
		}
	};

	View.OnClickListener loginListener=new View.OnClickListener(){
		public void onClick(View v) {
			Intent data=new Intent();
			// Reports RESULT_CANCELED with an empty Intent, so the caller learns that no account
			// was registered here.
			RegisterActivity.this.setResult(RESULT_CANCELED, data);
			RegisterActivity.this.finish();
		}
	};
	
}
