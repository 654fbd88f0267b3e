/*
 * Edits when a plan happens: the caller passes "dateType" and "dateValue", and the activity
 * returns an edited pair with RESULT_OK, or returns RESULT_CANCELED. Radio buttons tagged by their
 * position stand for the date types. The date type shows a DatePicker whose choice is kept in
 * selDate as yyyyMMdd, and the week type shows seven toggles stored in weekChecks as a string of 0
 * and 1 digits. Choosing any other type returns at once, and finishDate refuses a week value with
 * no day set.
 */
package com.tordalor.plan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

public class PlanEditDateActivity extends BaseActivity{
	private String selDate;
	private String weekChecks;
	/**
	 * defWeekChecks is the all-off pattern that finishDate rejects for a week plan.
	 */
	private String defWeekChecks = "0000000";
	private RadioButton rb_1;
	private String      rb_1_deflabel;
	private String      left_bracket;
	private String      right_bracket;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_edit_date);

		Resources res = getResources();

		this.left_bracket  = res.getString(R.string.g_left_bracket);
		this.right_bracket = res.getString(R.string.g_right_bracket);

		Calendar c = Calendar.getInstance();
        int aYear  = c.get(Calendar.YEAR);
        int aMonth = c.get(Calendar.MONTH);
        int aDay   = c.get(Calendar.DAY_OF_MONTH); 
		weekChecks = LxyUtil.getCurWeekChecks();
		String sCurDate = LxyUtil.getDate(0,"yyyyMMdd");		
		selDate = sCurDate;
		Bundle bundle = getIntent().getExtras();
		int dateType     = bundle.getInt("dateType");
		String dateValue = bundle.getString("dateValue");		
		// getInt also gives 0 when the extra is absent, so a dateType of 0 is treated as a date
		// plan for today.
		if(dateType == 0){
			dateType  = LxyConfig.PLAN_DATETYPE_DATE;
			dateValue = sCurDate;
		}
		if(dateType == LxyConfig.PLAN_DATETYPE_DATE){
			selDate = dateValue;
			// dateValue must be in yyyyMMdd form here. The month is reduced by one because
			// Calendar and DatePicker count months from 0.
			aYear   = Integer.parseInt(dateValue.substring(0,4));
			aMonth  = Integer.parseInt(dateValue.substring(4,6))-1;
			aDay    = Integer.parseInt(dateValue.substring(6,8));
			LinearLayout ll_1 = (LinearLayout) this.findViewById(R.id.plan_date_ll_1);
			ll_1.setVisibility(LinearLayout.VISIBLE);
		} else if(dateType == LxyConfig.PLAN_DATETYPE_WEEK){
			weekChecks = dateValue;
			LinearLayout ll_4 = (LinearLayout) this.findViewById(R.id.plan_date_ll_4);
			ll_4.setVisibility(LinearLayout.VISIBLE);
		}

		TextView tv = (TextView) this.findViewById(R.id.header_tv_title);
		tv.setText(res.getString(R.string.plan_edit_date_title));

		String[] dateLabels = res.getStringArray(R.array.g_labels_date);
		for (int i = 0, len = dateLabels.length; i < len; i++) {
			int rb_pos = i + 1;
			String sLabel = dateLabels[i];
			String sRbId = "plan_date_rb_" + rb_pos;
			RadioButton rb = (RadioButton) this.findViewById(res.getIdentifier(sRbId, "id", getPackageName()));
			rb.setTag(rb_pos);
			rb.setOnClickListener(rbListener);
			// A button starts checked only when its position equals dateType, so the PLAN_DATETYPE
			// constants must match the button order.
			boolean checkedRadio = (dateType == rb_pos);
			rb.setChecked(checkedRadio);

			// The first button keeps its plain label in rb_1_deflabel so the date listener can
			// rebuild it as that label plus the bracketed date.
			if (rb_pos == 1) {
				this.rb_1 = rb;
				this.rb_1_deflabel = sLabel;
				String sDate = LxyUtil.getRemindDate(this,aYear,aMonth,aDay," E");
				sLabel += this.left_bracket + sDate + this.right_bracket;
			}
			rb.setText(sLabel);
		}
		DatePicker dp = (DatePicker) findViewById(R.id.plan_date_dp);
		dp.init(aYear, aMonth, aDay, dateChangeListener);

		// Digit i of weekChecks sets toggle plan_date_tb_week_i, and any digit above 0 means on.
		// For a week plan, weekChecks came from dateValue, so it must hold only digits.
		for (int i = 0; i < weekChecks.length(); i++) {
			boolean checked = Integer.parseInt(weekChecks.substring(i,i+1)) > 0;
			ToggleButton tb = (ToggleButton) this.findViewById(res.getIdentifier("plan_date_tb_week_"+i, "id", getPackageName()));
			tb.setOnClickListener(tbListener);
			tb.setChecked(checked);
		}

		Button bt = (Button) this.findViewById(R.id.foot_bt_cancel);
		bt.setOnClickListener(cancelListener);

		bt = (Button) this.findViewById(R.id.foot_bt_ok);
		bt.setOnClickListener(finishListener);
	}

	private DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener() {
		public void onDateChanged(DatePicker view,int year,int monthOfYear,int dayOfMonth) {
			String sDate = LxyUtil.getRemindDate(PlanEditDateActivity.this,year,monthOfYear,dayOfMonth," E");
			String sLabel =  rb_1_deflabel + left_bracket + sDate + right_bracket;
			rb_1.setText(sLabel);
			selDate = LxyUtil.formatDate(year,monthOfYear,dayOfMonth);
		}
	};


	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v){
			Intent data = new Intent();
			PlanEditDateActivity.this.setResult(RESULT_CANCELED, data);
			PlanEditDateActivity.this.finish();
		}
	};

	private View.OnClickListener finishListener = new View.OnClickListener() {
		public void onClick(final View v){
			finishDate();
		}
	};

	/**
	 * The date and week types only swap which panel is visible and wait for OK. Any other type
	 * finishes straight away.
	 */
	private View.OnClickListener rbListener = new View.OnClickListener() {
		public void onClick(final View v){
			RadioButton btn = (RadioButton)v;
			int type = Integer.parseInt(btn.getTag().toString());
			if(type == LxyConfig.PLAN_DATETYPE_DATE){
				LinearLayout ll_1 = (LinearLayout) findViewById(R.id.plan_date_ll_1);
				ll_1.setVisibility(LinearLayout.VISIBLE);
				LinearLayout ll_4 = (LinearLayout) findViewById(R.id.plan_date_ll_4);
				ll_4.setVisibility(LinearLayout.GONE);
			} else if(type == LxyConfig.PLAN_DATETYPE_WEEK){
				LinearLayout ll_1 = (LinearLayout) findViewById(R.id.plan_date_ll_1);
				ll_1.setVisibility(LinearLayout.GONE);
				LinearLayout ll_4 = (LinearLayout) findViewById(R.id.plan_date_ll_4);
				ll_4.setVisibility(LinearLayout.VISIBLE);
			} else {
				finishDate();
			}
		}
	};

	/**
	 * Rewrites one digit of weekChecks at the index taken from the toggle's tag. For example,
	 * "0000000" with the toggle tagged 2 turned on becomes "0010000".
	 */
	private View.OnClickListener tbListener = new View.OnClickListener() {
		public void onClick(final View v){
			ToggleButton tg = (ToggleButton) v;
			boolean checked = tg.isChecked();
    		int digitVal = checked ? 1:0;
    		int curWeek  = Integer.parseInt(tg.getTag().toString());
    		weekChecks = weekChecks.substring(0,curWeek) + digitVal + weekChecks.substring(curWeek+1);
		}
	};
	
	/**
	 * Returns the checked button's type along with a value. The date type sends selDate, and other
	 * types send an empty value. The week type sends weekChecks unless it equals "0000000"; in
	 * that case a toast asks for a weekday and the activity stays open.
	 */
	public void finishDate(){
		RadioGroup rg = (RadioGroup) findViewById(R.id.plan_date_rg);
		RadioButton rd = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		int dateType = Integer.parseInt(rd.getTag().toString());
		String dateValue = "";
		Resources res = getResources();
		if(dateType == LxyConfig.PLAN_DATETYPE_DATE){
			DatePicker dp = (DatePicker) findViewById(R.id.plan_date_dp);
			dp.clearFocus();
			dateValue = selDate;
		} else if(dateType == LxyConfig.PLAN_DATETYPE_WEEK){
			if(weekChecks.equalsIgnoreCase(defWeekChecks)){
				Toast.makeText(getApplicationContext(),
					res.getString(R.string.plan_date_remind_chooseweekday), Toast.LENGTH_SHORT)
					.show();
				return;
			} else {
				dateValue = weekChecks;
			}
		}
		Intent data = new Intent();
		data.putExtra("dateType"  ,dateType);
		data.putExtra("dateValue" ,dateValue);
		PlanEditDateActivity.this.setResult(RESULT_OK, data);
		PlanEditDateActivity.this.finish();
	}
}
