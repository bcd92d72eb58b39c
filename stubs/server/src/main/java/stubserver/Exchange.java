// Stand-in server plumbing: one HTTP request (method, path, query, headers, body) and helpers to answer it.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * A request as the services see it, and the answer they give.
 */
public final class Exchange {

    public static final ObjectMapper JSON = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private final HttpExchange _http;
    private final String _path;
    private final Map<String, List<String>> _query;
    private byte[] _body;
    private Matcher _match;

    Exchange(final HttpExchange http) {
        _http = http;
        _path = http.getRequestURI().getRawPath();
        _query = parseForm(http.getRequestURI().getRawQuery());
    }

    public String method() {
        return _http.getRequestMethod().toUpperCase();
    }

    /** The raw (still encoded) path, e.g. /drive/internal/item/ENTITY,1 */
    public String path() {
        return _path;
    }

    void match(final Matcher match) {
        _match = match;
    }

    /** A group of the route pattern, URL-decoded. */
    public String group(final int i) {
        return decode(_match.group(i));
    }

    /** A group of the route pattern, as sent. */
    public String rawGroup(final int i) {
        return _match.group(i);
    }

    public String rawQuery() {
        return _http.getRequestURI().getRawQuery();
    }

    public String query(final String name) {
        final List<String> values = _query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String header(final String name) {
        final String value = _http.getRequestHeaders().getFirst(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /** The base address the client used, e.g. http://127.0.0.1:8090 */
    public String base() {
        final String host = header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + _http.getLocalAddress().getPort());
    }

    public byte[] body() throws IOException {
        if (_body == null) {
            try (InputStream in = _http.getRequestBody()) {
                _body = in.readAllBytes();
            }
        }
        return _body;
    }

    public String text() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body as JSON; an empty body gives a JSON null. */
    public JsonNode json() throws IOException {
        final byte[] body = body();
        if (body.length == 0) {
            return JSON.nullNode();
        }
        try {
            return JSON.readTree(body);
        } catch (final IOException e) {
            throw new Fail(400, "The body is no JSON: " + e.getMessage());
        }
    }

    /** The body as application/x-www-form-urlencoded, joined with the query parameters. */
    public Map<String, List<String>> form() throws IOException {
        final Map<String, List<String>> result = new LinkedHashMap<>(_query);
        parseForm(text()).forEach((k, v) -> result.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
        return result;
    }

    public Multipart multipart() throws IOException {
        final String type = header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) {
            throw new Fail(415, "multipart/form-data expected, got " + type);
        }
        return Multipart.parse(type, body());
    }

    public void setHeader(final String name, final String value) {
        _http.getResponseHeaders().set(name, value);
    }

    public void send(final int status, final String contentType, final byte[] body) throws IOException {
        if (contentType != null) {
            _http.getResponseHeaders().set("Content-Type", contentType);
        }
        final boolean head = "HEAD".equals(method());
        _http.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = _http.getResponseBody()) {
                out.write(body);
            }
        }
        _http.close();
    }

    public void sendJson(final int status, final Object value) throws IOException {
        send(status, "application/json", JSON.writeValueAsBytes(value));
    }

    public void sendJson(final Object value) throws IOException {
        sendJson(200, value);
    }

    public void sendText(final int status, final String text) throws IOException {
        send(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void sendHtml(final String html) throws IOException {
        send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void sendXml(final String contentType, final String xml) throws IOException {
        send(200, contentType + ";charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public void redirect(final String location) throws IOException {
        setHeader("Location", location);
        send(302, null, new byte[0]);
    }

    public static String decode(final String s) {
        // Unlike a plain URLDecoder.decode, which turns a + into a space, a + in a route group
        // stays a +, so a group sent as a+b decodes to a+b; query and form values parsed by
        // parseForm still turn + into a space.
        return s == null ? null : URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    public static String encode(final String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static String escapeXml(final String s) {
        final StringBuilder b = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            switch (c) {
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '&' -> b.append("&amp;");
                case '"' -> b.append("&quot;");
                case '\'' -> b.append("&apos;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    public static String unescapeXml(final String s) {
        // Only the five named entities are undone, not the numeric character references XML also
        // allows; &amp; is replaced last, so &amp;lt; gives the text &lt; and not <.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static Map<String, List<String>> parseForm(final String raw) {
        final Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (final String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    /** Ends a request with an error status and a JSON message. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int _status;

        public Fail(final int status, final String message) {
            super(message);
            _status = status;
        }
    }
}
