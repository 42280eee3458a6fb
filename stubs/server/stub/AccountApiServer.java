/*
 * Stands in for the account API server the app calls, which can't be had: one HTTPS server on
 * 127.0.0.1:443 (all five API host names resolve there) answering /vpn-api/... with e-mail codes,
 * accounts, sessions, devices, support tickets and subscriptions kept in memory. It is the billing
 * stand-in too: an account has a subscription only when giveSubscription gives it one, and a payment
 * never completes.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AccountApiServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final long RESEND_WAIT_MS = 30_000, CODE_LIFETIME_MS = 600_000;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** A path naming one device or ticket: its kind, its id and what follows. */
    private static final Pattern ITEM = Pattern.compile("(devices|support/tickets)/([^/]+)(/messages)?");
    private static final Map<String, String> PLAN_LABELS =
            Map.of("1m", "1 месяц", "3m", "3 месяца", "6m", "6 месяцев", "12m", "12 месяцев");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final String serverPublicKey;
    private final Map<String, Object> awg;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpsServer server;
    private int lastId, lastHost = 1;

    private record Code(String value, long sentAt, boolean used) {}

    private record Device(int id, String installationId, String address, String presharedKey,
                          String headerProtectionKey, String publicKey) {}

    /** Its messages are maps in the form the API sends them; it was last updated by the last one. */
    private record Ticket(int id, String subject, String createdAt, List<Map<String, Object>> messages) {
        String updatedAt() {
            return (String) messages.get(messages.size() - 1).get("created_at");
        }
    }

    private static final class User {
        final int id;
        final String email;
        int maxDevices = 3;
        Map<String, Object> subscription;
        final List<Device> devices = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();

        User(int id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    /** An answer other than 200, sent as {"detail": message}. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private AccountApiServer() throws Exception {
        // X.509 form, whose last 32 bytes are the raw key
        byte[] key = KeyPairGenerator.getInstance("X25519", "SunEC").generateKeyPair().getPublic().getEncoded();
        serverPublicKey = Base64.getEncoder().encodeToString(Arrays.copyOfRange(key, key.length - 32, key.length));
        awg = awgParameters();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        firstEngine(tls);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * SunJSSE sets itself up from the JDK's providers at its first engine, then takes each algorithm from
     * the first provider that has it. Conscrypt, put first under Robolectric, has neither the binary
     * curves' parameters nor X25519 key pairs of a named group, so with a provider ahead of the JDK's that
     * engine is made with it set aside, and key exchange keeps to the NIST curves.
     */
    private static synchronized void firstEngine(SSLContext tls) {
        List<Provider> ahead = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            if (p.getName().equals("SUN")) break;
            ahead.add(p);
        }
        if (ahead.isEmpty()) return;
        System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        ahead.forEach(p -> Security.removeProvider(p.getName()));
        try {
            tls.createSSLEngine();
        } finally {
            for (int i = 0; i < ahead.size(); i++) Security.insertProviderAt(ahead.get(i), i + 1);
        }
    }

    /** Starts a server with no accounts on 127.0.0.1:443. */
    public static AccountApiServer start() {
        try {
            return new AccountApiServer();
        } catch (Exception e) {
            throw new IllegalStateException("The account API stand-in could not start", e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("[account API] listening on https://127.0.0.1:443/vpn-api/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastCode(String email) {
        Code code = codes.get(normalize(email));
        return code == null ? null : code.value();
    }

    public synchronized void giveSubscription(String email, String plan, String expiresAt, boolean autoRenew) {
        account(email).subscription = json("plan", plan, "plan_label", PLAN_LABELS.getOrDefault(plan, plan),
                "status", "active", "expires_at", expiresAt, "auto_renew", autoRenew);
    }

    public synchronized void endSubscription(String email) {
        account(email).subscription = null;
    }

    public synchronized void setMaxDevices(String email, int max) {
        account(email).maxDevices = max;
    }

    /** Ages every code past its lifetime (and so past the wait before another can be asked for). */
    public synchronized void expireCodes() {
        codes.replaceAll((email, c) -> new Code(c.value(), c.sentAt() - CODE_LIFETIME_MS, c.used()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), token, body);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = json("detail", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = json("detail", "Internal error");
        }
        byte[] bytes = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Map<String, Object> route(String method, String path, String token, String body) {
        if (!path.startsWith("/vpn-api/")) throw new ApiError(404, "Not found");
        path = path.substring("/vpn-api/".length());
        String id = null;
        Matcher item = ITEM.matcher(path);
        if (item.matches()) {
            id = item.group(2);
            path = item.group(1) + "/{id}" + (item.group(3) == null ? "" : "/messages");
        }
        return switch (method + " " + path) {
            case "POST auth/request-code" -> requestCode(parse(body));
            case "POST auth/verify-code" -> verifyCode(parse(body));
            case "GET auth/me" -> me(session(token));
            case "POST auth/logout" -> logout(session(token), token, parse(body));
            case "GET devices" -> devices(session(token));
            case "DELETE devices/{id}" -> deleteDevice(session(token), id);
            case "POST provision" -> provision(session(token), parse(body));
            case "GET support/tickets" -> tickets(session(token));
            case "POST support/tickets" -> createTicket(session(token), parse(body));
            case "GET support/tickets/{id}" -> ticketDetail(ticket(session(token), id));
            case "POST support/tickets/{id}/messages" -> reply(ticket(session(token), id), parse(body));
            case "POST subscription/auto-renew" -> autoRenew(session(token), parse(body));
            case "POST payments/create" -> {
                session(token);
                yield createPayment(parse(body));
            }
            default -> throw new ApiError(404, "Not found");
        };
    }

    private Map<String, Object> requestCode(JSONObject body) {
        String email = normalize(body.optString("email"));
        if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "Invalid email");
        Code last = codes.get(email);
        if (last != null && System.currentTimeMillis() - last.sentAt() < RESEND_WAIT_MS) {
            throw new ApiError(429, "Please wait before requesting a new code");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(email, new Code(code, System.currentTimeMillis(), false));
        System.out.println("[account API] code for " + email + ": " + code);
        return json("ok", true);
    }

    private Map<String, Object> verifyCode(JSONObject body) {
        String email = normalize(body.optString("email"));
        Code code = codes.get(email);
        if (code == null || code.used() || !code.value().equals(body.optString("code").trim())) {
            throw new ApiError(400, "Invalid code");
        }
        if (System.currentTimeMillis() - code.sentAt() >= CODE_LIFETIME_MS) throw new ApiError(400, "Code expired");
        codes.put(email, new Code(code.value(), code.sentAt(), true));
        User user = account(email);
        String token = randomKey();
        sessions.put(token, user);
        return json("user_id", user.id, "session_token", token);
    }

    private Map<String, Object> me(User user) {
        return json("user_id", user.id, "email", user.email, "role", "user", "billing_exempt", false,
                "subscription", user.subscription);
    }

    private Map<String, Object> logout(User user, String token, JSONObject body) {
        sessions.remove(token);
        String installationId = body.optString("installation_id");
        if (!installationId.isEmpty()) user.devices.removeIf(d -> d.installationId().equals(installationId));
        return json("ok", true);
    }

    private Map<String, Object> devices(User user) {
        List<Object> list = new ArrayList<>();
        for (Device d : user.devices) {
            list.add(json("id", d.id(), "installation_id", d.installationId(), "device_name", "Android",
                    "platform", "android", "enabled", true));
        }
        return json("devices", list, "active_devices", user.devices.size(), "max_devices", user.maxDevices);
    }

    private Map<String, Object> deleteDevice(User user, String id) {
        if (!user.devices.removeIf(d -> id.equals(String.valueOf(d.id())))) throw new ApiError(404, "Device not found");
        return json("ok", true);
    }

    private Map<String, Object> provision(User user, JSONObject body) {
        String installationId = body.optString("installation_id"), publicKey = body.optString("public_key");
        if (installationId.isBlank()) throw new ApiError(400, "installation_id is required");
        if (decodedLength(publicKey) != 32) throw new ApiError(400, "public_key must be a base64 X25519 key");
        Device device = user.devices.stream().filter(d -> d.installationId().equals(installationId))
                .findFirst().orElse(null);
        if (device != null) {
            user.devices.set(user.devices.indexOf(device), device = new Device(device.id(), installationId,
                    device.address(), device.presharedKey(), device.headerProtectionKey(), publicKey));
        } else if (user.devices.size() >= user.maxDevices) {
            throw new ApiError(403, "Device limit reached");
        } else {
            int host = ++lastHost;
            device = new Device(++lastId, installationId, "10.8." + (host >> 8) + "." + (host & 255) + "/32",
                    randomKey(), randomKey(), publicKey);
            user.devices.add(device);
        }
        return json("address", device.address(), "dns", List.of("10.8.0.1"), "server_public_key", serverPublicKey,
                "preshared_key", device.presharedKey(), "header_protection_key", device.headerProtectionKey(),
                "endpoint", "api.service.example:51820", "allowed_ips", List.of("0.0.0.0/0", "::/0"),
                "persistent_keepalive", "25", "awg", awg);
    }

    private Map<String, Object> tickets(User user) {
        List<Object> list = new ArrayList<>();
        for (Ticket t : user.tickets) {
            list.add(json("id", t.id(), "subject", t.subject(), "status", "open", "updated_at", t.updatedAt(),
                    "latest_message", t.messages().get(t.messages().size() - 1).get("message")));
        }
        return json("tickets", list);
    }

    private Map<String, Object> createTicket(User user, JSONObject body) {
        String subject = body.optString("subject"), message = body.optString("message");
        if (subject.isBlank() || message.isBlank()) throw new ApiError(400, "Subject and message are required");
        Ticket ticket = new Ticket(++lastId, subject, now(), new ArrayList<>());
        ticket.messages().add(json("sender_type", "user", "message", message, "created_at", ticket.createdAt()));
        user.tickets.add(0, ticket); // newest first
        return json("ticket_id", ticket.id());
    }

    private Ticket ticket(User user, String id) {
        for (Ticket t : user.tickets) if (id.equals(String.valueOf(t.id()))) return t;
        throw new ApiError(404, "Ticket not found");
    }

    private Map<String, Object> ticketDetail(Ticket t) {
        return json("ticket", json("id", t.id(), "subject", t.subject(), "status", "open",
                "created_at", t.createdAt(), "updated_at", t.updatedAt()), "messages", t.messages());
    }

    private Map<String, Object> reply(Ticket ticket, JSONObject body) {
        String message = body.optString("message");
        if (message.isBlank()) throw new ApiError(400, "Message is required");
        ticket.messages().add(json("sender_type", "user", "message", message, "created_at", now()));
        return json("ok", true);
    }

    private Map<String, Object> autoRenew(User user, JSONObject body) {
        if (user.subscription == null) throw new ApiError(400, "No active subscription");
        if (!(body.opt("enabled") instanceof Boolean enabled)) throw new ApiError(400, "enabled must be true or false");
        user.subscription.put("auto_renew", enabled);
        return json("auto_renew", enabled);
    }

    private Map<String, Object> createPayment(JSONObject body) {
        if (!PLAN_LABELS.containsKey(body.optString("plan"))) throw new ApiError(400, "Unknown plan");
        String paymentId = UUID.randomUUID().toString();
        return json("payment_id", paymentId, "confirmation_url", "https://api.service.example/pay/" + paymentId);
    }

    private User session(String token) {
        User user = token == null ? null : sessions.get(token);
        if (user == null) throw new ApiError(401, "Invalid session");
        return user;
    }

    private User account(String email) {
        return users.computeIfAbsent(normalize(email), e -> new User(++lastId, e));
    }

    /** Random obfuscation values within the ranges the tunnel accepts, one set for the whole server. */
    private Map<String, Object> awgParameters() {
        int jmin = between(10, 600), s1 = between(15, 150), s2;
        do s2 = between(15, 150); while (s2 == s1 + 56); // the handshake init and response must differ in size
        int[] h = random.ints(5, Integer.MAX_VALUE).distinct().limit(4).toArray();
        return json("Jc", between(3, 10), "Jmin", jmin, "Jmax", between(jmin + 1, 1280), "S1", s1, "S2", s2,
                "S3", between(15, 150), "S4", between(15, 150), "H1", h[0], "H2", h[1], "H3", h[2], "H4", h[3],
                "ContentPaddingAddition", "0", "RekeyAfterTime", "120", "RekeyTimeout", "5", "RejectAfterTime", "180",
                "KeepaliveTimeout", "10", "MaxHandshakeAttempts", "20", "RandomTrailers", "0",
                "DisableCookies", "false");
    }

    private int between(int low, int high) {
        return low + random.nextInt(high - low + 1);
    }

    private String randomKey() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static int decodedLength(String base64) {
        try {
            return Base64.getDecoder().decode(base64).length;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private static JSONObject parse(String body) {
        try {
            return body.isBlank() ? new JSONObject() : new JSONObject(body);
        } catch (Exception e) {
            throw new ApiError(400, "Invalid JSON body");
        }
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** An ordered JSON object from name, value pairs; org.json turns nested maps and lists into JSON too. */
    private static Map<String, Object> json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
