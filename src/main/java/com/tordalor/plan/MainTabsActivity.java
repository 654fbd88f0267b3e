/*
 * Hosts the app's four-tab main screen, where a bottom radio group drives a TabHost whose tabs
 * each launch their own activity. onCreate loads saved settings into static LxyConfig fields,
 * wires the radio buttons, builds the tabs, and then restores the last chosen tab, which fires the
 * checked listener. Each radio button's tag must equal a tab tag, because onCheckedChanged
 * switches tabs by that tag and stores it as "bottom_cur_tag" for the next launch. A time-tick
 * receiver stays registered for the activity's lifetime, and a static helper packs device
 * identifiers into JSON.
 */
package com.tordalor.plan;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.fb.FeedbackAgent;

public class MainTabsActivity extends TabActivity implements
CompoundButton.OnCheckedChangeListener {

    private TabHost mTabHost;
    private PlanBroadcastReceiver receiver;
    private Intent mIntentToday;
    private Intent mIntentPlan;
    private Intent mIntentNote;
    private Intent mIntentAbout;

    private void loadConfig() {
        LxyUtil.getMobileExtFromLocal(getApplicationContext(),false);
        String sUid = LxyUtil.getLocalKeyValue(getApplicationContext(), "uid");
        if(sUid.isEmpty()){
            sUid = "0";
        }
        LxyConfig.curUid   = sUid;

        String sStatus = LxyUtil.getLocalKeyValue(getApplicationContext(), "todayTodoStatus");
        if(sStatus.isEmpty()){
            LxyConfig.todayTodoStatus = LxyConfig.todayTodoStatusDef;
        } else {
            int iStatus = LxyUtil.parseInt(sStatus);
            if(sStatus.equals("0") || iStatus == LxyConfig.TODO_STATUS_DONE || iStatus == LxyConfig.TODO_STATUS_TODO){
                LxyConfig.todayTodoStatus = iStatus;
            } else {
                LxyConfig.todayTodoStatus = LxyConfig.todayTodoStatusDef;
            }
        }
        // todayIsNow is true only when the stored text is "1", ignoring case; any other value
        // gives false.
        LxyConfig.todayIsNow = LxyUtil.getLocalKeyValue(getApplicationContext(), "todayIsNow").equalsIgnoreCase("1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tabs);

        loadConfig();

        mIntentToday  = new Intent(this, TodoListActivity.class);
        mIntentPlan   = new Intent(this, PlanListActivity.class);
        mIntentNote   = new Intent(this, CommentListActivity.class);
        mIntentAbout  = new Intent(this, SettingsActivity.class);
        RadioButton rb1, rb2, rb3, rb4;

        rb1 = (RadioButton) findViewById(R.id.radio_button_1);
        rb1.setOnCheckedChangeListener(this);

        rb2 = (RadioButton) findViewById(R.id.radio_button_2);
        rb2.setOnCheckedChangeListener(this);

        rb3 = (RadioButton) findViewById(R.id.radio_button_3);
        rb3.setOnCheckedChangeListener(this);

        rb4 = (RadioButton) findViewById(R.id.radio_button_4);
        rb4.setOnCheckedChangeListener(this);

        /* Setup each Tab to show a particular Intent. */
        setupIntent();           

        // The tabs must exist before a button is checked here, because check() fires
        // onCheckedChanged, which calls setCurrentTabByTag on mTabHost. The saved tag is looked up
        // among the group's views, and if no view carries it the first button is checked.
        String sRbTag = LxyUtil.getLocalKeyValue(getApplicationContext(), "bottom_cur_tag");
        RadioGroup rg = (RadioGroup) this.findViewById(R.id.main_radio);
        RadioButton rb = (RadioButton) rg.findViewWithTag(sRbTag);
        if(rb != null){
            rg.check(rb.getId());
        } else {
            rg.check(R.id.radio_button_1);
        }

        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

	   // The system sends time-tick broadcasts every minute while the receiver is registered.
	   // onDestroy unregisters it, so registration stays paired with this activity.
	   IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK); 
	   receiver = new PlanBroadcastReceiver(); 
	   registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Runs for both the newly checked and the newly unchecked button on each change, so the
     * selected label turns green and the previous one grey. Only the checked side switches the tab
     * and saves its tag.
     */
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        String sTag = (String) buttonView.getTag();
        if(isChecked){
            mTabHost.setCurrentTabByTag(sTag);
            buttonView.setTextColor(Color.parseColor("#228B22"));
            LxyUtil.setLocalKeyValue(getApplicationContext(), "bottom_cur_tag", sTag);
        } else {
            buttonView.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    private void setupIntent() {
        this.mTabHost = getTabHost();

        this.mTabHost.addTab(buildTabSpec("today", R.string.g_footer_today , 
                R.drawable.icon_ok, this.mIntentToday));   
        this.mTabHost.addTab(buildTabSpec("todo", R.string.g_footer_todo , 
                R.drawable.icon_ok, this.mIntentPlan));   
        this.mTabHost.addTab(buildTabSpec("note", R.string.g_footer_note , 
                R.drawable.icon_ok, this.mIntentNote));
        this.mTabHost.addTab(buildTabSpec("about", R.string.g_footer_about , 
                R.drawable.icon_ok, this.mIntentAbout));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
                getResources().getDrawable(resIcon)).setContent(content);
    }


	/**
	 * Returns JSON with "mac" and "device_id". device_id falls back from the telephony device ID
	 * to the MAC, and then to the secure ANDROID_ID setting, whenever the earlier value is empty.
	 * Any exception, such as a missing service or permission, is printed and the method returns
	 * null.
	 */
	public static String getDeviceInfo(Context context) {
		try{
		org.json.JSONObject json = new org.json.JSONObject(); 
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 
		String device_id = tm.getDeviceId(); 
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
				.getSystemService(Context.WIFI_SERVICE); 
		String mac = wifi.getConnectionInfo().getMacAddress(); 
		json.put("mac", mac); 
		if( TextUtils.isEmpty(device_id) ){ 
			device_id = mac; 
		} 
		if( TextUtils.isEmpty(device_id) ){ 
			device_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		} 
		json.put("device_id", device_id); 
		return json.toString(); 
		}catch(Exception e){ 
			e.printStackTrace(); 
		} 
		return null; 
	}	
}
