/*
 * Checks the SDK's network tasks against a local JggService: a success body mapped to its data
 * class, an error status turned into JGGError with its body's message, and an exception raised
 * before any response reported as status 500. Both listeners of a task write the same reference,
 * so each test waits until it is set and casts it to the type it expects.
 */
package com.bravivio.androidsdk.networking.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.utilities.JGGHttpUtilities;
import com.selranex.zombie.RunningApp;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import standin.JggService;

/**
 * RunningApp supplies the activity and the await used below.
 */
public class JggTasksTest extends RunningApp {
    private JggService service;
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void startService() throws Exception {
        service = JggService.start();
    }

    @Test
    public void versionCheckAnswersTheServiceVerdict() throws Exception {
        // Newer than the app's own 3.0.61, so the service's verdict must be needUpdate true.
        service.setLatestVersion("3.0.62");
        new VersionCheckTask(activity, outcome::set, outcome::set).execute();
        await(() -> outcome.get() != null);
        VersionCheckResult result = (VersionCheckResult) outcome.get();
        assertEquals("3.0.62", result.latestVersion);
        assertTrue(result.needUpdate);
    }

    @Test
    public void errorStatusCarriesTheMessageOfItsBody() throws Exception {
        // An id the service never created, so it answers 404 with a JSON message body.
        new VerifyPurchaseTask("T-unknown", outcome::set, outcome::set).execute();
        await(() -> outcome.get() != null);
        JGGError error = (JGGError) outcome.get();
        assertEquals(404, error.statusCode);
        assertEquals("Transaction not found", error.message);
    }

    @Test
    public void localFailureIsStatus500WithItsMessage() throws Exception {
        // getResponse is overridden to throw, so no request is sent and JGGTaskBase's own failure
        // path produces the error.
        new JGGTaskBase<String>(outcome::set, outcome::set) {
            @Override
            protected CloseableHttpResponse getResponse(CloseableHttpClient httpClient) throws IOException {
                throw new IOException("network is down");
            }

            @Override
            protected String mapResult(String result) {
                return result;
            }
        }.execute();
        await(() -> outcome.get() != null);
        JGGError error = (JGGError) outcome.get();
        assertEquals(500, error.statusCode);
        assertEquals("network is down", error.message);
    }

    @Test
    public void errorBodyThatIsNotAJsonMessageComesAsItIs() {
        assertEquals("Unauthorized", JGGHttpUtilities.getMessageFromErrorBody("{\"message\":\"Unauthorized\"}"));
        assertEquals("Bad Gateway", JGGHttpUtilities.getMessageFromErrorBody("Bad Gateway"));
        // JSON without a "message" key makes getString throw, so the body comes back whole.
        assertEquals("{\"error\":1}", JGGHttpUtilities.getMessageFromErrorBody("{\"error\":1}"));
        assertNull(JGGHttpUtilities.getMessageFromErrorBody(null));
    }
}
