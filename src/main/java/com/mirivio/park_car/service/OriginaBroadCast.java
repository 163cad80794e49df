/*
 * When its broadcast arrives, checks for a stored registered user and, if one exists and the
 * network is up, fetches that user's rule records and posts one notification with their count. The
 * work runs in two hops: a worker thread reads the cached user and messages a Handler, whose
 * callback starts a second worker thread for the server call and messages another Handler that
 * builds the notification. The users field is set by the first Handler and read by notification()
 * for the user id extra, so the notification step relies on that order.
 */
package com.mirivio.park_car.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirivio.park_car.CarRuleListActivity;
import com.mirivio.park_car.R;
import com.mirivio.park_car.bean.RuleServer;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OriginaBroadCast extends BroadcastReceiver {
    /**
     * A layout resource id serves as the fixed notification id, so each new post replaces the
     * previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = R.layout.activity_home;
    private int activeCount = 0;
    private Users users = new Users();
    private List<Map<String, String>> Lists = new ArrayList<Map<String, String>>();
    private static int lastNoticeCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("myDebug", "发送广播成功");
        // 读取用户信息，已注册的用户再查询服务器保存的违章信息并通知
        getUserInfo(context);
    }
    //显示通知
    private void notification(Context context, int activeCount){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        String title = "掌行西安";
        String info = "您有 "+activeCount+" 条违章信息，点击查看";
        // A zero count takes the bare Notification, with no icon, ticker, lights or sound.
        if(activeCount != 0){
            String tickerText = "您有 "+activeCount+" 条违章信息";
            notification = new Notification(R.drawable.ic_launcher,tickerText,System.currentTimeMillis());
        }else{
            notification = new Notification();
        }
        Intent notificationIntent = new Intent(context,CarRuleListActivity.class);
        notificationIntent.putExtra("NOTICE",true);
        notificationIntent.putExtra("userid",users.getUserID());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent but replaces
        // its extras, so a tap carries the latest user id.
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, info, pi);
        // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so tapping the notification
        // dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (activeCount != 0){
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                if(((AppContext)context.getApplicationContext()).isAppSound()){
                    notification.sound = Uri.parse("android.resource://" +context.getPackageName() + "/" + R.raw.notificationsound);
                }
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
    //获取用户信息
    private void getUserInfo(final Context context){
        // A Handler built with no Looper binds to the calling thread, here the receiver's, so
        // handleMessage runs there rather than on the worker thread.
        final Handler handler = new Handler(){
            public void handleMessage(Message msg){
                if (msg.what == 1) {
                    users = (Users)msg.obj;
                    // An empty user name is treated as not registered, and nothing further is
                    // fetched.
                    if(StringUtils.isEmpty(users.getUserName())){

                    }else{
                        getInformationHandle(users.getUserID(),context);
                    }
                } else if (msg.what == -1){

                }
            }
        };
        readUserInfo(handler,context);
    }

    /**
     * 测试服务：读取用户信息
     */
    private void readUserInfo(final Handler handler,final Context context){
        new Thread(){
            public void run() {
                AppContext appContext =(AppContext)context.getApplicationContext();
                Message msg = new Message();
                // A null from the cached "userinfo" object is sent as what -1, which the Handler
                // ignores.
                Users user = (Users)appContext.readObject("userinfo");
                if(user!=null){
                    Log.d("myDebug", "测试服务：获取用户信息成功");
                    msg.what = 1;
                    msg.obj = user;
                } else{
                    Log.d("myDebug", "测试服务：获取用户信息成功");
                    msg.what = -1;
                    msg.obj = user;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    //获取规则数据
    private void getInformationHandle(final int userid,final Context context){
        final Handler handler = new Handler(){
            public void handleMessage(Message msg){
                if (msg.what == 200){
                    RuleServer rules = (RuleServer) msg.obj;
                    // Rules are appended first, so the size test also counts leftovers; the list
                    // is then cleared and refilled, so activeCount is the rule count alone, e.g. 3
                    // rules give 3 whatever Lists held before.
                    Lists.addAll(rules.getRules());
                    if(Lists.size() != 0){
                        Lists.clear();
                        Lists.addAll(rules.getRules());
                        activeCount = Lists.size();
                        notification(context,activeCount);
                    }
                }
            }

        };
        loadInformationListData(handler,userid,context);
    }

    /**
     * 测试服务：读取列表数据
     */
    private void loadInformationListData(final Handler handler,final int userid, final Context context){
        final AppContext ac = (AppContext)context.getApplicationContext();
        // Without a connection no thread starts and no message is sent, so no notification
        // appears.
        if(ac.isNetworkConnected()){
            new Thread(){
                @Override
                public void run(){
                    AppContext appContext =(AppContext)context.getApplicationContext();
                    Message msg = new Message();
                    try{
                        RuleServer rules = appContext.getRuleServer(userid);
                        // The response's own code becomes msg.what, so only a server code of 200
                        // leads to a notification; exceptions arrive as -1.
                        msg.what = rules.getCode();
                        msg.obj = rules;
                    }
                    catch (AppException e){
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }
}
