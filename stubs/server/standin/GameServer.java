// Stands in for the game's web server (settings in env.php, extra letters under dlcurl, the ad and
// install-check pages, the usage report) and for Twitter (twitter4j's OAuth 1.0a calls and
// statuses/update_with_media.json), on a free 127.0.0.1 port, for the start and the tests. It serves
// HTTPS only, with a self-signed certificate for 127.0.0.1 made by keytool at its first start in
// the JVM, which trust() has the JVM trust as a device trusts its CA.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Twitter rejects a request whose OAuth signature, consumer key or timestamp does not check out.
 * This stub reads only oauth_token, oauth_callback and oauth_verifier from a request and never
 * checks a signature, so any consumer key and secret are accepted.
 */
public class GameServer {

    /** A posted tweet: its text and the byte size of its picture (-1 without one). */
    public static class Tweet {
        public final String text;
        public final int pictureSize;

        Tweet(String text, int pictureSize) {
            this.text = text;
            this.pictureSize = pictureSize;
        }
    }

    private static final String[] PAGES = {"access_a", "actad", "actbanner", "actwall",
            "footertextad", "footerad", "review", "developer"};
    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final String KEYSTORE_PROPERTY = "standin.keystore";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static GameServer shared;

    private final HttpsServer server;
    private final List<String> countQueries = Collections.synchronizedList(new ArrayList<String>());
    private final List<Tweet> tweets = Collections.synchronizedList(new ArrayList<Tweet>());
    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> users = new ConcurrentHashMap<String, Long>();
    private final Set<String> missing = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final SecureRandom random = new SecureRandom();

