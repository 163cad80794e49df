/*
 * On every minute-tick broadcast, walks all running services looking for one fixed class name and,
 * if none matches, starts the park_car ORIGINA_NOTIFY action service inside this app.
 */
package com.mirivio.park_car.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            boolean isRunning = false;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for(ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)){
                if("so.xxxx.xxxxService".equals(info.service.getClassName())){
                    isRunning = true;
                }
            }
            if (!isRunning){
                Intent i = new Intent("com.mirivio.park_car.action.ORIGINA_NOTIFY");
                i.setAction("com.mirivio.park_car.action.ORIGINA_NOTIFY");
                // Pinning the package turns the action-only intent into an explicit one, which
                // startService requires on Android 5.0 and later.
                i.setPackage(context.getPackageName());
                context.startService(i);
            }
        }
    }
}
