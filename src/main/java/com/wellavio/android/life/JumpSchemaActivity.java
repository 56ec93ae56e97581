/*
 * A pass-through activity: it turns an incoming intent into a schema URI, records push-click
 * statistics when the intent came from a notification, may start the main screen, hands the URI to
 * SchemaHandler and finishes at once. Dialog launches take the URI from the intent data only.
 * Other launches first try an `open_url` extra, which is read only when the action starts with
 * ACTION_INTENT, and fall back to the data. `onCreate` stores in `handledSchema` whether
 * SchemaHandler returned 0, and `onDestroy` reads that flag to launch the intent built by `d.a`
 * when it is false.
 */
package com.wellavio.android.life;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.ies.uikit.base.AbsActivity;
import com.bratetra.module_push.PushMessageTracker;
import com.mitanex.android.schema.SchemaHandler;
import com.wellavio.android.auto.MainService_Proxy;
import com.wellavio.android.common.MainAppHelper;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.module.main.MainActivity;
import com.ss.android.common.util.d;
import com.ss.android.pushmanager.client.MessageAppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpSchemaActivity extends AbsActivity {
    /**
     * Set in `onCreate` before any tracking; `trackPushClick` reads it and relies on it being
     * non-null.
     */
    protected Uri schemaUri;
    /**
     * Prefix matched against the intent action; only matching actions may supply the URI through
     * the `open_url` extra.
     */
    public static final String ACTION_INTENT = "com.ss.android.sdk.";

    protected boolean fromNotification = false;
    /**
     * Stays false on every early return from `onCreate`, so `onDestroy` then starts the fallback
     * intent.
     */
    private boolean handledSchema = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Logger.debug()) {
            Logger.d("JumpSchemaActivity", "onNewIntent start task_id = " + getTaskId());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        PageInstrumentation.onAction("com.wellavio.android.life.JumpSchemaActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onCreate", true);
        super.onCreate(bundle);
        Intent intent = getIntent();
        // No intent means nothing to route: finish, close the trace opened above and return.
        if (intent == null) {
            if (!isFinishing()) {
                finish();
            }
            ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onCreate", false);
            return;
        }

        // Dialog launches skip push tracking and the main-screen start entirely.
        if (intent.getBooleanExtra("key_schema_from_dialog", false)) {
            schemaUri = intent.getData();

            if(schemaUri == null){
                if (!isFinishing()) {
                    finish();
                }
                ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onCreate", false);
                return;
            }
        }else {



            if (Logger.debug()) {
                Logger.d("JumpSchemaActivity", "onCreate start task_id = " + getTaskId());
            }
            String action = intent.getAction();
            // `indexOf == 0` is a prefix test. An action of `com.ss.android.sdk.open` qualifies,
            // while `x.com.ss.android.sdk.` does not.
            if (!StringUtils.isEmpty(action) && action.indexOf(ACTION_INTENT) == 0) {
                String yszmUrl = intent.getStringExtra("open_url");
                if (!StringUtils.isEmpty(yszmUrl)) {
                    schemaUri = Uri.parse(yszmUrl);
                }
            }

            // Falls back to the intent data when the action didn't match or `open_url` was empty.
            if (schemaUri == null) {
                schemaUri = intent.getData();
            }

            if (schemaUri == null) {
                if (!isFinishing()) {
                   finish();
                }
                ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onCreate", false);
                return;
            }

            fromNotification = intent.getBooleanExtra("from_notification", false);
            int msgId = 0;
            if (fromNotification) {
                // A default `push` source is stored only if no log data is cached yet, so existing
                // attribution is kept.
                if (LogDataCache.getLogData(this) == null) {
                    LogDataCache.putLogData(this, new LogDataWrapper("push", "push", "push", "push"));
                    LogDataCache.setSource("push");
                }
                boolean pushTracked = false;
                try {
                    // `msg_id` may arrive as int or long: the long value, cast to int, is the
                    // default for the int lookup. If neither is present, the `id` extra is tried
                    // the same way, and -1 remains when both are absent.
                    msgId = intent.getIntExtra("msg_id", (int) intent.getLongExtra("msg_id", -1));
                    if (msgId == -1) {
                        msgId = intent.getIntExtra("id", (int) intent.getLongExtra("id", -1));
                    }
                    PushMessageTracker.getInstance(this).onPushClicked(msgId);
                    int from = intent.getIntExtra("message_from", -1);
                    String extra = intent.getStringExtra("message_extra");
                    // `trackPush` needs both a `message_from` other than -1 and a non-empty
                    // `message_extra`. `pushTracked` records that it ran, so the second attempt
                    // below does not send it twice.
                    if (from != -1 && !StringUtils.isEmpty(extra)) {
                        MessageAppManager.inst().trackPush(getApplicationContext(), from, extra);
                        pushTracked = true;
                    }
                    trackPushClick(msgId);
                } catch (Exception e) {
                }
                // If something in the block above threw before `trackPush` completed, for example
                // `onPushClicked`, the extras are read again and `trackPush` is attempted here.
                int from = intent.getIntExtra("message_from", -1);
                String extra = intent.getStringExtra("message_extra");
                if (!pushTracked && from != -1 && !StringUtils.isEmpty(extra)) {
                    MessageAppManager.inst().trackPush(getApplicationContext(), from, extra);
                }
            }

            // With no MainActivity present and `guide_exist` true in the `guide_info` preferences,
            // the main screen is started before the schema is handled. A `load_main` event is then
            // logged with msgId, which is 0 when the intent did not come from a notification.
            if (!MainAppHelper.isExsitMainActivity(this, MainActivity.class)) {
                if (getSharedPreferences("guide_info", Context.MODE_PRIVATE).getBoolean("guide_exist", false)) {
                    MainService_Proxy.INSTANCE.startMainActivity(this, new Intent());
                    trackMainLoad(msgId);
                }
            }
        }

        // Only a return value of 0 counts as handled; any other value makes `onDestroy` launch the
        // fallback intent.
        handledSchema = SchemaHandler.Companion.handleSchema(this, schemaUri.toString(), false) == 0;
        // Reached by every path that gets to schema handling, dialog launches included.
        PushMessageTracker.getInstance(getApplicationContext()).flush();
        finish();
        ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        // Done here rather than in `onCreate`, so it also runs after the early `finish()` calls,
        // where the flag was never set.
        if (!handledSchema) {
            startActivity(d.a(this, getPackageName()));
        }
        super.onDestroy();
    }

    /**
     * `group_id` is the first non-empty query parameter among `item_id`, `topic_id`, `goods_id`
     * and `uid`, else `0`; for example `?topic_id=42&uid=7` gives `42`.
     */
    private void trackPushClick(int id) {
        JSONObject jsonObject = new JSONObject();
        String group_id = schemaUri.getQueryParameter("item_id");
        if (group_id == null || group_id.isEmpty()) {
            group_id = schemaUri.getQueryParameter("topic_id");
        }
        if (group_id == null || group_id.isEmpty()) {
            group_id = schemaUri.getQueryParameter("goods_id");
        }
        if (group_id == null || group_id.isEmpty()) {
            group_id = schemaUri.getQueryParameter("uid");
        }
        if (group_id == null || group_id.isEmpty()) {
            group_id = "0";
        }

        try {
            jsonObject.put("group_id", group_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id may be -1 when neither `msg_id` nor `id` was present.
        MessageAppManager.inst().trackClickPush(this, id, true, null, jsonObject);
    }

    private void trackMainLoad(int id) {
        JSONObject jsonKeyValuePairs = new JSONObject();
        try {
            jsonKeyValuePairs.put("load_source", "push");
            // The push message id is reported as `rule_id`.
            jsonKeyValuePairs.put("rule_id", id);
        } catch (JSONException e) {
            // Don't care
        }
        EventTracker.getInstance().trackEvent("load_main", jsonKeyValuePairs);
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.life.JumpSchemaActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.life.JumpSchemaActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
