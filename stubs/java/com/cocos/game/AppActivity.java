// Stand-in for the Cocos engine's game activity (com.cocos.game.AppActivity); no registry serves it.
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The plain FrameLayout stands for the engine's surface, so addContentView works on top of it. */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
