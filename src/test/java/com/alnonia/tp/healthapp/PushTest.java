/*
 * Plays the JPush service by sending its broadcasts to the app, and records in local every intent
 * that reaches the local MESSAGE_RECEIVED_ACTION channel. The tests check which custom messages
 * are forwarded and with what extras, and that an opened notification either starts MainActivity
 * or sends a local message, depending on the static MainActivity.isForeground. They also check
 * that a broadcast without extras is harmless and how tag and alias results are reported. The
 * tests that set isForeground reset it, because the static value outlives each test.
 */
package com.alnonia.tp.healthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent delivered on the local action, in arrival order.
     */
    private final List<Intent> local = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("com.alnonia.tp.healthapp.MESSAGE_RECEIVED_ACTION"));
    }

    private void push(Intent intent) {
        // Sent through the system broadcast with the package name as category; idling the main
        // looper runs the receivers before the helper returns.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pushMessage(String message, String extra) {
        push(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", message).putExtra("cn.jpush.android.EXTRA", extra));
    }

    private void openNotification() {
        push(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 3));
    }

    @Test
    public void customMessageIsSentOnWithNonEmptyJsonExtras() {
        pushMessage("first", "{\"k\":\"v\"}");
        pushMessage("second", "{}");
        // Extras "{}" and a null extra are both left out; only a non-empty JSON object is
        // forwarded.
        pushMessage("third", null);

        assertEquals("first", local.get(0).getStringExtra("message"));
        assertEquals("{\"k\":\"v\"}", local.get(0).getStringExtra("extras"));
        assertFalse(local.get(1).hasExtra("extras"));
        assertFalse(local.get(2).hasExtra("extras"));
    }

    @Test
    public void openedNotificationStartsOrTellsMainActivity() {
        // The opened notification is expected to carry the last custom message, "news". The
        // forwarded copy of that message is cleared so only what the opening causes is counted.
        pushMessage("news", null);
        local.clear();

        // In the background case MainActivity is started with FLAG_ACTIVITY_NEW_TASK and "news" as
        // url, and nothing is sent locally.
        MainActivity.isForeground = false;
        openNotification();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("url"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(local.isEmpty());

        // In the foreground case nothing is started and "news" goes out locally instead. The flag
        // is reset before the asserts so a failure cannot leave it true for other tests.
        MainActivity.isForeground = true;
        openNotification();
        MainActivity.isForeground = false;
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("news", local.get(0).getStringExtra("message"));
    }

    @Test
    public void broadcastWithoutExtrasDoesNotCrash() {
        // A registration broadcast carries no extras and must forward nothing.
        push(new Intent("cn.jpush.android.intent.REGISTRATION"));
        assertTrue(local.isEmpty());
    }

    @Test
    public void tagAndAliasResultsReportSuccessOrErrorCode() {
        MyJPushMessageReceiver receiver = new MyJPushMessageReceiver();
        JPushMessage message = new JPushMessage();
        // The same message is reused. Error code keeps its default 0, which reads as success,
        // until 6002 is set for the alias case, and each report prints only the detail of its own
        // operation.
        message.setSequence(7);
        message.setTags(Set.of("vip"));
        receiver.onTagOperatorResult(app, message);
        assertEquals("标签操作成功, sequence: 7, tags: [vip]", ShadowToast.getTextOfLatestToast());

        message.setCheckTag("vip");
        message.setTagCheckStateResult(true);
        receiver.onCheckTagOperatorResult(app, message);
        assertEquals("标签查询成功, sequence: 7, tag: vip, bind: true", ShadowToast.getTextOfLatestToast());

        message.setErrorCode(6002);
        message.setAlias("user1");
        receiver.onAliasOperatorResult(app, message);
        assertEquals("别名操作失败, errorCode: 6002, sequence: 7, alias: user1", ShadowToast.getTextOfLatestToast());
    }
}
