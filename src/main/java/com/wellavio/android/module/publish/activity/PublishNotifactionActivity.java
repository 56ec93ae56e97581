/*
 * Receives a tap on a notification built by the publish service and closes at once: onCreate logs
 * the task id, hands the launch intent to PublishService.INSTANCE.dealNotificationClick, then
 * finishes, so the activity never stays on screen.
 */
package com.wellavio.android.module.publish.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.ies.uikit.base.AbsActivity;
import com.wellavio.android.module.publish.service.PublishService;

import logging.core.Logger2;

/**
 * className PublishNotifactionActivity
 *
 * @description 处理PblishService的点击事件
 */
public class PublishNotifactionActivity extends AbsActivity {

    public static final String TAG = "PublishNotifactionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Logger2.tag(TAG).log("onCreate start task_id = " + getTaskId());

        Intent pIntent = getIntent();
        // With no intent there is nothing to forward, so the activity only closes; the isFinishing
        // check keeps finish from running a second time.
        if (null == pIntent) {
            if(!this.isFinishing()){
                this.finish();
            }
            return;
        }

        PublishService.INSTANCE.dealNotificationClick(pIntent);
        this.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
