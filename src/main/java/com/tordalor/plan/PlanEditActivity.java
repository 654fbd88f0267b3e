/*
 * Edits an existing plan or creates a new one, and manages that plan's today-done toggle and its
 * list of notes. onCreate wires the listeners, then loadPlanInfo fills the fields from plan_info
 * (or defaults), loadTodoStatus sets the toggle, and loadCommentList builds the swipeable note
 * list. Date, time, alert and note editing go to child activities through startActivityForResult,
 * and onActivityResult copies their results back into the fields. Saving writes those fields to
 * plan_info, and deleting only marks the row with a status flag. The fields dateType, dateValue,
 * sBeginTime, sEndTime and alertTime are shared by loading, saving and the child screens.
 */
package com.tordalor.plan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tordalor.plan.swipelistview.BaseSwipeListViewListener;
import com.tordalor.plan.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 编辑，增加计划Activity
 */
public class PlanEditActivity extends BaseActivity {
	/**
	 * Each child screen gets its own request code so onActivityResult can tell which result
	 * arrived; add and edit note share one handling branch.
	 */
	protected static int REQUEST_CODE_DATE = 100;
	protected static int REQUEST_CODE_TIME = 200;
	protected static int REQUEST_CODE_ALERT = 300;
	protected static int REQUEST_CODE_ADDCOMMENT = 400;
	protected static int REQUEST_CODE_EDITCOMMENT = 500;
	private Resources res;//资源句柄
    /**
     * Zero means a new plan, which makes save insert rather than update; loadPlanInfo also resets
     * it to 0 when no live row matches.
     */
    private int planId = 0;//计划的id
    
    private String sCurDate;//当天日期
    
    private int curNoteId = 0;//当前行的id
	
	/**
	 * Zero here means the intent carried no date type, and loadPlanInfo then substitutes the today
	 * period.
	 */
	private int dateType = 0;	//日期类型
	private String dateValue = "";	//日期值
	private String sBeginTime = "00:00";	//开始时间
	private String sEndTime = "23:59";		//结束时间
	/**
	 * A value of -1 means no alert; it is reset to -1 whenever the plan switches between all-day
	 * and timed.
	 */
	private int alertTime = -1;		//提醒时间
	
	/**
	 * Replaced each time loadCommentList runs; the note delete listener and the dismiss callback
	 * reach the current list through it.
	 */
	ListAdapter mAdapter = null;
    
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate, so the base activity already sees speech support as on during
    	// its own onCreate.
    	super.supportSpeech = true;	//支持语音输入
    	this.sCurDate = LxyUtil.getDate(0, "yyyyMMdd");
    	
