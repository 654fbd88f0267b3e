/*
 * Shows the settings page, with rows for about, donate, feedback and the login state. The about
 * and donate rows share one listener, which reads a string resource id from the row's tag and
 * opens CommonHtmlActivity with it. refreshLoginInfo decides from stored user data whether the
 * login row opens login or the account info screen, and what the row shows. It runs on create, on
 * resume and after a successful login result. Back must be pressed twice within two seconds to
 * close the page.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;

import org.json.JSONObject;

//设置
public class SettingsActivity extends BaseActivity {
	
	private Resources res;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings); 
        
        res=this.getResources();
                
        TextView tv=(TextView)this.findViewById(R.id.header_tv_center);
        tv.setText(this.getResources().getString(R.string.g_footer_about));
        
        RelativeLayout oLayout=(RelativeLayout)this.findViewById(R.id.setting_about);
        // The tag carries the resource id of the HTML content, which htmlListener parses back to
        // an int.
        oLayout.setTag(R.string.g_html_about);
        oLayout.setOnClickListener(htmlListener);
        
        oLayout=(RelativeLayout)this.findViewById(R.id.setting_suggest);
        oLayout.setOnClickListener(feedbackListener);
                
        oLayout=(RelativeLayout)this.findViewById(R.id.setting_donate);
        oLayout.setTag(R.string.g_html_donate);
        oLayout.setOnClickListener(htmlListener);
        
        refreshLoginInfo();        
    }
	
	View.OnClickListener loginListener=new View.OnClickListener(){
		public void onClick(View v){
			Intent _intent=new Intent(SettingsActivity.this,LoginActivity.class);
			// REQUEST_CODE_LOGIN is shared with the login info screen, so a successful result from
			// either refreshes the row.
			SettingsActivity.this.startActivityForResult(_intent,REQUEST_CODE_LOGIN);
		}
	};
	
	View.OnClickListener loginInfoListener=new View.OnClickListener(){
		public void onClick(View v){
			Intent _intent=new Intent(SettingsActivity.this,LoginInfoActivity.class);
			SettingsActivity.this.startActivityForResult(_intent,REQUEST_CODE_LOGIN);
			LxyStat.recordEvent(getApplicationContext(), "login");
		}
	};
	
	View.OnClickListener htmlListener=new View.OnClickListener(){
		public void onClick(View v){			
			RelativeLayout oLayout=(RelativeLayout)v;
			// The title is the text of the row's second child, so both rows must keep a TextView
			// at index 1.
			String title=((TextView)oLayout.getChildAt(1)).getText().toString();
			int contentStringId=Integer.parseInt(oLayout.getTag().toString());				
			Intent _intent=new Intent(SettingsActivity.this,CommonHtmlActivity.class);
			_intent.putExtra("title",title);
			_intent.putExtra("contentStringId",contentStringId);
			// Request code 100 is not handled in onActivityResult, so the result from the HTML
			// page is ignored.
			SettingsActivity.this.startActivityForResult(_intent,100);
			LxyStat.recordEvent(getApplicationContext(), "html");
		}		
	};
	
	//用户建议
	View.OnClickListener feedbackListener=new View.OnClickListener(){		
		public void onClick(View v){
			FeedbackAgent agent=new FeedbackAgent(SettingsActivity.this);
			agent.startFeedbackActivity();
			LxyStat.recordEvent(getApplicationContext(), "feedback");
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK ) {
		 refreshLoginInfo();
	  }
	}
	
	protected void refreshLoginInfo(){
		String sEmail="";
		String sName="";
		// Local keys hold the uid and, under user_ plus that uid, the user's JSON. A uid parsing
		// to 0, missing user data, or JSON that fails to parse or has no email leaves sEmail empty
		// and the row in the logged-out state.
		String sUid=LxyUtil.getLocalKeyValue(getApplicationContext(), "uid");
		int uid=LxyUtil.parseInt(sUid);
		String sUserInfo=LxyUtil.getLocalKeyValue(getApplicationContext(), "user_"+sUid);
		if(uid!=0&&!sUserInfo.isEmpty()){
			try{
				JSONObject object=new JSONObject(sUserInfo);
				sEmail=object.getString("email");
				sName=object.getString("name");
			}catch(Exception ex){
				
			}
		}
		// Login state rests only on a non-empty email.
		boolean isLogin=!sEmail.isEmpty();
		RelativeLayout oLayout=(RelativeLayout)findViewById(R.id.setting_login);
		oLayout.setOnClickListener(isLogin?loginInfoListener:loginListener);
		TextView tv=(TextView)findViewById(R.id.setting_tv_login);
		tv.setText(isLogin?sName+" "+sEmail:res.getString(R.string.g_label_logreg));
	}
	
	//两次点击退出 
	private long exitTime = 0; 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean isHandled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) { 
			// Example: the first back press is far past the initial exitTime of 0, so it shows the
			// tip and stores the time. A second press 1.5 s later finishes; one 2.5 s later shows
			// the tip again.
			if ((System.currentTimeMillis() - exitTime) > 2000) { 
				Toast.makeText(getApplicationContext(),res.getString(R.string.g_remind_exit), Toast.LENGTH_SHORT).show(); 
				exitTime = System.currentTimeMillis(); 
			} else { 
				finish(); 
			}
			isHandled= true; 
		}else{
			isHandled=super.onKeyDown(keyCode, event);
		}
		return isHandled; 
	} 
	
	@Override
	protected void onResume(){
		// Runs on every return to the page, so the login row also reflects changes made on other
		// screens.
		this.refreshLoginInfo();
		super.onResume();
	}

}
