/*
 * A trampoline screen with no layout: it starts the app's launcher entry and removes itself within
 * the same onCreate.
 */
package com.quadavan.push.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Content intent of the animated notification: brings the app to the front, then closes. */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Null when the package has no launcher activity, and the screen then just closes; either
        // way finish leaves nothing of it behind.
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launch);
        }
        finish();
    }
}
