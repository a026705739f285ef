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
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A registered device: its record as the API shows it, plus its key and kept token. */
    private static final class Device {
        final JsonObject record;
        final JsonArray certificates;
        final String publicKeyPem;
        final PublicKey key;
        String fcmToken;

        Device(JsonObject record, JsonArray certificates, String publicKeyPem, PublicKey key) {
            this.record = record;
            this.certificates = certificates;
            this.publicKeyPem = publicKeyPem;
            this.key = key;
        }

        String id() {
            return record.get("id").getAsString();
        }

        boolean active() {
            return record.get("is_active").getAsBoolean();
        }
    }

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
    private final SecureRandom random = new SecureRandom();
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JsonObject> healthReports = new ArrayList<>();
    /** Kept mutations, each with its answer under "response". */
    private final List<JsonObject> mutations = new ArrayList<>();
    private long configVersion;
    private JsonArray configEntries = new JsonArray();
    private int failAllWith;
    private int registrations;

    public GatewayServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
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
        configEntries = entries.deepCopy();
    }

    public synchronized void setDeviceActive(String deviceId, boolean active) {
        devices.get(deviceId).record.addProperty("is_active", active);
    }

    /** Makes every request answer with this HTTP status (code "server_error"); 0 turns it off. */
    public synchronized void failAllWith(int status) {
        failAllWith = status;
    }

    public synchronized List<JsonObject> devices() {
        List<JsonObject> out = new ArrayList<>();
        for (Device d : devices.values()) {
            JsonObject o = d.record.deepCopy();
            o.add("certificates", d.certificates.deepCopy());
            o.addProperty("public_key", d.publicKeyPem);
            o.addProperty("fcm_token", d.fcmToken);
            out.add(o);
        }
        return out;
    }

    public synchronized List<JsonObject> healthReports() {
        return copies(healthReports);
    }

    public synchronized List<JsonObject> mutations() {
        return copies(mutations);
    }

    public synchronized int registrations() {
        return registrations;
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject envelope = new JsonObject();
        int status = 200;
        String code = null;
        String message = null;
        JsonElement data = JsonNull.INSTANCE;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                data = route(ex, body);
            }
        } catch (ApiError e) {
            status = e.status;
            code = e.code;
            message = e.getMessage();
        } catch (Exception e) {
            status = 500;
            code = "server_error";
            message = String.valueOf(e);
        }
        envelope.addProperty("success", status < 300);
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", status < 300 ? data : JsonNull.INSTANCE);
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonElement route(HttpExchange ex, byte[] body) throws Exception {
        if (failAllWith != 0) {
            throw new ApiError(failAllWith, "server_error", "forced failure");
        }
        if (!apiKey.equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            throw new ApiError(401, "invalid_api_key", "missing or wrong X-Api-Key");
        }
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        switch (route) {
            case "GET devices/challenge": {
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                String nonce = HexFormat.of().formatHex(bytes);
                nonces.add(nonce);
                return object("nonce", nonce);
            }
            case "POST devices/register":
                return register(json(body));
            case "GET devices/status": {
                String query = ex.getRequestURI().getQuery();
                Device d = devices.get(query == null ? null : query.replaceFirst("^.*device_id=([^&]*).*$", "$1"));
                if (d == null) {
                    throw new ApiError(404, "device_not_found", "no such device");
                }
                return status(d);
            }
            default:
                break;
        }
        Device device = authenticate(ex);
        switch (route) {
            case "GET devices/me":
                return device.record.deepCopy();
            case "GET ping":
                return status(device);
            case "POST devices/fcm-token": {
                device.fcmToken = str(json(body), "token");
                if (device.fcmToken == null) {
                    throw new ApiError(422, "invalid_request", "token is required");
                }
                return new JsonObject();
            }
            case "GET config": {
                JsonObject d = object("config_version", configVersion);
                d.add("entries", configEntries.deepCopy());
                return d;
            }
            case "GET config/version":
                return object("config_version", configVersion);
            case "POST health": {
                JsonObject report = json(body);
                report.addProperty("device_id", device.id());
                healthReports.add(report);
                return new JsonObject();
            }
            case "POST mutations":
                return mutation(device, ex.getRequestHeaders().getFirst("X-Device-Signature"), json(body));
            default:
                throw new ApiError(404, "not_found", "no route " + route);
        }
    }

    /** Registers a device whose leaf certificate holds its PEM key and carries an issued nonce as its challenge. */
    private JsonObject register(JsonObject req) throws ApiError {
        JsonArray certs = req.getAsJsonArray("certificates");
        String pem = str(req, "public_key");
        PublicKey key;
        try {
            X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certs.get(0).getAsString())));
            String b64 = pem.replaceAll("-----(BEGIN|END) PUBLIC KEY-----|\\s", "");
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
            if (!Arrays.equals(key.getEncoded(), leaf.getPublicKey().getEncoded())) {
                throw new IllegalArgumentException("public_key does not match the leaf certificate");
            }
            byte[] ext = leaf.getExtensionValue(ATTESTATION_OID);
            byte[] challenge = ASN1OctetString.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getOctets();
            if (!nonces.remove(new String(challenge, StandardCharsets.UTF_8))) {
                throw new IllegalArgumentException("attestation challenge is not an issued nonce");
            }
        } catch (Exception e) {
            throw new ApiError(422, "invalid_attestation", String.valueOf(e));
        }
        String code = str(req, "device_code");
        devices.values().removeIf(d -> d.record.get("device_code").getAsString().equals(code));
        JsonObject record = object("id", UUID.randomUUID().toString());
        record.addProperty("merchant_id", "m-" + Integer.toHexString(apiKey.hashCode()));
        record.addProperty("device_code", code);
        record.addProperty("device_name", str(req, "device_name"));
        record.addProperty("device_label", str(req, "device_label"));
        record.addProperty("is_hardware_backed", false);
        record.addProperty("is_bootloader_verified", false);
        record.addProperty("is_active", true);
        record.addProperty("created_at", Instant.now().toString());
        devices.put(record.get("id").getAsString(), new Device(record, certs.deepCopy(), pem, key));
        registrations++;
        return record.deepCopy();
    }

    /** The device whose key verifies the signature over an issued, unused nonce. */
    private Device authenticate(HttpExchange ex) throws ApiError {
        String nonce = ex.getRequestHeaders().getFirst("X-Device-Nonce");
        String signature = ex.getRequestHeaders().getFirst("X-Device-Signature");
        if (nonce != null && nonces.remove(nonce) && signature != null) {
            for (Device d : devices.values()) {
                try {
                    Signature verifier = Signature.getInstance("SHA256withRSA");
                    verifier.initVerify(d.key);
                    verifier.update(nonce.getBytes(StandardCharsets.UTF_8));
                    if (verifier.verify(Base64.getDecoder().decode(signature))) {
                        return d;
                    }
                } catch (Exception malformed) {
                    // same answer as a signature that does not verify
                }
            }
        }
        throw new ApiError(401, "invalid_signature", "signature matches no registered device and nonce");
    }

    private JsonObject mutation(Device device, String signature, JsonObject req) throws ApiError {
        if (!device.active()) {
            throw new ApiError(403, "device_inactive", "device is not active");
        }
        if (!device.id().equals(str(req, "device_id"))) {
            throw new ApiError(422, "device_mismatch", "device_id does not match the signing device");
        }
        JsonObject entry = null;
        for (JsonElement e : configEntries) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("package_name").getAsString().equals(str(req, "package_name"))
                    && o.get("signing_hash").getAsString().equalsIgnoreCase(str(req, "signing_hash"))) {
                entry = o;
            }
        }
        if (entry == null) {
            throw new ApiError(422, "unknown_package", "package/signing hash not in config");
        }
        String clientId = str(req, "client_mutation_id");
        for (JsonObject m : mutations) {
            if (clientId != null && clientId.equals(str(m, "client_mutation_id"))) {
                return m.getAsJsonObject("response").deepCopy();
            }
        }
        String text = str(req, "title") + "\n" + str(req, "body");
        String amount = extract(entry, "amount", text);
        String digits = amount == null ? "" : amount.replaceAll("\\D", "");
        JsonObject resp = object("id", UUID.randomUUID().toString());
        resp.addProperty("device_id", device.id());
        resp.add("merchant_account_id", JsonNull.INSTANCE);
        for (String field : new String[] {"title", "body", "posted_at", "signing_hash"}) {
            resp.addProperty(field, str(req, field));
        }
        resp.addProperty("device_signature", signature);
        resp.addProperty("amount_parsed", digits.isEmpty() ? 0 : Long.parseLong(digits));
        resp.addProperty("sender_parsed", extract(entry, "sender", text));
        resp.addProperty("is_matched", false);
        JsonObject stored = req.deepCopy();
        stored.addProperty("id", resp.get("id").getAsString());
        stored.add("response", resp);
        mutations.add(stored);
        return resp.deepCopy();
    }

    /** First match (its first group, if any) of regex_pattern[field] over the entry's patterns. */
    private static String extract(JsonObject entry, String field, String text) {
        for (JsonElement e : entry.has("regex_patterns") ? entry.getAsJsonArray("regex_patterns") : new JsonArray()) {
            String regex = str(e.getAsJsonObject().getAsJsonObject("regex_pattern"), field);
            Matcher m = regex == null ? null : Pattern.compile(regex).matcher(text);
            if (m != null && m.find()) {
                return m.groupCount() >= 1 && m.group(1) != null ? m.group(1) : m.group();
            }
        }
        return null;
    }

    private static JsonObject status(Device d) {
        JsonObject o = object("is_active", d.active());
        o.addProperty("device_id", d.id());
        return o;
    }

    private static JsonObject object(String name, Object value) {
        JsonObject o = new JsonObject();
        o.add(name, GSON.toJsonTree(value));
        return o;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        list.forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    private static JsonObject json(byte[] body) throws ApiError {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(422, "invalid_request", "body must be a JSON object");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static void main(String[] args) throws Exception {
        GatewayServer server = new GatewayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "dev-api-key");
        server.start();
        System.out.println("Gateway stand-in at " + server.baseUrl());
        new CountDownLatch(1).await();
    }
}
