/*
 * Bare activity whose onCreate only calls the platform default, setting no layout.
 */
package com.amazon.ssmsys;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
