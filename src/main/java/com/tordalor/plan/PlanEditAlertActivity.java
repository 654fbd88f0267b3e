/*
 * Lets the user pick a plan's alert offset from a list of radio buttons and returns it to the
 * caller. The list is built from paired label and minute resource arrays, with a separate pair for
 * all-day plans. The button whose minute value equals the incoming "alertTime" extra starts
 * checked. Tapping a choice or OK returns the checked button's minutes as the "alertTime" result,
 * and Cancel returns RESULT_CANCELED.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class PlanEditAlertActivity extends BaseActivity{
	private boolean     isAllDayPlan;
	private int         alertTime;
	private Resources   res;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_edit_alert);
		res = getResources();

		Bundle bundle = getIntent().getExtras();
		alertTime     = bundle.getInt("alertTime",-1);
		isAllDayPlan  = bundle.getBoolean("isAllDayPlan",false);

		TextView tv = (TextView) this.findViewById(R.id.header_tv_title);
		tv.setText(res.getString(R.string.plan_alert_title));

		RadioGroup radGroup = (RadioGroup) findViewById(R.id.plan_alert_rg);
		// Drops any buttons from the layout so only the generated ones remain.
		radGroup.removeAllViews();

		int intLabelId = isAllDayPlan ? R.array.g_labels_alerttime_allday  : R.array.g_labels_alerttime;
		int intMinId   = isAllDayPlan ? R.array.g_minute_alerttime_allday : R.array.g_minute_alerttime;
		String[] alertLabels = res.getStringArray(intLabelId);
		int[]    alertTimes  = res.getIntArray(intMinId);
		// Labels and minutes are matched by index, so the minute array must be at least as long as
		// the label array. Each button keeps its minutes in its tag.
		for (int i = 0, len = alertLabels.length; i < len;i++) {
			final String sLabel = alertLabels[i];
			final int alertMins = alertTimes[i];
			
			RadioButton rb = (RadioButton) this.getLayoutInflater().inflate(R.layout.common_radiobutton, null);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0,0,0, LxyUtil.dip2px(this, 0.5f));
			rb.setLayoutParams(layoutParams);
			radGroup.addView(rb);
			rb.setOnClickListener(rbListener);
			rb.setText(sLabel);
			rb.setTag(alertMins);
			rb.setChecked(alertMins==alertTime);
		}
		Button bt = (Button) this.findViewById(R.id.foot_bt_cancel);
		bt.setOnClickListener(cancelListener);

		bt = (Button) this.findViewById(R.id.foot_bt_ok);
		bt.setOnClickListener(finishListener);
	}

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v){
			Intent data = new Intent();
			PlanEditAlertActivity.this.setResult(RESULT_CANCELED, data);
			PlanEditAlertActivity.this.finish();
		}
	};

	private View.OnClickListener finishListener = new View.OnClickListener() {
		public void onClick(final View v){
			finishTime();
		}
	};

	
	private View.OnClickListener rbListener = new View.OnClickListener() {
		public void onClick(final View v){
			RadioButton btn = (RadioButton)v;
			alertTime = Integer.parseInt(btn.getTag().toString());
			finishTime();
		}
	};
	
	/**
	 * Reads the value from the group's checked button, not from the alertTime field. A tapped
	 * radio button is already checked when its click listener runs, so both paths return the
	 * tapped choice.
	 */
	public void finishTime(){
		RadioGroup rg = (RadioGroup) findViewById(R.id.plan_alert_rg);
		RadioButton rd = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		int alertTime = Integer.parseInt(rd.getTag().toString());
		Intent data = new Intent();
		data.putExtra("alertTime",alertTime);
		PlanEditAlertActivity.this.setResult(RESULT_OK, data);
		PlanEditAlertActivity.this.finish();
	}

}
