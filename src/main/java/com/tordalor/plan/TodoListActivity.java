package com.tordalor.plan;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 获取当前用户指定日期的待办列表
 * 可以指定是全部、未完成、已完成
 */
public class TodoListActivity extends BaseActivity implements View.OnTouchListener,GestureDetector.OnGestureListener{

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the two
	 * values must differ so a filter result is not handled as a plan edit.
	 */
	protected static int REQUEST_CODE_PLAN_OPERA = 100;
	protected static int REQUEST_CODE_FILTER = 300;
	/**
	 * sSelDate and sTodayDate both use this pattern: fixed-width digits, year then month then day,
	 * so string comparison orders them by date, which refreshRemind relies on with
	 * compareToIgnoreCase.
	 */
	private final String gFromFormat = "yyyyMMdd"; //执行查询时使用的日期格式
	private final String [] todoColumns = new String[]{
			"a._id","a.title","a.datetype","a.datevalue","a.begintime","a.endtime","a.alerttime","b.status"		
	};
	/**
	 * Plan id of the row whose long-press menu is open; the dialog's item handler runs after
	 * onLongClick has returned, so it reads the id from here.
	 */
	private int curPlanId = 0;
	/**
	 * Plan ids, as strings, of rows shown as not done; a row is treated as done exactly when its
	 * id is absent. getData replaces this list on each load.
	 */
	private ArrayList<String> mNoCheckedIds; //未完成的id
	/**
	 * Count of not-done rows in the current list, shown in the header by setNumTvText; getTodoOne
	 * increments it and the status toggle adjusts it by one.
	 */
	private int todoNum = 0;
	private String sSelDate; //title上日期
	private String sTodayDate; //今天日期
	/**
	 * One map per visible row with the string keys id, time, important, title, alerttime and
	 * notenum; the adapter reads it by position.
	 */
	private List<Map<String, Object>> mData;    
    private MyListAdapter mAdapter; 
    Resources res;
    /**
     * Note counts keyed by plan id, looked up per row to build the notenum text; a missing key
     * means no count is shown.
     */
    Map<Integer,Integer>mNoteNums;
    /**
     * Fed touches from the list and the empty-state panel so that horizontal flings switch days.
     */
    private GestureDetector detector;
    private ViewFlipper flipper;
	
