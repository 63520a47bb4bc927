/*
 * Tests the static state shared by UC and CoM. CoM's five ad flags are on only when the current
 * code is in the country list. UC.getInfo works through a stack of country services, skipping one
 * that fails, and keeps the code that answers both in CoM and in preferences. UC.showAdd writes a
 * new lastAd time only once UC.AD_INTERVAL has passed since the stored one. The prefs field reads
 * the app's default shared preferences, the store UC writes to.
 */
package com.quadaro.freemusic.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class UCTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void flagsAreOnOnlyForListedCountries() {
        CoM.setCtry(Arrays.asList("US", "GB"));
        CoM.setCode("GB");
        // GB is in the list, so every flag is on; DE is not listed and the empty code matches
        // nothing, so every flag is off.
        assertTrue(CoM.isMainad() && CoM.isSecad() && CoM.isWelad() && CoM.isAds() && CoM.isButton());
        CoM.setCode("DE");
        assertFalse(CoM.isMainad() || CoM.isSecad() || CoM.isWelad() || CoM.isAds() || CoM.isButton());
        CoM.setCode("");
        assertFalse(CoM.isMainad() || CoM.isSecad() || CoM.isWelad() || CoM.isAds() || CoM.isButton());
    }

    @Test
    public void getInfoSkipsAFailingServiceAndSavesTheNextCode() throws Exception {
        // Binding to port 0 picks a free port; the server answers any path with a fixed JSON body
        // whose countryCode is NZ.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"countryCode\":\"NZ\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // Binding a socket and closing it at once yields a port with no listener, so a request
        // there is refused and stands in as a failing service.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            // A Stack pops the last-pushed entry first, so the closed port is on top and must be
            // skipped before the working server is reached.
            Stack<String> stack = new Stack<>();
            stack.push("http://127.0.0.1:" + server.getAddress().getPort() + "/json");
            stack.push("http://127.0.0.1:" + closedPort + "/country");
            // Clearing the code first means NZ can only have come from the server.
            CoM.setCode("");
            CoM.setSTACK(stack);
            UC.getInfo(RuntimeEnvironment.getApplication());
        } finally {
            server.stop(0);
        }
        assertEquals("NZ", CoM.getCode());
        assertEquals("NZ", prefs.getString("Code", ""));
    }

    @Test
    public void showAddWaitsForTheInterval() {
        CoM.setCtry(Arrays.asList("US"));
        CoM.setCode("US");
        UC.init(RuntimeEnvironment.getApplication());
        // Holds whatever init left stored, or 0; a showAdd right after init is inside the interval
        // and must leave it unchanged.
        long first = prefs.getLong("lastAd", 0);
        UC.showAdd(RuntimeEnvironment.getApplication());
        assertEquals(first, prefs.getLong("lastAd", 0));

        // One millisecond more than the interval in the past, so the next showAdd is just due.
        long old = System.currentTimeMillis() - UC.AD_INTERVAL - 1;
        prefs.edit().putLong("lastAd", old).commit();
        // init runs again after the rewrite, so whatever UC loads at init sees the old time before
        // showAdd checks it.
        UC.init(RuntimeEnvironment.getApplication());
        UC.showAdd(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getLong("lastAd", 0) > old);
    }
}
