/*
 * Drives a real HTTP round trip through the JS request feature. A local HttpServer answers with
 * "hi " plus the request's X-Test header. The app opens request r1 with that header and sends it
 * under callback id xhr1. The test then checks the one JS callback line that comes back and what
 * gwn.log recorded.
 */
package com.cynonex.utils.httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;
import com.cynonex.utils.log.LogbackUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class ExtXMLHttpRequestFeatureTest {

    @Test
    public void aRequestIsAnsweredWithItsResponseTextAndLogged() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL;
        // backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hi", exchange -> {
            // open passes X-Test: gwn, so the body becomes "hi gwn", the third value expected in
            // the callback line.
            byte[] body = ("hi " + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hi";
            // The expected list holds exactly one line, so a second callback for xhr1 or a
            // different body fails the test.
            assertEquals(Arrays.asList("callback xhr1 1 false [4,200,\"hi gwn\"]"), App.started().play("callback",
                    "js ExtXMLHttpRequestFeature open [\"r1\",\"GET\",\"" + url + "\",\"X-Test\",\"gwn\",\"5000\"]",
                    "js ExtXMLHttpRequestFeature send [\"r1\",\"xhr1\",null,null]", "wait 1000"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
        String log = new String(Files.readAllBytes(new File(LogbackUtils.getLogDir(RuntimeEnvironment.getApplication()), "gwn.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("requestId: r1, method: GET"));
        assertTrue(log, log.contains("netState: NET_HANDLE_END, requestId: r1") && log.contains("resp: hi gwn"));
    }
}