    /**
     * 同步所有待办
     */
    View.OnClickListener syncAllListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			syncAllData(TodoListActivity.this);
			LxyStat.recordEvent(getApplicationContext(), "sync");
		}
	};

	/**
	 * 打开添加计划页
	 */
	View.OnClickListener addListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Intent _intent = new Intent(TodoListActivity.this, PlanEditActivity.class);		

			// Plan id 0 opens the edit screen in add mode, preset to a single-date plan on the day
			// being viewed.
			_intent.putExtra("planId", 0);
			_intent.putExtra("dateType", LxyConfig.PLAN_DATETYPE_DATE);
			_intent.putExtra("dateValue", sSelDate);
			
			startActivityForResult(_intent, REQUEST_CODE_PLAN_OPERA);
			LxyStat.recordEvent(getApplicationContext(), "add");
		}
	};
	
	/**
	 * 点击完成数字时，提示信息
	 */
	View.OnClickListener numListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			showScore(sSelDate);
		}
	};
	
    /**
     * 打开筛选页
     */
    View.OnClickListener filterListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Intent _intent = new Intent(TodoListActivity.this, TodoFilterActivity.class);		

			_intent.putExtra("date", sSelDate);	
			// The filter screen starts from the current date and status and returns both, which
			// onActivityResult applies.
			_intent.putExtra("status", LxyConfig.todayTodoStatus);	
			startActivityForResult(_intent, REQUEST_CODE_FILTER);
			LxyStat.recordEvent(getApplicationContext(), "filter");
		}
	};
	    
    /**
     * 打开编辑页
     */
    View.OnClickListener editListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			LinearLayout oLayout = (LinearLayout)v;			
			// The row container's tag is the plan id set in getView.
			int planId = Integer.parseInt(oLayout.getTag().toString());
			editPlanInfo(planId);			
			LxyStat.recordEvent(getApplicationContext(), "edit");
		}
	}; 
	
	/**
	 * 修改Todo状态
	 */
	CompoundButton.OnCheckedChangeListener statusListener = new CompoundButton.OnCheckedChangeListener() {			
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The plain tag is the plan id and the keyed tags hold importance and list position,
			// all set in getView.
			String sId = buttonView.getTag().toString(); //planid
			int important = LxyUtil.parseInt(buttonView.getTag(R.id.tag_important).toString());
			int position = LxyUtil.parseInt(buttonView.getTag(R.id.tag_position).toString());
			Boolean curChecked = (mNoCheckedIds.indexOf(sId)<0); //当前状态(true:完成,false:未完成)
			// setChecked in getView fires this listener whenever a row is bound; this comparison
			// makes that call a no-op when the button already matches the stored state, so only a
			// real change saves data and moves the count.
			if(isChecked!=curChecked){
				int pos = mNoCheckedIds.indexOf(sId);				
				if(pos>=0){
					mNoCheckedIds.remove(pos);				
				}else{				
					mNoCheckedIds.add(sId);
				}
				
				int status = isChecked?LxyConfig.TODO_STATUS_DONE:LxyConfig.TODO_STATUS_TODO;
				LinearLayout oTop = (LinearLayout)(buttonView.getParent().getParent().getParent());
				LinearLayout oDot = (LinearLayout)(oTop.getChildAt(1)); //圆点
				LinearLayout oParent = (LinearLayout)(oTop.getChildAt(2));
				// Done rows use the r4 look; not-done rows use r1 when flagged important and r2
				// otherwise, the same choice getView makes.
				int drId = isChecked?R.drawable.sel_bg_recorditem_r4:((important>0)?R.drawable.sel_bg_recorditem_r1:R.drawable.sel_bg_recorditem_r2);			
				Drawable dr = res.getDrawable(drId);
				oParent.setBackgroundDrawable(dr);
				drId = isChecked?R.drawable.timedot_r4:((important>0)?R.drawable.timedot_r1:R.drawable.timedot_r2);
				dr = res.getDrawable(drId);
				oDot.setBackgroundDrawable(dr);
				
				saveTodoData(sId, sSelDate, status);
				if(isChecked){
					// The done reminder appears only when ticking a plan on today's list.
					if(sSelDate.equalsIgnoreCase(sTodayDate)){
						showDoneRemind(sId);
					}
					todoNum--;
				}else{
					todoNum++;
				}
				setNumTvText();
				                	
				//如果与筛选的状态不符，则从列表中移除
				int aStatus = isChecked?LxyConfig.TODO_STATUS_DONE:LxyConfig.TODO_STATUS_TODO;
				if(LxyConfig.todayTodoStatus>LxyConfig.TODO_STATUS_ALL && LxyConfig.todayTodoStatus!=aStatus){
					mData.remove(position);
					refreshRemind();
		        	mAdapter.notifyDataSetChanged();
				}
				
				String s = isChecked?"do":"todo";
				LxyStat.recordEvent(getApplicationContext(), s);
			}
		}
	};
	 
	/**
	 * 显示操作菜单
	 */
    View.OnLongClickListener itemLongListener = new View.OnLongClickListener() {			
		@Override
		public boolean onLongClick(View v) {
			LinearLayout oLayout = (LinearLayout)v;
			// The title is read from the second child of the row's first child, so this depends on
			// the item layout; the row tag holds the plan id.
			LinearLayout info = (LinearLayout)oLayout.getChildAt(0);
	    	TextView tv = (TextView)info.getChildAt(1);
	    	int planId = Integer.parseInt(oLayout.getTag().toString());	    		
	    	String sTitle = tv.getText().toString();
	    	String sLabel = res.getString(R.string.g_label_plan);
	    	
	    	String sEdit = res.getString(R.string.g_label_edit) + sLabel;
	    	String sDel = res.getString(R.string.g_label_del) + sLabel;	    	
	    	String sCancel = res.getString(R.string.g_label_cancel);	    	
	    	curPlanId = planId;
	        new AlertDialog.Builder(TodoListActivity.this)
	        .setTitle(sTitle)
	        .setItems(new String[]{sEdit,sDel}, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // Item 0 is edit and item 1 is delete, matching the array order; a delete
	                // reloads at once because no child screen returns a result for it.
	                if(which==0){
	                	editPlanInfo(curPlanId);
	        			LxyStat.recordEvent(getApplicationContext(), "edit2");
	                }else{
	                	delPlanInfo(curPlanId);
	                	loadTodoList();
	        			LxyStat.recordEvent(getApplicationContext(), "delete");
	                }
	                dialog.dismiss();
	            }
	        })
	        .setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        })
	        .show();
	        
		// Returning true consumes the long press so the row's click listener does not also open
		// the editor.
		return true;
		}
	};

	/**
	 * 头部显示日期长按时，切换是否只显示当前要执行的计划
	 */
	View.OnLongClickListener titleLongListener = new View.OnLongClickListener() {			
		@Override
		public boolean onLongClick(View v) {
			// Now-only mode applies only to today, so on other dates the long press does nothing;
			// the flag is saved under todayIsNow and the title refreshed before reloading.
			if(sSelDate.equalsIgnoreCase(sTodayDate)){			
				LxyConfig.todayIsNow = !LxyConfig.todayIsNow;
				String s = LxyConfig.todayIsNow?"1":"0";			
				LxyUtil.setLocalKeyValue(getApplicationContext(), "todayIsNow", s);
				refreshCenterTitle();
				loadTodoList();
			}
			return true;
		}
	};
	
	/**
	 * 回到今天
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// Jumps back to today; the title is refreshed before the reload because it depends on
			// sSelDate.
			sSelDate = sTodayDate;
			refreshCenterTitle();
			loadTodoList();
			LxyStat.recordEvent(getApplicationContext(), "title");
		}
	};
	
	/**
	 * 获取昨天及以前的未完成计划任务
	 * @return JSONArray
	 */
	private JSONArray getUndoList(){
		String tabJoins = " plan_info a left join todo_info b on (a._id=b.planid and b.data_status=1)";	
		String selection = " a.uid=? and a.data_status=1 and a.title!='' and a.datetype=?";
		// Picks single-date plans dated before the selected day that are not done, so overdue
		// items are carried onto the list.
		selection += " and a.datevalue<?";
		selection += " and (b.status is null or b.status!=?)";
		String [] selectionArgs = new String []{LxyConfig.curUid, Integer.toString(LxyConfig.PLAN_DATETYPE_DATE),sSelDate,Integer.toString(LxyConfig.TODO_STATUS_DONE)};
		String orderBy = "a.datevalue asc,a.begintime asc,a.updatetime asc"; //按datevalue,begintime排序
		
		JSONArray array = new JSONArray();
		// The query runs only when today is selected; for any other day an empty array is returned
		// and only that day's own plans are listed.
		if(sSelDate.equalsIgnoreCase(sTodayDate)){ //只在选中今天时执行
			array = getList(todoColumns, tabJoins, selection, selectionArgs, orderBy, "", "");
		}
		return array;
	}
	
	/**
	 * 获取当前待办数据
	 * @return JSONArray
	 */
	private JSONArray getTodoList(){
		// The date-dependent conditions and their bound arguments come from
		// LxyUtil.getPlanCondsByDate and are appended after the user and status filters.
		Map<String, Object>ret = LxyUtil.getPlanCondsByDate(sSelDate);
		String cond = (String)ret.get("cond");	
		String[] args = (String[])ret.get("args");	
		
		String tabJoins = " plan_info a left join todo_info b on a._id=b.planid and b.data_status=1 and (a.datetype=1 or b.date='"+sSelDate+"')";	
		String selection = " a.uid=? and a.data_status=1 and a.title!='' ";
		selection += cond;
		// Arguments are the user id followed by the condition's arguments in order, matching the
		// placeholder order in selection; two condition arguments give a three-element array.
		String [] selectionArgs = new String[1+args.length];
		int pos = 0;
		selectionArgs[pos++] = LxyConfig.curUid;
		for(int i=0;i<args.length;i++){
			selectionArgs[pos++] = args[i];
		}
		String orderBy = "a.begintime asc,a.updatetime asc"; //按begintime,updatetime排序
		
		JSONArray array = getList(todoColumns, tabJoins, selection, selectionArgs, orderBy, "", "");
		
		return array;
	}

	/**
	 * 处理每条数据，根据结果返回一个Map
	 */
	private Map<String, Object> getTodoOne(JSONArray row) {
		// An empty map is returned when the row is filtered out or parsing throws before the puts;
		// getData treats an empty map as the signal to skip the row.
		Map<String, Object>map = new HashMap<String, Object>();
		try {
			String sId = row.getString(0);
			String sTitle = row.getString(1);
			int dateType = row.getInt(2);
			String dateValue = row.getString(3);
			String sBeginTime = row.getString(4);
			String sEndTime = row.getString(5);
			int alertTime = row.getInt(6);
			Boolean bStatus = (row.isNull(7))?false:(row.getInt(7)==1);
			
									
			int aStatus = bStatus?LxyConfig.TODO_STATUS_DONE:LxyConfig.TODO_STATUS_TODO;
			if(LxyConfig.todayTodoStatus<=LxyConfig.TODO_STATUS_ALL || aStatus==LxyConfig.todayTodoStatus){
				// In now-only mode on today, rows rejected by LxyUtil.isNowTodo are skipped before
				// they are counted.
				if(sSelDate.equalsIgnoreCase(sTodayDate) && LxyConfig.todayIsNow){
					boolean isNowTodo = LxyUtil.isNowTodo(dateType, sBeginTime, sEndTime);
					if(!isNowTodo){
						return map;
					}
				}
				
				if(!bStatus){
					todoNum++;
					mNoCheckedIds.add(sId);
				}
				
	    		String sAlertTime = LxyUtil.getAlertTime(sBeginTime, sEndTime, alertTime);
	    		// The note count gets a leading space; with no count the string stays empty, which
	    		// getView uses to hide that view.
	    		Object oNoteNum = mNoteNums.get(Integer.parseInt(sId));
	    		String sNoteNum = "";
	    		if(oNoteNum!=null){
		    		sNoteNum = " "+oNoteNum.toString();
		    	}
	    		String sTime = sBeginTime;
	    		int important = 0;
	    		// A single-date plan dated other than the selected day, such as an overdue one
	    		// from getUndoList, shows its own date instead of a time and is flagged important;
	    		// otherwise an all-day plan shows the all-day label.
	    		if(dateType==LxyConfig.PLAN_DATETYPE_DATE && !dateValue.equalsIgnoreCase(sSelDate)){
	    			sTime = LxyUtil.getDayByDate(dateValue +" 23:59:59", "yyyyMMdd HH:mm:ss");
	    			important=1;
	    		}else if(LxyUtil.isAllDayPlan(sBeginTime, sEndTime)){
	    			sTime = res.getString(R.string.g_label_allday);
	    		}
				map.put("id", sId);
				map.put("time", sTime);
				map.put("important", important+"");
				map.put("title", sTitle);
				map.put("alerttime", sAlertTime);
				map.put("notenum", sNoteNum);				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * 读取计划数据
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	
		// The counter and the not-done list are reset before filling because getTodoOne adds to
		// them for each row it keeps.
		todoNum = 0;
		mNoCheckedIds = new ArrayList<String>();	
		mNoteNums = getNoteNums();
		
		// Overdue rows are added first, so they appear above the selected day's own plans.
		JSONArray todoList = getUndoList();
		for(int i=0;i<todoList.length();i++){
			try {
				JSONArray one = todoList.getJSONArray(i);
				Map<String, Object> map = getTodoOne(one);				
				if(map.size()>0){
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
		todoList = getTodoList();
		for(int i=0;i<todoList.length();i++){
			try {
				JSONArray one = todoList.getJSONArray(i);
				Map<String, Object> map = getTodoOne(one);	
				if(map.size()>0){
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}		
		
		return list;
	}
	
	/**
	 * Updates the header count and switches between the list and the empty-state panel based on
	 * mData, so it must run after every change to mData.
	 */
	protected void refreshRemind(){
		setNumTvText();
		ListView view = (ListView) findViewById(R.id.todo_list);
		
		LinearLayout ll_num = (LinearLayout) findViewById(R.id.title_ll_num);
		LinearLayout ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		if(mData.size()>0){
			ll_num.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
		}else{
			ll_num.setVisibility(View.INVISIBLE);
			ll_nodata.setVisibility(View.VISIBLE);
			
			// For today or an earlier day that has plans, unless the filter is done-only, the
			// empty panel shows the score layout instead of a text message.
			if(sSelDate.compareToIgnoreCase(sTodayDate)<=0 && getDayPlanNum(sSelDate)>0 && LxyConfig.todayTodoStatus!=LxyConfig.TODO_STATUS_DONE){
				LinearLayout ll2 = getScoreLayout(sSelDate);
				ll2.setBackgroundDrawable(null);
				ll_nodata.removeAllViews();
				ll_nodata.addView(ll2);			
			}else{
				String sRemind = res.getString(R.string.g_remind_nodata);
				if(LxyConfig.todayTodoStatus==LxyConfig.TODO_STATUS_TODO){
					sRemind = res.getString(R.string.g_remind_nodata_todo);
				}else if(LxyConfig.todayTodoStatus==LxyConfig.TODO_STATUS_DONE){
					sRemind = res.getString(R.string.g_remind_nodata_done);
				}
				
				boolean isEncourage = false;
				// On today the encouragement text replaces the filter-specific message unless the
				// filter is done-only, and it is drawn in the encouragement colour.
				if(sSelDate.equalsIgnoreCase(sTodayDate) && LxyConfig.todayTodoStatus!=LxyConfig.TODO_STATUS_DONE){
			    	sRemind = res.getString(R.string.g_remind_nodata_today);
			    	isEncourage = true;
			    }
				
				TextView tv = new TextView(this);
				tv.setText(sRemind);
				ll_nodata.removeAllViews();
				ll_nodata.addView(tv);
			  
			    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			    		LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(layoutParams);
				tv.setTextAppearance(this, R.style.tv_nodata);
				
				Drawable dr = res.getDrawable(R.drawable.sel_bg_trans_blue);
				tv.setBackgroundDrawable(dr);
				
				if(isEncourage){
					int aColor = Color.parseColor(res.getString(R.color.done_great)); //鼓励色
					tv.setTextColor(aColor);
				}
				// Tapping the empty-state text opens the add screen, like the header add button.
				tv.setOnClickListener(addListener);
			}			
		}		
	}
	
	/**
	 * 执行读取列表
	 */
	protected void loadTodoList(){
		// onResume compares this time with LxyConfig.lastUpdatePlanTime to decide whether the list
		// is stale.
		mLastRefreshDataTime = System.currentTimeMillis();
		//首先跟新title上的时间文字信息
		int aStatus = LxyConfig.todayTodoStatus;
		String sStatus = res.getString(R.string.g_label_affairstatus_all);
		if(aStatus==LxyConfig.TODO_STATUS_TODO){
			sStatus = res.getString(R.string.g_label_affairstatus_unfinished);
		}else if(aStatus==LxyConfig.TODO_STATUS_DONE){
			sStatus = res.getString(R.string.g_label_affairstatus_finished);
		}
		// The header shows the selected date with its weekday, followed by the label of the
		// current filter.
		String sDate = LxyUtil.changeDateFormat(sSelDate, gFromFormat, "yyyy.MM.dd E") + " " + sStatus+" ";
		TextView tv = (TextView)findViewById(R.id.title_tv_date);
		tv.setText(sDate);
		
		mData = getData();    
        // A new adapter is built on each load instead of notifying the old one, and refreshRemind
        // then works against the new mData.
        mAdapter = new MyListAdapter(this);
        
        ListView listView = (ListView) findViewById(R.id.todo_list);
        listView.setAdapter(mAdapter);	
        refreshRemind();
	}
	
	/**
	 * 显示Num的值
	 */
	protected void setNumTvText(){
		TextView tv = (TextView)findViewById(R.id.title_tv_num);
		Boolean isBold = true;
		String text = todoNum+"";
		int color = R.color.todo_num;
		// Zero or fewer open items replace the number with a praise text, drawn in another colour
		// and not bold.
		if(todoNum<=0){
			isBold = false;
			text = res.getString(R.string.g_remind_good);
			color = R.color.done_perfect; //根据 文字再来匹配颜色
		}
		tv.setText(text);
		// Colour resources are read as strings and parsed, so they must be in a form
		// Color.parseColor accepts.
		tv.setTextColor(Color.parseColor(res.getString(color)));
		tv.getPaint().setFakeBoldText(isBold);
	}
	
	/**
	 * 操作子页返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; a finished plan edit just reloads.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==REQUEST_CODE_PLAN_OPERA){
				loadTodoList();
			}else if(requestCode==REQUEST_CODE_FILTER){
				// The chosen status becomes the global filter and is saved under todayTodoStatus,
				// so getTodoOne and later loads use it.
				String sDate = data.getExtras().getString("date");	
				int aStatus = data.getExtras().getInt("status");									
				sSelDate = sDate;
				LxyConfig.todayTodoStatus = aStatus;
				LxyUtil.setLocalKeyValue(getApplicationContext(), "todayTodoStatus", aStatus+"");
				
				refreshCenterTitle();
				loadTodoList();
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_list);
        res = getResources();
        
        // The activity is its own gesture listener, and only onFling acts on a gesture.
        detector = new GestureDetector(this,this);
        ListView lv = (ListView)findViewById(R.id.todo_list);
        lv.setOnTouchListener(this); 
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_nodata);
        ll.setOnTouchListener(this);
		        
        // Today's date is captured here and checked again in onResume to catch a day change.
        sTodayDate = LxyUtil.getDate(0, gFromFormat);	    
        sSelDate = sTodayDate;
        refreshCenterTitle();
        
        ImageView iv = (ImageView)findViewById(R.id.header_iv_left);
        Drawable dr = res.getDrawable(R.drawable.icon_sync);
	    iv.setBackgroundDrawable(dr);
	    LinearLayout ll1 = (LinearLayout)findViewById(R.id.header_iv_parent_left);
	    ll1.setVisibility(View.VISIBLE);	
	    ll1.setOnClickListener(syncAllListener);
	    TextView tv1 = (TextView)findViewById(R.id.header_tv_left);
	    tv1.setVisibility(View.GONE);
	    	           	    
	    TextView tv = (TextView)findViewById(R.id.header_tv_center);	    
	    tv.setOnClickListener(titleClickListener);
	    tv.setOnLongClickListener(titleLongListener);
	    
	    TextView tv2 = (TextView)findViewById(R.id.header_tv_right);
	    tv2.setTextSize(res.getInteger(R.integer.textsize_num));
	    tv2.setPadding(0, 0, 0, 0);
	    tv2.setText(res.getString(R.string.g_label_add2));
	    tv2.setVisibility(View.VISIBLE);
	    tv2.setOnClickListener(addListener);
	    
	    LinearLayout ll2 = (LinearLayout)findViewById(R.id.title_ll_num);
	    ll2.setOnClickListener(numListener);
	    
	    LinearLayout ll3 = (LinearLayout)findViewById(R.id.title_ll_filter);
	    ll3.setOnClickListener(filterListener);
	    
	    // The first load runs after all views are wired, since loadTodoList and refreshRemind look
	    // views up by id.
	    loadTodoList();
	    UmengUpdateAgent.update(this);
    }
    
    /**
     * 填写计划信息
     * @param planId 如果为0就增加
     */
    public void editPlanInfo(int planId){
    	// Returns through REQUEST_CODE_PLAN_OPERA, so a saved edit reloads the list.
    	Intent _intent = new Intent(TodoListActivity.this, PlanEditActivity.class);		
		_intent.putExtra("planId", planId);	
		startActivityForResult(_intent,REQUEST_CODE_PLAN_OPERA);
    }
    
    /**
     * 删除指定计划
     */
    public void delPlanInfo (int planId){
    	// Id 0 is ignored.
    	if(planId!=0){    	    	    	
        	int pos = mNoCheckedIds.indexOf(""+planId);
        	if(pos>=0){
        		mNoCheckedIds.remove(pos);
    		}else{
    			mNoCheckedIds.add(""+planId);
    		}

        	//删除这个计划
            PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());	
    	    SQLiteDatabase db = sHelper.getWritableDatabase();
    	    long nowTime = System.currentTimeMillis();
    	    ContentValues cv = new ContentValues();
    	    cv.put("_id", planId);	
    	    cv.put("data_status", LxyConfig.DATA_STATUS_DEL);
    	    cv.put("updatetime", nowTime);	
    	    db.update("plan_info", cv, "_id=?", new String[]{planId+""});   
    	    db.close();
    	    // Marks plan data as newer than mLastRefreshDataTime, which onResume checks before
    	    // reloading.
    	    LxyConfig.lastUpdatePlanTime = nowTime;
    	}	
    }
    
    /**
     * Today in now-only mode gets a fixed label; every other case shows the date formatted by
     * LxyUtil.getRemindDate.
     */
    private void refreshCenterTitle(){
    	TextView tv = (TextView)findViewById(R.id.header_tv_center);
	    String sTitle;
	    if(!sSelDate.equalsIgnoreCase(sTodayDate) || !LxyConfig.todayIsNow){
	    	sTitle = LxyUtil.getRemindDate(getApplicationContext(), sSelDate, gFromFormat, "yyyy.MM.dd", "");
	    }else{
	    	sTitle = res.getString(R.string.g_label_now_todo);
	    }
	    tv.setText(sTitle);
    }    
    
    /**
     * Time of the last back press; a second press within two seconds finishes the activity.
     */
    private long exitTime = 0;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 捕获back事件，如果2秒内用户没按第二次，则不退出
      if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
        // With a first press at t, a press at t+1500 ms finishes, while one at t+2500 ms shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > (2 * 1000)) {
          Toast.makeText(getApplicationContext(), res.getString(R.string.g_remind_exit), Toast.LENGTH_SHORT).show();
          exitTime = System.currentTimeMillis();
        } else {
          finish();
        }
        // The back key is consumed either way, so the default back handling never runs.
        return true;
      } else {
        return super.onKeyDown(keyCode, event);
      }
    }
    
    @Override
    protected void onResume() {
    	//如果已是新的一天，或计划有更新，则刷新视图
    	String oldTodayDate = sTodayDate;
    	String newTodayDate = LxyUtil.getDate(0, gFromFormat);
    	// If the date changed while away, a list that showed the old today moves to the new today,
    	// but another chosen date is kept; the list reloads in both cases.
    	if(!oldTodayDate.equalsIgnoreCase(newTodayDate)){
    		sTodayDate = newTodayDate;
    		if(sSelDate.equalsIgnoreCase(oldTodayDate)){
    			sSelDate = sTodayDate;
    		}
    		loadTodoList();
    	}else{
    		// On the same day, reload only when a plan changed after the last load.
    		if(LxyConfig.lastUpdatePlanTime>mLastRefreshDataTime){
    			loadTodoList();
    		}
    	}    		
	    super.onResume();
	}
    
    private void showDate(int day){
		//切换到相邻的日期
	    sSelDate = LxyUtil.getNearbyDateByDay(sSelDate, gFromFormat, day);	    
		refreshCenterTitle();
	    loadTodoList();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The gesture detector's result decides whether the list or panel consumes the touch.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves the list's or panel's own touch handling in place.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isRight = false;
		try{
			// The fling is ignored when either event is null.
			if(e1==null || e2==null){
				return false;
			}

			// A fling must move more than 120 pixels sideways and more sideways than up or down;
			// starting at x 300 and ending at x 150 gives movX 150, which goes to the next day.
			float flagX = 120;
			float movX = e1.getX()-e2.getX();
			float movY = e1.getY()-e2.getY();
			if(Math.abs(movX)<Math.abs(movY)){
				return false;
			}
			
			if(movX>flagX){
				showDate(1);
				isRight = true;
				LxyStat.recordEvent(getApplicationContext(), "right");
			}else if(movX<-flagX){			
				showDate(-1);
				isRight = true;
				LxyStat.recordEvent(getApplicationContext(), "left");
			}		
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
					
		// True only when a day switch happened, so only then is the fling consumed.
		return isRight;
	}

	@Override
	public void onLongPress(MotionEvent e) {	
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		Log.v("scroll", "msg");
		
		// Scrolls are not consumed so the list still scrolls.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	/**
	 * Binds rows from the activity's mData, reading mNoCheckedIds and res at bind time, so
	 * notifyDataSetChanged shows changes made to those fields.
	 */
	public class MyListAdapter extends BaseAdapter { 

        private LayoutInflater mInflater;
        public MyListAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);
        }

    	@Override
    	public int getCount() {
    		return mData.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return mData.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		// The item id is the position, not the plan id.
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		final ViewHolder holder;
    		// Views of a newly inflated row are looked up once and cached in the row's tag for
    		// reuse.
    		if (convertView == null) {
    			holder = new ViewHolder();
    			convertView = mInflater.inflate(R.layout.todo_list_item, null);
    			holder.dot = (LinearLayout)convertView.findViewById(R.id.item_ll_timedote);
    			holder.parent = (LinearLayout)convertView.findViewById(R.id.item_ll_container);
    			holder.status = (ToggleButton)convertView.findViewById(R.id.item_tb_status);
    			holder.time = (TextView)convertView.findViewById(R.id.item_tv_time);
    			holder.title = (TextView)convertView.findViewById(R.id.item_tv_title);

    			holder.detail = (LinearLayout)convertView.findViewById(R.id.item_ll_detail);
    			holder.alerttime = (TextView)convertView.findViewById(R.id.item_tv_alerttime);
    			holder.notenum = (TextView)convertView.findViewById(R.id.item_tv_notenum);    			
    			
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    			
    		}
    		
    		String sId = (String)mData.get(position).get("id");  
    		// Both listeners are reattached on every bind, and the plan id tag tells them which
    		// plan the row shows.
    		holder.parent.setTag(sId);
    		holder.parent.setOnClickListener(editListener);
    		holder.parent.setOnLongClickListener(itemLongListener);   		
    		
    		int important = LxyUtil.parseInt((String)mData.get(position).get("important"));  		
    		// Done state comes from mNoCheckedIds, not the map, so toggles made since loading
    		// survive rebinding.
    		Boolean bStatus = (mNoCheckedIds.indexOf(sId)<0);
    		
    		holder.status.setTag(R.id.tag_position, position+"");
    		holder.status.setTag(sId);
    		holder.status.setTag(R.id.tag_important, important);
    		// The listener is set before setChecked, so setChecked triggers it; statusListener
    		// ignores the call when the state already matches.
    		holder.status.setOnCheckedChangeListener(statusListener);    		
    		holder.status.setChecked(bStatus);	
    		int drId = bStatus?R.drawable.sel_bg_recorditem_r4:((important>0)?R.drawable.sel_bg_recorditem_r1:R.drawable.sel_bg_recorditem_r2);			
    		Drawable dr = res.getDrawable(drId);
    		holder.parent.setBackgroundDrawable(dr);
    		drId = bStatus?R.drawable.timedot_r4:((important>0)?R.drawable.timedot_r1:R.drawable.timedot_r2);
    		dr = res.getDrawable(drId);
    		holder.dot.setBackgroundDrawable(dr);
    		
    		holder.time.setText((String) mData.get(position).get("time"));   		
    		holder.title.setText((String) mData.get(position).get("title"));
    		String sAlertTime = (String) mData.get(position).get("alerttime");
    		String sNoteNum = (String) mData.get(position).get("notenum");
    		
    		int alertTimeVis = sAlertTime.length()>0?View.VISIBLE:View.GONE;
    		int noteNumVis = sNoteNum.length()>0?View.VISIBLE:View.GONE;
    		holder.alerttime.setText(sAlertTime);
    		holder.alerttime.setVisibility(alertTimeVis);
    		holder.notenum.setText(sNoteNum);
    		holder.notenum.setVisibility(noteNumVis);
    		
    		// An empty string hides its view, and the detail row hides only when both are empty.
    		int detailVis = ((alertTimeVis==View.GONE) && (noteNumVis==View.GONE))?View.GONE:View.VISIBLE;
    		holder.detail.setVisibility(detailVis);	

    		return convertView;
    	}


    }
	
	public final class ViewHolder {
		public LinearLayout dot;
		public LinearLayout parent;
		public ToggleButton status;
		public TextView time;
		public TextView title;
		
		public LinearLayout detail;
		public TextView alerttime;
		public TextView notenum;
	}
}
