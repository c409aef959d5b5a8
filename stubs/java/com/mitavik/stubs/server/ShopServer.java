// Stand-in for the catalogue, download and activation ("ARS") servers that
// shop/model/LingvoServerClient speaks to (protocol in its header comment): a loopback HTTP server
// serving stubs/server/catalogue.json and zips built on request from stubs/server/files/<kind>/<id>/.
// Purchase verification and serial-number activation always refuse.
package com.mitavik.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Binds to loopback and keeps the HttpServer in the system properties, so later start calls in the
 * same JVM return at once and lingvo.server.root names the bound port. Each catalogue or download
 * request reads catalogue.json and builds the zips again from the folders, so edits show without a
 * restart. Files sorted by path and entry times fixed at zero keep the zip bytes, fileSize and the
 * ETag (the first 8 bytes of SHA-1, in hex) the same between calls. Downloads honour only
 * open-ended ranges such as bytes=100-. A JSON error gives 500 and an unknown path gives an empty
 * 404.
 */
public final class ShopServer {
    private static final String KEY = "lingvo.stubs.server";
    private static final File DIR = new File(System.getProperty("lingvo.stubs.server.dir", "stubs/server"));

    /**
     * Starts the server once per JVM on the port of "lingvo.server.root" (default 8765; 0 for any
     * free one); when that port is taken, on a free one. The setting then names the port.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(KEY) != null)
            return;
        final URI root = URI.create(System.getProperty("lingvo.server.root", "http://127.0.0.1:8765"));
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", root.getPort()), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        System.setProperty("lingvo.server.root", "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", ShopServer::handle);
        server.start();
        System.getProperties().put(KEY, server);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final String query = exchange.getRequestURI().getQuery();
            if (path.equals("/") || path.equals("/ars") || path.equals("/ars/")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ars/activate")) {
                send(exchange, 200, "text/xml", "<ActivationResponse><Result>Refused</Result></ActivationResponse>".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/purchases/verify")) {
                json(exchange, 403, new JSONObject().put("error", "The purchase is not verified"));
            } else if (path.equals("/products/timestamp")) {
                json(exchange, 200, new JSONObject().put("timestamp", catalogue().getLong("timestamp")));
            } else if (path.equals("/products")) {
                json(exchange, 200, catalogue());
            } else if (path.equals("/products/purchased") || path.equals("/description")) {
                final JSONObject pack = findPackage(parameter(query, "id"));
                if (pack == null)
                    json(exchange, 404, new JSONObject().put("error", "No such package"));
                else
                    json(exchange, 200, path.equals("/description") ? new JSONObject().put("description", pack.optString("description")) : pack);
            } else if (path.equals("/content")) {
                final JSONArray dictionaries = new JSONArray();
                final JSONArray packages = catalogue().getJSONArray("packages");
                for (int i = 0; i < packages.length(); i++)
                    for (int j = 0; j < packages.getJSONObject(i).getJSONArray("dictionaries").length(); j++)
                        dictionaries.put(packages.getJSONObject(i).getJSONArray("dictionaries").get(j));
                json(exchange, 200, new JSONObject().put("dictionaries", dictionaries));
            } else if (path.matches("/files/(dictionaries|morphologies|sounds)/[^/]+\\.zip")) {
                download(exchange, zip(new File(DIR, path.substring(1, path.length() - 4))));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The catalogue, each dictionary with the size of its archive. */
    private static JSONObject catalogue() throws IOException, JSONException {
        final JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File(DIR, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        final JSONArray packages = catalogue.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            final JSONArray dictionaries = packages.getJSONObject(i).getJSONArray("dictionaries");
            for (int j = 0; j < dictionaries.length(); j++) {
                final byte[] zip = zip(new File(DIR, "files/dictionaries/" + dictionaries.getJSONObject(j).getString("id")));
                dictionaries.getJSONObject(j).put("fileSize", zip == null ? 0 : zip.length);
            }
        }
        final JSONArray sounds = catalogue.optJSONArray("sounds");
        for (int i = 0; sounds != null && i < sounds.length(); i++) {
            final byte[] zip = zip(new File(DIR, "files/sounds/" + sounds.getJSONObject(i).getString("id")));
            sounds.getJSONObject(i).put("fileSize", zip == null ? 0 : zip.length);
        }
        return catalogue;
    }

    private static JSONObject findPackage(String id) throws IOException, JSONException {
        final JSONArray packages = catalogue().getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++)
            if (packages.getJSONObject(i).getString("id").equals(id))
                return packages.getJSONObject(i);
        return null;
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return null;
    }

    /** A zip of the folder's files (fixed times, so the same files give the same bytes), or null. */
    private static byte[] zip(File folder) throws IOException {
        final File[] files = folder.listFiles();
        if (files == null || files.length == 0)
            return null;
        Arrays.sort(files);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                final ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Sends the archive, or its tail when Range asks for it and If-Range names its ETag. */
    private static void download(HttpExchange exchange, byte[] zip) throws IOException {
        if (zip == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final String eTag = eTag(zip);
        exchange.getResponseHeaders().add("ETag", eTag);
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        final String range = exchange.getRequestHeaders().getFirst("Range");
        final String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        if (range == null || !range.matches("bytes=\\d+-") || (ifRange != null && !ifRange.equals(eTag))) {
            send(exchange, 200, "application/zip", zip);
            return;
        }
        final int start = Integer.parseInt(range.substring(6, range.length() - 1));
        if (start >= zip.length) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + zip.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (zip.length - 1) + "/" + zip.length);
        send(exchange, 206, "application/zip", Arrays.copyOfRange(zip, start, zip.length));
    }

    private static String eTag(byte[] bytes) {
        try {
            final StringBuilder tag = new StringBuilder("\"");
            for (byte b : Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(bytes), 8))
                tag.append(String.format("%02x", b));
            return tag.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
