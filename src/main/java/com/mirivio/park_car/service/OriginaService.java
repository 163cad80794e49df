/*
 * Started service that keeps one background thread checking the wall clock and sends an explicit
 * broadcast to OriginaBroadCast once in the 12:00 minute each day. onStartCommand stores the
 * action and starts the poller if it is not already alive. onDestroy stops the poller and then
 * asks for the service to be started again through the same notify action.
 */
package com.mirivio.park_car.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OriginaService extends Service {
    /**
     * Touched only by the poller thread; true means the 12:00 broadcast has not yet fired for the
     * current day.
     */
    private boolean isSendBroadCast = true;
    private String action;
    private Thread moPoller; // 轮询时间的线程，每个服务只有一个

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("myDebug", "启动服务成功>>>>>>>>>");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("myDebug", "启动服务成功>>>>>>>>>");
        action = intent.getAction();
        startPoller();
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and
        // hand back the last intent.
        return START_REDELIVER_INTENT;
    }


    /**
     * Polling every 10 seconds sees each minute about 6 times, so isSendBroadCast turns false
     * during 12:00, sending the broadcast to OriginaBroadCast once, and true during 12:01. Later
     * onStartCommand calls reuse the running loop, which ends when the service is destroyed.
     */
    private void startPoller(){
        if (moPoller != null && moPoller.isAlive()){
            return;
        }
        moPoller = new Thread(){
            @Override
            public void run(){
                // Formats in the default time zone with a 24-hour clock, so noticeTime matches
                // local noon.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String noticeTime = "12:00";
                String resetTime = "12:01";
                while (true){
                    try{
                        sleep(10000);//每隔10秒
                        Date curDate = new Date(System.currentTimeMillis());
                        String curStr = sdf.format(curDate);
                        if (curStr.equals(noticeTime)){
                            if (isSendBroadCast){
                                isSendBroadCast = false;
                                // 每天 12:00 通知一次违章信息
                                sendBroadcast(new Intent(OriginaService.this, OriginaBroadCast.class));
                            }
                        }else if (curStr.equals(resetTime)){
                            isSendBroadCast = true;
                        }

                    }catch (InterruptedException e){
                        // The interrupt from onDestroy lands in sleep as an InterruptedException,
                        // which ends the loop.
                        return;
                    }
                }
            }
        };
        moPoller.start();
    }

    @Override
    public void onDestroy() {
        if (moPoller != null){
            moPoller.interrupt();
        }
        Intent intent = new Intent("com.mirivio.park_car.action.ORIGINA_NOTIFY");
        intent.setPackage(getPackageName());
        startService(intent);
        super.onDestroy();
    }
}
