/*
 * Uploads a file through method/alibaba/upload against a local object-storage server and a local
 * callback backend, both on free ports, then checks the reply and the stored bytes. Every upload
 * goes through one helper, which also requires the reply to arrive on the main thread. An
 * unreachable endpoint and a path outside the app's files must both answer error. Servers that a
 * test starts are stopped after it.
 */
package com.lannovan.app;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import oss.OssServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestBase {
    private OssServer oss;
    private HttpServer backend;

    @After
    public void stopServers() {
        // Only one test starts the servers, so each is stopped only when it was set.
        if (oss != null) oss.stop();
        if (backend != null) backend.stop(0);
    }

    /** Uploads as Dart does and checks that the reply comes on the main thread, as Flutter needs. */
    private Object[] upload(String endpoint, String callbackUrl, File file) {
        // The maps mirror Dart's arguments: credentials and target for the storage, the app's user
        // and business ids, and the file's path and metadata.
        Object[] reply = dart.call("method/alibaba/upload", "uploadFile", args(
                "ossInfo", args("accessKeyId", "id", "accessKeySecret", "secret", "securityToken", "token",
                        "path", "up/", "bucket", "media", "region", "cn-local", "endpoint", endpoint, "callbackUrl", callbackUrl),
                "appInfo", args("userId", "u7", "bizType", "2", "bizId", "9"),
                "fileInfo", args("path", file.getPath(), "size", "5", "width", "3", "height", "4")));
        assertEquals(Looper.getMainLooper().getThread(), dart.replyThread);
        return reply;
    }

    @Test
    public void uploadStoresTheFileAndAnswersTheCallbackReply() throws Exception {
        File store = Files.createTempDirectory("oss").toFile();
        // Port 0 lets the server pick a free port, which port() reads back.
        oss = new OssServer(0, store);
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The backend answers each request with that request's own body, so the upload's reply
        // string is the callback body exactly as the backend received it.
        backend.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        Object[] reply = upload("http://127.0.0.1:" + oss.port(), "http://127.0.0.1:" + backend.getAddress().getPort() + "/cb", file);
        assertEquals("success", reply[0]);
        JSONObject callback = new JSONObject((String) reply[1]);
        // The object key is the path prefix plus the file name, and the server stores it under the
        // bucket's directory, giving media/up/clip.bin.
        assertEquals("up/clip.bin", callback.getString("object"));
        assertEquals(5, callback.getInt("size"));
        assertEquals("u7", callback.getString("user_id"));
        assertEquals("2", callback.getString("biz_type"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(store, "media/up/clip.bin").toPath()));
    }

    @Test
    public void unreachableEndpointAnswersAnError() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.bin");
        Files.write(file.toPath(), new byte[]{1});
        // Nothing is expected to listen on loopback port 1, so neither storage nor callback can be
        // reached.
        assertEquals("error", upload("http://127.0.0.1:1", "http://127.0.0.1:1/cb", file)[0]);
    }

    @Test
    public void pathOutsideTheProviderAnswersAnError() {
        // /etc/hosts lies outside the app's files directory, and such a path must be refused.
        assertEquals("error", upload("http://127.0.0.1:1", "http://127.0.0.1:1/cb", new File("/etc/hosts"))[0]);
    }
}
