package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity. The other packages reach the running activity through app.
 */
public class AppActivity extends Activity {
    /**
     * Null until the first onCreate; each later creation replaces it.
     */
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
    }
}
