package com.qiniu.keepalive.pixel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity shrunk to a 1x1 window in the top-left corner. It finishes itself whenever the screen
 * is on.
 */
public class OnePixelActivity extends Activity {

    private void checkScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("KeepAliveManager", "OnePiexlActivity onCreate");
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        // Checked here and again on every resume, so the activity never stays open while the
        // screen is on.
        checkScreen();

        // Published for OnePixelActivityManager and cleared again in onDestroy.
        OnePixelActivityManager.activity = this;
    }

    @Override
    protected void onDestroy() {
        Log.d("KeepAliveManager", "OnePiexlActivity onDestroy");

        super.onDestroy();
        OnePixelActivityManager.activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkScreen();
    }
}
