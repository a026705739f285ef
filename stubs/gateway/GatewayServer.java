// Stand-in for the payment gateway's REST server: a small in-memory implementation of the
// device API (challenge/register, signed device calls, config, health, mutations) on
// com.sun.net.httpserver, bound to 127.0.0.1, for host tests and local runs.
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.asn1.ASN1OctetString;

public final class GatewayServer {
    private static final String ATTESTATION_OID = "1.3.6.1.4.1.11129.2.1.17";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final class Device {
        String id, code, name, label, publicKeyPem, createdAt, fcmToken;
        JsonArray certificates;
        PublicKey key;
        boolean active = true;
    }

    private record Mutation(JsonObject stored, JsonObject response) {}

    private record Reply(int status, JsonElement data) {}

    /** Ends request handling with an error envelope. */
    private static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String apiKey;
    private final String merchantId;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JsonObject> healthReports = new ArrayList<>();
    private final List<Mutation> mutations = new ArrayList<>();
    private long configVersion;
    private JsonArray configEntries = new JsonArray();
    private int failAllWith;
    private int registrations;

    public GatewayServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        this.merchantId = "m-" + Integer.toHexString(apiKey.hashCode());
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void setConfig(long version, JsonArray entries) {
        configVersion = version;
        configEntries = entries == null ? new JsonArray() : entries.deepCopy();
    }

    public synchronized void setDeviceActive(String deviceId, boolean active) {
        Device d = devices.get(deviceId);
        if (d == null) {
            throw new IllegalArgumentException("unknown device " + deviceId);
        }
        d.active = active;
    }

    /** Makes every request answer with this HTTP status (code "server_error"); 0 turns it off. */
    public synchronized void failAllWith(int status) {
        failAllWith = status;
    }

    public synchronized List<JsonObject> devices() {
        List<JsonObject> out = new ArrayList<>();
        for (Device d : devices.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("device_code", d.code);
            o.add("certificates", d.certificates.deepCopy());
            o.addProperty("public_key", d.publicKeyPem);
            o.addProperty("is_active", d.active);
            o.addProperty("fcm_token", d.fcmToken);
            out.add(o);
        }
        return out;
    }

    public synchronized List<JsonObject> healthReports() {
        List<JsonObject> out = new ArrayList<>();
        healthReports.forEach(h -> out.add(h.deepCopy()));
        return out;
    }

    public synchronized List<JsonObject> mutations() {
        List<JsonObject> out = new ArrayList<>();
        mutations.forEach(m -> out.add(m.stored().deepCopy()));
        return out;
    }

    public synchronized int registrations() {
        return registrations;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status;
        JsonObject envelope = new JsonObject();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (this) {
                reply = route(ex, body);
            }
            status = reply.status();
            envelope.addProperty("success", true);
            envelope.add("code", JsonNull.INSTANCE);
            envelope.add("message", JsonNull.INSTANCE);
            envelope.add("data", reply.data());
        } catch (ApiError e) {
            status = e.status;
            envelope = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            envelope = error("server_error", String.valueOf(e));
        }
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private static Reply ok(int status, JsonElement data) {
        return new Reply(status, data);
    }

    private Reply route(HttpExchange ex, byte[] body) throws Exception {
        if (failAllWith != 0) {
            throw new ApiError(failAllWith, "server_error", "forced failure");
        }
        if (!apiKey.equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            throw new ApiError(401, "invalid_api_key", "missing or wrong X-Api-Key");
        }
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String route = ex.getRequestMethod().toUpperCase() + " " + path;
        switch (route) {
            case "GET devices/challenge": {
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                String nonce = HexFormat.of().formatHex(bytes);
                nonces.add(nonce);
                JsonObject d = new JsonObject();
                d.addProperty("nonce", nonce);
                return ok(200, d);
            }
            case "POST devices/register":
                return ok(201, register(jsonBody(body)));
            case "GET devices/status": {
                String id = query(ex, "device_id");
                if (id == null) {
                    throw new ApiError(422, "invalid_request", "device_id is required");
                }
                Device d = devices.get(id);
                if (d == null) {
                    throw new ApiError(404, "device_not_found", "no such device");
                }
                return ok(200, status(d));
            }
            case "GET devices/me", "GET ping", "POST devices/fcm-token", "GET config", "GET config/version",
                    "POST health", "POST mutations":
                return deviceRoute(route, authenticate(ex), ex.getRequestHeaders().getFirst("X-Device-Signature"),
                        body);
            default:
                throw new ApiError(404, "not_found", "no route " + route);
        }
    }

