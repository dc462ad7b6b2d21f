/*
 * Stand-in for the car-sharing backend (the real one commands cars and is not rebuilt).
 * One request as the stand-in reads it: path, parameters from the query, a form, a JSON body or the text
 * parts of a multipart body (nested JSON objects are flattened, so {"captcha":{"mUserInputCaptcha":"1"}}
 * gives mUserInputCaptcha=1), the uploaded files, the sessid cookie and the client's language.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {
    final String method;
    final String path;
    /** The address the client used, e.g. http://localhost:4000, so links follow it. */
    final String base;
    /** First language of Accept-Language, e.g. "ru" from "ru-RU". */
    final String lang;
    final String sessid;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    String[] groups = new String[0];
    /** Set by a handler to open a session: sent back as Set-Cookie: sessid=... */
    String newSessid;

    static final class Upload {
        final String name;
        final String fileName;
        final byte[] bytes;

        Upload(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    Call(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        String language = ex.getRequestHeaders().getFirst("Accept-Language");
        lang = language == null || language.isEmpty() ? "en" : language.split("[-_,;]")[0].toLowerCase();
        sessid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
        readForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            readMultipart(body, type);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            readJson(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or null when it is missing or empty; "null" (sent for a null Kotlin value) counts as none. */
    String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    String need(String name) throws Fail {
        String v = param(name);
        if (v == null) throw new Fail(400, "Missing " + name);
        return v;
    }

    /** The parameter as a number; without it the fallback, or a 400 when there is none. */
    double number(String name, Double fallback) throws Fail {
        String v = param(name);
        if (v == null && fallback != null) return fallback;
        if (v == null) throw new Fail(400, "Missing " + name);
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + name);
        }
    }

    boolean flag(String name) {
        return "true".equalsIgnoreCase(param(name));
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sessid") && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    private void readForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    /** The app puts values into URLs unencoded, so a stray % is kept as it is. */
    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void readJson(String text) {
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) flatten(json.getAsJsonObject());
        } catch (RuntimeException notJson) {
            params.put("body", text);
        }
    }

    private void flatten(JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) flatten(v.getAsJsonObject());
            else if (v.isJsonPrimitive()) params.put(e.getKey(), v.getAsString());
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private void readMultipart(byte[] body, String type) {
        Matcher m = BOUNDARY.matcher(type);
        if (!m.find()) return;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), new Upload(name.group(1), fileName.group(1), content));
                } else {
                    String text = new String(content, StandardCharsets.UTF_8);
                    params.put(name.group(1), text);
                    if (text.trim().startsWith("{")) readJson(text);
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
