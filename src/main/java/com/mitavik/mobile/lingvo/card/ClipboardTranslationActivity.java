/*
 * Shows the clipboard-translation layout briefly, then closes itself about one second after it is
 * created.
 */
package com.mitavik.mobile.lingvo.card;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;

public class ClipboardTranslationActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipboard_translation);
        // The delayed task is posted through the message view, so finish runs on the main thread
        // 1000 ms later.
        findViewById(R.id.message).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
