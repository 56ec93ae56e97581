package com.wellavio.android.common.ui;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavio.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    @Test
    public void customToastShowsTheSimpleToastLayoutWithTheMessageAndNoIcon() {
        ToastManager.showCustomToast(RuntimeEnvironment.getApplication(), "saved", 0, 0, Gravity.CENTER);

        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        assertEquals("saved", ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.icon).getVisibility());
    }
}
