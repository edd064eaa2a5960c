/*
 * Shows a sequence of full-screen images on a black background, each fading in, holding and fading
 * out, then starts the activity named by this activity's `next_activity` manifest metadata and
 * finishes. A subclass adds image ids with addSplashImage after onCreate has built the list and
 * views, then calls startSplashAnimation. Each appear animation starts a disappear animation when
 * it ends. When a disappear animation ends, it either moves to the next image and starts a new
 * appear animation or leaves the splash, so the chain runs by itself until the list is used up.
 */
package com.selranex.zombie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getName();

    /**
     * Time in milliseconds that a fully visible image stays on screen, used as the start offset of
     * the fade-out.
     */
    private static final int SHOWING_BEFORE_DISAPPEAR = 1000;
    /**
     * Length of each fade, so each image takes 500 + 1000 + 500 = 2000 ms.
     */
    private static final int ANIMATION_DURATION = 500;

    /**
     * Image resource ids in display order, filled by addSplashImage and read by index.
     */
    private List<Integer> splashImageList;
    /**
     * Index of the image on screen; it only advances when a next index exists, so it stays within
     * the list.
     */
    private int currentSplashImage;
    private ImageView imageView;
    private FrameLayout layout;

    private Animation createAppearAnimation() {
        AlphaAnimation appearAnimation = new AlphaAnimation(0.0f, 1.0f);
        appearAnimation.setDuration(ANIMATION_DURATION);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A new disappear animation is built for each image, so its listener reads the
                // current index when it fires.
                imageView.startAnimation(createDisappearAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });
        return appearAnimation;
    }

    private Animation createDisappearAnimation() {
        AlphaAnimation disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
        disappearAnimation.setDuration(ANIMATION_DURATION);
        disappearAnimation.setStartOffset(SHOWING_BEFORE_DISAPPEAR);
        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With three images, indices 0 and 1 advance; at index 2 the test 3 < 3 fails and
                // the splash ends.
                if (currentSplashImage + 1 < splashImageList.size()) {
                    imageView.setImageResource(splashImageList.get(++currentSplashImage));
                    imageView.startAnimation(createAppearAnimation());
                } else {
                    layout.removeView(imageView);
                    // finish runs even if toNextActivity only logged an error, so the splash does
                    // not stay open.
                    toNextActivity();
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });
        return disappearAnimation;
    }

    private void toNextActivity() {
        try {
            PackageManager pm = getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in; the lookup reads this
            // activity's own manifest entry.
            ActivityInfo info = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String activityName = info.metaData == null ? null : info.metaData.getString("next_activity");

            if (activityName == null) {
                Log.e(TAG, "There is no `next_activity` metadata set in SplashActivity");
                return;
            }

            try {
                final ClassLoader loader = getClassLoader();
                // The metadata value must be a fully qualified class name that the app's class
                // loader can load.
                final Class clazz = loader.loadClass(activityName);
                Log.d(TAG, "`next_activity` of " + activityName + " is loaded, start it.");
                Intent intent = new Intent(SplashActivity.this, clazz);
                startActivity(intent);
                Log.d(TAG, "`next_activity` started, finish self activity");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Cannot find `next_activity` class {" + activityName + "} when SplashActivity finished", e);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Goes wrong while read activity metadata", e);
        }
    }

    /**
     * Valid only after onCreate has created the list, and before startSplashAnimation reads it.
     */
    protected final void addSplashImage(int imageId) {
        splashImageList.add(imageId);
    }

    /**
     * Subclasses that override this must still assign layout and imageView, because the animation
     * listeners and startSplashAnimation use both.
     */
    protected void initLayout() {
        layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(imageView);
        setContentView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashImageList = new ArrayList<>();
        currentSplashImage = 0;
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the list and views once the activity is destroyed.
        splashImageList = null;
        imageView = null;
        layout = null;
    }

    protected final void startSplashAnimation() {
        // With no images there is nothing to animate, so it goes straight to the next activity.
        if (splashImageList.size() == 0) {
            Log.w(TAG, "No splash images were provided, switch to next activity directly.");
            toNextActivity();
            finish();
        } else {
            imageView.setImageResource(splashImageList.get(currentSplashImage));
            imageView.startAnimation(createAppearAnimation());
        }
    }
}
