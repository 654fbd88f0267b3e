package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

//计划筛选
public class TodoFilterActivity extends BaseActivity {	
	
	/**
	 * Pattern of the raw date stored in the label's tag and passed between screens.
	 */
	private final String gFromFormat="yyyyMMdd";
	/**
	 * Display pattern for the label: the date followed by the weekday.
	 */
	private final String gToFormat="yyyy.MM.dd  E";
	private final String gRemindFormat="  E";
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.todo_filter);
		res=this.getResources();
		
		Bundle bundle= this.getIntent().getExtras();
		String sDate=bundle.getString("date");
		int aStatus=bundle.getInt("status");
		int rbId=R.id.todo_filter_rb_all;
		if(aStatus==LxyConfig.TODO_STATUS_TODO){
			rbId=R.id.todo_filter_rb_unfinished;
		}else if(aStatus==LxyConfig.TODO_STATUS_DONE){
			rbId=R.id.todo_filter_rb_finished;
		}
		
		RadioGroup rg=(RadioGroup)this.findViewById(R.id.todo_filter_rg);
		// The initial check is made before the listener is attached, so it does not trigger
		// finishFunc and close the screen at once.
		rg.check(rbId);
		rg.setOnCheckedChangeListener(statusChangeListener);
				
		TextView tv=(TextView)this.findViewById(R.id.todo_filter_tv_date);		
		String sRemindDate=LxyUtil.getRemindDate(getApplicationContext(),sDate,gFromFormat,gToFormat,gRemindFormat);
		tv.setText(sRemindDate);
		// The tag, not the shown text, holds the date that the arrows and finishFunc read.
		tv.setTag(sDate);
		LinearLayout ll=(LinearLayout)this.findViewById(R.id.todo_filter_ll_date);
		ll.setOnClickListener(dateListener);
		
		ImageButton ibt=(ImageButton)this.findViewById(R.id.todo_filter_ibt_left);
		ibt.setOnClickListener(leftListener);
		
		ImageButton ibt1=(ImageButton)this.findViewById(R.id.todo_filter_ibt_right);
		ibt1.setOnClickListener(rightListener);
		
		Button bt=(Button)this.findViewById(R.id.foot_bt_cancel);
		bt.setOnClickListener(cancelListener);
		
		Button bt1=(Button)this.findViewById(R.id.foot_bt_ok);
		bt1.setOnClickListener(finishListener);
	}
		
	private View.OnClickListener dateListener=new View.OnClickListener(){
		public void onClick(View v){
			TextView tv=(TextView)findViewById(R.id.todo_filter_tv_date);
			// Tapping the date resets it to today.
			String sDate=LxyUtil.getDate(0,"yyyyMMdd");
			String sRemindDate=LxyUtil.getRemindDate(getApplicationContext(),sDate,gFromFormat,gToFormat,gRemindFormat);
			tv.setText(sRemindDate);
			tv.setTag(sDate);
		}
	};
	
	private View.OnClickListener leftListener=new View.OnClickListener(){
		public void onClick(View v){
			TextView tv=(TextView)findViewById(R.id.todo_filter_tv_date);
			// Steps one day back from the raw tag date and stores it before redrawing the label.
			String sDate=LxyUtil.getNearbyDateByDay(tv.getTag().toString(),gFromFormat,-1);
			tv.setTag(sDate);
			String sRemindDate=LxyUtil.getRemindDate(getApplicationContext(),sDate,gFromFormat,gToFormat,gRemindFormat);
			tv.setText(sRemindDate);
		}
	};
	
	private View.OnClickListener rightListener=new View.OnClickListener(){
		public void onClick(View v){
			TextView tv=(TextView)findViewById(R.id.todo_filter_tv_date);
			// Steps one day forward, the same way.
			String sDate=LxyUtil.getNearbyDateByDay(tv.getTag().toString(),gFromFormat,1);
			tv.setTag(sDate);
			String sRemindDate=LxyUtil.getRemindDate(getApplicationContext(),sDate,gFromFormat,gToFormat,gRemindFormat);
			tv.setText(sRemindDate);
		}
	};
	
	private RadioGroup.OnCheckedChangeListener statusChangeListener=new RadioGroup.OnCheckedChangeListener(){
		public void onCheckedChanged(RadioGroup group, int checkedId){
			// Picking a status applies the filter right away, without the OK button.
			finishFunc();
		}
	};
	
	private View.OnClickListener cancelListener=new View.OnClickListener(){
		public void onClick(View v) {
			Intent data=new Intent();
			TodoFilterActivity.this.setResult(RESULT_CANCELED, data);
			TodoFilterActivity.this.finish();
		}
	};
	
	private View.OnClickListener finishListener=new View.OnClickListener(){
		public void onClick(View v){
			finishFunc();
		}
	};
	
	private void finishFunc(){
		TextView tv=(TextView)TodoFilterActivity.this.findViewById(R.id.todo_filter_tv_date);
		String sDate=tv.getTag().toString();
		RadioGroup rg=(RadioGroup)TodoFilterActivity.this.findViewById(R.id.todo_filter_rg);
		RadioButton rd=(RadioButton)TodoFilterActivity.this.findViewById(rg.getCheckedRadioButtonId());
		// Each radio button's tag in the layout must be the numeric status value returned to the
		// caller.
		int aStatus=Integer.parseInt(rd.getTag().toString());
		
		Intent data=new Intent();
		data.putExtra("date", sDate);
		data.putExtra("status", aStatus);
		
		TodoFilterActivity.this.setResult(RESULT_OK, data);
		TodoFilterActivity.this.finish();
	}
}
