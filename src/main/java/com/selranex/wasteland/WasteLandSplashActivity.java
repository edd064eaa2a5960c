package com.selranex.wasteland;

import android.os.Bundle;

import com.selranex.zombie.SplashActivity;
import com.xz.thelastking.R;

/**
 * The launcher: shows the splash image, then SplashActivity opens the `next_activity`.
 */
public class WasteLandSplashActivity extends SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSplashImage(R.drawable.splash);
        startSplashAnimation();
    }
}
