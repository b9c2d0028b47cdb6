/*
 * Tests the app's HTTP helper, its file reader and its response cache under Robolectric. Each test
 * gets a fresh local HttpServer whose /echo context sends the request body back upper-cased, so
 * the reply shows exactly what was posted. The server is stopped after each test. When the server
 * is down, postJson must return "-1" and fetchUrl an empty string. StickerDatabase keeps one
 * response per id, and a later save replaces the earlier one.
 */
package com.cynozo.srickers.wastickerapps;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default, so
        // parallel runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the posted JSON's "req" object back, upper-cased, so the test sees what was sent.
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = body.toUpperCase().getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the upper-cased reply, so the client reads
            // exactly that body and nothing more.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The port is known only after binding, so the URL is built from the server's real address
        // rather than a fixed number.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postJsonSendsBodyAndReturnsReply() throws Exception {
        JSONObject req = new JSONObject().put("req", new JSONObject().put("checkno", "18"));
        // Worked case: the client posts {"req":{"checkno":"18"}} and the echo returns
        // {"REQ":{"CHECKNO":"18"}}, which proves the JSON body reached the server in that form.
        assertEquals("{\"REQ\":{\"CHECKNO\":\"18\"}}", HttpClient.postJson(url + "/echo", req));
    }

    @Test
    public void postJsonAndFetchReportFailureWhenServerIsDown() throws Exception {
        // Stopping the server before the calls makes every connection fail, which exercises both
        // failure return values.
        server.stop(0);
        assertEquals("-1", HttpClient.postJson(url + "/echo", new JSONObject()));
        assertEquals("", HttpClient.fetchUrl(url + "/echo"));
    }

    @Test(expected = IOException.class)
    public void readingAMissingFileThrows() throws Exception {
        FileUtils.readFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.json").getPath());
    }

    @Test
    public void responsesAreCachedByIdAndUpdated() {
        StickerDatabase db = new StickerDatabase(RuntimeEnvironment.getApplication());
        db.saveResponse("7", "first", "false");
        assertEquals("first", db.getResponse("7"));
        db.saveResponse("7", "second", "true");
        assertEquals("second", db.getResponse("7"));
        // An id that was never saved gives null, not an empty string.
        assertEquals(null, db.getResponse("8"));
    }
}