    private Reply deviceRoute(String route, Device device, String signature, byte[] body) throws Exception {
        switch (route) {
            case "GET devices/me":
                return ok(200, deviceResponse(device));
            case "GET ping":
                return ok(200, status(device));
            case "POST devices/fcm-token": {
                String token = str(jsonBody(body), "token");
                if (token == null || token.isBlank()) {
                    throw new ApiError(422, "invalid_request", "token is required");
                }
                device.fcmToken = token;
                return ok(200, new JsonObject());
            }
            case "GET config": {
                JsonObject d = new JsonObject();
                d.addProperty("config_version", configVersion);
                d.add("entries", configEntries.deepCopy());
                return ok(200, d);
            }
            case "GET config/version": {
                JsonObject d = new JsonObject();
                d.addProperty("config_version", configVersion);
                return ok(200, d);
            }
            case "POST health": {
                JsonObject report = jsonBody(body);
                report.addProperty("device_id", device.id);
                healthReports.add(report);
                return ok(200, new JsonObject());
            }
            default:
                return mutation(device, signature, jsonBody(body));
        }
    }

    // ---- registration and device authentication ----

    private JsonObject register(JsonObject req) throws ApiError {
        JsonArray certs;
        PublicKey key;
        String nonce;
        try {
            certs = req.get("certificates") instanceof JsonArray a && !a.isEmpty() ? a : null;
            if (certs == null || str(req, "public_key") == null) {
                throw new IllegalArgumentException("certificates and public_key are required");
            }
            byte[] leafDer = Base64.getMimeDecoder().decode(certs.get(0).getAsString());
            X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(leafDer));
            String pem = str(req, "public_key");
            String b64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
            if (!Arrays.equals(key.getEncoded(), leaf.getPublicKey().getEncoded())) {
                throw new IllegalArgumentException("public_key does not match the leaf certificate");
            }
            byte[] ext = leaf.getExtensionValue(ATTESTATION_OID);
            if (ext == null) {
                throw new IllegalArgumentException("leaf certificate has no attestation extension");
            }
            byte[] challenge = ASN1OctetString.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getOctets();
            nonce = new String(challenge, StandardCharsets.UTF_8);
            if (!nonces.remove(nonce)) {
                throw new IllegalArgumentException("attestation challenge is not an issued nonce");
            }
        } catch (Exception e) {
            throw new ApiError(422, "invalid_attestation", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        String code = str(req, "device_code");
        devices.values().removeIf(d -> d.code != null && d.code.equals(code));
        Device d = new Device();
        d.id = UUID.randomUUID().toString();
        d.code = code;
        d.name = str(req, "device_name");
        d.label = str(req, "device_label");
        d.certificates = certs.deepCopy();
        d.publicKeyPem = str(req, "public_key");
        d.key = key;
        d.createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        devices.put(d.id, d);
        registrations++;
        return deviceResponse(d);
    }

    private Device authenticate(HttpExchange ex) throws ApiError {
        String nonce = ex.getRequestHeaders().getFirst("X-Device-Nonce");
        String signature = ex.getRequestHeaders().getFirst("X-Device-Signature");
        if (nonce == null || !nonces.remove(nonce) || signature == null) {
            throw new ApiError(401, "invalid_signature", "unknown or reused nonce");
        }
        try {
            byte[] sig = Base64.getDecoder().decode(signature.trim());
            for (Device d : devices.values()) {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(d.key);
                verifier.update(nonce.getBytes(StandardCharsets.UTF_8));
                if (verifier.verify(sig)) {
                    return d;
                }
            }
        } catch (Exception ignored) {
            // malformed signature: same answer as a non-verifying one
        }
        throw new ApiError(401, "invalid_signature", "signature matches no registered device");
    }

    // ---- mutations ----

    private Reply mutation(Device device, String signature, JsonObject req) throws ApiError {
        if (!device.active) {
            throw new ApiError(403, "device_inactive", "device is not active");
        }
        if (!device.id.equals(str(req, "device_id"))) {
            throw new ApiError(422, "device_mismatch", "device_id does not match the signing device");
        }
        String pkg = str(req, "package_name");
        String hash = str(req, "signing_hash");
        JsonObject entry = null;
        for (JsonElement e : configEntries) {
            JsonObject o = e.getAsJsonObject();
            String h = str(o, "signing_hash");
            if (pkg != null && pkg.equals(str(o, "package_name")) && h != null && h.equalsIgnoreCase(hash)) {
                entry = o;
                break;
            }
        }
        if (entry == null) {
            throw new ApiError(422, "unknown_package", "package/signing hash not in config");
        }
        String clientId = str(req, "client_mutation_id");
        if (clientId != null) {
            for (Mutation m : mutations) {
                if (clientId.equals(str(m.stored(), "client_mutation_id"))) {
                    return ok(200, m.response().deepCopy());
                }
            }
        }
        String text = nz(str(req, "title")) + "\n" + nz(str(req, "body"));
        String amount = extract(entry, "amount", text);
        String id = UUID.randomUUID().toString();
        JsonObject stored = req.deepCopy();
        stored.addProperty("id", id);
        stored.addProperty("device_id", device.id);
        JsonObject resp = new JsonObject();
        resp.addProperty("id", id);
        resp.addProperty("device_id", device.id);
        resp.add("merchant_account_id", JsonNull.INSTANCE);
        resp.addProperty("title", str(req, "title"));
        resp.addProperty("body", str(req, "body"));
        resp.addProperty("posted_at", str(req, "posted_at"));
        resp.addProperty("device_signature", signature);
        resp.addProperty("signing_hash", hash);
        String digits = amount == null ? "" : amount.replaceAll("\\D", "");
        resp.addProperty("amount_parsed", digits.isEmpty() ? 0 : Long.parseLong(digits));
        resp.addProperty("sender_parsed", extract(entry, "sender", text));
        resp.addProperty("is_matched", false);
        mutations.add(new Mutation(stored, resp));
        return ok(201, resp.deepCopy());
    }

    /** First match (its first group, if any) of regex_pattern[field] over the entry's patterns. */
    private static String extract(JsonObject entry, String field, String text) {
        for (JsonElement e : entry.has("regex_patterns") ? entry.getAsJsonArray("regex_patterns") : new JsonArray()) {
            JsonElement pattern = e.getAsJsonObject().get("regex_pattern");
            String regex = pattern != null && pattern.isJsonObject() ? str(pattern.getAsJsonObject(), field) : null;
            Matcher m = regex == null ? null : Pattern.compile(regex).matcher(text);
            if (m != null && m.find()) {
                return m.groupCount() >= 1 && m.group(1) != null ? m.group(1) : m.group();
            }
        }
        return null;
    }

    // ---- helpers ----

    private JsonObject deviceResponse(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("merchant_id", merchantId);
        o.addProperty("device_code", d.code);
        o.addProperty("device_name", d.name);
        o.addProperty("device_label", d.label);
        o.addProperty("is_hardware_backed", false);
        o.addProperty("is_bootloader_verified", false);
        o.addProperty("is_active", d.active);
        o.addProperty("created_at", d.createdAt);
        return o;
    }

    private static JsonObject status(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("is_active", d.active);
        o.addProperty("device_id", d.id);
        return o;
    }

    private static JsonObject jsonBody(byte[] body) throws ApiError {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(422, "invalid_request", "body must be a JSON object");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        for (String part : q == null ? new String[0] : q.split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String key = args.length > 1 ? args[1] : "dev-api-key";
        GatewayServer server = new GatewayServer(port, key);
        server.start();
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }
}
