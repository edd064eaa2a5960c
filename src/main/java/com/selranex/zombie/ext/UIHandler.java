/*
 * Shows a long toast on the game activity for each message whose code is HANDLER_SHOW_TOAST; it
 * ignores other codes.
 */
package com.selranex.zombie.ext;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selranex.zombie.GameContext;

public class UIHandler extends Handler {
    public static final int HANDLER_SHOW_TOAST = 1;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_TOAST: {
                // msg.obj must be a String, otherwise this cast throws.
                String content = (String) msg.obj;
                Toast.makeText(GameContext.getGameActivity(), content, Toast.LENGTH_LONG).show();
            }
            break;
            default:
                break;
        }
    }
}
