/*
 * Hosts the Cocos2d-x game. It keeps the screen on and registers itself in GameContext, which
 * marks the native library as ready for other code such as the memory callbacks. It also passes
 * every activity result on to the PhotoPicker singleton.
 */
package com.selranex.zombie;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selranex.zombie.util.PhotoPicker;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZombieActivity extends Cocos2dxActivity {
    private static final String TAG = ZombieActivity.class.getName();

    /**
     * Hands out this activity's class loader to callers that need to load app classes.
     */
    public ClassLoader getJniClassLoader() {
        Log.d(TAG, "getJniclassLoader");
        return getClassLoader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded after the base class has handled the result, so the picker sees every request
        // code.
        PhotoPicker.getInstance().onPhotoActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set before the base class onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Marked ready only after the base onCreate returns; ZombieApplication checks this flag
        // before calling native code.
        GameContext.setNativeLibraryReady(true);
        GameContext.setGameActivity(this);
        super.hideVirtualButton();
    }

    public void showToast(final String content) {
        Log.d(TAG, "showToast: " + content);
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }
}
