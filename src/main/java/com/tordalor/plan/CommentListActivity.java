/*
 * Shows the current user's live notes in a swipe list, with pinned notes first and then the most
 * recently updated. Each row can be tapped to edit in CommentActivity, or swiped to reveal pin and
 * delete buttons. Rows come from getList as JSON arrays in noteColumns order, are turned into maps
 * by getOne, and are bound by ListAdapter. The list is rebuilt after a successful edit, after
 * pinning, and in onResume whenever LxyConfig.lastUpdateNoteTime is newer than
 * mLastRefreshDataTime. Delete instead removes the row in place through the swipe dismiss
 * callback.
 */
package com.tordalor.plan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalor.plan.swipelistview.BaseSwipeListViewListener;
import com.tordalor.plan.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CommentListActivity extends BaseActivity{
	
	Resources res;
	
	/**
	 * Today's date as yyyyMMdd, refreshed on each load. getOne uses it to decide whether to show a
	 * time or a date.
	 */
	String sTodayDate;

	protected static int REQUEST_CODE_EDITCOMMENT  = 500;	//编辑备忘录
	
	/**
	 * The order here fixes the indexes that getOne reads: 0 id, 1 plan title, 2 content, 3
	 * updatetime, 4 plan status, 5 istop.
	 */
	private final String[] noteColumns = new String[]{ "a._id", "b.title", "a.content", "a.updatetime", "b.data_status", "a.istop" };
	
	ListAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comment_list);
		
		res = getResources();
		
		TextView tv = (TextView) findViewById(R.id.header_tv_center);
		tv.setText( res.getString( R.string.g_label_notelist ) );
		
		TextView tv1 = (TextView) findViewById(R.id.header_tv_right);
		tv1.setTextSize( res.getInteger( R.integer.textsize_num ) );
		tv1.setPadding(0, 0, 0, 0);
		tv1.setText( res.getString( R.string.g_label_add2 ) );
		tv1.setVisibility(View.VISIBLE);
		tv1.setOnClickListener( addCommentListener );
		
		TextView tv2 = (TextView) findViewById(R.id.tv_nodata);
		tv2.setOnClickListener( addCommentListener );
		
		loadCommentList();
	}
	
	View.OnClickListener addCommentListener = new View.OnClickListener() {
		public void onClick(View v) {
			editNoteInfo(0);
			LxyStat.recordEvent(getApplicationContext(), "add");
		}
	};
	
	View.OnClickListener editCommentListener = new View.OnClickListener() {
		public void onClick(View v) {
			LinearLayout oLayout = (LinearLayout) v;
			// Expects the first child of the tapped row to carry the note id as its tag, which
			// getView sets on mContent.
			int noteId = Integer.parseInt( oLayout.getChildAt(0).getTag().toString() );
			editNoteInfo(noteId);
			LxyStat.recordEvent(getApplicationContext(), "edit");
		}
	};
	
	View.OnClickListener delCommentListener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView txt = (TextView) v;
			LinearLayout oLayout = (LinearLayout) txt.getParent();
			// The button's parent is the row's back layout, which getView tags with both the note
			// id and the list position.
			int noteId = Integer.parseInt( oLayout.getTag(R.id.tag_id).toString() );
			int notePos = Integer.parseInt( oLayout.getTag(R.id.tag_position).toString() );
			
			// The database change happens first. The adapter's entry is removed in onDismiss, not
			// here.
			delNoteInfo(noteId);
			
			mAdapter.mSwipeListView.closeAnimate( notePos );
			mAdapter.mSwipeListView.dismiss( notePos );
			LxyStat.recordEvent(getApplicationContext(), "delete");
		}
	};
	
	View.OnClickListener topCommentListener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView txt = (TextView) v;
			LinearLayout oLayout = (LinearLayout) txt.getParent();
			int noteId = Integer.parseInt( oLayout.getTag(R.id.tag_id).toString() );
			// The button's tag holds the current pin state as "0" or "1", set in getView; the
			// click flips it.
			boolean istop = LxyUtil.parseInt(txt.getTag().toString()) > 0;
			
			boolean newIstop = !istop;
			topNoteInfo(noteId, newIstop);
			
			// A full reload is needed because pinning changes the sort order (istop desc), so the
			// row moves position.
			loadCommentList();
			
			String s = newIstop ? "top" : "untop";
			LxyStat.recordEvent(getApplicationContext(), s);
		}
	};
	
	public void editNoteInfo(int noteId){
		Intent _intent = new Intent( CommentListActivity.this, CommentActivity.class );
		_intent.putExtra( "noteId", noteId );
		startActivityForResult( _intent, REQUEST_CODE_EDITCOMMENT);
	}
	
	//删除备忘录
	public void delNoteInfo(int noteId){
		
		// Id 0 is ignored. The row is not removed but marked deleted, which the data_status=1
		// filter in getList then excludes.
		if( noteId != 0 ){
			//获取数据库连接
			PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = sHelper.getWritableDatabase();
			
			long nowTime = System.currentTimeMillis();
			
			ContentValues cv = new ContentValues();
        	cv.put("_id", noteId );
        	cv.put("data_status", LxyConfig.DATA_STATUS_DEL);
        	cv.put("updatetime", nowTime);
			
        	db.update("note_info", cv, "_id=?", new String[]{ "" + noteId });
        	db.close();
			
			// Bumped so other screens that compare against it know the notes changed.
			LxyConfig.lastUpdateNoteTime = nowTime;
		}
	}
	
	//置顶备忘录
	public void topNoteInfo(int noteId, boolean istop){
		
		if( noteId != 0 ){
			//获取数据库连接
			PlanSQLiteOpenHelper sHelper = new PlanSQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = sHelper.getWritableDatabase();
			
			long nowTime = System.currentTimeMillis();
			
			ContentValues cv = new ContentValues();
        	cv.put("_id", noteId );
        	cv.put("istop", istop ? 1 : 0);
        	cv.put("updatetime", nowTime);
			
        	db.update("note_info", cv, "_id=?", new String[]{ "" + noteId });
        	db.close();
			
			LxyConfig.lastUpdateNoteTime = nowTime;
		}
	}
	
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
          
        // 根据上面发送过去的请求吗来区别  
        if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDITCOMMENT ){  
        	loadCommentList();
        }
    }
	
	/**
	 * Switches between the list and the empty-state panel. Its text view also starts a new note
	 * when tapped.
	 */
	protected void remindCommentList(int num){
		
        SwipeListView lv = (SwipeListView) findViewById(R.id.comment_list);
		LinearLayout ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		
		if( num > 0 ){
			lv.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
			
			String sRemind = res.getString( R.string.g_label_notelist_nodata );
			TextView tv = (TextView) findViewById(R.id.tv_nodata);
			tv.setText(sRemind);
		}
	}

	
	protected void loadCommentList(){
		
		sTodayDate = LxyUtil.getDate(0, "yyyyMMdd");
		
		// Taken before the query, so any note updated after this moment still counts as newer in
		// onResume.
		mLastRefreshDataTime = System.currentTimeMillis();
		
		List<Map<String, Object>> commentData = getData();
        
        SwipeListView lv = (SwipeListView) findViewById(R.id.comment_list);
		// A new adapter and a new listener are created on every load, which drops any swipe state
		// left open.
		mAdapter = new ListAdapter(CommentListActivity.this, commentData, lv);
        lv.setAdapter(mAdapter);
        
        lv.setSwipeListViewListener( new CommonSwipeListViewListener() );
        
        remindCommentList( commentData.size() );
	}
    
	
	private JSONArray getList(){
		
		// The left join keeps notes whose plan row is missing; those get null title and status,
		// which getOne treats as having no plan.
		String tabJoins = " note_info a left join plan_info b on a.planid=b._id";
		// Notes with empty content are never listed.
		String selection = " a.uid=? and a.data_status=1 and a.content!='' ";
		String[] selection_args = new String[]{ LxyConfig.curUid };
		String orderBy = "a.istop desc,a.updatetime desc";
		JSONArray list = getList(noteColumns, tabJoins, selection, selection_args, orderBy, "", "");
		
		return list;
	}
	
	private Map<String, Object> getOne(JSONArray row){
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		try {
			String sId = row.getString(0);
			String sTitle = row.isNull(1) ? "" : row.getString(1);
			String sContent = row.getString(2);
			long updateTime = row.getLong(3);
			// A missing plan counts as deleted, so its title is hidden below.
			int planStatus = row.isNull(4) ? LxyConfig.DATA_STATUS_DEL : row.getInt(4);
			int istop = row.isNull(5) ? 0 : row.getInt(5);
			
			if( planStatus == LxyConfig.DATA_STATUS_DEL ){
				sTitle = "";
			}
			
			map.put("id", sId);
			
			// A live plan's title becomes the first line. For example, title "Run" and content
			// "5km" give "Run\n5km".
			if( ! sTitle.isEmpty() ) sContent = sTitle + "\n" + sContent;
			map.put("content", sContent);
			
			String sDate = LxyUtil.getDateByTime(updateTime, "yyyyMMdd");
			// A note updated today shows its time, such as "09:30". Older notes show whatever
			// LxyUtil.getRemindDateByDate returns for that yyyyMMdd date.
			String sNote = sDate.equalsIgnoreCase(sTodayDate) ? LxyUtil.getDateByTime(updateTime, "HH:mm") : LxyUtil.getRemindDateByDate( getApplicationContext(), sDate, "" );
			
			map.put("note", sNote);
			
			map.put("istop", "" + istop);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	

	private List<Map<String, Object>> getData() {  
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
		JSONArray arr = getList();
		int num = arr.length();
		
		if( num != 0 ) for( int i=0; i<arr.length(); i++ ) { 
			
			try {
				JSONArray one = arr.getJSONArray(i);
				Map<String, Object> map = getOne(one);
				
				// A map that stayed empty, because parsing failed before the first put, is
				// dropped.
				if( map.size() > 0 ){
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	public class ListAdapter extends BaseSwipeAdapter {
		
		public ListAdapter(Context context, List<Map<String, Object>> data, SwipeListView swipeListView) {
			super(context, data, swipeListView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);  
				holder  = new ViewHolder();  
				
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
			
			// Id and position go on the back layout for delete and pin, and the id on the content
			// view for edit. Tags are reset on every bind because recycled views carry values from
			// another row.
			String sId = (String) mData.get(position).get("id");
			holder.mBack.setTag(R.id.tag_id, sId);
			holder.mBack.setTag(R.id.tag_position, position);
			
			holder.mContent.setTag( sId );
			holder.mContent.setText( (String) mData.get(position).get("content") );
			
			holder.mNote.setText( (String) mData.get(position).get("note") );
			
			holder.mOne.setOnClickListener( editCommentListener );
			holder.mDel.setOnClickListener( delCommentListener );
			
			int istop = LxyUtil.parseInt( (String) mData.get(position).get("istop") );
			// The pin button shows the opposite action: "cancel top" when the note is pinned and
			// "top" when it is not.
			String s = istop > 0 ? res.getString( R.string.g_label_cancel_top ) : res.getString( R.string.g_label_top );
			holder.mTop.setOnClickListener( topCommentListener );
			holder.mTop.setTag("" + istop );
			holder.mTop.setText( s );
			
			return convertView;
		}

		public final class ViewHolder {
			public LinearLayout mBack;
			public TextView mTop;
			public TextView mDel;
			
			public LinearLayout mOne;
			public TextView mContent;
			public TextView mNote;
		}
	}
	
	
	@Override
	protected void onResume() {
		
		if( LxyConfig.lastUpdateNoteTime > mLastRefreshDataTime ) {
			loadCommentList();
		}
		
		super.onResume();
	}
	
	
	
	class CommonSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                mAdapter.mData.remove(position);
            }

            mAdapter.notifyDataSetChanged();
            
            int num = mAdapter.mData.size();
            
            // The empty panel is only switched on here. While rows remain, the list stays as it
            // is.
            if( num == 0 ){
            	remindCommentList(num);
            }
        }
    }
	
}
