/*
 * Stand-in for the Alibaba Cloud OSS storage service (not to be had here): a small HTTP server on
 * loopback that takes the SDK's put-object requests, stores the bytes under dir/bucket/key and,
 * when the request carries x-oss-callback, fills the callback body's variables, posts it to the
 * callbackUrl and returns that reply to the client. Signatures are not checked.
 * Started by the app's start ({"oss": {"port": P, "dir": D}}, see AppStart) or main(PORT DIR)
 * with android-all (org.json) on the class path.
 */
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssServer {
    private final HttpServer server;
    private final File dir;

    public OssServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("PUT")) {
                reply(exchange, 405, error("MethodNotAllowed", "only put-object is served"), "application/xml");
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath().substring(1);
            String bucket;
            String key;
            if (host != null && !host.matches("[0-9.]+(:\\d+)?") && !host.startsWith("localhost")) {
                bucket = host.substring(0, host.indexOf('.'));
                key = path;
            } else {
                int slash = path.indexOf('/');
                if (slash <= 0) {
                    reply(exchange, 400, error("InvalidObjectName", "no bucket and key in " + path), "application/xml");
                    return;
                }
                bucket = path.substring(0, slash);
                key = path.substring(slash + 1);
            }
            byte[] body = readAll(exchange.getRequestBody());
            File target = new File(new File(dir, bucket), key);
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), body);
            String callback = exchange.getRequestHeaders().getFirst("x-oss-callback");
            if (callback == null) {
                // OSS answers a put with an ETag header; this reply has none.
                reply(exchange, 200, "", "text/plain");
                return;
            }
            JSONObject params = new JSONObject(decode(callback));
            String vars = exchange.getRequestHeaders().getFirst("x-oss-callback-var");
            JSONObject callbackVars = vars == null ? new JSONObject() : new JSONObject(decode(vars));
            boolean json = params.optString("callbackBodyType").contains("json");
            String filled = fill(params.getString("callbackBody"), key, body.length, callbackVars, json);
            try {
                reply(exchange, 200, post(params.getString("callbackUrl"), filled, params.optString("callbackBodyType")),
                        "application/json");
            } catch (IOException e) {
                reply(exchange, 203, error("CallbackFailed", "callback to " + params.getString("callbackUrl") + " failed: " + e.getMessage()),
                        "application/xml");
            }
        } catch (Exception e) {
            reply(exchange, 400, error("InvalidArgument", String.valueOf(e.getMessage())), "application/xml");
        }
    }

    /** ${object}, ${size} and ${x:name}; with a JSON body, strings are quoted as JSON strings. */
    static String fill(String template, String key, long size, JSONObject vars, boolean json) {
        Matcher matcher = Pattern.compile("\\$\\{([^}]+)}").matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if (name.equals("object")) value = json ? JSONObject.quote(key) : key;
            else if (name.equals("size")) value = String.valueOf(size);
            else {
                // System variables other than object and size, such as bucket, etag or mimeType,
                // come out empty here, where OSS fills them in.
                String raw = vars.optString(name, "");
                value = json ? JSONObject.quote(raw) : raw;
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String post(String url, String body, String type) throws IOException {
        // OSS signs its callback with Authorization and x-oss-pub-key-url headers; this post sends
        // neither.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type.isEmpty() ? "application/x-www-form-urlencoded" : type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Only the status is checked here; OSS also rejects a callback reply that is not JSON and
        // answers 203.
        if (connection.getResponseCode() != 200) throw new IOException("status " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String error(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
    }

    private static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