		res = getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_edit);
		this.mResultEt = (EditText) findViewById(R.id.plan_edit_et_title);
		
		Bundle bundle = getIntent().getExtras();
		// The extras bundle must be present; dateValue stays null when the caller omitted it and
		// dateType is 0.
		this.planId = bundle.getInt("planId", 0);
		dateType = bundle.getInt("dateType", 0);
		dateValue = bundle.getString("dateValue");
		
		// A new plan focuses the title right away; an existing one keeps focus off it.
		if (this.planId == 0){
			this.mResultEt.requestFocus();
		}else{
			this.mResultEt.clearFocus();
		}
		
		ImageButton ib = (ImageButton) findViewById(R.id.plan_edit_ivbt_speech);
		ib.setOnClickListener(speakClkListener);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.plan_edit_rl_date);
		rl.setOnClickListener(this.dateClkListener);
		
		rl = (RelativeLayout) findViewById(R.id.plan_edit_rl_time);
		rl.setOnClickListener(this.timeClkListener);
		
		rl = (RelativeLayout) findViewById(R.id.plan_edit_rl_alert);
		rl.setOnClickListener(this.alertClkListener);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.foot_lbt_ok);
		ll.setOnClickListener(this.saveListener);
		findViewById(R.id.foot_bt_cancel).setOnClickListener(this.cancelListener);

		ImageButton ibtn = (ImageButton) findViewById(R.id.foot_ibt_del);
		ibtn.setOnClickListener(this.delListener);
		
		ibtn = (ImageButton) findViewById(R.id.foot_ibt_addcomment);
		ibtn.setOnClickListener(this.addCommentListener);
		// Notes need a plan id to attach to, so the add-note button is hidden until the plan has
		// been saved once. This uses the id from the intent, before loadPlanInfo can reset it.
		ibtn.setVisibility(this.planId <= 0 ? ImageButton.GONE : ImageButton.VISIBLE);
		
		
        ImageButton ib1 = (ImageButton) findViewById(R.id.header_bt_right1);
        // The header's right button is a second entry point to adding a note.
        ib1.setOnClickListener(this.addCommentListener);
        ib1.setImageDrawable(res.getDrawable(R.drawable.icon_add_timeline));
        
        TextView tv = (TextView)findViewById(R.id.header_tv_title);
        tv.setTextSize(res.getInteger(R.integer.textsize_t2));
        tv.setText(res.getString(R.string.comment_title));
		
		// Order matters: loadTodoStatus and loadCommentList read planId, dateType and dateValue,
		// which loadPlanInfo sets or resets.
		this.loadPlanInfo();
		this.loadTodoStatus();
		this.loadCommentList();
	}
	
	/**
	 * Fills the date, time and alert fields, either from defaults for a new plan or from the live
	 * plan_info row of the current user. If the id matches no row with data_status 1, the screen
	 * falls back to new-plan defaults and planId becomes 0.
	 */
	protected void loadPlanInfo(){
		if (this.planId == 0){
			if (this.dateType == 0){
				this.dateType = LxyConfig.PLAN_DATETYPE_DATE;//今天周期
				this.dateValue = LxyUtil.getDate(0, "yyyyMMdd");
			}
			this.alertTime = -1;//没有提醒
			
			// Begin and end times keep their field defaults of 00:00 and 23:59 for a new plan.
			this.setRemindDate(res, this.dateType, this.dateValue);
			this.setRemindTime(res, this.sBeginTime, this.sEndTime);
			this.setRemindAlert(res, this.alertTime);
		}else{
			PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
            SQLiteDatabase db = sHelper.getReadableDatabase();
            
            String sql = " select title,datetype,datevalue,begintime,endtime,alerttime from plan_info " 
            			+ " where data_status=1 and uid=? and _id=?";
            
            String[] sql_args = new String[]{LxyConfig.curUid, "" + this.planId};
            Cursor oCursor = db.rawQuery(sql, sql_args);
            
    		int num = oCursor.getCount();
    		if (num == 0){
    			this.planId = 0;
    			
    			this.dateType = LxyConfig.PLAN_DATETYPE_DATE;//今天周期
				this.dateValue = LxyUtil.getDate(0, "yyyyMMdd");
				this.alertTime = -1;//没有提醒
				
				this.setRemindDate(res, this.dateType, this.dateValue);
				this.setRemindTime(res, this.sBeginTime, this.sEndTime);
				this.setRemindAlert(res, this.alertTime);
				
				oCursor.close();
				db.close();
    		}else{
    			// For an existing plan, the ok label changes to the achieve text and the delete
    			// button is shown.
    			if (oCursor.moveToNext()) {
    				String sTitle = oCursor.getString(0);
    				EditText et = (EditText) findViewById(R.id.plan_edit_et_title);
	            	et.setText(sTitle);
	            	int iEnd = sTitle.length();
	            	// Putting the cursor after the last character lets the user keep typing at the
	            	// end of the title.
	            	et.setSelection(iEnd);
	            	
    				this.dateType = oCursor.getInt(1);
    				this.dateValue = oCursor.getString(2);	//日期值
    				this.sBeginTime = oCursor.getString(3);	//开始时间
    				this.sEndTime = oCursor.getString(4);		//结束时间
    				this.alertTime = oCursor.getInt(5);		//提醒时间
    				
    				this.setRemindDate(res, this.dateType, this.dateValue);
    				this.setRemindTime(res, this.sBeginTime, this.sEndTime);
    				this.setRemindAlert(res, this.alertTime);
    				
    				TextView tv = (TextView) findViewById(R.id.foot_tv_ok);
					tv.setText(res.getString(R.string.g_label_achieve));
					
					ImageButton ibtn = (ImageButton) findViewById(R.id.foot_ibt_del);
					ibtn.setVisibility(LinearLayout.VISIBLE);
    			}
    			
    			oCursor.close();
            	db.close();
    		}
		}
	}
	
	/**
	 * The toggle only appears for a saved plan whose date rule applies today; in every other case
	 * it is hidden and unchecked, and the title area shows the pink "not done" background.
	 */
	protected void loadTodoStatus(){
		int aVisible;
		boolean canTodayTodo = false;
		boolean isTodayDone = false;
		if(this.planId > 0){
			canTodayTodo = LxyUtil.planCanTodayTodo(this.dateType, this.dateValue);
			if (canTodayTodo){
				isTodayDone = this.isDoneTodo("" + this.planId , this.sCurDate);
			}
		}
		
		aVisible = canTodayTodo ? View.VISIBLE : View.GONE;
		
		ToggleButton tb = (ToggleButton) findViewById(R.id.plan_edit_tb_todaystatus);
		tb.setVisibility(aVisible);
		// The listener is detached while setChecked runs so that loading the state does not call
		// saveTodoData and record a change the user never made.
		tb.setOnCheckedChangeListener(null);
		tb.setChecked(isTodayDone);
		tb.setOnCheckedChangeListener(todayStatusListener);
		
		int bgColor = isTodayDone ? R.color.color_green2 : R.color.color_pink;
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.plan_edit_ll_titlecontainer);
    	rl.setBackgroundColor(Color.parseColor(res.getString(bgColor)));
	}
	
	private View.OnClickListener dateClkListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent _intent = new Intent(PlanEditActivity.this, PlanEditDateActivity.class);
			_intent.putExtra("dateType",dateType);
			_intent.putExtra("dateValue",dateValue);
			startActivityForResult(_intent, REQUEST_CODE_DATE);
		}
	};
	
	/**
	 * Public, unlike the other click listeners on this screen.
	 */
	public View.OnClickListener speakClkListener = new View.OnClickListener() {
		public void onClick(View v) {
			showIatDialog();
			LxyStat.recordEvent(getApplicationContext(), "voice");
		}
	};
	
	private View.OnClickListener timeClkListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent _intent = new Intent(PlanEditActivity.this, PlanEditTimeActivity.class);
			_intent.putExtra("beginTime",sBeginTime);
			_intent.putExtra("endTime",sEndTime);
			startActivityForResult(_intent, REQUEST_CODE_TIME);
			LxyStat.recordEvent(getApplicationContext(), "time");
		}
	};
	
	private View.OnClickListener alertClkListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent _intent = new Intent(PlanEditActivity.this, PlanEditAlertActivity.class);
			// The alert screen gets the all-day flag because alert choices are read in light of
			// whether the plan has fixed times.
			boolean isAllDayPlan = LxyUtil.isAllDayPlan(sBeginTime, sEndTime);
			_intent.putExtra("alertTime",alertTime);
			_intent.putExtra("isAllDayPlan",isAllDayPlan);
			startActivityForResult(_intent, REQUEST_CODE_ALERT);
			LxyStat.recordEvent(getApplicationContext(), "alert");
		}
	};
	
	View.OnClickListener cancelListener = new View.OnClickListener() {//“取消”按钮响应函数
        public void onClick(View v) {
        	LxyStat.recordEvent(getApplicationContext(), "cancel");
            Intent data = new Intent();
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        }
    };
	
	View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
        	LxyStat.recordEvent(getApplicationContext(), "save");
        	EditText et = (EditText) findViewById(R.id.plan_edit_et_title);
        	String sTitle = et.getText().toString();
        	// An empty title is refused with a toast and the screen stays open; whitespace alone
        	// counts as a title.
        	if(sTitle.length() == 0){
        		Toast.makeText(getApplicationContext(), res.getString(R.string.plan_remind_title_empty), Toast.LENGTH_SHORT).show();
        	}else{
        		// Titles are cut to 256 characters: a 300-character title keeps its first 256, and
        		// one of exactly 256 is unchanged.
        		if (sTitle.length() >= 256){
        			sTitle = sTitle.substring(0, 256);
        		}
		    	PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
	            SQLiteDatabase db = sHelper.getWritableDatabase();
	            
	            long nowTime = System.currentTimeMillis();
	    		
	            ContentValues cv = new ContentValues();//内容对象
				cv.put("title", sTitle);
				cv.put("datetype", dateType);
				cv.put("datevalue", dateValue);
				cv.put("begintime", sBeginTime);
				cv.put("endtime", sEndTime);
				cv.put("alerttime", alertTime);
				
				cv.put("updatetime", nowTime);
	    		// Updates match only on _id, while inserts stamp the current uid and a createtime
	    		// equal to updatetime.
	    		if(planId > 0){//编辑
	    			cv.put("_id", planId);
		    		
	    			String strFilter = "_id=?";
	    			String[] whereValue = { ""+planId };
	    			db.update("plan_info", cv, strFilter, whereValue);//更新表
				}else{//新加
					cv.put("uid", LxyConfig.curUid);
		    		cv.put("createtime", nowTime);
		            db.insert("plan_info", null, cv);//插入表
				}
	    		db.close();
	    		LxyConfig.lastUpdatePlanTime = nowTime;
	            
	            Intent data = new Intent();
				// The caller learns whether a row was added and which date type it has; planId is
				// 0 here for new plans, including ones whose stored row had vanished.
				data.putExtra("isAdd", planId == 0);
				data.putExtra("dateType", dateType);
				setResult(RESULT_OK, data);
	            finish();
        	}
        }
    };
    
    View.OnClickListener delListener = new View.OnClickListener() {
        public void onClick(View v) {
        	String delTitle, delRemind;
        	String sOk = res.getString(R.string.g_label_ok);
        	String sCancel = res.getString(R.string.g_label_cancel);
        	
        	delTitle = res.getString(R.string.plan_label_del);
        	EditText et = (EditText) findViewById(R.id.plan_edit_et_title);
        	String sTitle = et.getText().toString();
        	if(sTitle.length() > 0){
        		delTitle = sTitle;
        	}
        	delRemind = res.getString(R.string.plan_remind_del);
        	
            // The confirming action sits on the negative button, which carries the OK label, and
            // the positive button only dismisses.
            new AlertDialog.Builder(PlanEditActivity.this)
            .setTitle(delTitle)
            .setMessage(delRemind)
            .setPositiveButton(sCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                	dialog.dismiss();    
                }
            })
            .setNegativeButton(sOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	delPlanInfo();
                	LxyStat.recordEvent(getApplicationContext(), "delete");
                	dialog.dismiss();
                	Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
                }
            })
            .show();
        }
    };
    
    CompoundButton.OnCheckedChangeListener todayStatusListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The status is saved against today's date key at once, without waiting for the save
			// button.
			int status = isChecked ? LxyConfig.TODO_STATUS_DONE : LxyConfig.TODO_STATUS_TODO;//1,做了;2,没做
			int bgColor = isChecked ? R.color.color_green2 : R.color.color_pink;
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.plan_edit_ll_titlecontainer);
	    	rl.setBackgroundColor(Color.parseColor(res.getString(bgColor)));
	    	saveTodoData("" + planId , sCurDate, status);
	    	
	    	String s = isChecked ? "do" : "todo";
	    	LxyStat.recordEvent(getApplicationContext(), s);
		}
	};
	
	View.OnClickListener addCommentListener = new View.OnClickListener() {
        public void onClick(View v) {
        	editNoteInfo(0);
        	LxyStat.recordEvent(getApplicationContext(), "note_add");
        }
    };
    
    View.OnClickListener editCommentListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// The note id is read from the tag of the clicked row's first child. getView sets the
        	// content view's tag to the id string.
        	int noteId = Integer.parseInt(((LinearLayout)v).getChildAt(0).getTag().toString());
        	editNoteInfo(noteId);
        	LxyStat.recordEvent(getApplicationContext(), "note_edit");
        }
    };
    
    //删除评论
    View.OnClickListener delCommentListener = new View.OnClickListener() {
        public void onClick(View v) {
        	TextView tv = (TextView) v;
        	LinearLayout oLayout = (LinearLayout)tv.getParent(); 
        	// Both tags come from getView on the back layout, which is the delete button's parent:
        	// the note id as a string and the adapter position as an Integer.
        	int noteId = Integer.parseInt(oLayout.getTag(R.id.tag_id).toString());
        	int notePos = Integer.parseInt(oLayout.getTag(R.id.tag_position).toString());
        	
        	// The database row is soft-deleted first. Removal from mData happens later, in
        	// CommonSwipeListViewListener.onDismiss, not here.
        	delNoteInfo(noteId);
        	
			mAdapter.mSwipeListView.closeAnimate(notePos);//do not change the position
			mAdapter.mSwipeListView.dismiss(notePos);
			
			LxyStat.recordEvent(getApplicationContext(), "note_delete");
        }
    };
    
    //置顶onClick
    View.OnClickListener topCommentListener = new View.OnClickListener() {
        public void onClick(View v) {
        	TextView tv = (TextView) v;
        	int noteId = Integer.parseInt(((LinearLayout)(tv.getParent())).getTag(R.id.tag_id).toString());
        	
        	// The button's tag holds the current pinned flag as "0" or "1", set in getView; the
        	// new state is its inverse.
        	boolean istop = LxyUtil.parseInt(tv.getTag().toString()) > 0;
        	boolean newIstop = !istop;

			topNoteInfo(noteId, newIstop);
        	
			// The whole list is reloaded rather than patched, so that the istop-first ordering
			// puts the note in its new place.
			loadCommentList();
			
			String s = newIstop ? "top" : "untop";
			LxyStat.recordEvent(getApplicationContext(), "note_" + s);
        }
    };
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ((requestCode == REQUEST_CODE_DATE) && (resultCode == Activity.RESULT_OK)) {
			int oldDateType = this.dateType;
			this.dateType = data.getExtras().getInt("dateType");
			this.dateValue = data.getExtras().getString("dateValue");
			this.setRemindDate(res, this.dateType, this.dateValue);
			if(oldDateType != this.dateType){
				this.deleteTodoData("" + this.planId);
			}
			this.loadTodoStatus();
		}else if ((requestCode == REQUEST_CODE_TIME) && (resultCode == Activity.RESULT_OK)) {
			String oldBeginTime = this.sBeginTime;
			String oldEndTime = this.sEndTime;
			this.sBeginTime = data.getExtras().getString("beginTime");
			this.sEndTime = data.getExtras().getString("endTime");
			this.setRemindTime(res, this.sBeginTime, this.sEndTime);
			
			// The alert is reset only when the plan crosses between all-day and timed, since an
			// alert chosen for one kind is not kept for the other. Any change that stays on the
			// same side keeps alertTime.
			if (LxyUtil.isAllDayPlan(oldBeginTime, oldEndTime) != LxyUtil.isAllDayPlan(this.sBeginTime, this.sEndTime)){
				this.alertTime = -1;//没有提醒
				this.setRemindAlert(res, this.alertTime);
			}
		}else if ((requestCode == REQUEST_CODE_ALERT) && (resultCode == Activity.RESULT_OK)) {
			this.alertTime = data.getExtras().getInt("alertTime");
			this.setRemindAlert(res, this.alertTime);
		}else if ((resultCode == Activity.RESULT_OK) && 
				((requestCode == REQUEST_CODE_ADDCOMMENT) || (requestCode == REQUEST_CODE_EDITCOMMENT))) {
			this.loadCommentList();
		}
	}
	
	/**
	 * The res parameter is not read; the label text comes from LxyUtil using the application
	 * context.
	 */
	private void setRemindDate(Resources res,int dateType, String dateValue){
		TextView tv = (TextView) findViewById(R.id.plan_edit_tv_datevalue);
		String sRemind = LxyUtil.getRemindDateValue(getApplicationContext(), dateType, dateValue);
		tv.setText(sRemind);
	}
	
	private void setRemindTime(Resources res,String sBeginTime, String sEndTime){
		TextView tv = (TextView) findViewById(R.id.plan_edit_tv_timevalue);
		String sRemind = LxyUtil.getRemindTimeValue(getApplicationContext(), sBeginTime, sEndTime, true);
		tv.setText(sRemind);
	}
	
	private void setRemindAlert(Resources res,int alertTime){
		// This reads the current fields, not parameters, so sBeginTime and sEndTime must already
		// hold the new times when this is called.
		boolean isAllDayPlan = LxyUtil.isAllDayPlan(this.sBeginTime, this.sEndTime);
		TextView tv = (TextView) findViewById(R.id.plan_edit_tv_alertvalue);
		String sRemind = LxyUtil.getRemindAlertValue(getApplicationContext(), isAllDayPlan, alertTime);
		tv.setText(sRemind);
	}
	
	/**
	 * A soft delete: data_status is set to DATA_STATUS_DEL and updatetime is refreshed, and the
	 * row stays in plan_info. Nothing happens for an unsaved plan with id 0.
	 */
	private void delPlanInfo(){
		if(this.planId != 0){
			PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
	        SQLiteDatabase db = sHelper.getWritableDatabase();
	        
	        long nowTime = System.currentTimeMillis();
			
	        ContentValues cv = new ContentValues();//内容对象
			cv.put("_id", this.planId);
			cv.put("data_status", LxyConfig.DATA_STATUS_DEL);
    		cv.put("updatetime", nowTime);
            
    		String strFilter = "_id=?";
    		String[] whereValue = { ""+planId };
    		db.update("plan_info", cv, strFilter, whereValue);//更新表
    		db.close();
    		LxyConfig.lastUpdatePlanTime = nowTime;
		}
	}
	
	/**
	 * A noteId of 0 opens the note screen to add a note, and any positive id opens it to edit.
	 * Both results lead to loadCommentList.
	 */
	public void editNoteInfo(int noteId){
		Intent _intent = new Intent(this, CommentActivity.class);
		_intent.putExtra("noteId", noteId);
		_intent.putExtra("planId", this.planId);
		startActivityForResult(_intent, noteId > 0 ? REQUEST_CODE_EDITCOMMENT : REQUEST_CODE_ADDCOMMENT);
	}
	
	/**
	 * Soft-deletes a note the same way plans are deleted, and records the time in
	 * lastUpdateNoteTime. An id of 0 is ignored.
	 */
	public void delNoteInfo(int noteId){
		if(noteId != 0){
			PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
	        SQLiteDatabase db = sHelper.getWritableDatabase();
	        
	        long nowTime = System.currentTimeMillis();
			
	        ContentValues cv = new ContentValues();//内容对象
			cv.put("_id", noteId);
			cv.put("data_status", LxyConfig.DATA_STATUS_DEL);
    		cv.put("updatetime", nowTime);
            
    		String strFilter = "_id=?";
    		String[] whereValue = { ""+noteId };
    		db.update("note_info", cv, strFilter, whereValue);//更新表
    		db.close();
    		LxyConfig.lastUpdateNoteTime = nowTime;
		}
	}
	
	public void topNoteInfo(int noteId, boolean istop){
		if(noteId != 0){
			PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
	        SQLiteDatabase db = sHelper.getWritableDatabase();
	        
	        long nowTime = System.currentTimeMillis();
			
	        ContentValues cv = new ContentValues();//内容对象
			cv.put("_id", noteId);
			// The boolean is stored as 1 or 0, the same form getCommentList reads back, where a
			// null istop also counts as 0.
			cv.put("istop", istop ? 1 : 0);
    		cv.put("updatetime", nowTime);
            
    		String strFilter = "_id=?";
    		String[] whereValue = { ""+noteId };
    		db.update("note_info", cv, strFilter, whereValue);//更新表
    		db.close();
    		LxyConfig.lastUpdateNoteTime = nowTime;
		}
	}
	
	/**
	 * Returns the current user's live, non-empty notes for this plan as string-valued maps under
	 * the keys id, content, note and istop. This is the form ListAdapter casts back with (String).
	 */
	private List<Map<String, Object>>  getCommentList(){
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	String sql_where = " data_status=1 and uid=?" 
    					+ " and content!='' and planid=" + this.planId;
    	
    	// Pinned notes come first, then newest first within each group, so a pinned note from last
    	// week sorts above an unpinned one from today.
    	String sOrder = "istop desc,updatetime desc";
    	
    	//查询数据
    	String[] sql_where_args = new String[]{LxyConfig.curUid};
    	
    	String sql = "select _id,content,updatetime,istop from note_info where " + sql_where + " order by " + sOrder;
    	Cursor oCursor = db.rawQuery(sql, sql_where_args);
    	int num = oCursor.getCount();
    	if (num > 0) {
    		while (oCursor.moveToNext()) {
    			String sId = oCursor.getString(0);
    			String sContent = oCursor.getString(1);
    			long updateTime = oCursor.getLong(2);
    			int istop = oCursor.isNull(3) ? 0 : oCursor.getInt(3);
    			
    			Map<String, Object> map = new HashMap<String, Object>();
    			map.put("id", sId);
    			map.put("content", sContent);
    			
    			String sDate = LxyUtil.getDateByTime(updateTime, "yyyyMMdd");
    			sDate = LxyUtil.getRemindDateByDate(getApplicationContext(), sDate, " E");
    			String sTime = LxyUtil.getDateByTime(updateTime, "HH:mm");
    			// The note line joins a date label for the day of updatetime with its HH:mm time,
    			// for example a day label followed by 14:05.
    			String sNote = sDate + " " + sTime;
    			map.put("note", sNote);
    			
    			map.put("istop", "" + istop);
	    		list.add(map);
			}
    	}
    	oCursor.close();
    	db.close();
    	
    	return list;
    }
	
	/**
	 * Hides the separator, note header and list together when there are no notes, and shows them
	 * otherwise.
	 */
	protected void remindCommentList(boolean isEmpty){
		int aVisible = isEmpty ? View.GONE : View.VISIBLE;
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.comment_sliceline);
		ll.setVisibility(aVisible);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.comment_title_container);
		rl.setVisibility(aVisible);
		
		SwipeListView lv = (SwipeListView) findViewById(R.id.comment_list);
		lv.setVisibility(aVisible);
	}
	
    protected void loadCommentList(){
    	// Unsaved plans have no notes, so nothing is queried or bound for them and the list
    	// section keeps its layout state.
    	if (this.planId > 0){
    		List<Map<String, Object>> commentData = this.getCommentList();
    		
    		this.remindCommentList(commentData.isEmpty());
    		
    		SwipeListView lv = (SwipeListView) findViewById(R.id.comment_list);
    		
    		mAdapter = new ListAdapter(this, commentData, lv);
    	    lv.setAdapter(mAdapter);
    	    lv.setSwipeListViewListener(new CommonSwipeListViewListener());
    	}
    }
    
    //SwipeListView删除时的回调
	class CommonSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			for (int position : reverseSortedPositions) {
				mAdapter.mData.remove(position);
			}
			mAdapter.notifyDataSetChanged();
			
			int num = mAdapter.mData.size();
			// When the last note is swiped away, the whole note section is hidden, as it is when
			// the list loads empty.
			if(num == 0){
				PlanEditActivity.this.remindCommentList(true);
			}
		}
	}
	
	/**
	 * Binds note maps to swipe rows: the front part opens the note for editing, and the back part
	 * offers delete and pin or unpin.
	 */
	public class ListAdapter extends BaseSwipeAdapter {
        
        public ListAdapter(Context context, List<Map<String, Object>> mData, SwipeListView mSwipeListView) {
            super(context, mData, mSwipeListView);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so every tag and listener below is set again
            // on each bind; otherwise a reused row would keep another note's id or position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.plan_comment_list_item, parent, false);
                holder = new ViewHolder();
                holder.mBack = (LinearLayout) convertView.findViewById(R.id.back);
                holder.mTop = (TextView) convertView.findViewById(R.id.btn_top);
                holder.mDel = (TextView) convertView.findViewById(R.id.btn_del);
                holder.mOne = (LinearLayout) convertView.findViewById(R.id.one);
                holder.mContent = (TextView) convertView.findViewById(R.id.content);
                holder.mNote = (TextView) convertView.findViewById(R.id.note);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            String sId = (String) mData.get(position).get("id");
            holder.mBack.setTag(R.id.tag_id, sId);
            holder.mBack.setTag(R.id.tag_position, position);
            holder.mContent.setTag(sId);
            holder.mContent.setText((String) mData.get(position).get("content"));
            holder.mNote.setText((String) mData.get(position).get("note"));
            
            holder.mOne.setOnClickListener(editCommentListener);
            holder.mDel.setOnClickListener(delCommentListener);
            
            int istop = LxyUtil.parseInt((String) mData.get(position).get("istop"));
            // The pin button shows the cancel-pin label for a pinned note and the pin label
            // otherwise.
            String s = (istop > 0) ? res.getString(R.string.g_label_cancel_top) : res.getString(R.string.g_label_top);
            
            holder.mTop.setOnClickListener(topCommentListener);
            holder.mTop.setTag("" + istop);
            holder.mTop.setText(s);
            
            return convertView;
        }
        
        public final class ViewHolder {
            public TextView mTop, mDel;
            public TextView mContent, mNote;
            public LinearLayout mBack, mOne;
        }
    }
}
