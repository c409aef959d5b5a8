/*
 * Runs a loopback HTTP server that serves one body at /package.zip and honours a Range header only
 * when If-Range equals its current ETag. It then checks HttpRequest against that server. The
 * resume helper sends the partial length as the range and the stored tag as If-Range. It keeps the
 * partial text only on a 206 and appends what it reads. The body and tag fields are volatile
 * because the server's handler thread reads the values a test writes.
 */
package com.mitavik.mobile.lingvo.tools.network;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Resumable GET as the package downloads use it, against a loopback server honouring If-Range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {
    private HttpServer server;
    private volatile String body = "0123456789abcdefghij";
    private volatile String eTag = "\"v1\"";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the requests read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/package.zip", exchange -> {
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            final String range = exchange.getRequestHeaders().getFirst("Range");
            final String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
            int start = 0;
            // A range whose If-Range does not equal the current tag is ignored, and the whole body
            // is sent. The start is the first number after "bytes=": for example, "bytes=10-"
            // gives 10, so the last 10 of the 20 bytes go out with 206.
            if (range != null && eTag.equals(ifRange))
                start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("ETag", eTag);
            // A start of 0 answers 200 with the full length. Otherwise the response carries only
            // the bytes after start.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, bytes.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes, start, bytes.length - start);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Downloads as DownloadThread does: Range plus the stored ETag as If-Range, append on 206. */
    private String resume(String partial, String storedETag) throws IOException {
        final Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/package.zip");
        final HttpRequest request = new HttpRequest(HttpRequest.Type.Get, uri);
        // The range begins at the partial's length in characters. The partials here are ASCII, so
        // that equals their byte count.
        request.setRangeRequestHeader(partial.length());
        request.setRequestHeader(HttpRequest.Header.IfRange, storedETag);
        request.perform();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // On 200 the partial is dropped and the full body is read alone, which is how a changed
        // file starts over.
        if (request.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
            out.write(partial.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = request.getResultAsStream()) {
            in.transferTo(out);
        } finally {
            // Closed in finally so the request is released even when reading throws.
            request.close();
        }
        // The server's current tag must come back, because it is the value a download stores for
        // its next resume.
        assertEquals(eTag, request.getResponseHeaderValue(HttpRequest.Header.ETag));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void rangeWithStoredETagContinuesPartialFile() throws IOException {
        // The tag matches, so the 206 returns "abcdefghij", and the partial "0123456789" plus
        // those bytes rebuilds the whole body.
        assertEquals(body, resume("0123456789", "\"v1\""));
    }

    @Test
    public void changedFileStartsOver() throws IOException {
        // The stored tag "v1" no longer matches "v2", so the server sends 200 and the result is
        // the new body without the old partial.
        body = "NEW-CONTENT-OF-THE-PACKAGE";
        eTag = "\"v2\"";
        assertEquals(body, resume("0123456789", "\"v1\""));
    }

    @Test(expected = IOException.class)
    public void missingFileIsAnError() throws IOException {
        // No context serves this path, so the server answers 404 and perform must throw
        // IOException.
        new HttpRequest(HttpRequest.Type.Get,
                Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/none.zip")).perform();
    }
}
