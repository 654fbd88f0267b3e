/*
 * Adds or edits one note row in the local note_info table. A noteId of 0 in the extras means a new
 * note; a non-zero id is loaded first, and if no live row for the current user matches it, noteId
 * falls back to 0 so the save inserts instead. Saving writes the text, planId and time, sets
 * LxyConfig.lastUpdateNoteTime, and returns RESULT_OK, so the list screen can tell its data is
 * stale. The speech button opens the base class's recognition dialog.
 */
package com.tordalor.plan;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class CommentActivity extends BaseActivity {
	private int planId = 0;		//计划ID
	private int noteId = 0;		//记录ID
	
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so anything the base class reads during its own onCreate
		// already sees true.
		supportSpeech = true;	//是否支持语音
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		res = getResources();
		
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the caller must always supply extras; a
		// missing key defaults to 0.
		planId = bundle.getInt("planId", 0);
		noteId = bundle.getInt("noteId", 0);
		
		// Runs before mResultEt is assigned, so loadNoteInfo looks up the EditText itself. It may
		// reset noteId to 0, which the focus choice below depends on.
		loadNoteInfo();
		
		mResultEt = (EditText) findViewById(R.id.comment_et_content);
		
		// A new note gets focus at once. An existing note opens unfocused so it can be read first.
		if( noteId == 0 ){
			mResultEt.requestFocus();
		} else {
			mResultEt.clearFocus();
		}
		
		ImageButton ib = (ImageButton) findViewById(R.id.comment_ibt_speech);
		ib.setOnClickListener(speakClkListener);

        TextView tv = (TextView) findViewById(R.id.header_tv_title);
        tv.setText( res.getString( R.string.comment_title ) );
        
        Button bt = (Button) findViewById(R.id.foot_bt_cancel);
        bt.setOnClickListener(cancelListener);
        
        Button bt1 = (Button) findViewById(R.id.foot_bt_ok);
        bt1.setOnClickListener(finishListener);
        
	}
    
    
	
    //语音识别操作
    public View.OnClickListener speakClkListener = new View.OnClickListener() {
        public void onClick(View v) {
        	showIatDialog();
        	LxyStat.recordEvent(getApplicationContext(), "voice");
        }
    };
    
	//取消
	private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
        	LxyStat.recordEvent(getApplicationContext(), "cancel");
        	
            // 关闭窗体
        	Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
            
            mResultEt.clearFocus();
            finish();
        }
    };
	
    //保存
	private View.OnClickListener finishListener = new View.OnClickListener() {
        public void onClick(View v) {
        	EditText et = (EditText) findViewById(R.id.comment_et_content);
        	String sContent = et.getText().toString();
        	
        	// Checks the raw length with no trimming, so whitespace-only text is saved.
        	if( sContent.length() == 0 ){
        		Toast.makeText(
                		getApplicationContext(), 
                		res.getString( R.string.comment_title_empty ),
                		Toast.LENGTH_SHORT).show();
        		return;
        	} else if( sContent.length() >= 10240 ){
        		sContent = sContent.substring(0, 10240);
        	}
        	
        	//获取数据库连接
        	PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
        	SQLiteDatabase db = sHelper.getWritableDatabase();
        	
        	long nowTime = System.currentTimeMillis();
        	
			ContentValues cv = new ContentValues();
        	cv.put("content", sContent);
        	cv.put("planId", planId);
        	cv.put("updatetime", nowTime);
        	
        	// Updating keeps the row's uid and createtime. Only an insert sets the owner and
        	// creation time, both from the current user and the same nowTime.
        	if( noteId > 0 ){
        		cv.put("_id", noteId );
        		db.update("note_info", cv, "_id=?", new String[]{ "" + noteId });
        	} else {
        		cv.put("uid", LxyConfig.curUid);
        		cv.put("createtime", nowTime);
    	        
		        // 插入一条数据
				db.insert("note_info", null, cv);
        	}
			
			// 释放资源，关闭链接
			db.close();
			// Read by CommentListActivity.onResume: a value newer than that screen's last load
			// makes it reload the list.
			LxyConfig.lastUpdateNoteTime = nowTime;
			
        	LxyStat.recordEvent(getApplicationContext(), "save");
            
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            
            // 关闭窗体
            mResultEt.clearFocus();
            finish();
        }
    };
    
    
    
    /**
     * Fills the editor from an existing note and also takes its planId from the row, which
     * replaces any planId from the extras. Only rows with data_status 1 that belong to
     * LxyConfig.curUid are found, so deleted notes and notes of other users give zero rows and
     * turn the screen into a new note.
     */
    protected void loadNoteInfo() { 
    	
    	if( noteId != 0 ){
			//获取数据库连接
	    	PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = sHelper.getReadableDatabase();
			
			String sql = "select planid,content from note_info where data_status=1 and uid=? and _id=? ";
			Cursor oCursor = db.rawQuery(sql, new String[] { LxyConfig.curUid, "" + noteId });
			
			int num = oCursor.getCount();
			
			if( num == 0 ){
				noteId = 0;
				
				oCursor.close();		//关闭游标
				db.close();
				
			} else {
				
				if( oCursor.moveToNext() ){
					planId = oCursor.getInt(0);
					String sContent = oCursor.getString(1);
					
					EditText et = (EditText) findViewById(R.id.comment_et_content);
					et.setText(sContent);
					// Places the caret after the last character of the loaded text.
					et.setSelection(sContent.length());
				}
				
				oCursor.close();		//关闭游标
				db.close();
			}
    	}
		
    }

}
