/*
 * Edits a plan's time as either all day or a begin/end range, and returns the choice to the
 * caller. onCreate reads the "beginTime" and "endTime" extras, picks the time type, then sets up
 * the radio buttons, the two 24-hour pickers and their text labels, and wires the listeners. While
 * editing, moving the begin picker past the end time pulls the end time forward to match.
 * finishTime reads the checked radio button's tag and either returns the fixed all-day range or
 * checks and returns the picker values as RESULT_OK extras.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import java.util.Calendar;

public class PlanEditTimeActivity extends BaseActivity {
	/**
	 * Current hour plus one, capped at 23; used as the default begin and end when the plan is all
	 * day.
	 */
	private int nextHour;
	/**
	 * 1 means all day, 2 means a custom range; these match the radio button tags set in onCreate.
	 */
	private int timeType;
	/**
	 * Sends RESULT_CANCELED with an empty Intent, so the caller gets no time extras.
	 */
	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			setResult(RESULT_CANCELED,data);
			finish();
		}
	};
	private OnClickListener finishListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finishTime();		//关闭窗口并退出
		}
	};
	private OnClickListener rbListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioButton btn = (RadioButton) v;
			// The tag was stored as an Integer, so toString then parseInt turns it back into the
			// type number.
			int timeType = Integer.parseInt(btn.getTag().toString());
			if (timeType == 1) {
				// Choosing all day needs no further input, so the screen returns at once.
				finishTime();
			} else if (timeType == 2) {
				LinearLayout ll_2 = (LinearLayout)findViewById(R.id.plan_timeset_ll_2);
				ll_2.setVisibility(LinearLayout.VISIBLE);
			}
		}
	};
	private OnClickListener llTimeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout ll = (LinearLayout)v;
			LinearLayout ll_tp;
			if (ll.getId() == R.id.plan_timeset_ll_begin) {
				ll_tp = (LinearLayout)findViewById(R.id.plan_timeset_ll_begin_sel);
			} else {
				ll_tp = (LinearLayout)findViewById(R.id.plan_timeset_ll_end_sel);
			}
			// Each tap on a begin or end row shows or hides the picker panel under it.
			int visible = ll_tp.getVisibility() == LinearLayout.GONE ? LinearLayout.VISIBLE : LinearLayout.GONE;
			ll_tp.setVisibility(visible);
		}
	};
	private OnTimeChangedListener timeChangeListener = new OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			TextView beginTv = (TextView)findViewById(R.id.plan_timeset_tv_begin_remind);
			TextView endTv = (TextView)findViewById(R.id.plan_timeset_tv_end_remind);
			String sEndTime = endTv.getText().toString();
			TextView tv =view.getId() == R.id.plan_timeset_tp_begin ? beginTv : endTv;
			String remindTime = LxyUtil.formatTime(hourOfDay, minute);
			tv.setText(remindTime);
			// Only a change to the begin time is checked: if its text sorts after the end text,
			// the end time is moved to the same value. For example, begin 18:30 with end 17:00
			// makes the end 18:30 too.
			if (tv.getId() == beginTv.getId() && remindTime.compareToIgnoreCase(sEndTime) > 0) {
				//修改开始时间时，如果大于结束时间，则同步更新结束时间
				endTv.setText(remindTime);
				//修改结束时间的Picker
				TimePicker tp = (TimePicker)findViewById(R.id.plan_timeset_tp_end);
				int[] endTimes = LxyUtil.getTimes(remindTime);
				tp.setCurrentHour(endTimes[0]);
				tp.setCurrentMinute(endTimes[1]);
			}
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_edit_time);
		//得到当前小时
		Calendar c = Calendar.getInstance();
		nextHour = c.get(Calendar.HOUR_OF_DAY);
		// At 23:xx the hour stays 23 rather than rolling to the next day; at 14:35 it becomes 15,
		// giving 15:00 for both times.
		if (nextHour < 23) {
			nextHour ++;
		}

		//获得上次设定的时间启示时间
		Bundle bundle=this.getIntent().getExtras();
		String sBeginTime = bundle.getString("beginTime");
		String sEndTime = bundle.getString("endTime");
		
		//00:00-23:59 视为“全天”
		timeType = (sBeginTime.equalsIgnoreCase("00:00") && sEndTime.equalsIgnoreCase("23:59")) ? 1 : 2;
		//长度都为0，也视为“全天”
		if (sBeginTime.length() == 0 && sEndTime.length() == 0) {
			timeType = 1;
		}
		if (timeType == 1) {
			//全天：时间固定为：当前+1小时
			sBeginTime = LxyUtil.formatTime(nextHour, 0);
			sEndTime = LxyUtil.formatTime(nextHour, 0);
		} else {
			// A custom range shows the time-setting panel straight away.
			LinearLayout ll_2 = (LinearLayout)findViewById(R.id.plan_timeset_ll_2);
			ll_2.setVisibility(LinearLayout.VISIBLE);
		}
		//时分
		int[] beginTimes = LxyUtil.getTimes(sBeginTime);
		int[] endTimes = LxyUtil.getTimes(sEndTime);

		Resources res = getResources();
		//Header
		TextView tv = (TextView)findViewById(R.id.header_tv_title);
		tv.setText(res.getString(R.string.plan_timeset_title));
		//时间类型
		final String[] dateLabels = res.getStringArray(R.array.g_labels_timeset);
		int len=dateLabels.length;
		// Radio buttons are found by the resource names plan_timeset_rb_1, plan_timeset_rb_2 and
		// so on, one per label. Each gets its 1-based position as its tag, and the button whose
		// position equals timeType is checked.
		for (int i=0;i<len;i++) {
			int pos = i+1;
			String sLabel = dateLabels[i];
			RadioButton rb=(RadioButton)findViewById(res.getIdentifier("plan_timeset_rb_" + pos,
					"id", getPackageName()));
			rb.setOnClickListener(rbListener);
			rb.setText(sLabel);
			rb.setTag(pos);
			rb.setChecked(pos == timeType);
		}
		//手动选择时事件点击的Linearlayout
		LinearLayout ll = (LinearLayout)findViewById(R.id.plan_timeset_ll_begin);
		ll.setOnClickListener(llTimeListener);
		ll = (LinearLayout)findViewById(R.id.plan_timeset_ll_end);
		ll.setOnClickListener(llTimeListener);
		tv = (TextView)findViewById(R.id.plan_timeset_tv_begin_label);
		tv.setText(res.getString(R.string.plan_timeset_label_begin));
		tv = (TextView)findViewById(R.id.plan_timeset_tv_end_label);
		tv.setText(res.getString(R.string.plan_timeset_label_end));
		//开始时间
		TimePicker tp = (TimePicker)findViewById(R.id.plan_timeset_tp_begin);
		tp.setIs24HourView(true);
		tp.setCurrentHour(beginTimes[0]);
		tp.setCurrentMinute(beginTimes[1]);
		tp.setOnTimeChangedListener(timeChangeListener);
		//结束时间
		tp = (TimePicker)findViewById(R.id.plan_timeset_tp_end);
		tp.setIs24HourView(true);
		tp.setCurrentHour(endTimes[0]);
		tp.setCurrentMinute(endTimes[1]);
		tp.setOnTimeChangedListener(timeChangeListener);
		//当前状态
		tv = (TextView)findViewById(R.id.plan_timeset_tv_begin_remind);
		tv.setText(sBeginTime);
		tv = (TextView)findViewById(R.id.plan_timeset_tv_end_remind);
		tv.setText(sEndTime);
		Button bt = (Button)findViewById(R.id.foot_bt_cancel);
		bt.setOnClickListener(cancelListener);
		bt = (Button)findViewById(R.id.foot_bt_ok);
		bt.setOnClickListener(finishListener);
	}
	
	/**
	 * Builds the result from the checked radio button and closes the screen. If the range is
	 * invalid, it stays open instead.
	 */
	public void finishTime() {
		//取radiobutton状态
		RadioGroup rg = (RadioGroup)findViewById(R.id.plan_timeset_rg);
		RadioButton rd = (RadioButton)findViewById(rg.getCheckedRadioButtonId());
		int timeType = Integer.parseInt(rd.getTag().toString());
		//资源
		Resources res = getResources();
		//update关闭修改状态
		TimePicker tp = (TimePicker)findViewById(R.id.plan_timeset_tp_begin);
		// Clearing focus makes a picker commit a value still being typed before getCurrentHour and
		// getCurrentMinute read it.
		tp.clearFocus();
		tp = (TimePicker)findViewById(R.id.plan_timeset_tp_end);
		tp.clearFocus();
		//开始时间/结束时间
		String sBeginTime,sEndTime;
		if (timeType == 1) {
			// All day always returns this fixed pair, which onCreate treats as all day when the
			// screen is opened again.
			sBeginTime = "00:00";
			sEndTime = "23:59";
		} else {
			tp = (TimePicker)findViewById(R.id.plan_timeset_tp_begin);
			sBeginTime = LxyUtil.formatTime(tp.getCurrentHour(), tp.getCurrentMinute());
			tp = (TimePicker)findViewById(R.id.plan_timeset_tp_end);
			sEndTime = LxyUtil.formatTime(tp.getCurrentHour(), tp.getCurrentMinute());
			//比较
			if (sBeginTime.compareToIgnoreCase(sEndTime) > 0) {
				Toast.makeText(getApplicationContext(), res.getString(R.string.plan_timeset_remind_compare),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Intent data = new Intent();
		data.putExtra("beginTime", sBeginTime);
		data.putExtra("endTime", sEndTime);
		setResult(RESULT_OK,data);
		finish();
	}
}
