/*
 * Inflates the test layout in onCreate, finds its SmartRefreshLayout by id, and passes false to
 * that layout's f method.
 */
package com.wellavio.android.module.topic.view.TopicGroup;

import android.app.Activity;
import android.os.Bundle;

import com.wellavio.android.module_topic.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        SmartRefreshLayout layout = findViewById(R.id.smart_refresh_layout);
        layout.f(false);
    }
}
