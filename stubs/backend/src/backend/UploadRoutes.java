package backend;

import static backend.Backend.find;
import static backend.Backend.now;
import static backend.Backend.route;
import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Routes of the uploads area of the backend stand-in (see Backend), and a stand-in for the Qiniu
 * upload service that the app's UploadManager (Qiniu SDK 7.3.15, default Configuration) talks to.
 * The SDK first asks https://uc.qbox.me/v2/query?ak=&bucket= for the upload hosts of the token's
 * bucket, then posts the file as multipart/form-data (token, key, file) to http://UP_HOST/ and reads
 * {key, hash} from a 200 JSON answer. Both reach this server through Java's proxy settings (settings()):
 * plain http as proxy requests to the server itself, https through a CONNECT tunnel that ends TLS with
 * the stand-in's own certificate for uc.qbox.me (qiniu-tls.p12, which the settings also make the trust
 * store). The token route hands out tokens of Qiniu's form (accessKey:sign:policy) that this Backend
 * keeps in "upload_tokens"; the service refuses a missing, unknown or run-out token with 401 and a
 * key outside the token's scope with 403, and keeps the accepted bytes in Backend.files under their key.
 * Files over 4 MB, which the SDK sends through its resumable API (mkblk/bput/mkfile), are not served.
 * qiniu-tls.p12 was made with: keytool -genkeypair -alias uc.qbox.me -keyalg RSA -keysize 2048
 * -dname "CN=uc.qbox.me, O=backend stand-in" -ext SAN=dns:uc.qbox.me -startdate 2000/01/01
 * -validity 54000 -keystore qiniu-tls.p12 -storetype PKCS12 -storepass standin -keypass standin
 */
final class UploadRoutes {
    static final String QUERY_HOST = "uc.qbox.me", UP_HOST = "upload.qiniup.com", BUCKET = "evtavia";
    private static final String ACCESS_KEY = "standin", KEYSTORE = "stubs/backend/qiniu-tls.p12", PASSWORD = "standin";
    private static final SecureRandom RANDOM = new SecureRandom();

    private UploadRoutes() {
    }

    static void register() {
        // The bare token for the key asked for (any key without one), valid for uploadTokenSeconds.
        route("/API/qiniu/upload_token.php", true, (b, params, uid) -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", params.containsKey("key") ? BUCKET + ":" + params.get("key") : BUCKET);
            policy.addProperty("deadline", now() + b.uploadTokenSeconds);
            byte[] sign = new byte[15];
            RANDOM.nextBytes(sign);
            String token = ACCESS_KEY + ":" + base64(sign) + ":" + base64(policy.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject row = new JsonObject();
            row.addProperty("upload_token", token);
            row.addProperty("uid", uid);
            row.addProperty("scope", policy.get("scope").getAsString());
            row.addProperty("deadline", policy.get("deadline").getAsLong());
            b.table("upload_tokens").add(row);
            return text(token);
        });
    }

    /** The system properties that send the SDK here: the proxies and the trust store with our certificate. */
    static Map<String, String> settings(Backend b) {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("http.proxyHost", "127.0.0.1");
        settings.put("http.proxyPort", String.valueOf(b.port()));
        settings.put("https.proxyHost", "127.0.0.1");
        settings.put("https.proxyPort", String.valueOf(b.tunnel.getLocalPort()));
        settings.put("javax.net.ssl.trustStore", Paths.get(KEYSTORE).toAbsolutePath().toString());
        settings.put("javax.net.ssl.trustStorePassword", PASSWORD);
        settings.put("javax.net.ssl.trustStoreType", "PKCS12");
        return settings;
    }

    /** Answers a request for a Qiniu host: the zone query, an upload, or 502 for any other host. */
    static void serve(Backend b, HttpExchange ex, String host, byte[] body) throws IOException {
        if (host.equals(QUERY_HOST)) {
            JsonObject hosts = new JsonObject(), up = new JsonObject(), zone = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(UP_HOST);
            hosts.add("main", main);
            for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) up.add(kind, hosts);
            zone.addProperty("ttl", 86400);
            zone.add("up", up);
            reply(ex, 200, zone.toString(), "application/json");
            return;
        }
        if (!host.equals(UP_HOST)) {
            reply(ex, 502, "no route to " + host + " here", "text/plain");
            return;
        }
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
        byte[] data = form.getOrDefault("file", new byte[0]);
        String hash = etag(data);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        JsonObject issued;
        synchronized (b) {
            issued = token == null ? null : find(b.table("upload_tokens"), "upload_token", token);
        }
        // Errors go as text, not as Qiniu's {"error"} JSON: the SDK then hands the app's handlers a null
        // answer, the only failure they look for (they take any answer JSON for success).
        String scope = issued == null ? null : issued.get("scope").getAsString();
        if (issued == null || issued.get("deadline").getAsLong() < now()) {
            reply(ex, 401, token == null ? "token not specified" : issued == null ? "bad token" : "expired token", "text/plain");
        } else if (scope.contains(":") && !scope.equals(BUCKET + ":" + key)) {
            reply(ex, 403, "key doesn't match with scope", "text/plain");
        } else {
            b.files.put(key, data);
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            answer.addProperty("hash", hash);
            reply(ex, 200, answer.toString(), "application/json");
        }
    }

    private static void reply(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        byte[] id = new byte[12];
        RANDOM.nextBytes(id);
        ex.getResponseHeaders().set("X-Reqid", base64(id));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        for (int at = indexOf(all, delimiter, 0), next; at >= 0; at = next) {
            int start = at + delimiter.length + 2, headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = indexOf(all, delimiter, start);
            if (next < 0 || headEnd < 0) break;
            Matcher m = name.matcher(new String(all, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(all, headEnd + 4, next));
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's hash of a file of one block (up to 4 MB, all that a form upload carries): 0x16 and its SHA-1. */
    private static String etag(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data), tag = new byte[21];
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            return base64(tag);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    /**
     * The https side of the proxy: a CONNECT to the query host gets "200" and TLS with the stand-in's
     * certificate, and the requests inside go on to the server at serverPort; any other host gets 502.
     */
    static ServerSocket tunnel(int serverPort) throws IOException {
        SSLContext tls;
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> connect(client, tls, serverPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return listener;
    }

    private static void connect(Socket client, SSLContext tls, int serverPort) {
        try (Socket c = client) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int next = in.read();
                if (next < 0) return;
                head.write(next);
            }
            String target = head.toString(StandardCharsets.ISO_8859_1).split(" ")[1];
            if (!target.equals(QUERY_HOST + ":443")) {
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket inside = (SSLSocket) tls.getSocketFactory().createSocket(c, c.getInetAddress().getHostAddress(), c.getPort(), true);
            inside.setUseClientMode(false);
            try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"), serverPort)) {
                daemon(() -> {
                    try {
                        inside.getInputStream().transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException e) {
                        // the client or the server has closed
                    }
                });
                server.getInputStream().transferTo(inside.getOutputStream());
            }
        } catch (IOException e) {
            // the client has gone: nothing to answer
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "qiniu stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
