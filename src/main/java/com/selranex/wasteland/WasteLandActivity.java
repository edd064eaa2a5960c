/*
 * Game activity that builds the JGG publishing channel, registers it with GameContext as both the
 * publisher and its extension, and passes each lifecycle callback on to it after the superclass
 * has handled the event.
 */
package com.selranex.wasteland;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.ZombieActivity;

public class WasteLandActivity extends ZombieActivity {
    private static final String TAG = WasteLandActivity.class.getName();

    private PublishChannelJgg publishChannel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.publishChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.publishChannel = new PublishChannelJgg();
        // Registered before the channel's own onCreate, so GameContext holds it even though it has
        // no activity yet.
        GameContext.setGamePublisher(this.publishChannel);
        GameContext.setGamePublisherExt(this.publishChannel);
        // Gives the channel this activity, which it needs for SDK setup, threads and resources.
        this.publishChannel.onCreate(this);

        Log.v(TAG, "onCreate end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.publishChannel.onDestroy();
        // Dropped after the channel's own onDestroy so the destroyed activity no longer holds the
        // channel.
        this.publishChannel = null;

        Log.v(TAG, "onDestroy end");
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.publishChannel.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.publishChannel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.publishChannel.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.publishChannel.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.publishChannel.onStop();
    }
}
