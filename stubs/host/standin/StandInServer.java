// Stand-in for every server the app calls (health check, version, splash images, push registration
// and reports, voice, shop pages): one JDK HTTP server on 127.0.0.1:80 and :443 (certificate
// stubs/server/standin.p12), reached through stubs/hosts. Answers come from the plain data files in
// stubs/server/data (health.json, version.json, splash.json, images/, and voice-delay-ms when the voice
// server is to answer slowly); every request is recorded.
// Voice: a form POST answers a token; given one of its tokens in a header, a JSON POST with "text"
// answers speech made by espeak-ng (16 kHz mono 16 bit, as WavHeader's header says) and a POST of
// recorded speech (a WAV) answers what pocketsphinx hears.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** One received request: method, host, path with query, content type and body. */
    public static final class Request {
        public final String method, host, path, contentType;
        public final byte[] body;
        /** For the voice server, what was asked: its paths are the app's hidden strings and stay unprinted. */
        public volatile String kind;
        /** Whether it came over TLS (port 443). */
        public volatile boolean secure;

        Request(String method, String host, String path, String contentType, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return kind != null ? method + " " + host + " (" + kind + ")" : method + " " + host + path;
        }
    }

    public static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** Where the answers come from; a test may point it at its own copy. */
    public static volatile Path data = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
    private static boolean started;
    private static final java.util.Set<String> tokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        // Every host the app calls resolves to this one address, so both ports share one handler
        // and tell servers apart only by the Host header.
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/standin.p12"))) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath()
            + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Request request = new Request(method, host, path, type, body);
        if (host.equals("m.market.example")) request.kind = "voice request";
        request.secure = exchange instanceof HttpsExchange;
        received.add(request);
        try {
            // Voice calls are told apart by content type and body, never by path, so a POST to any
            // path on this host reaches voice().
            if (method.equals("POST") && host.equals("m.market.example")) {
                voice(exchange, request);
            } else if (path.startsWith("/images/")) {
                file(exchange, "images/" + Paths.get(exchange.getRequestURI().getPath()).getFileName(), "image/png");
            } else if (host.equals("m.mall.example") && path.startsWith("/HealthCheck")) {
                file(exchange, "health.json", "application/json");
            } else if (host.equals("api.mall.example") && path.startsWith("/APP/GetVersionRec")) {
                file(exchange, "version.json", "application/json");
            } else if (host.equals("api.example") && path.startsWith("/APP/GetAppLoadImageList")) {
                file(exchange, "splash.json", "application/json");
            } else if (host.equals("push-api.example")) {
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                // Any other request, such as a shop page, gets 200 with a page that echoes its
                // method and path, not the real content.
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body><p>"
                    + method + " " + path + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void voice(HttpExchange exchange, Request request) throws Exception {
        String type = request.contentType;
        byte[] body = request.body;
        JSONObject answer = new JSONObject();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            request.kind = "token request";
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer.put("token_type", "Bearer").put("access_token", token);
        } else if (!exchange.getRequestHeaders().values().stream().flatMap(List::stream)
            .anyMatch(value -> tokens.stream().anyMatch(value::contains))) {
            // Reached only when no value of any header contains an issued token, so the token need
            // not be a Bearer credential in Authorization, and issued tokens never expire.
            answer.put("success", false).put("errorMsg", "invalid token");
        } else if (slow() && type.startsWith("application/json") && new JSONObject(new String(body, StandardCharsets.UTF_8)).has("text")) {
            String text = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("text");
            request.kind = "speech synthesis of \"" + text + "\"";
            byte[] pcm = run("/bin/sh", "-c", "espeak-ng -v ko --stdout \"$0\" | sox -t wav - -r 16000 -c 1 -b 16 -e signed-integer -t raw -", text);
            // success is false only when espeak-ng and sox write nothing to standard output.
            answer.put("success", pcm.length > 0).put("audio", Base64.getEncoder().encodeToString(pcm));
        } else if (body.length > 12 && new String(body, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") && slow()) {
            request.kind = "speech recognition";
            File wav = File.createTempFile("speech", ".wav");
            try {
                Files.write(wav.toPath(), body);
                String text = new String(run("/bin/sh", "-c",
                    "sox \"$0\" -r 16000 -c 1 -b 16 \"$0.mono.wav\" && pocketsphinx_continuous -infile \"$0.mono.wav\" -logfn /dev/null; rm -f \"$0.mono.wav\"",
                    wav.getAbsolutePath()), StandardCharsets.UTF_8).trim();
                answer.put("success", true).put("text", text);
            } finally {
                wav.delete();
            }
        } else {
            answer.put("success", false).put("errorMsg", "unknown request");
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A slow voice server: the data file voice-delay-ms, when present, holds the answer's delay. */
    private static boolean slow() throws IOException, InterruptedException {
        Path delay = data.resolve("voice-delay-ms");
        if (Files.isRegularFile(delay)) {
            Thread.sleep(Long.parseLong(new String(Files.readAllBytes(delay), StandardCharsets.UTF_8).trim()));
        }
        return true;
    }

    private static byte[] run(String... command) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.environment().put("PATH", "/usr/local/bin:/usr/bin:/bin");
        Process process = builder.start();
        process.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        process.getInputStream().transferTo(out);
        process.waitFor(60, TimeUnit.SECONDS);
        return out.toByteArray();
    }

    private static void file(HttpExchange exchange, String name, String type) throws IOException {
        Path file = data.resolve(name);
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A zero length goes out as -1, which HttpServer reads as no body; 0 would mean a chunked
        // body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
