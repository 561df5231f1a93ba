/*
 * Handles JPush broadcasts by action. Registration IDs, connection changes, notification arrivals
 * and rich-push callbacks are only logged. A custom message is stored in a static field and
 * broadcast locally with the MESSAGE_RECEIVED_ACTION intent. When the user opens a notification,
 * the stored message either goes to a newly started MainActivity as its url extra or is broadcast
 * locally again if MainActivity is in the foreground. Any exception while handling is caught and
 * printed.
 */
package com.alnonia.tp.healthapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Holds the last custom message text and is shared by every receiver instance in the process.
     * It stays empty until a custom message arrives and is read when a notification is opened.
     */
    private static String pendingMessage = "";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Bundle bundle = intent.getExtras();
            // Every broadcast's extras are logged in readable form before the action is matched.
            Log.d("JIGUANG", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                //接收到 registrationid 广播
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d("JIGUANG", "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                //接收到一个自定义 message
                Log.d("JIGUANG", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                handleCustomMessage(context, bundle);


            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d("JIGUANG", "[MyReceiver] 接收到推送下来的通知");

                Log.d("JIGUANG", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d("JIGUANG", "[MyReceiver] 用户点击打开了通知" + pendingMessage);

                // When MainActivity is not in the foreground it is started with
                // FLAG_ACTIVITY_NEW_TASK, which a receiver context needs for startActivity.
                // Otherwise the message is sent as a local broadcast under the message extra.
                if (!MainActivity.isForeground) {
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.putExtra("url", pendingMessage);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else {
                    Intent message = new Intent("com.alnonia.tp.healthapp.MESSAGE_RECEIVED_ACTION");
                    message.putExtra("message", pendingMessage);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(message);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d("JIGUANG", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.d("JIGUANG", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d("JIGUANG", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // Reads each extra with the getter that matches its stored type: the notification ID as an
        // int, the connection flag as a boolean, the EXTRA JSON as one line per key, and
        // everything else as a string. An empty EXTRA is logged and skipped, and invalid JSON is
        // logged without stopping the loop.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i("JIGUANG", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    // For example, an EXTRA of {"a":"1","b":"2"} adds two lines, each prefixed
                    // with the EXTRA key and showing a - 1 and b - 2.
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("JIGUANG", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    //send msg to MainActivity
    private void handleCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        // The text is stored before broadcasting so that a later notification-opened event can
        // pass it on.
        pendingMessage = message;
        Intent msgIntent = new Intent("com.alnonia.tp.healthapp.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", message);
        // Extras are attached only when they parse as a JSON object with at least one key. "{}" or
        // unparsable text leaves them off, and the message is broadcast either way.
        if (!StringUtils.isEmpty(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A local broadcast stays inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
    }
}
