package com.tordalor.plan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlanSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Schema version passed to the framework; raising it makes an existing database run onUpgrade,
	 * so each raise needs a matching block there.
	 */
	private final static int version=4;
	
	PlanSQLiteOpenHelper(Context context) {
		super(context,"lxyplan.db",null,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE plan_info (" +
							"[_id] Integer primary key autoincrement," +
							" [gid] integer default 0," +
							"[uid] integer default 0," +
							" [title] varchar(256) default ''," +
							" [datetype] integer default 1," +
							"[datevalue] varchar(28) default ''," + 
							"[begintime] varchar(28) default ''," +
							"[endtime] varchar(28) default ''," + 
							"[alerttime] integer default -1," + 
							"[createtime] long default 0," +
							"[updatetime] long default 0," +
							"[data_status] integer default 1)";
		db.execSQL(sql);
		
		sql="CREATE TABLE todo_info ([planid] integer default 0, [date] varchar(28) default '',[uid] integer default 0," +
				"[status] integer default 1,[updatetime] long default 0,[data_status] integer default 1,primary key(planid,date))";
		db.execSQL(sql);
		
		sql="CREATE TABLE note_info (" +
							"[_id] Integer primary key autoincrement," +
							" [gid] integer default 0," +
							"[uid] integer default 0," +
							" [planid] integer default 0," +
							"[content] varchar(10240) default ''," +
							"istop integer default 0," +
							"[createtime] long default 0," +
							"[updatetime] long default 0," +
							"[data_status] integer default 1)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql="";
		// Each step runs when the upgrade crosses its version. A version 1 database going to 4
		// runs all three blocks in order, while a version 3 one runs only the istop step.
		if(oldVersion<2&&newVersion>=2){
			sql="ALTER TABLE plan_info ADD alerttime integer default -1";
			db.execSQL(sql);
		}
		if(oldVersion<3&&newVersion>=3){
			sql="ALTER TABLE plan_info ADD gid integer default 0";
			db.execSQL(sql);
			sql="ALTER TABLE plan_info ADD uid integer default 0";
			db.execSQL(sql);
			sql="ALTER TABLE todo_info ADD uid integer default 0";
			db.execSQL(sql);
			sql="ALTER TABLE note_info ADD gid integer default 0";
			db.execSQL(sql);
			sql="ALTER TABLE note_info ADD uid integer default 0";
			db.execSQL(sql);
		}
		if(oldVersion<4&&newVersion>=4){
			sql="ALTER TABLE note_info ADD istop integer default 0";
			db.execSQL(sql);
		}
	}

}
