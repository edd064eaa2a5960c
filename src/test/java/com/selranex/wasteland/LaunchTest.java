/*
 * Checks what a real launch leaves behind: the game activity after the splash, its window flag,
 * the native and publisher state in GameContext and the JGGSDK settings. The second test counts
 * the purges ShadowNative records to show that the application's memory callbacks reach the native
 * side only once the native library is ready.
 */
package com.selranex.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;
import com.selranex.zombie.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherSplashOpensTheGameWithTheJggChannel() throws Exception {
        Activity game = StartApp.launch();

        assertTrue(game instanceof WasteLandActivity);
        // A nonzero mask means the FLAG_KEEP_SCREEN_ON bit is set on the game window.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(GameContext.isNativeLibraryReady());
        assertSame(game, GameContext.getGameActivity());
        assertTrue(GameContext.getGamePublisher() instanceof PublishChannelJgg);
        assertSame(GameContext.getGamePublisher(), GameContext.getGamePublisherExt());
        assertEquals("lastking", JGGSDK.gameId);
        assertEquals(Environment.PRODUCTION, JGGSDK.environment);
        assertEquals("1", JGGSDK.attributionId);
    }

    @Test
    public void memoryPurgeWaitsForTheNativeSide() throws Exception {
        ShadowNative.reset();
        // Native is marked not ready so the first low-memory and trim calls happen before any
        // launch in this test.
        GameContext.setNativeLibraryReady(false);
        RuntimeEnvironment.getApplication().onLowMemory();
        RuntimeEnvironment.getApplication().onTrimMemory(80);
        assertEquals(0, ShadowNative.purges.size());

        StartApp.launch();
        RuntimeEnvironment.getApplication().onLowMemory();
        RuntimeEnvironment.getApplication().onTrimMemory(80);
        // After launch each of the two callbacks adds one purge.
        assertEquals(2, ShadowNative.purges.size());
    }
}
