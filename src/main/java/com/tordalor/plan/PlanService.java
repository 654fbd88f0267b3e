/*
 * Runs in the background and drives the plan reminders. The first start command creates a timer
 * that runs a PlanWork check at once and then every 60 seconds, and destroying the service cancels
 * it.
 */
package com.tordalor.plan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

//提醒服务
public class PlanService extends Service {

	private Intent mIntent;
	private Timer timer;
		
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {  
        Log.i("test", "create");
    }
	
	@Override
    public void onDestroy() { 
        if (timer != null) {
            timer.cancel();
        }
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {  
        // One timer for the service, however often it is started; onDestroy cancels it.
        mIntent = intent;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new PlanWork(this), 0, 60 * 1000);
        }
        // Asks the system to recreate the service if it is killed, which starts the minute checks
        // again.
        return START_STICKY;
    }  

}
