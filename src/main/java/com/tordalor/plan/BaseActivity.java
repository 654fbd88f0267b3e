package com.tordalor.plan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供最顶层的Activity，实现一些基础数据
 */
public class BaseActivity extends Activity{
	/**
	 * Target of dictation text for both listeners; a subclass must assign it before any
	 * recognition result arrives.
	 */
	protected EditText mResultEt;
	/**
	 * Built in onCreate only when supportSpeech is true, so showIatDialog is usable only in that
	 * case.
	 */
	protected RecognizerDialog iatDialog;
	protected SpeechRecognizer mIat;
	
	protected RelativeLayout bannerContainer;
	
	/**
	 * Read once in onCreate, so a subclass has to set it before super.onCreate runs.
	 */
	protected boolean supportSpeech = false;//是否支持语音输入
	
	/**
	 * Holds the running sync spinner so that a later start or stop can cancel it.
	 */
	RotateAnimation curRotateAnimation = null;
	
	protected final int REQUEST_CODE_LOGIN = 98;
	/**
	 * Request code for the login screen opened from syncAllData; onActivityResult starts a new
	 * sync when it returns RESULT_OK.
	 */
	protected final int REQUEST_CODE_SYNCLOGIN = 99;
	
	
	/**
	 * Tags for each TordalorHttpPost request; netSuccess and netFailed switch on the same values
	 * to pick the reply handling.
	 */
	protected final int POST_ACTION_LOGIN = 1;
	protected final int POST_ACTION_REGISTER = 2;
	protected final int POST_ACTION_LOGOUT = 3;
	protected final int POST_ACTION_CHGNAME = 4;
	protected final int POST_ACTION_CHGPWD = 5;
	protected final int POST_ACTION_FINDPWD = 6;
	protected final int POST_ACTION_SYNCALL = 10;
	protected final int POST_ACTION_STAT = 20;
	
	protected long mLastRefreshDataTime = 0;	
	
