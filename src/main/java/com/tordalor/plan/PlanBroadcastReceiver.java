/*
 * Keeps PlanService running. On each broadcast it receives, such as the time ticks the main tabs
 * activity registers it for, it scans the running services by class name. It starts the service
 * only if no match is found.
 */
package com.tordalor.plan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlanBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isServiceRunning = false;
		for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
			if("com.tordalor.plan.PlanService".equals(service.service.getClassName())){
				isServiceRunning = true;
				break;
			}
		}
		if(!isServiceRunning){
			Intent serviceIntent = new Intent(context, PlanService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);
		}
	}
}
