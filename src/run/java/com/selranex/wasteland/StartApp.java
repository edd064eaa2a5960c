/*
 * Starts the app the way a launcher would and returns the activity the splash screen opens next;
 * LaunchTest reuses launch. start turns an intent's component into an activity class and lets
 * Robolectric run it through setup, printing its name. The test then prints the publisher and SDK
 * settings that startup left in GameContext and JGGSDK.
 */
package com.selranex.wasteland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravivio.androidsdk.JGGSDK;
import com.selranex.zombie.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric from its manifest, as a device would, and prints each screen
 * reached: `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly; that class is loaded by name and must be
        // an Activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, as a device does when it
        // shows a screen.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        System.out.println("screen: " + activity.getClass().getName());
        return activity;
    }

    /**
     * The launcher activity, its splash animation run to its end, then the activity it opens.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("application: " + application.getClass().getName());
        Activity splash = start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        // Runs every main-looper task due in the next three seconds, so the splash animation can
        // finish and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("splash finished: " + splash.isFinishing());
        // getNextStartedActivity gives the intent the splash started, which start then brings up
        // as a live activity.
        return start(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void start() throws ClassNotFoundException {
        launch();
        System.out.println("publish channel: " + GameContext.getGamePublisher().getPublishChannel()
                + " (" + GameContext.getGamePublisher().getClass().getName() + ")");
        System.out.println("JGGSDK: gameId=" + JGGSDK.gameId + ", environment=" + JGGSDK.environment
                + ", attributionId=" + JGGSDK.attributionId);
    }
}
