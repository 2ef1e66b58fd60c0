/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback that
 * does its work from backend.json beside it. It issues and checks tokens, keeps each device's
 * agreement to the terms (by its decrypted uuid), serves the terms, notices and settings, the tag
 * codes AES-encrypted with the app's key, stores uploaded captures and answers an upload with the
 * product of its tagCode, and serves the logo. Answers are {"resultCode":0,"data":...}; a fault
 * is a non-zero resultCode with a resultMessage.
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {
    /** backend.json: key, app_codes, terms, notices, settings, products. */
    public final JsonObject data;
    /** Where uploaded captures are stored. */
    public final File uploadDir;
    /** The fields of the last request, as sent (encrypted ones stay encrypted). */
    public volatile Map<String, String> lastParams = new HashMap<>();

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> agreements = new HashMap<>();
    private final Gson gson = new Gson();

    public BackendStub() throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("backend.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/logo/")) {
                try (InputStream in = BackendStub.class.getResourceAsStream("logo.png")) {
                    send(exchange, "image/png", readAll(in));
                }
                return;
            }
            Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                params.putAll(multipart(readAll(exchange.getRequestBody()), contentType.substring(contentType.indexOf("boundary=") + 9)));
            }
            lastParams = params;
            sendJson(exchange, answer(path, params));
        } catch (Exception e) {
            sendJson(exchange, fault(9, "server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> params) throws Exception {
        if (!contains(data.getAsJsonArray("app_codes"), params.get("app_code"))) {
            return fault(2, "unsupported app version");
        }
        if (path.equals("/rest/info/token")) {
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.add(token);
            }
            return ok(map("token", token));
        }
        synchronized (tokens) {
            if (!tokens.contains(params.get("token"))) return fault(1, "invalid token");
        }
        String uuid = decrypt(params.get("uuid"));
        switch (path) {
            case "/rest/info/articleAgreement":
                synchronized (agreements) {
                    return ok(map("article_1st", agreements.containsKey(uuid) ? agreements.get(uuid) : "N"));
                }
            case "/rest/info/articleAgreementReceive":
                synchronized (agreements) {
                    agreements.put(uuid, "Y".equals(params.get("article_1st")) && "Y".equals(params.get("article_2st")) ? "Y" : "N");
                }
                return ok(map("article_1st", agreements.get(uuid)));
            case "/rest/info/article":
                return ok(map("1st_article", data.get("terms").getAsString()));
            case "/rest/info/tag_resources":
                List<String> tags = new ArrayList<>();
                for (String code : data.getAsJsonObject("products").keySet()) tags.add(encrypt(code));
                return ok(tags);
            case "/rest/board/notic":
                return ok(data.get("notices"));
            case "/rest/board/popupForNotic":
                return ok(data.get("settings"));
            case "/rest/result/setResultImg":
                JsonElement product = data.getAsJsonObject("products").get(params.get("tagCode"));
                return ok("100".equals(params.get("resultCode")) && product != null ? product : new JsonObject());
            default:
                return fault(4, "no such service: " + path);
        }
    }

    private static boolean contains(Iterable<JsonElement> values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> ok(Object value) {
        Map<String, Object> answer = map("resultCode", 0);
        answer.put("data", value);
        return answer;
    }

    private static Map<String, Object> fault(int code, String message) {
        Map<String, Object> answer = map("resultCode", code);
        answer.put("resultMessage", message);
        return answer;
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = data.get("key").getAsString().getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher;
    }

    public String encrypt(String value) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String value) throws Exception {
        if (value == null) return "";
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> queryParams(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** Text parts become fields; file parts are stored in uploadDir, their field is the file's path. */
    private Map<String, String> multipart(byte[] body, String boundary) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                File file = new File(uploadDir, new File(fileName).getName());
                Files.write(file.toPath(), content);
                fields.put(name, file.getPath());
            }
        }
        return fields;
    }

    private static String headerValue(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) return null;
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        send(exchange, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
