// Stand-in for the Firebase Unity plugin's game activity (Unity hosts the real one): a plain Activity
// that shows the BK_DATA extra it was started with.
package com.google.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MessagingUnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("BK_DATA"));
        setContentView(text);
    }
}
