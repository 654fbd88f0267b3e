package com.tordalor.plan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.Calendar;
import java.util.Map;
import java.util.TimerTask;

class PlanWork extends TimerTask {
	private Service mService = null;

	public PlanWork(Service service) {
		mService = service;
	}

	public boolean cancel() {// 将自己从任务队列中清除
		return super.cancel();
	}

	public void run() {
		this.todoRemind();
	}

	//获取待办信息
	private void todoRemind() {
		String defWeekWhere = "_______";
		String sCurDate = LxyUtil.getDate(0, "yyyyMMdd");
		Calendar c = Calendar.getInstance();
		int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
		String curWeekWhere = defWeekWhere;
		curWeekWhere = curWeekWhere.substring(0, weekDay) + "1"
				+ curWeekWhere.substring(weekDay + 1);
		PlanSQLiteOpenHelper helper = new PlanSQLiteOpenHelper(mService);
		SQLiteDatabase db = helper.getReadableDatabase();
		Map<String, Object> map = LxyUtil.getPlanCondsByDate(sCurDate);
		String cond = (String) map.get("cond");
		String[] args = (String[]) map.get("args");
		String sOrder = "a.begintime asc," + "a.updatetime asc";
		String sql = "select a._id,a.title,a.begintime,a.endtime,a.alerttime,b.status from plan_info a "
				+ "left join todo_info b on a._id=b.planid and b.data_status=1 and (a.datetype=? "
				+ "or b.date=?) where a.uid=? and a.data_status=1 and a.title!='' and a.alerttime!='-1'"
				+ cond + " order by " + sOrder;
		// Arguments follow the placeholder order: the datetype value, today's date and the user id
		// fill the three fixed placeholders, then come the condition's own arguments, which sit
		// after them in the SQL.
		String[] sql_args = new String[3 + args.length];
		int pos = 0;
		sql_args[pos++] = "1";
		sql_args[pos++] = sCurDate;
		sql_args[pos++] = LxyConfig.curUid;
		for (int i = 0; i < args.length; i++) {
			sql_args[pos++] = args[i];
		}
		Cursor oCursor = db.rawQuery(sql, sql_args);
		int num = oCursor.getCount();
		// With no matching plans, the cursor and database are closed before returning, just as
		// they are at the end.
		if (num == 0) {
			oCursor.close();
			db.close();
			return;
		}
		String sNowTime = LxyUtil.getDate(0, "HH:mm");
		int[] nowTimes = LxyUtil.getTimes(sNowTime);
		// Minutes since midnight, e.g. 14:05 gives 845.
		int nowDayMins = nowTimes[0] * 60 + nowTimes[1];
		// 条目数据
		while (oCursor.moveToNext()) {
			int planId = oCursor.getInt(0);
			String sTitle = oCursor.getString(1);
			String sBeginTime = oCursor.getString(2);
			String sEndTime = oCursor.getString(3);
			int alertTime = oCursor.getInt(4);
			int todoStatus = oCursor.getInt(5);
			if (todoStatus != LxyConfig.TODO_STATUS_DONE) {
				String sNote = LxyUtil.getRemindTimeValue(mService,
						sBeginTime, sEndTime, true);
				int[] beginTimes = LxyUtil.getTimes(sBeginTime);
				int alertDayMins = beginTimes[0] * 60 + beginTimes[1];
				// Example: a plan beginning at 09:30 with alertTime 15 gives 570 - 15 = 555, so
				// the notification fires during the 09:15 run.
				alertDayMins -= alertTime;
				if (nowDayMins == alertDayMins) { // 通知
					NotificationManager notificationManager = (NotificationManager) mService
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.logo, "今日待办", System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动关闭通知
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.ledARGB = Color.BLUE;
					notification.ledOnMS = 5000;
					Intent intent = new Intent(mService,
							PlanEditActivity.class);
					intent.putExtra("planId", planId);
					intent.putExtra("isRemind", true);
					// Using the plan id as request code keeps one pending intent per plan, and
					// FLAG_UPDATE_CURRENT refreshes its extras if it already exists.
					PendingIntent contentIntent = PendingIntent.getActivity(
							mService, planId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(mService, sTitle, sNote,
							contentIntent);
					// The tag and id pair is per plan, so a second notification for the same plan
					// replaces the first instead of stacking.
					notificationManager.notify(planId + "", R.drawable.logo,
							notification);
				}
			}
		}
		oCursor.close();
		db.close();
	}


}
