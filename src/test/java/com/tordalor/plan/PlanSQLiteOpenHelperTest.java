/*
 * Checks the open helper's schema versions: a fresh database must open at version 4 with the plan
 * column defaults, and databases built by hand at versions 1, 2 and 3 must reach version 4 keeping
 * their rows. Each old schema is written straight into lxyplan.db, leaving out the columns that
 * version lacked, and the first query afterwards must already see those columns with their
 * defaults.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class PlanSQLiteOpenHelperTest extends AppTest {

	/**
	 * Reads the columns added after version 1; each of the three tables holds one row, so the
	 * cross join returns one line.
	 */
	private static final String COLUMNS = "select p.alerttime||'|'||p.gid||'|'||p.uid||'|'||t.uid||'|'||n.gid||'|'||n.uid||'|'||n.istop"
			+ " from plan_info p, todo_info t, note_info n";

	@Test
	public void freshInstallGetsVersionFour() {
		SQLiteDatabase db = new PlanSQLiteOpenHelper(app()).getWritableDatabase();
		assertEquals(4, db.getVersion());
		db.close();
		addPlan("p", 3, "");
		// A new plan gets alerttime -1, gid 0, uid 0 and data_status 1 from the column defaults.
		assertEquals("-1|0|0|1", query("select alerttime||'|'||gid||'|'||uid||'|'||data_status from plan_info"));
	}

	@Test
	public void olderDatabasesAreUpgradedAndKeepTheirRows() {
		// Indexed by version: version 1 gets no extra plan_info columns, version 2 gets alerttime,
		// version 3 also gid and uid.
		String[] plan = { "", "", "[alerttime] integer default -1,", "[alerttime] integer default -1, [gid] integer default 0, [uid] integer default 0," };
		for (int version = 1; version <= 3; version++) {
			// Removing the file first makes each version start empty.
			app().deleteDatabase("lxyplan.db");
			SQLiteDatabase old = app().openOrCreateDatabase("lxyplan.db", 0, null);
			old.execSQL("CREATE TABLE plan_info ([_id] Integer primary key autoincrement, " + plan[version]
					+ " [title] varchar(256), [datetype] integer default 1, [datevalue] varchar(28), [begintime] varchar(28),"
					+ " [endtime] varchar(28), [createtime] long, [updatetime] long, [data_status] integer default 1)");
			old.execSQL("CREATE TABLE todo_info ([planid] integer, [date] varchar(28)," + (version == 3 ? "[uid] integer default 0," : "")
					+ " [status] integer, [updatetime] long, [data_status] integer default 1, primary key(planid,date))");
			old.execSQL("CREATE TABLE note_info ([_id] Integer primary key autoincrement," + (version == 3 ? "[gid] integer default 0, [uid] integer default 0," : "")
					+ " [planid] integer, [content] varchar(10240), [createtime] long, [updatetime] long, [data_status] integer default 1)");
			old.execSQL("insert into plan_info (title, datevalue, begintime, endtime) values ('v" + version + "', '', '00:00', '23:59')");
			old.execSQL("insert into todo_info (planid, date, status) values (1, '20240101', 1)");
			old.execSQL("insert into note_info (planid, content) values (1, 'note')");
			old.setVersion(version);
			old.close();

			// Every added or defaulted column reads -1 then six zeros, and the old title and note
			// text survive.
			assertEquals("-1|0|0|0|0|0|0", query(COLUMNS));
			assertEquals("v" + version + "|note", query("select p.title||'|'||n.content from plan_info p, note_info n"));
			SQLiteDatabase db = new PlanSQLiteOpenHelper(app()).getReadableDatabase();
			assertEquals(4, db.getVersion());
			db.close();
		}
	}
}
