/*
 * Lists the current user's live plans in a swipeable list, filtered by a date type kept in local
 * key-value storage under "plan_list_datetype". loadPlanList turns that stored type into a WHERE
 * fragment, getList joins plans with their to-do rows, getPlanOne turns each row into a display
 * map, and ListAdapter draws them with finish and delete buttons. Choosing a type in the header
 * popup, returning from the editor, or a newer LxyConfig.lastUpdatePlanTime on resume rebuilds the
 * whole list. The header TextView's tag carries the current type label from loadPlanList to
 * remindPlanList, so loadPlanList must run before remindPlanList.
 */
package com.tordalor.plan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tordalor.plan.swipelistview.BaseSwipeListViewListener;
import com.tordalor.plan.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PlanListActivity extends BaseActivity {
	/**
	 * Passed to startActivityForResult for both adding and editing, so onActivityResult reloads
	 * after either.
	 */
	protected static int REQUEST_CODE_PLAN_OPERA = 100;
	protected static int REQUEST_CODE_TODOLIST = 200;
	protected static int REQUEST_CODE_TYPE = 300;
	
	Resources res;
	private PopupWindow typePopupWindow;
	private View typeParent;
	private String sCurDate;
	/**
	 * Comment counts keyed by plan id. getData refills this before any row is built, so getPlanOne
	 * always reads counts from the same refresh.
	 */
	Map<Integer,Integer> mNoteNums;

	/**
	 * The column order is fixed: getPlanOne reads these by index 0 to 7, so inserting or
	 * reordering a column shifts every getInt/getString there.
	 */
	private final String[] planColumns = new String[] {
		"a._id",
		"a.title",
		"a.datetype",
		"a.datevalue",
		"a.begintime",
		"a.endtime",
		"a.alerttime",
		"b.status",
	};

	ListAdapter mAdapter = null;
	
	/**
	 * Opens the editor with planId 0, which marks a new plan, and prefills its date type from the
	 * current filter.
	 */
	View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(PlanListActivity.this, PlanEditActivity.class);
			intent.putExtra("planId", 0);
			
			int dateType = LxyUtil.parseInt(LxyUtil.getLocalKeyValue(getApplicationContext(),"plan_list_datetype"));
			String dateValue = "";
			// Only DATE, WEEK, EVERYDAY and ONEDAY are passed through. Any other stored type,
			// including 0 and DONE, falls to the last branch and is sent as type 0 with an empty
			// value.
			if (dateType==LxyConfig.PLAN_DATETYPE_DATE) {
				dateValue = LxyUtil.getDate(0,"yyyyMMdd");
			} else if (dateType==LxyConfig.PLAN_DATETYPE_WEEK) {
				dateValue = LxyUtil.getCurWeekChecks();
			} else if (dateType==LxyConfig.PLAN_DATETYPE_EVERYDAY || dateType==LxyConfig.PLAN_DATETYPE_ONEDAY) {
				dateValue = "";
			} else {
				dateType=0;
				dateValue="";
			}
			intent.putExtra("dateType", dateType);
			intent.putExtra("dateValue", dateValue);
			startActivityForResult(intent, REQUEST_CODE_PLAN_OPERA);
			
			LxyStat.recordEvent(getApplicationContext(), "add");
		}
	};
	
	View.OnClickListener editListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The clicked view is the item's "one" layout, and its first child must be the content
			// TextView, because getView stores the plan id only in that view's tag.
			LinearLayout oLayout = (LinearLayout) v;
			TextView oTextView = (TextView) oLayout.getChildAt(0);
			int planId = Integer.parseInt(oTextView.getTag().toString());
			editPlanInfo(planId);
			
			LxyStat.recordEvent(getApplicationContext(), "edit");
		}
	};
	
	View.OnClickListener delListener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView oTextView = (TextView) v;
			LinearLayout oLayout = (LinearLayout) oTextView.getParent();
			// The delete button's parent is the "back" layout, where getView stores the plan id
			// and the row position as tags.
			int planId = Integer.parseInt(oLayout.getTag(R.id.tag_id).toString());
			int planPos = Integer.parseInt(oLayout.getTag(R.id.tag_position).toString());
			delPlanInfo(planId);
			
			// dismiss later triggers CommonSwipeListViewListener.onDismiss, which removes the row
			// from mData. The database row is already soft-deleted at this point.
			mAdapter.mSwipeListView.closeAnimate(planPos);
			mAdapter.mSwipeListView.dismiss(planPos);
			
			LxyStat.recordEvent(getApplicationContext(), "delete");
		}
	};
	
	View.OnClickListener finishListener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView oTextView = (TextView) v;
			LinearLayout oLayout = (LinearLayout) oTextView.getParent();
			int planId = Integer.parseInt(oLayout.getTag(R.id.tag_id).toString());
			boolean isFinish = false;
			// A tag of "1" means the row is currently done, as set in getView. The call below
			// writes the opposite state, so a click toggles it.
			if (LxyUtil.parseInt(oTextView.getTag().toString())>0) {
				isFinish = true;
			} else {
				isFinish = false;
			}
			finishPlanInfo(planId,!isFinish);
			
			loadPlanList();
			
			String label = "finish";
			if (isFinish) {
				label = "unfinish";
			}
			LxyStat.recordEvent(getApplicationContext(), label);
		}
	};
	
	View.OnClickListener typeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int [] location = new int [2];
			typeParent.getLocationOnScreen(location);
			int widthParent= typeParent.getWidth();
			// The popup is assumed to be 122dp wide, and it is centred under the header. For
			// example, a 400px header with a 244px popup at density 2 moves x right by (400-244)/2
			// = 78px, and y is moved down by the header height.
			int widthPopup = LxyUtil.dip2px(getApplicationContext(), 122);
			location[0] += (widthParent-widthPopup)/2;
			location[1] += typeParent.getHeight();
			typePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
			
			LxyStat.recordEvent(getApplicationContext(), "type");
		}
	};

	/**
	 * Builds a selection for plans of LxyConfig.curUid that have a live, non-empty title. When
	 * `where` is empty, it uses a default filter instead.
	 */
	private JSONArray getList(String where,String[] sql_where_args,String orderBy) {
		// The to-do row is joined only if it is live and either the plan is date-type or the to-do
		// date equals sCurDate. A missing match gives a null status.
		String tabJoins = " plan_info a left join todo_info b on a._id=b.planid and b.data_status=1 and (a.datetype=? or b.date=?)";
		String selection = " a.uid=? and a.data_status=1 and a.title!='' ";
		// These three values bind the two join placeholders and the uid placeholder. They must
		// come first because those ? marks appear before the WHERE filter in the SQL text.
		String [] need_args = new String[] {Integer.toString(LxyConfig.PLAN_DATETYPE_DATE),sCurDate,LxyConfig.curUid};
		String [] current_args = null;
		// With a caller filter, the caller's args are used as given. The default branch shows date
		// plans dated today or later or not yet done, every EVERYDAY plan, and WEEK plans whose
		// value matches a LIKE pattern built from sCurDate.
		if (where.length()>0) {
			selection += " and "+where;
			current_args = sql_where_args;
		} else {
			selection += " and (";
			selection += " (a.datetype=? and (a.datevalue>=? or (b.status is null or b.status!=?)))";
			selection += " or a.datetype=?";
			selection += " or (a.datetype=? and a.dateValue like ?) ";
			selection += " ) ";
			current_args = new String[] {Integer.toString(LxyConfig.PLAN_DATETYPE_DATE),sCurDate,Integer.toString(LxyConfig.TODO_STATUS_DONE),Integer.toString(LxyConfig.PLAN_DATETYPE_EVERYDAY),Integer.toString(LxyConfig.PLAN_DATETYPE_WEEK),LxyUtil.getWeekWhereByDate(sCurDate)};
		}
		
		// Concatenates both arrays in placeholder order: the three need_args first, then the
		// filter args.
		String [] selection_args = new String[need_args.length+current_args.length];
		int pos = 0;
		int i,j;
		for(i=0;i<need_args.length;i++) {
			selection_args[pos++] = need_args[i];
		}
		for(j=0;j<current_args.length;j++) {
			selection_args[pos++] = current_args[j];
		}
		
		return getList(planColumns,tabJoins,selection,selection_args,orderBy,"a._id","");
	}
	
	/**
	 * Returns an empty map if any read throws, because the puts come after all reads. getData
	 * drops such rows.
	 */
	private Map<String,Object> getPlanOne(JSONArray row) {
		Map<String,Object> map = new HashMap<String, Object>();
		try {
			int aId = row.getInt(0);
			String sTitle = row.getString(1);
			int dateType = row.getInt(2);
			String dateValue = row.getString(3);
			String sBeginTime = row.getString(4);
			String sEndTime = row.getString(5);
			int alertTime = row.getInt(6);
			
			boolean isTodayTodo = LxyUtil.planIsTodayTodo(dateType,dateValue);
			int todoStatus;
			// A null status from the LEFT JOIN, meaning no to-do row, is treated as still to do.
			if (row.isNull(7)) {
				todoStatus = LxyConfig.TODO_STATUS_TODO;
			} else {
				todoStatus = row.getInt(7);
			}
			
			// A to-do plan that is not due today gets status 0. getView hides its finish button,
			// and the sort puts it below the higher statuses.
			if (todoStatus==LxyConfig.TODO_STATUS_TODO && !isTodayTodo) {
				todoStatus = 0;
			}
			
			String sRemindDate = LxyUtil.getRemindDateValue(getApplicationContext(),dateType, dateValue);
			String sRemindTime = LxyUtil.getRemindTimeValue(getApplicationContext(),sBeginTime,sEndTime,false);
			// The note is the date and time joined by a space. An alert label is appended after a
			// comma unless alertTime is -1 or the label is empty.
			String sNote = sRemindDate+" "+sRemindTime;
			// 闹铃
			if (alertTime!=-1) {
				String sAlertTimeLabel = LxyUtil.getAlertTimeLabel(res, sBeginTime, sEndTime, alertTime);
				if (sAlertTimeLabel.length()>0) {
					sNote += ","+sAlertTimeLabel;
				}
			}
			
			// 评论
			Object oNoteNum = mNoteNums.get(aId);
			if (oNoteNum!=null) {
				sNote += ",";
				String sNum = res.getString(R.string.comment_num);
				// "/num/" in the comment_num string is replaced by the count, so a count of 3
				// appends that string with 3 filled in.
				sNum = sNum.replace("/num/", oNoteNum+"");
				sNote += sNum;
			}

			
			map.put("id", aId+"");
			map.put("content", sTitle);
			map.put("note", sNote);
			map.put("todoStatus", todoStatus+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}

	private List<Map<String,Object>> getData(String where,String[] sql_where_args,String orderBy) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// Counts are loaded before the rows so that getPlanOne can look up each plan id.
		mNoteNums = getNoteNums();
		JSONArray planList = getList(where,sql_where_args,orderBy);
		int planNum = planList.length();
		if (planNum==0) {
			return list;
		}
		
		for(int i=0;i<planNum;i++) {
			try {
				JSONArray one = planList.getJSONArray(i);
				Map<String,Object> map = getPlanOne(one);
				if (map.size()>0) {
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The comparator orders by descending numeric status. Collections.sort is stable, so rows
		// with equal status keep the orderBy order from SQL.
		Collections.sort(list,new SortByTodoStatus());
		return list;
	}
	
	/**
	 * Recording the refresh time here lets onResume skip reloading until some later change sets a
	 * newer LxyConfig.lastUpdatePlanTime.
	 */
	protected void loadPlanList() {
		mLastRefreshDataTime = System.currentTimeMillis();
		
		int dateType = LxyUtil.parseInt(LxyUtil.getLocalKeyValue(
				getApplicationContext(), "plan_list_datetype"));
		
		int argsNum = 0;
		String where = "";
		// This is a scratch buffer of 10 slots. Only the first argsNum entries are copied into
		// args, so the array length matches the placeholders in `where`.
		String[] tmpArgs = new String[10];
		String orderBy = "a.datetype asc,a.datevalue asc,a.begintime asc,a.updatetime asc";
		int [] dateTypes = res.getIntArray(R.array.g_int_datetypes);
		String [] dateLabels = res.getStringArray(R.array.g_labels_datetypes);
		// A stored type missing from g_int_datetypes falls back to the first label, though the
		// type itself still drives the filter below.
		int pos = LxyUtil.findInt(dateTypes, dateType);
		if (pos==-1) {
			pos = 0;
		}
		String typeName = dateLabels[pos];
		// DONE shows completed date plans, newest date first. DATE repeats the default date rule
		// alone. Any other positive type filters on datetype only. Type 0 or below leaves `where`
		// empty, so getList applies its default filter.
		if (dateType==LxyConfig.PLAN_DATETYPE_DONE) {
			argsNum += 2;
			where = "a.datetype=? and b.status=?";
			tmpArgs[0] = Integer.toString(LxyConfig.PLAN_DATETYPE_DATE);
			tmpArgs[1] = Integer.toString(LxyConfig.TODO_STATUS_DONE);
			orderBy = "a.datevalue desc,a.begintime asc,a.updatetime asc";
		} else if (dateType==LxyConfig.PLAN_DATETYPE_DATE) {
			argsNum += 3;
			where = "a.datetype=? and (a.datevalue>=? or (b.status is null or b.status!=?))";
			tmpArgs[0] = Integer.toString(LxyConfig.PLAN_DATETYPE_DATE);
			tmpArgs[1] = sCurDate;
			tmpArgs[2] = Integer.toString(LxyConfig.TODO_STATUS_DONE);
		} else if(dateType>0){
			argsNum ++ ;
			where = "a.datetype=?";
			tmpArgs[0] = Integer.toString(dateType);
		}
		String[] args = new String[argsNum];
		for(int i=0;i<argsNum;i++) {
			args[i] = tmpArgs[i];
		}
		
		TextView tv = (TextView)findViewById(R.id.header_tv_center);
		String sSelect = res.getString(R.string.g_label_select);
		tv.setText(typeName+" "+sSelect);
		// remindPlanList reads this tag to name the type in its empty-list message, so it must be
		// set before remindPlanList is called.
		tv.setTag(typeName);
		List<Map<String,Object>> planData = getData(where,args,orderBy);
		SwipeListView lv = (SwipeListView) findViewById(R.id.plan_list);
		mAdapter = new ListAdapter(this, planData, lv);
		lv.setAdapter(mAdapter);
		lv.setSwipeListViewListener(new CommonSwipeListViewListener());
		
		// Either the list or the no-data panel is shown, based on the row count.
		remindPlanList(planData.size());
	}
	
	/**
	 * Toggles between the list and the no-data panel. When the list is empty, type 0 shows the
	 * "today" message in the done_great colour, and any other type shows the type message with
	 * "/name/" replaced by the header tag.
	 */
	protected void remindPlanList(int num) {
		ListView lv = (ListView)findViewById(R.id.plan_list);
		LinearLayout ll_nodata = (LinearLayout)findViewById(R.id.ll_nodata);
		
		int dateType = LxyUtil.parseInt(LxyUtil.getLocalKeyValue(
				getApplicationContext(), "plan_list_datetype"));
		TextView tv = (TextView)findViewById(R.id.header_tv_center);
		String typeName = tv.getTag().toString();
		if (num>0) {
			lv.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
			String sRemind = res.getString(R.string.g_remind_nodata_today);
			int aColor = Color.parseColor(res.getString(R.color.done_great));
			if (dateType!=0) {
				sRemind = res.getString(R.string.g_remind_nodata_type);
				sRemind = sRemind.replace("/name/", typeName);
				aColor = Color.parseColor(res.getString(R.color.color_gray));
			}
			
			tv = (TextView)findViewById(R.id.tv_nodata);
			tv.setText(sRemind);
			tv.setTextColor(aColor);
		}
	}
	
	/**
	 * Reloads only on RESULT_OK. After the editor returns, the list is always reloaded. After a
	 * type pick, it reloads only if the type changed.
	 */
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			if (requestCode==REQUEST_CODE_PLAN_OPERA) {
				if (data.hasExtra("isAdd")) {
					boolean isAdd = data.getExtras().getBoolean("isAdd",false);
					int newDateType = data.getExtras().getInt("dateType",0);
					// If a plan of another type is added while a non-default filter is active, the
					// filter is reset to 0 before reloading.
					int oldDateType = LxyUtil.parseInt(LxyUtil.getLocalKeyValue(getApplicationContext(),"plan_list_datetype"));
					
					// 如果在其他类别下添加，则切换回默认类别
					if (isAdd && oldDateType!=0 && oldDateType!=newDateType) {
						LxyUtil.setLocalKeyValue(getApplicationContext(),"plan_list_datetype", "0");
					}
				}
				loadPlanList();
			} else if(requestCode==REQUEST_CODE_TYPE){
				String sOldType = LxyUtil.getLocalKeyValue(getApplicationContext(),"plan_list_datetype");
				int oldType = LxyUtil.parseInt(sOldType);
				int type = data.getExtras().getInt("type");
				if (oldType!=type) {
					LxyUtil.setLocalKeyValue(getApplicationContext(),"plan_list_datetype", ""+type);
					loadPlanList();
				}
			}
		}
	}

	/**
	 * Adds one row per label, tagged with its integer type. The loop runs over dateLabels and
	 * indexes dateTypes, so dateTypes must be at least as long.
	 */
	private void loadTypeList(View contentView) {
		View.OnClickListener typeListener = new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv = (TextView) v;
				String dateType = tv.getTag().toString();
				LxyUtil.setLocalKeyValue(getApplicationContext(), "plan_list_datetype", dateType);
				// The tag's text becomes the stored type, and then the list is rebuilt under it.
				loadPlanList();
				if (typePopupWindow.isShowing()) {
					typePopupWindow.dismiss();
				}
			}
		};
		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.plan_list_type_ll);
		
		int [] dateTypes = res.getIntArray(R.array.g_int_datetypes);
		String [] dateLabels = res.getStringArray(R.array.g_labels_datetypes);
		for(int i=0;i<dateLabels.length;i++) {
			int curType = dateTypes[i];
			String sName = dateLabels[i];
			
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.plan_list_type_item,null);
			LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 0.5dp bottom margin leaves a thin gap between stacked type rows.
			layoutParams.setMargins(0, 0, 0, LxyUtil.dip2px(this, 0.5f));
			tv.setLayoutParams(layoutParams);
			tv.setText(sName);
			tv.setTag(curType);
			ll.addView(tv);
			
			tv.setOnClickListener(typeListener);
		}
	}

	/**
	 * Must run after setContentView, since it looks up the header view that typeClickListener uses
	 * to place the popup.
	 */
	protected void loadTypeWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.plan_list_type, null);
		loadTypeList(contentView);
		typePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		typePopupWindow.setFocusable(true);
		// A background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		typePopupWindow.setOutsideTouchable(true);
		typeParent = this.findViewById(R.id.header_tv_center);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_list);

		// The date is captured once at creation and used for all list queries and the join, while
		// finishPlanInfo reads the date again on each call.
		sCurDate = LxyUtil.getDate(0, "yyyyMMdd");

		res = getResources();
		TextView tv = (TextView) findViewById(R.id.header_tv_center);
		tv.setText(res.getString(R.string.g_footer_todo));
		tv.setOnClickListener(typeClickListener);
		
		tv = (TextView) findViewById(R.id.header_tv_right);
		tv.setTextSize(res.getInteger(R.integer.textsize_num));
		tv.setPadding(0, 0, 0, 0);
		tv.setText(res.getString(R.string.g_label_add2));
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(addListener);

		tv = (TextView) findViewById(R.id.tv_nodata);
		tv.setOnClickListener(addListener);

		loadTypeWindow();

		loadPlanList();
	}
	
	public void editPlanInfo(int planId) {
		Intent intent = new Intent(this, PlanEditActivity.class);
		intent.putExtra("planId", planId);
		startActivityForResult(intent, REQUEST_CODE_PLAN_OPERA);
	}

	/**
	 * Soft delete: data_status is set to DEL with a fresh updatetime. The list query keeps only
	 * data_status=1, so the plan drops out. Id 0 is the new-plan marker and is ignored.
	 */
	public void delPlanInfo(int planId) {
		if (planId==0) {
			return;
		}
		
		PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = sHelper.getWritableDatabase();
		
		long nowTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("_id", planId);
		cv.put("data_status", LxyConfig.DATA_STATUS_DEL);
		cv.put("updatetime", nowTime);
		db.update("plan_info", cv, "_id=?", new String [] {planId+""});
		db.close();

		// Raising this global timestamp makes any activity whose last refresh is older reload in
		// onResume.
		LxyConfig.lastUpdatePlanTime = nowTime;
	}
	
	public void finishPlanInfo(int planId,boolean isFinish) {
		if (planId==0) {
			return;
		}
		
		String todayDate = LxyUtil.getDate(0, "yyyyMMdd");
		
		int status = isFinish?LxyConfig.TODO_STATUS_DONE:LxyConfig.TODO_STATUS_TODO;
		saveTodoData(planId+"", todayDate, status);
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
    		// A back press more than 2000 ms after the previous one only shows a toast and records
    		// the time. A second press within 2000 ms finishes. Since exitTime starts at 0, the
    		// first press always shows the toast.
    		if((System.currentTimeMillis()-exitTime) > 2000) {
    			Toast.makeText(getApplicationContext(), res.getString(R.string.g_remind_exit), Toast.LENGTH_SHORT).show();
    			exitTime = System.currentTimeMillis();
    		} else {
    			finish();
    		}
    		return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
	
	private long exitTime = 0;
	
	@Override
	protected void onResume() {
		// This reloads only when plan data changed after the last loadPlanList.
		if(LxyConfig.lastUpdatePlanTime>mLastRefreshDataTime){
			loadPlanList();
		}
		super.onResume();
	}
	
	
	
    public	class ListAdapter extends BaseSwipeAdapter{
    public ListAdapter(Context context, List<Map<String, Object>> data, SwipeListView swipeListView) {
		super(context, data, swipeListView);
	}

	/**
	 * Views are recycled through ViewHolder. Listeners and tags are set again on every call,
	 * because a recycled view may have belonged to another row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_list_item, parent, false);
				holder = new ViewHolder();
				holder.mBack = (LinearLayout)convertView.findViewById(R.id.back);
				holder.mFinish = (TextView)convertView.findViewById(R.id.btn_finish);
				holder.mDel = (TextView)convertView.findViewById(R.id.btn_del);
				holder.mOne = (LinearLayout)convertView.findViewById(R.id.one);
				holder.mContent = (TextView)convertView.findViewById(R.id.content);
				holder.mNote = (TextView)convertView.findViewById(R.id.note);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mFinish.setOnClickListener(finishListener);
			holder.mDel.setOnClickListener(delListener);
			holder.mOne.setOnClickListener(editListener);
			
			String sId = (String) mData.get(position).get("id");
			// The row's id and position are stored on "back", which is the parent of the finish
			// and delete buttons, so their listeners can read them through getParent.
			holder.mBack.setTag(R.id.tag_id, sId);
			holder.mBack.setTag(R.id.tag_position, position);
			
			holder.mContent.setTag(sId);
			holder.mContent.setText((String) mData.get(position).get("content"));
			holder.mNote.setText((String) mData.get(position).get("note"));
			
			// 默认颜色
			holder.mContent.setTextColor(Color.parseColor(res.getString(R.color.color_gray)));
			holder.mNote.setTextColor(Color.parseColor(res.getString(R.color.color_gray)));
			
        	int todoStatus = LxyUtil.parseInt((String) mData.get(position).get("todoStatus"));
        	holder.mFinish.setVisibility(View.VISIBLE);
        	if (todoStatus==LxyConfig.TODO_STATUS_TODO) { // 今日待办
        		holder.mContent.setTextColor(Color.parseColor(res.getString(R.color.color_dark)));
        	} else if (todoStatus==LxyConfig.TODO_STATUS_DONE) { // 已完成
        		holder.mContent.setTextColor(Color.parseColor(res.getString(R.color.color_del)));
        		holder.mNote.setTextColor(Color.parseColor(res.getString(R.color.color_del)));
        	} else {
        		// Finish is hidden for status 0 (not due today).
        		holder.mFinish.setVisibility(View.GONE);
        	}
        	// 添加删除线
        	boolean isDone = (todoStatus==LxyConfig.TODO_STATUS_DONE);
			holder.mContent.getPaint().setStrikeThruText(isDone);
			holder.mNote.getPaint().setStrikeThruText(isDone);
        	
        	// 完成按钮显示
			boolean isFinish = (todoStatus==LxyConfig.TODO_STATUS_DONE);
			String sIsFinish = isFinish?res.getString(R.string.g_label_cancel_finish):res.getString(R.string.g_label_finish);
			holder.mFinish.setTag(isFinish?"1":"0");
			holder.mFinish.setText(sIsFinish);
			
			return convertView;
		}

	public final class ViewHolder {
		public LinearLayout mBack;
		public TextView mFinish;
		public TextView mDel;
		public LinearLayout mOne;
		public TextView mContent;
		public TextView mNote;
	}
}

	/**
	 * Removes dismissed rows from mData. The positions arrive in reverse sorted order, so removing
	 * a higher index first never shifts the lower ones still waiting.
	 */
	class CommonSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			for(int position:reverseSortedPositions){
				mAdapter.mData.remove(position);
			}
			mAdapter.notifyDataSetChanged();
			
			// 如果删除最后一个 则刷新提示
			int num = mAdapter.mData.size();
			// When the last row goes, the no-data panel is shown without rerunning the query.
			if (num==0) {
				remindPlanList(num);
			}
		}
	}
	
	class SortByTodoStatus implements Comparator<Map<String,Object>> {

		public int compare(Map<String,Object> m1, Map<String,Object> m2) {
            int todoStatus1 = LxyUtil.parseInt((String) m1.get("todoStatus"));
            int todoStatus2 = LxyUtil.parseInt((String) m2.get("todoStatus"));
            // For example, statuses 2 and 0 return -1, so the row with status 2 sorts first. Equal
            // statuses return 0.
            int ret = todoStatus1<todoStatus2?1:(todoStatus1==todoStatus2)?0:-1;
            return ret;
		}

	}

}
