/*
 * Renames the account: the OK button reads the name field and, if it is not empty, passes it under
 * the key "name" to a TordalorHttpPost using the POST_ACTION_CHGNAME action and
 * LxyConfig.chgnameUrl, then starts it. An empty name only shows a toast, and the screen stays
 * open. Cancel returns RESULT_CANCELED with an empty Intent and closes the screen without sending
 * anything.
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

public class ChgnameActivity extends BaseActivity {
	
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_chgname);
        // Kept as a field so the click listeners can read string resources later.
        res = getResources();
        
        TextView tv = (TextView) findViewById(R.id.header_tv_title);
        tv.setText( res.getString( R.string.g_label_changename ) );
        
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
            EditText et = (EditText) findViewById(R.id.ac_changename_et_name);
            String sName = et.getText().toString();
            int nameLen = sName.length();
            // An empty errMsg means the input passed; any non-empty message blocks the request.
            String errMsg = "";
            
            // Only a zero-length name is rejected; a name made only of spaces still passes,
            // because the text is not trimmed.
            if( nameLen == 0 ){
        		errMsg = res.getString( R.string.ac_profileedit_dialog_changename_title );
        	}
            
            if( ! errMsg.isEmpty() ) {
				Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
				
			} else {
				Map<String, String> postMap = new HashMap<String, String>();
				postMap.put("name", sName);
				TordalorHttpPost mPost = new TordalorHttpPost(ChgnameActivity.this, POST_ACTION_CHGNAME , LxyConfig.chgnameUrl , postMap);
				mPost.start();
			}
        }
    };
    
}
