package com.mitavik.mobile.lingvo.tools.network;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The wrapper for {@link java.net.HttpURLConnection HttpUrlConnection} with helper methods to
 * perform http requests (GET and POST for now) and extract request/response headers.
 */
public final class HttpRequest {
    /**
     * HTTP method names passed unchanged to HttpURLConnection.setRequestMethod.
     */
    public enum Type {
        Get("GET"), Post("POST");

        public final String requestType;

        Type(String requestType) {
            this.requestType = requestType;
        }
    }

    /**
     * Header names, matched by exact string when setting request properties and reading response
     * fields.
     */
    public enum Header {
        ContentType("Content-Type"),
        ETag("ETag"),
        IfRange("If-Range"),
        Range("Range");

        public final String name;

        Header(String name) {
            this.name = name;
        }
    }

    public final HttpURLConnection connection;
    public final Uri uri;

    /**
     * Creates a new GET request to provided uri, performs it and returns the result
     * as a String.
     *
     * @param uri request Uri
     * @return the result of the request as a string
     * @throws IOException
     */
    public static String performGet(Uri uri) throws IOException {
        // getResultAsString() disconnects after reading, so this request object cannot be reused.
        final HttpRequest request = new HttpRequest(Type.Get, uri);
        request.perform();
        return request.getResultAsString();
    }

    /**
     * Creates a new POST request to provided uri, performs it and returns the result
     * as a String.
     *
     * @param uri request Uri
     * @return the result of the request as a string
     * @throws IOException
     */
    public static String performPost(Uri uri) throws IOException {
        final HttpRequest request = new HttpRequest(Type.Post, uri);
        request.perform();
        return request.getResultAsString();
    }

    /**
     * Only creates and configures the connection object. No network traffic happens until
     * perform(), setContent() or a result getter is called.
     */
    public HttpRequest(Type type, Uri uri) throws IOException {
        this.uri = uri;
        connection = (HttpURLConnection)new URL(uri.toString()).openConnection();
        connection.setRequestMethod(type.requestType);
        // Both timeouts are 10 * 60 * 1000 = 600000 ms, which is 10 minutes each.
        connection.setConnectTimeout(10 * 60 * 1000);
        connection.setReadTimeout(10 * 60 * 1000);
        connection.setInstanceFollowRedirects(true);
    }

    /**
     * Closes the request (for now just disconnects from server specified as uri
     * passed into constructor).
     */
    public void close() {
        connection.disconnect();
    }

    /**
     * Returns all HTTP response headers received from server specified in uri passed into
     * constructor.
     * <p/>
     * The method iterates through all HTTP headers specified in {@link HttpRequest.Header}
     * enumeration and returns the values of all headers present in response as a string in form
     * "HeaderName1=HeaderValue1, HeaderName2=HeaderValue2, ..., HeaderNameN=HeaderValueN".
     * <p/>
     * The method DOES NOT return other headers, just headers from enumeration.
     *
     * @return all response headers as a string
     */
    public String getAllResponseHeaders() {
        // Only headers listed in Header are included, in enum order, for example "ETag=abc,
        // Range=bytes=0-".
        final StringBuilder builder = new StringBuilder();
        for (final Header header : Header.values()) {
            final String headerValue = getResponseHeaderValue(header);
            if (headerValue == null)
                continue;

            // The separator goes only before the second and later entries, so absent headers leave
            // no stray commas.
            if (!builder.toString().isEmpty())
                builder.append(", ");
            builder.append(header.name).append('=').append(headerValue);
        }
        return builder.toString();
    }

    /**
     * Gets Content-Length HTTP header value. The method should be called after request is
     * performed and a response from server is received (otherwise no headers have been received
     * and the method will return -1).
     *
     * @return the Content-Length HTTP header value as integer or -1 if header value is not present in server response
     */
    public int getContentLength() {
        return connection.getContentLength();
    }

    /**
     * Returns response status code. The method should be called after request is
     * performed and a response from server is received (otherwise the method will
     * throw IOException).
     *
     * @return response code
     * @throws IOException
     */
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * Gets value of response HTTP header specified. The method should be called after request is
     * performed and a response from server is received (otherwise no headers have been received
     * and the method will return null).
     *
     * @param header the header to extract
     * @return value of response HTTP header specified or null if response contains no header specified
     */
    public String getResponseHeaderValue(Header header) {
        // getHeaderField returns null when the field is absent, which getAllResponseHeaders relies
        // on to skip it.
        return connection.getHeaderField(header.name);
    }

    /**
     * Returns stream to read data from server. The method should be called after request is
     * performed and a response from server is received (otherwise the method will throw IOException).
     *
     * @return stream built on top of server InputStream
     * @throws IOException
     */
    public BufferedInputStream getResultAsStream() throws IOException {
        return new BufferedInputStream(connection.getInputStream());
    }