    private GameServer() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "error");
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts a new server on a free 127.0.0.1 port. */
    public static GameServer start() throws IOException {
        GameServer gameServer = new GameServer();
        gameServer.server.start();
        return gameServer;
    }

    /**
     * One server per class loader, started on first use and never stopped. twitter4j reads its
     * system properties once per class loader for TwitterFactory(), so code that shares a class
     * loader should share the server too.
     */
    public static synchronized GameServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    /**
     * Has this JVM's HTTPS connections (the app's and twitter4j's) trust the stand-in's certificate,
     * as a device trusts the CA of a real server.
     */
    public static void trust() throws IOException {
        SSLContext context = sslContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        SSLContext.setDefault(context);
    }

    /**
     * A SunJSSE context that holds the stand-in's key and trusts its certificate. The keystore is
     * made once per JVM (its path kept in a system property), since Robolectric may load this class
     * in more than one class loader and every server must use the certificate that the JVM trusts.
     */
    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile())) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
            keys.init(keyStore, PASSWORD);
            TrustManagerFactory trusts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
            trusts.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), trusts.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The PKCS12 keystore with a self-signed RSA certificate for 127.0.0.1, made by keytool at first use. */
    private static String keyStoreFile() throws IOException {
        synchronized (System.getProperties()) {
            String path = System.getProperty(KEYSTORE_PROPERTY);
            if (path != null) {
                return path;
            }
            File file = File.createTempFile("standin", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            System.setProperty(KEYSTORE_PROPERTY, file.getPath());
            return file.getPath();
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** "127.0.0.1:PORT", the form Constraint.domain takes. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The query strings count_user_read.php was sent, oldest first. */
    public List<String> countQueries() {
        return countQueries;
    }

    public List<Tweet> tweets() {
        return tweets;
    }

    /** Makes a file below dlc/ (as "dlc/akaihuto/add1_2.png") answer 404, or serves it again. */
    public void setMissing(String name, boolean isMissing) {
        if (isMissing) missing.add(name); else missing.remove(name);
    }

    /** Points twitter4j's REST and OAuth URLs at this server through its system properties. */
    public void pointTwitter4j() {
        String base = "https://" + address();
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String query = exchange.getRequestURI().getRawQuery();
        byte[] file = path.startsWith("/dlc/") && !missing.contains(path.substring(1)) ? resource(path.substring(1)) : null;
        if (path.equals("/akaihuto/env.php")) {
            String xml = new String(resource("env.xml"), StandardCharsets.UTF_8);
            send(exchange, 200, "text/xml; charset=UTF-8", xml.replace("@ADDRESS@", address()));
        } else if (path.equals("/akaihuto/count_user_read.php")) {
            countQueries.add(query);
            System.out.println("count_user_read.php?" + query);
            send(exchange, 200, "text/plain", "ok");
        } else if (path.startsWith("/akaihuto/") && path.endsWith(".php")
                && Arrays.asList(PAGES).contains(path.substring(10, path.length() - 4))) {
            send(exchange, 200, "text/html; charset=UTF-8",
                    "<html><body><p>" + path.substring(10) + ": stand-in page</p></body></html>");
        } else if (file != null) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/plain; charset=UTF-8", file);
        } else if (path.equals("/oauth/request_token")) {
            String token = newToken();
            String callback = oauthParams(exchange).get("oauth_callback");
            if (callback == null) {
                send(exchange, 400, "text/plain", "no oauth_callback");
                return;
            }
            callbacks.put(token, callback);
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                    + newToken() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            String token = queryParams(query).get("oauth_token");
            String callback = token == null ? null : callbacks.get(token);
            if (callback == null) {
                send(exchange, 404, "text/plain", "unknown oauth_token");
                return;
            }
            // Twitter would first show a page where the user signs in and approves the app. Here
            // the authorize or authenticate request answers at once with the redirect to the
            // callback, as if the user had already approved.
            String verifier = newToken();
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(exchange, 302, "text/plain", "");
        } else if (path.equals("/oauth/access_token")) {
            Map<String, String> params = oauthParams(exchange);
            String verifier = params.get("oauth_token") == null ? null : verifiers.remove(params.get("oauth_token"));
            if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
                send(exchange, 401, "text/plain", "invalid verifier");
                return;
            }
            // Twitter gives back the id of the account that approved, the same one at each
            // sign-in. This stub makes a new user id and screen name at every token exchange, so
            // two sign-ins never come back as the same account.
            long userId = ids.incrementAndGet();
            String token = userId + "-" + newToken();
            users.put(token, userId);
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
                    + "&user_id=" + userId + "&screen_name=standin" + userId);
        } else if (path.equals("/1.1/statuses/update_with_media.json")) {
            Long userId = users.get(String.valueOf(oauthParams(exchange).get("oauth_token")));
            if (userId == null) {
                send(exchange, 401, "application/json",
                        "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            Map<String, String> parts = multipart(exchange);
            // Twitter rejects a status that is too long or repeats the account's previous status.
            // This stub records any text, including an empty one, and always answers 200 for a
            // known token.
            String text = new String(parts.getOrDefault("status", "").getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            String media = parts.get("media[]");
            tweets.add(new Tweet(text, media == null ? -1 : media.length()));
            System.out.println("tweet: " + text + " (picture " + (media == null ? -1 : media.length()) + " bytes)");
            long id = ids.incrementAndGet();
            String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            send(exchange, 200, "application/json", "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":"
                    + json(text) + ",\"created_at\":\"" + now + "\",\"user\":{\"id\":" + userId + ",\"id_str\":\""
                    + userId + "\",\"name\":\"Stand-in " + userId + "\",\"screen_name\":\"standin" + userId
                    + "\",\"created_at\":\"" + now + "\"}}");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private String newToken() {
        return new BigInteger(128, random).toString(36);
    }

    /** A file under stubs/server/standin/ (from the classpath), or null. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** A request's OAuth parameters: those of its form body (if it has one) and Authorization header. */
    private static Map<String, String> oauthParams(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = queryParams(type.startsWith("application/x-www-form-urlencoded")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = HEADER_PARAM.matcher(header == null ? "" : header);
        while (matcher.find()) {
            params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, String> queryParams(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The parts of a multipart/form-data body by name, as ISO-8859-1 strings (one char a byte). */
    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<String, String>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start >= 0 && name.find() && name.start() < start && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = start();
        System.out.println("GameServer at " + gameServer.address());
    }
}
