/*
 * Stand-in for the app's backend, which can't be had here: its login call on the JDK's HTTP server,
 * bound to localhost. Its accounts come from a small text (stubs/accounts.txt says the format).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.module.ModuleDescriptor.Version;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginBackend {
    /**
     * The port of the app's backend_url.
     */
    public static final int PORT = 8765;

    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mFacebookEmails = new HashMap<>();
    /**
     * The device id of each account's open session.
     */
    private final Map<String, String> mSessionDevices = new HashMap<>();
    private Version mMinimumVersion = Version.parse("0");
    private final HttpServer mServer;

    public LoginBackend(final String accounts) throws IOException {
        for (final String line : accounts.split("\n")) {
            final String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "version" -> mMinimumVersion = Version.parse(words[1]);
                case "facebook" -> mFacebookEmails.put(words[1], words[2]);
                case "user" -> {
                    mPasswords.put(words[1], words[2]);
                    if (words.length > 3) {
                        mSessionDevices.put(words[1], words[3]);
                    }
                }
                default -> { }
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        mServer.createContext("/login", this::login);
        mServer.start();
    }

    public static void main(final String[] args) throws IOException {
        new LoginBackend(Files.readString(Path.of(args[0])));
        System.out.println("Backend stand-in on http://localhost:" + PORT + "/");
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void login(final HttpExchange exchange) throws IOException {
        try {
            final JSONObject user = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final String appVersion = exchange.getRequestHeaders().getFirst("App-Version");
            if (appVersion == null || Version.parse(appVersion).compareTo(mMinimumVersion) < 0) {
                answer(exchange, 401, Map.of("must", mMinimumVersion.toString()));
                return;
            }
            final String email;
            if ("facebook".equals(user.optString("provider"))) {
                email = mFacebookEmails.get(user.optString("token"));
                if (email == null) {
                    answer(exchange, 401, Map.of("message", "No account is linked to this Facebook user"));
                    return;
                }
            } else {
                email = user.optString("email");
                if (!user.optString("password").equals(mPasswords.get(email))) {
                    answer(exchange, 200, Map.of("code", "WRONG_CREDENTIALS"));
                    return;
                }
            }
            final String device = user.optString("deviceId");
            if (!mSessionDevices.getOrDefault(email, device).equals(device)) {
                answer(exchange, 409, Map.of("message", "The session is open on another device"));
                return;
            }
            mSessionDevices.put(email, device);
            answer(exchange, 200, Map.of("code", "SUCCESS", "session", UUID.randomUUID().toString()));
        } catch (Exception e) {
            answer(exchange, 400, Map.of("message", String.valueOf(e)));
        }
    }

    private static void answer(final HttpExchange exchange, final int status, final Map<String, String> body) throws IOException {
        final byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
