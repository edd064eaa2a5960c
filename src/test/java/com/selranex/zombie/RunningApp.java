package com.selranex.zombie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selranex.wasteland.StartApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ShadowNative;
import standin.ShadowNet;

/**
 * Each test starts the app as the README does; the engine's calls are then made on the real
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    protected ZombieActivity activity;

    @Before
    public void startApp() throws Exception {
        ShadowNative.reset();
        ShadowNet.reset();
        activity = (ZombieActivity) StartApp.launch();
    }

    /**
     * Runs the main looper until the condition holds: the GL thread, sockets and HTTP calls work
     * on threads of their own.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until every task handed to the GL thread so far has run.
     */
    protected void drainGlThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