	/**
	 * Listener for the recognizer without a dialog: it appends the raw result string unparsed, and
	 * on error cancels mIat.
	 */
	protected RecognizerListener mRecoListener = new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume) {
			
		}
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String str = results.getResultString();
			mResultEt.append(str);
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			
		}
		
		@Override
		public void onError(SpeechError error) {
			mIat.cancel();
		}
		
		@Override
		public void onEndOfSpeech() {
			
		}
		
		@Override
		public void onBeginOfSpeech() {			
		}
	};
	
	/**
	 * Listener for the dictation dialog: each result is turned into plain text by JsonParser,
	 * appended, and the cursor is moved to the end so later results follow the existing text.
	 */
	protected RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			mResultEt.append(text);
			mResultEt.setSelection(mResultEt.length());
		}
		
		@Override
		public void onError(SpeechError error) {
			iatDialog.hide();
		}
	};
	
	public BaseActivity(){
		super();
	}
	
	/**
	 * Only a successful return from the sync-triggered login starts syncing again; other request
	 * codes are left to subclasses.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE_SYNCLOGIN && resultCode == RESULT_OK){
			//登录成功返回后，立即再发起一次同步
			syncAllData(getApplicationContext());
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Speech setup comes first, then the visit is recorded before statData runs, so the upload
		// this call may start can include the current visit.
		super.onCreate(savedInstanceState);
		
		//语音识别
		if(supportSpeech){
			// The speech utility is created with the configured app id before the recognizer,
			// which depends on it.
			SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + LxyConfig.KDXF_APPID);
			mIat = SpeechRecognizer.createRecognizer(this, null);
			mIat.setParameter(SpeechConstant.DOMAIN, "iat");//设置领域为听写
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");//设置语言
			mIat.setParameter(SpeechConstant.ACCENT, "mandarin ");//设置普通话
			
			iatDialog = new RecognizerDialog(this,null);			
		}
		
		//记录本次访问
		LxyStat.recordClass(getApplicationContext());
		//统计上传
		statData(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//umeng统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	//显示语音识别dialog
	protected void showIatDialog(){
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
	}
	
	
	//获取各plan的note数量，key-planid，value-note_info中data_status=1的条数
	protected Map<Integer, Integer> getNoteNums(){
		Map<Integer, Integer> nums = new HashMap<Integer, Integer>();
		
		int iPlanId;
		int iNoteNum;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select planid,count(*) from note_info where data_status=1 and uid=? group by planid";
		
		String[] sql_where_args = {LxyConfig.curUid};
		Cursor oCursor = db.rawQuery(sql, sql_where_args);
		while(oCursor.moveToNext()){
			iPlanId = oCursor.getInt(0);
			iNoteNum = oCursor.getInt(1);
			nums.put(iPlanId, iNoteNum);
		}
		
		oCursor.close();
		db.close();
		
		return nums;
	}
	
	
	//将本地数据(uid=0)的uid改为登录后的uid
	public void fillDataUid(String sUid){
		int uid = LxyUtil.parseInt(sUid);
		if(uid == 0){
			return;
		}
		
		PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = sHelper.getWritableDatabase();
		
		long nowTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("updatetime",nowTime);
		
		db.update("plan_info", cv, "uid=?", new String[]{"0"});
		db.update("todo_info", cv, "uid=?", new String[]{"0"});
		db.update("note_info", cv, "uid=?", new String[]{"0"});
		db.close();
	}
	
	//同步全部数据，未登录时提示登录
	public void syncAllData(Context context){
		String sUid = LxyConfig.curUid;
		
		final int iUid = LxyUtil.parseInt(sUid);
		
		if(iUid == 0){
			Resources res = getResources();
			String loginTitle = res.getString(R.string.g_label_login);
			String loginRemind = res.getString(R.string.g_remind_login);
			String sOk = res.getString(R.string.g_label_ok);
			String sCancel = res.getString(R.string.g_label_cancel);
			
			// The positive button carries the cancel label and only dismisses; the negative button
			// carries the OK label and opens LoginActivity with REQUEST_CODE_SYNCLOGIN.
			new AlertDialog.Builder(context).setTitle(loginTitle).setMessage(loginRemind)
			.setPositiveButton(
					sCancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
			.setNegativeButton(
					sOk,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent _intent = new Intent(getApplicationContext(), LoginActivity.class);
							startActivityForResult(_intent, REQUEST_CODE_SYNCLOGIN);
						}
					}).show();
		}else{
			
			if(!LxyConfig.isSyncing){
				LxyConfig.isSyncing = true;
				
				// Spins the left header icon while the sync is running; the layout must contain
				// header_iv_left.
				ImageView iv = (ImageView)findViewById(R.id.header_iv_left);
				startRotateAnimation(iv);
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_sync_start), Toast.LENGTH_SHORT).show();
				
				// The sync time keys end with the uid, so each account keeps its own sync point;
				// an empty value means never synced and becomes "0", which selects every row.
				String last_synctime_local = LxyUtil.getLocalKeyValue(context, "last_synctime_local" + LxyConfig.curUid);
				if(last_synctime_local.isEmpty()){
					last_synctime_local = "0";
				}
				
				Map<String, String> postMap = new HashMap<String, String>();
				
				String[] columns = LxyConfig.planTableSyncColumns;
				String tabJoins = "plan_info";
				String selection = " uid=? and updatetime>?";
				String[] selectionArgs = {sUid, last_synctime_local};
				String orderBy = " updatetime asc";
				String groupBy = "";
				String having = "";
				
				JSONArray planList = getList(columns, tabJoins, selection, selectionArgs, orderBy, groupBy, having);
				
				columns = LxyConfig.todoTableSyncColumns;
				tabJoins = " todo_info a left join plan_info b on a.planid=b._id";
				selection = " a.uid=? and a.updatetime>?";
				selectionArgs = new String[]{sUid, last_synctime_local};
				orderBy = " a.updatetime asc";
				JSONArray todoList = getList(columns, tabJoins, selection, selectionArgs, orderBy, groupBy, having);
				
				columns = LxyConfig.noteTableSyncColumns;
				tabJoins = " note_info a left join plan_info b on a.planid=b._id";
				selection = " a.uid=? and a.updatetime>?";
				selectionArgs = new String[]{sUid, last_synctime_local};
				orderBy = " a.updatetime asc";
				JSONArray noteList = getList(columns, tabJoins, selection, selectionArgs, orderBy, groupBy, having);
				
				JSONArray arr = new JSONArray();
				arr.put(planList);
				arr.put(todoList);
				arr.put(noteList);
				
				String modify_data = arr.toString();
				postMap.put("modify_data", modify_data);
				long nowTime = System.currentTimeMillis();
				postMap.put("now_local", "" + nowTime);
				
				String last_synctime = LxyUtil.getLocalKeyValue(context, "last_synctime" + LxyConfig.curUid);
				postMap.put("last_synctime", last_synctime);
				
				JSONArray arr2 = new JSONArray();
				arr2.put(LxyConfig.planTableSyncColumns.length);
				arr2.put(LxyConfig.todoTableSyncColumns.length);
				arr2.put(LxyConfig.noteTableSyncColumns.length);
				String field_nums = arr2.toString();
				postMap.put("field_nums", field_nums);
				
				TordalorHttpPost mPost = new TordalorHttpPost(this, POST_ACTION_SYNCALL, LxyConfig.syncAllUrl, postMap);
				mPost.start();
			}
		}
	}
	
	//统计数据上传，每天最多一次
	public boolean statData(Context context){
		String last_stattime = LxyUtil.getLocalKeyValue(context, "last_stat_time");
		long lastStatTime = LxyUtil.parseLong(last_stattime);
		long nowTime = System.currentTimeMillis()/1000;
		
		boolean isStat = true;
		
		if(nowTime < lastStatTime + 24*3600){//间隔时间未到不进行统计上传
			isStat = false;
		}else if(!LxyUtil.isNetworkAvailable(context)){//网络不可用不进行统计上传
			isStat = false;
		}else{			
			Map<String, String> postMap = new HashMap<String, String>();
			
			String version = "";
			String sChannel = "";
			// A failure here leaves version or channel as the empty string and the post goes on.
			try {				
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				version = "" + pi.versionCode;
				
				ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				sChannel = appInfo.metaData.getString("UMENG_CHANNEL");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			postMap.put("version", version);
			postMap.put("channel", sChannel);
			
			String sukey = LxyUtil.getLocalKeyValue(context, "mobile_key");
			String suinfo = LxyUtil.getLocalKeyValue(context, "mobile_info");
			// An existing mobile_key wins; mobile_info is sent only when no key is stored yet, and
			// with neither the upload is skipped.
			if(sukey.length() > 0){
				postMap.put("sukey", sukey);
			}else if(suinfo.length() > 0){
				postMap.put("suinfo", suinfo);
			}else{
				return false;
			}
			
			//每次统计的数据
			JSONObject object = getUploadObject();
			
			String data = object.toString();
			postMap.put("data", data);
			
			TordalorHttpPost mPost = new TordalorHttpPost(this, POST_ACTION_STAT, LxyConfig.statUrl, postMap);
			mPost.start();
		}
		
		return isStat;
	}
	
	/**
	 * Starts from LxyStat's object and adds, for each stat code that parses to a positive number,
	 * the count of active rows (data_status=1) in the table at the same index of statFields; codes
	 * of 0 or below are skipped.
	 */
	private JSONObject getUploadObject(){
		JSONObject object = LxyStat.getUploadObject(getApplicationContext());
		
		try {
			//各表的数据总数直接count取得
			String[] codes = LxyStat.statCodes;
			String[] fields = LxyStat.statFields;
			int len = codes.length;
			int num;
			int aCode;
			String sCode,sTable;
			for(int i=0;i<len;i++){
				sCode = codes[i];
				aCode = LxyUtil.parseInt(sCode);
				if(aCode <= 0){
					continue;
				}
				
				sTable = fields[i];
				
				num = getCount(sTable, "data_status=1",new String[]{});
				object.put(sCode, num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	//http返回成功后的处理
	protected void netSuccess(int action, String sVal){
		switch (action) {
		case POST_ACTION_FINDPWD:
			try {
				JSONObject object = new JSONObject(sVal);
				
				boolean state = object.getBoolean("state");
				String sMsg = object.getString("msg");
				
				if(!state){
					Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
				}else{
					JSONObject userInfo = object.getJSONObject("info");
					String sEmail = userInfo.getString("email");
					
					Resources res = getResources();
					String sTitle = res.getString(R.string.ac_findpw_sucessdialog_title);
					String sOk = res.getString(R.string.g_label_ok);
					String sMsg1 = res.getString(R.string.ac_findpw_sucessdialog_msg);
					// The message resource holds the placeholder /replace/, which is swapped for
					// the email returned by the server.
					sMsg1 = sMsg1.replace("/replace/", sEmail);
					new AlertDialog.Builder(this).setTitle(sTitle).setMessage(sMsg1)
					.setPositiveButton(
							sOk,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Intent data = new Intent();
									setResult(RESULT_OK, data);

									finish();
								}
							}).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_neterror), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case POST_ACTION_LOGIN:
		case POST_ACTION_REGISTER:
		case POST_ACTION_CHGNAME:
			try {
				JSONObject object = new JSONObject(sVal);
				
				boolean state = object.getBoolean("state");
				String sMsg = object.getString("msg");
				
				if(!state){
					Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
				}else{
					JSONObject userInfo = object.getJSONObject("info");
					String sUid = userInfo.getString("id");					
					String sUserInfo = userInfo.toString();
					
					// An empty id becomes "0" in memory, while the raw id is what gets stored
					// under "uid" and used for the user_ key.
					LxyConfig.curUid = sUid.isEmpty() ? "0" : sUid;
					LxyUtil.setLocalKeyValue(getApplicationContext(), "uid", sUid);
					LxyUtil.setLocalKeyValue(getApplicationContext(), "user_" + sUid, sUserInfo);
					
					//将本地uid为0的数据改为当前uid
					fillDataUid(sUid);
					
					Intent data = new Intent();
					setResult(RESULT_OK, data);

					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_neterror), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case POST_ACTION_LOGOUT:
			try {
				JSONObject object = new JSONObject(sVal);
				
				boolean state = object.getBoolean("state");
				String sMsg = object.getString("msg");
				
				if(!state){
					Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
				}else{
					// Logout resets to the logged-out uid 0 and bumps both update times, which the
					// other screens can compare against to reload data.
					LxyConfig.curUid = "0";
					
					long nowTime = System.currentTimeMillis();
					LxyConfig.lastUpdatePlanTime = nowTime;
					LxyConfig.lastUpdateNoteTime = nowTime;
					
					//删除本地保存的cookie
					LxyUtil.removeLocalValuesByPrefix(getApplicationContext(), "cookie_");
					
					LxyUtil.setLocalKeyValue(getApplicationContext(), "uid", "");
					
					Intent data = new Intent();
					setResult(RESULT_OK, data);

					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_neterror), Toast.LENGTH_SHORT).show();
			}		
			break;
		case POST_ACTION_CHGPWD:
			try {
				JSONObject object = new JSONObject(sVal);
				
				boolean state = object.getBoolean("state");
				String sMsg = object.getString("msg");
				
				if(!state){
					Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
				}else{					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ac_changepw_tip_changepw_sucess), Toast.LENGTH_SHORT).show();
					
					Intent data = new Intent();
					setResult(RESULT_OK, data);

					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_neterror), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case POST_ACTION_SYNCALL:
			try {
				JSONObject object = new JSONObject(sVal);
				
				boolean state = object.getBoolean("state");
				String sMsg = object.getString("msg");
				
				if(!state){
					Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
					LxyConfig.isSyncing = false;
					stopRotateAnimation();
				}else{
					JSONArray retInfo = object.getJSONArray("info");
					
					//last_synctime
					String last_synctime = retInfo.getString(0);
					// Both times are stored before the row merge because updateSyncData reads
					// last_synctime_local back as its time limit.
					LxyUtil.setLocalKeyValue(getApplicationContext(), "last_synctime" + LxyConfig.curUid, last_synctime);
					
					String last_synctime_local = retInfo.getString(1);
					LxyUtil.setLocalKeyValue(getApplicationContext(), "last_synctime_local" + LxyConfig.curUid, last_synctime_local);
					
					JSONArray plan_ids = retInfo.getJSONArray(2);
					JSONArray note_ids = retInfo.getJSONArray(3);
					
					updateSyncIds("plan_info", plan_ids);
					updateSyncIds("note_info", note_ids);
					
					JSONArray new_plan_list = retInfo.getJSONArray(4);
					JSONArray new_todo_list = retInfo.getJSONArray(5);
					JSONArray new_note_list = retInfo.getJSONArray(6);
					
					updateSyncData("plan_info", false, LxyConfig.planTableDownloadColumns, new_plan_list);
					updateSyncData("todo_info", true, LxyConfig.todoTableDownloadColumns, new_todo_list);
					updateSyncData("note_info", false, LxyConfig.noteTableDownloadColumns, new_note_list);
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_sync_sucess), Toast.LENGTH_SHORT).show();
					// Calls onResume directly so that any override reloads its screen;
					// MobclickAgent.onResume also runs again.
					onResume();
					
					LxyConfig.isSyncing = false;
					stopRotateAnimation();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.g_tip_sync_failed), Toast.LENGTH_SHORT).show();
				// The sync flag and spinner are reset on every path, whether failed state, success
				// or exception, so a later sync can start.
				LxyConfig.isSyncing = false;
				stopRotateAnimation();
			}
			
			break;
		case POST_ACTION_STAT:
			try {
				Context context = getApplicationContext();
				JSONObject object = new JSONObject(sVal);
				
				boolean state = object.getBoolean("state");
				
				if(!state){
					//统计失败本地参数更改
					LxyUtil.setLocalKeyValue(context, "last_stat_time", "0");
					LxyUtil.setLocalKeyValue(context, "mobile_key", "");
				}else{
					//本地参数更改
					JSONArray retInfo = object.getJSONArray("info");
					String sukey = retInfo.getString(0);
					LxyUtil.setLocalKeyValue(context, "mobile_key", sukey);

					// Stored in seconds to match the comparison in statData.
					long nowTime = System.currentTimeMillis()/1000;
					LxyUtil.setLocalKeyValue(context, "last_stat_time", "" + nowTime);
					LxyUtil.setLocalKeyValue(context, "stat_info", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		// The stat case has no break and falls through here, which only breaks.
		default:
			break;
		}
		
		return;
	}
	
	//http返回失败后的处理，主要用于显示异常情况
	protected void netFailed(int action, String sMsg){
		switch (action) {
		case POST_ACTION_STAT:
			break;
		case POST_ACTION_SYNCALL:
			LxyConfig.isSyncing = false;
			stopRotateAnimation();
		default:
			if(sMsg.isEmpty()){
				sMsg = getResources().getString(R.string.g_tip_neterror);
			}
			
			Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
			break;
		}
		return;
	}
	
	//获取某一天的计划总数
	protected int getDayPlanNum(String sDate){
		int planNum = 0;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Map<String, Object> map = LxyUtil.getPlanCondsByDate(sDate);
		
		String cond = (String)map.get("cond");
		String[] args = (String[])map.get("args");
		
		String sql;
		sql = "select count(*)";
		sql += " from plan_info a left join todo_info b";
		sql += " on a._id=b.planid and b.data_status=1 and (a.datetype=? or b.date=?)";
		sql += " where a.uid=? and a.data_status=1";
		sql += cond;
				
		int pos = 0;
    	String[] sql_args = new String[3 + args.length];
    	
		sql_args[pos++] = Integer.toString(LxyConfig.PLAN_DATETYPE_DATE);
		sql_args[pos++] = sDate;
		sql_args[pos++] = LxyConfig.curUid;
		for(int i=0;i<args.length;i++){
			sql_args[pos++] = args[i];
		}
		
		Cursor oCursor = db.rawQuery(sql, sql_args);
		while(oCursor.moveToNext()){
			planNum = oCursor.getInt(0);
		}
		oCursor.close();
		db.close();
		
		return planNum;
	}
	
	//获取某一天的完成数量
	protected int getDayDoneNum(String sDate){
		int doneNum = 0;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String sql = "select count(*) from todo_info";
		sql += " where data_status=1 and uid=? and date=? and status=?";
		
		String[] sql_args = new String[]{LxyConfig.curUid, sDate, "1"};
		Cursor oCursor = db.rawQuery(sql, sql_args);
		
		while(oCursor.moveToNext()){
			doneNum = oCursor.getInt(0);
		}
		
		oCursor.close();
		db.close();
		
		return doneNum;
	}
	
	//获取某一天的待完成数量
	protected int getDayTodoNum(String sDate){
		int todoNum = 0;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Map<String, Object> map = LxyUtil.getPlanCondsByDate(sDate);
		
		String cond = (String)map.get("cond");
		String[] args = (String[])map.get("args");
		
		String sql;
		sql = "select count(*) from plan_info a left join todo_info b";
		sql += " on a._id=b.planid and b.data_status=1 and (a.datetype=? or b.date=?)";
		sql += " where a.uid=? and a.data_status=1 and a.title!='' ";
		sql += " and (b.status is null or b.status!=?)";
		sql += cond;
				
		int pos = 0;
    	String[] sql_args = new String[4 + args.length];
    	
		sql_args[pos++] = "1";
		sql_args[pos++] = sDate;
		sql_args[pos++] = LxyConfig.curUid;
		sql_args[pos++] = "1";
		for(int i=0;i<args.length;i++){
			sql_args[pos++] = args[i];
		}
		
		Cursor oCursor = db.rawQuery(sql, sql_args);
		
		while(oCursor.moveToNext()){
			todoNum = oCursor.getInt(0);
		}
		
		oCursor.close();
		db.close();
		
		return todoNum;
	}
	
	//判断某个计划是否是真正完成
	//一次性计划先按日期判断，其余按完成时间是否不晚于endtime判断
	protected boolean isPerfectDone(String sId, long lDoneTime){
		boolean isPerfect = false;
		
		String[] fields = {"datetype","datevalue","endtime"};
		String[] args = {sId};
		JSONArray list = getList(fields, "plan_info", "_id=?", args, "", "",  "");
		
		if(list.length() == 0){
			isPerfect = false;
		}else{
			try {
				String doneDate = LxyUtil.getDateByTime(lDoneTime, "yyyyMMdd");
				String doneTime = LxyUtil.getDateByTime(lDoneTime, "HH:mm");
				
				JSONArray one;
				one = list.getJSONArray(0);
				int dateType = one.getInt(0);
				String dateValue = one.getString(1);
				String endTime = one.getString(2);
				
				boolean isOnceTodo = isOnceTodoByDateType(dateType);
				
				if(isOnceTodo){
					if(dateValue.compareToIgnoreCase(doneDate) < 0){
						//一次性计划，已过的日期
						isPerfect = false;
						return isPerfect;
					}else if(dateValue.compareToIgnoreCase(doneDate) > 0){
						//一次性计划，未来的日期
						isPerfect = true;
						return isPerfect;
					}
				}
				
				isPerfect = endTime.compareToIgnoreCase(doneTime) >= 0;
			} catch (Exception e) {
				e.printStackTrace();
				isPerfect = false;
			}	
		}
		
		return isPerfect;
	}
	
	//是否是完成的计划
	protected boolean isDoneTodo(String planId, String sDate){
		boolean isDone = false;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String sql;
		sql = "select a.planid from todo_info a left join plan_info b on a.planid=b._id";
		sql += " where a.data_status=1 and a.status=? and b._id=? and (b.datetype=? or a.date=?)";
		String[] sql_args = {"1", planId, "1", sDate};
		Cursor oCursor = db.rawQuery(sql, sql_args);
		isDone = oCursor.getCount() > 0;
		
		oCursor.close();
		db.close();
		
		return isDone;
	}
	
	//通过日期类型判断其是否一次性计划
	protected boolean isOnceTodoByDateType(int dateType){
		if(dateType == LxyConfig.PLAN_DATETYPE_DATE){
			return true;
		}
		
		return false;
	}
	
	//是否是一次性计划
	protected boolean isOnceTodo(String sId){
		int dateType = 0;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String sql = "select datetype from plan_info where _id=?";
		
		Cursor oCursor = db.rawQuery(sql, new String[]{sId});
		while(oCursor.moveToNext()){
			dateType = oCursor.getInt(0);
		}
		
		oCursor.close();
		db.close();
		
		return isOnceTodoByDateType(dateType);
	}
	
	//保存todo完成数据
	protected boolean saveTodoData(String planId, String sDate, int status){
		PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = sHelper.getWritableDatabase();
		
		long nowTime = System.currentTimeMillis();
			
		ContentValues cv = new ContentValues();
		cv.put("planid", planId);
		cv.put("date", sDate);
		cv.put("uid", LxyConfig.curUid);
		cv.put("status", status);
		cv.put("updatetime", nowTime);
		cv.put("data_status", LxyConfig.DATA_STATUS_OK);
		db.replace("todo_info", null, cv);
		
		//一次性计划，其他日期行data_status改为2
		boolean isOnce = isOnceTodo(planId);
		if(isOnce){
			ContentValues cv2 = new ContentValues();
			cv2.put("updatetime", nowTime);
			cv2.put("data_status",LxyConfig.DATA_STATUS_DEL);
			db.update("todo_info", cv2, "planid=? and data_status=1 and date!=?", new String[]{planId,sDate});
		}
		
		db.close();
		
		LxyConfig.lastUpdatePlanTime = nowTime;
		
		return true;
	}

	//取消完成
	protected boolean deleteTodoData(String planId){
		PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = sHelper.getWritableDatabase();
		
		long nowTime = System.currentTimeMillis();

		ContentValues cv = new ContentValues();
		cv.put("updatetime", nowTime);
		cv.put("data_status", LxyConfig.DATA_STATUS_DEL);
		db.update("todo_info", cv, "uid=? and planid=?", new String[]{LxyConfig.curUid,planId});
		
		db.close();
		
		LxyConfig.lastUpdatePlanTime = nowTime;
		
		return true;
	}
	
	
	//获取表的gid与_id对应关系
	//key-value gid-_id
	protected Map<String, String> getGids(String table){
		Map<String, String> gids = new HashMap<>();
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select _id,gid from " + table;
		sql += " order by _id asc";
		Cursor oCursor = db.rawQuery(sql, new String[]{});
		
		String id;
		String gid;
		int num = oCursor.getCount();
		
		if(num > 0){
			while(oCursor.moveToNext()){
				id = oCursor.getString(0);
				gid = oCursor.getString(1);
				
				gids.put(gid, id);
			}
		}
		oCursor.close();
		db.close();
		
		return gids;
	}
	
	//以列表的形式返回所有查询到的值
	protected JSONArray getList(String[] columns, String tabJoins, String selection, String[] selectionArgs, String orderBy, String groupBy, String having){
		JSONArray list = new JSONArray();
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select " + LxyUtil.implode(",", columns) + " from " + tabJoins;
		if(!selection.isEmpty()){
			sql += " where " + selection;
		}
		if(!groupBy.isEmpty()){
			sql += " group by " + groupBy;
		}
		if(!orderBy.isEmpty()){
			sql += " order by " + orderBy;		
		}
		Cursor oCursor = db.rawQuery(sql, selectionArgs);
		
		int num = oCursor.getCount();
		
		if(num > 0){
			int columnsLen = columns.length;
			while(oCursor.moveToNext()){
				JSONArray row = new JSONArray();
				for(int i=0;i<columnsLen;i++){
					row.put(oCursor.getString(i));
				}
				
				list.put(row);
			}
		}
		oCursor.close();
		db.close();
		
		return list;
	}
	
	//获取符合条件的数量
	protected int getCount(String tabJoins, String selection, String[] selectionArgs){
		int num = 0;
		
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String sql = "select count(*) from " + tabJoins;
		if(!selection.isEmpty()){
			sql += " where " + selection;
		}
		
		Cursor oCursor = db.rawQuery(sql, selectionArgs);
		
		while(oCursor.moveToNext()){
			num = oCursor.getInt(0);
		}

		oCursor.close();
		db.close();
		
		return num;
	}
	
	//按服务端返回的[_id, gid]更新本地数据的gid
	protected boolean updateSyncIds(String table, JSONArray ids){
		PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = sHelper.getWritableDatabase();
		
		String id;
		String gid;
		
		for(int i=0;i<ids.length();i++){
			try {
				JSONArray row = ids.getJSONArray(i);				
				id = row.isNull(0) ? "0" : row.getString(0);
				gid = row.isNull(1) ? "0" : row.getString(1);
				
				ContentValues cv = new ContentValues();
				cv.put("gid", gid);
				db.update(table, cv, "uid=? and _id=?", new String[]{LxyConfig.curUid, id});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		db.close();
		
		return true;
	}
	
	//将服务端下载的数据写入本地表
	//isReplace为true时用replace写入，否则按gid更新已有行或插入新行
	//columns和数据的对应为：columns[j]=row[j]
	//planid会替换为本地plan_info的_id，找不到时为0
	protected boolean updateSyncData(String table, boolean isReplace, String[] columns, JSONArray data){
		PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = sHelper.getWritableDatabase();
		
		Map<String, String> curIds = new HashMap<>();//表的gid-_id关系
		Map<String, String> planIds = new HashMap<>();//plan_info的gid-_id关系
		
		//columns中有无planid
		boolean hasPlanId = LxyUtil.findString(columns, "planid") != -1;
		
		if(!isReplace){//非替换的情况下，获取各表的id，用于更新
			curIds = getGids(table);
		}
		
		if(hasPlanId){//转换planid时，需要获取planinfo的id
			planIds = getGids("plan_info");
		}
		
		// Read after netSuccess saved the new local sync time, so it holds the value just
		// received.
		long lMaxTime = LxyUtil.parseLong(LxyUtil.getLocalKeyValue(getApplicationContext(), "last_synctime_local" + LxyConfig.curUid));
		
		for(int i=0;i<data.length();i++){
			ContentValues cv = new ContentValues();
			try {
				// uid is put before the columns, so a uid column in the row would override the
				// current uid.
				cv.put("uid", LxyConfig.curUid);
				
				JSONArray row = data.getJSONArray(i);
				String s;
				for(int j=0;j<columns.length;j++){
					// Null cells are written as "0".
					s = row.isNull(j) ? "0" : row.getString(j);
					cv.put(columns[j], s);
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			
			if(hasPlanId){
				// The downloaded planid is a server gid; it is mapped to the local _id, and a gid
				// not found in plan_info gives "0".
				String gPlanId = cv.get("planid").toString();
				String planId;
				if(planIds.containsKey(gPlanId)){
					planId = planIds.get(gPlanId);
				}else{
					planId = "0";
				}
				
				if(!table.equalsIgnoreCase("note_info") && LxyUtil.parseInt(planId) == 0){
					continue;//除note_info外，没有对应plan的数据跳过
				}
				
				cv.put("planid", planId);
			}
			
			cv = LxyUtil.formatServiceDataToMobile(cv, lMaxTime);
			
			if(isReplace){
				db.replace(table, null, cv);
			}else{
				// Non-replace mode expects a gid column. A gid matching a local row updates that
				// row and keeps its own createtime; otherwise a new row is inserted.
				String gid = cv.get("gid").toString();
				String id = curIds.get(gid);
				if(LxyUtil.parseInt(id) > 0){
					cv.remove("createtime");
					db.update(table, cv, "uid=? and _id=?", new String[]{LxyConfig.curUid, id});
				}else{
					db.insert(table, null, cv);
				}
			}
		}
		
		long nowTime = System.currentTimeMillis();
		
		// Both update times are bumped even when no row was written.
		LxyConfig.lastUpdatePlanTime = nowTime;
		LxyConfig.lastUpdateNoteTime = nowTime;
		
		db.close();
		return true;
	}


	//旋转动画
    public void startRotateAnimation(View view){
      if(curRotateAnimation !=null){
    	  curRotateAnimation.cancel();
      }
      
      float centerX = view.getWidth()/2.0f;
      float centerY = view.getHeight()/2.0f;
      curRotateAnimation = new RotateAnimation(0, 360, centerX, centerY);
      curRotateAnimation.setFillBefore(true);
      curRotateAnimation.setDuration(700);
      curRotateAnimation.setRepeatMode(Animation.RESTART);
      curRotateAnimation.setRepeatCount(Animation.INFINITE);
      LinearInterpolator lir = new LinearInterpolator();
      curRotateAnimation.setInterpolator(lir);
      view.startAnimation(curRotateAnimation);
    }
    
    /**
     * Does nothing when no spin is running, so the several reset paths can call it safely.
     */
    public void stopRotateAnimation(){
  	  if(curRotateAnimation != null){
  		  curRotateAnimation.cancel();
  		  curRotateAnimation = null;
  	  }
    }

    //完成提醒
    protected void showDoneRemind(String planId){
    	long nowTime = System.currentTimeMillis();
    	
    	Resources res = getResources();
    	boolean isPerfect = isPerfectDone(planId, nowTime);
    	String sDate = LxyUtil.getDate(0, "yyyyMMdd");
    	int doneNum = getDayDoneNum(sDate);
    	
    	final int aRemind = isPerfect ? R.string.g_remind_perfect : R.string.g_remind_great;    			
		String sRemind = res.getString(aRemind);
		
		final int aColor = Color.parseColor(res.getString(isPerfect ? R.color.done_perfect : R.color.done_great));
		
		Context context = getApplicationContext();
		Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, -100);

        LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.done_remind, null);
		TextView remindTv = (TextView)ll.getChildAt(0);
        remindTv.setText(sRemind + "\n" + doneNum);	
        remindTv.setTextColor(aColor);
        toast.setView(ll);
        toast.show();
    }
    
	//获取得分的layout
    protected LinearLayout getScoreLayout(String sSelDate){
    	Resources res = getResources();
    	
    	int doneNum = getDayDoneNum(sSelDate);
    	int todoNum = getDayTodoNum(sSelDate);
    	int score = LxyUtil.getScore(doneNum,todoNum);
    	int scoreColor = LxyUtil.getScoreColor(score);
    	
    	LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.score_remind, null);
    	
    	TextView doneTv = (TextView)ll.findViewById(R.id.score_tv_done);
    	TextView todoTv = (TextView)ll.findViewById(R.id.score_tv_todo);
    	TextView scoreTv = (TextView)ll.findViewById(R.id.score_tv_score);
    	
    	doneTv.setText("" + doneNum);
    	todoTv.setText("" + todoNum);
    	scoreTv.setText("" + score);
    	scoreTv.setTextColor(Color.parseColor(res.getString(scoreColor)));
    	
    	return ll;
    }
    
    //显示计划得分情况
	protected void showScore(String sSelDate){
		Context context = getApplicationContext();
		Toast toast = new Toast(context);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, -100);
		
    	LinearLayout ll = getScoreLayout(sSelDate);
    	toast.setView(ll);
    	toast.show();
	}
}
