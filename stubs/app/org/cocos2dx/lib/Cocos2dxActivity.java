/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here). It offers only
 * what the game's Java side calls: runOnGLThread, on a thread of its own that stands for the GL
 * thread, and hideVirtualButton.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs the task later, after every task handed on before it.
     */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }

    public void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