    /**
     * Creates a string from server response bytes. The method should be called after request is
     * performed and a response from server is received (otherwise the method will throw IOException).
     * <p/>
     * This method is good for small responses received from server. For large data prefer
     * {@link #getResultAsStream() stream}.
     *
     * @return the result of the request as a string
     * @throws IOException
     */
    public String getResultAsString() throws IOException {
        final StringBuilder builder = new StringBuilder();
        // No charset is given, so bytes are decoded with the platform default charset. readLine
        // drops line terminators, so multi-line bodies are joined with no newlines.
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line);
        } finally {
            // Disconnects even when reading fails, so the connection is closed after any call to
            // this method.
            connection.disconnect();
        }
        return builder.toString();
    }

    /**
     * Explicitly perform the request. The method should be called before getting response headers or
     * response itself. The method assumes response code is one of {200, 206}.
     *
     * @see #perform(int[])
     */
    public HttpRequest perform() throws IOException {
        // Only 200 OK and 206 Partial Content are accepted.
        return perform(new int[] { HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL });
    }

    /**
     * Explicitly perform the request and explicitly specify all valid HTTP response codes.
     * The method should be called before getting response headers or its body. If response code
     * is not in {validCodes} {@link IOException} will be thrown.
     *
     * @param validCodes valid response codes
     * @return request itself
     * @throws IOException
     */
    public HttpRequest perform(int[] validCodes) throws IOException {
        // Headers and body must be set before this point, because a connection's request cannot be
        // changed after it connects.
        connection.connect();

        boolean valid = false;
        final int responseCode = connection.getResponseCode();
        // An empty validCodes array accepts nothing, so every response throws.
        for (final int code : validCodes)
            if (responseCode == code) {
                valid = true;
                break;
            }

        // A refused request is closed here, so no caller keeps its connection open.
        if (!valid) {
            final IOException exception = new IOException("Request to " + uri + " returned code " + connection.getResponseCode() + " with message " + connection.getResponseMessage());
            close();
            throw exception;
        }

        return this;
    }

    /**
     * Set specified string as request body. The method makes assumption that all data are
     * encoded in UTF-8.
     *
     * @param data data to send to server
     * @return request itself
     * @throws IOException
     */
    public HttpRequest setContent(String data) throws IOException {
        // setDoOutput must come before getOutputStream. Call this before perform(), because once
        // the response has been read the body can no longer be written.
        connection.setDoOutput(true);
        final OutputStream out = connection.getOutputStream();
        out.write(data.getBytes(StandardCharsets.UTF_8));
        connection.getOutputStream().flush();
        return this;
    }

    /**
     * Sets particular HTTP header value. Only one header is considered when multiple headers
     * with the same name are set.
     *
     * @param header HTTP header
     * @param value  HTTP header value
     * @return request itself
     */
    public HttpRequest setRequestHeader(Header header, String value) {
        setRequestHeader(header, new String[]{ value });
        return this;
    }

    /**
     * Sets particular HTTP header value. Only one header is considered when multiple headers
     * with the same name are set. Header value is built from values specified as {values} array
     * in format "val_0; val_1; ...; val_{N-1}".
     *
     * @param header HTTP header
     * @param values HTTP header values
     * @return request itself
     */
    public HttpRequest setRequestHeader(Header header, String[] values) {
        // Each value is followed by "; ", and the last two characters are cut off afterwards. For
        // example, {"a", "b"} becomes "a; b" and an empty array becomes "". A null element is
        // appended as "null".
        final StringBuilder builder = new StringBuilder();
        for (final String value : values) {
            builder.append(value);
            builder.append("; ");
        }
        final String resultValue = builder.length() > 0 ? builder.substring(0, builder.length() - 2) : "";
        // Replaces any earlier value for the same header. This must run before the connection
        // connects.
        connection.setRequestProperty(header.name, resultValue);
        return this;
    }

    /**
     * Sets Range HTTP header.
     *
     * @param startByte the first byte position index to download starting from
     * @return request itself
     */
    public HttpRequest setRangeRequestHeader(int startByte) {
        setRangeRequestHeader(startByte, null);
        return this;
    }

    /**
     * Sets Range HTTP header.
     *
     * @param startByte the first byte position index to download starting from
     * @param endByte   the last byte position index to download or {null} if there is no need to specify
     *                  the last byte in the range
     * @return request itself
     */
    public HttpRequest setRangeRequestHeader(int startByte, Integer endByte) {
        // Both ends are inclusive byte positions. For example, startByte 100 and endByte 199 give
        // "bytes=100-199", and a null endByte gives the open-ended "bytes=100-".
        String rangeValue = "bytes=" + startByte + '-';
        if (endByte != null)
            rangeValue += endByte;
        setRequestHeader(Header.Range, rangeValue);
        return this;
    }
}
