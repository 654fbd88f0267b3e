/*
 * Changes the password. The OK button checks the three fields in a fixed order, shows the first
 * failing check as a toast, and otherwise posts the old, new and repeated values to
 * LxyConfig.chgpwdUrl through a TordalorHttpPost started with POST_ACTION_CHGPWD. Cancel returns
 * RESULT_CANCELED and closes the screen without sending anything.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ChgpwdActivity extends BaseActivity {
	
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_chgpwd);
        res = getResources();
        
        TextView tv = (TextView) findViewById(R.id.header_tv_title);
        tv.setText( res.getString( R.string.g_label_changepw ) );
        
        Button bt = (Button) findViewById(R.id.foot_bt_cancel);
        bt.setOnClickListener(cancelListener);
        
        Button bt1 = (Button) findViewById(R.id.foot_bt_ok);
        bt1.setOnClickListener(finishListener);
        
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
            finish();
        }
    };
	
    
    View.OnClickListener finishListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditText et = (EditText) findViewById(R.id.ac_changepw_et_pw_old);
            EditText et2 = (EditText) findViewById(R.id.ac_changepw_et_pw_new);
            EditText et3 = (EditText) findViewById(R.id.ac_changepw_et_pw_new_agin);
            String sOldPwd = et.getText().toString();
            String sNewPwd = et2.getText().toString();
            String sRePwd = et3.getText().toString();
            int oldLen = sOldPwd.length();
            int newLen = sNewPwd.length();
            int reLen = sRePwd.length();
            // Stays empty only when every check below passes; the else-if chain reports just the
            // first problem found.
            String errMsg = "";
            // Checks run in this order: old empty, new empty, repeat empty, then new and repeat
            // differ. For example, old "a", new "b" and repeat "c" fail only the last check and
            // show the not-matching tip.
            if( oldLen == 0 ){
            	errMsg = res.getString( R.string.ac_changepw_label_oldpw );
            } else if( newLen == 0 ){
            	errMsg = res.getString( R.string.ac_changepw_label_newpw );
            } else if( reLen == 0 ){
            	errMsg = res.getString( R.string.ac_changepw_label_newpw_agin );
            } else if( ! sNewPwd.equals(sRePwd) ){
            	errMsg = res.getString( R.string.ac_changepw_tip_newpw_notaccord );
            }
            
            if( ! errMsg.isEmpty() ) {
				Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
				
			} else {
				Map<String, String> postMap = new HashMap<String, String>();
				postMap.put("oldpassword", sOldPwd);
				postMap.put("password", sNewPwd);
				// The repeat is sent as well, although it already equals the new value at this
				// point.
				postMap.put("repassword", sRePwd);
				TordalorHttpPost mPost = new TordalorHttpPost(ChgpwdActivity.this, POST_ACTION_CHGPWD, LxyConfig.chgpwdUrl , postMap);
				mPost.start();
			}
            
            
        }
    };
    
}
