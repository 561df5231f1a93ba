/*
 * Turns each JPush tag, tag-check or alias result into a single line, logs it under the tag
 * JIGUANG and shows it as a short toast. All three callbacks go through report and differ only in
 * the operation label and the detail they append. The instance is created lazily on first use and
 * holds no state.
 */
package com.alnonia.tp.healthapp;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushMessage;

/**
 * Process-wide reporter of JPush tag and alias operation results: logs each one and shows it as a
 * toast. Error code 0 is success.
 */
public class PushResultHandler {
    private static PushResultHandler instance;
    private PushResultHandler(){}
    public static PushResultHandler getInstance(){
        if(instance == null)
            instance = new PushResultHandler();
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        report(context, "标签操作", jPushMessage, "tags: " + jPushMessage.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        report(context, "标签查询", jPushMessage, "tag: " + jPushMessage.getCheckTag()
                + ", bind: " + jPushMessage.getTagCheckStateResult());
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        report(context, "别名操作", jPushMessage, "alias: " + jPushMessage.getAlias());
    }

    private void report(Context context, String operation, JPushMessage jPushMessage, String detail) {
        // The line is built as label, result, sequence, detail. Sequence 7 and error code 6002 on
        // an alias operation for user1 gives "别名操作失败, errorCode: 6002, sequence: 7, alias: user1".
        // Code 0 puts the success word in place of the error text.
        String result = jPushMessage.getErrorCode() == 0 ? "成功" : "失败, errorCode: " + jPushMessage.getErrorCode();
        String text = operation + result + ", sequence: " + jPushMessage.getSequence() + ", " + detail;
        Log.i("JIGUANG", "[PushResultHandler] " + text);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
