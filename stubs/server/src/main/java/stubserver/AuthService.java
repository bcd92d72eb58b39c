// Stand-in for the auth service (just-auth, /auth): mobile tokens per profile and the ADFS sign-in hand-over, in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The auth service signs users in and keeps their tokens. A mobile app signs in with POST
 * /auth/token/mobile {username, password}: the credentials are checked by the program
 * (POST {program}/internal/auth/login, the InternalLoginController) and a token is kept for the
 * user's profile; the program counts and deletes a person's mobile tokens. The ADFS sign-in
 * (GET /auth/authentication/adfs/authenticate) sends the browser to the ADFS stand-in and takes the
 * user it names back, looking the user up in the program (GET {program}/internal/auth/user/{name}).
 */
final class AuthService extends Service {

    private static final Pattern UPN = Pattern.compile("<(?:saml:)?NameIdentifier[^>]*>([^<]+)</");

    private record Token(String token, String kind, String profileId, String username, Instant issued) {
    }

    private final String _program;
    private final HttpClient _client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final SecureRandom _random = new SecureRandom();
    private final Map<String, List<Token>> _tokens = new HashMap<>();

    AuthService(final String program) {
        super("/auth");
        _program = program.endsWith("/") ? program.substring(0, program.length() - 1) : program;
        get("/internal/monitoring/health", x -> health(x, Map.of("profilesWithTokens", profiles())));
        delete("/internal/token/mobile/([^/]+)", this::deleteMobileTokens);
        get("/internal/token/mobile/([^/]+)/count", x -> x.sendJson(count(untyped(x.group(1)), "mobile")));
        post("/token/mobile", this::mobileSignIn);
        get("/authentication/adfs/authenticate", this::adfsStart);
        post("/authentication/adfs/callback", this::adfsCallback);
    }

    private synchronized int profiles() {
        return _tokens.size();
    }

    private synchronized long count(final String profile, final String kind) {
        return _tokens.getOrDefault(profile, List.of()).stream().filter(t -> t.kind().equals(kind)).count();
    }

    private void deleteMobileTokens(final Exchange x) throws IOException {
        final String profile = untyped(x.group(1));
        final int deleted;
        synchronized (this) {
            final List<Token> tokens = _tokens.getOrDefault(profile, new ArrayList<>());
            final int before = tokens.size();
            tokens.removeIf(t -> t.kind().equals("mobile"));
            deleted = before - tokens.size();
        }
        x.sendJson(Map.of("profileId", profile, "deleted", deleted));
    }

    private void mobileSignIn(final Exchange x) throws IOException, InterruptedException {
        final JsonNode body = x.json();
        final String username = body.path("username").asText("");
        final String password = body.path("password").asText("");
        final HttpResponse<String> answer = _client.send(HttpRequest.newBuilder(URI.create(_program + "/internal/auth/login"))
                .header("Content-Type", "application/json").header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(Exchange.JSON.writeValueAsString(Map.of("username", username, "password", password))))
                .build(), HttpResponse.BodyHandlers.ofString());
        final JsonNode user = answer.statusCode() == 200 && !answer.body().isBlank() ? Exchange.JSON.readTree(answer.body()) : null;
        if (user == null || !user.hasNonNull("profileId")) {
            throw new Exchange.Fail(401, "The program did not accept the credentials of " + username + " (" + answer.statusCode() + ")");
        }
        final Token token = issue("mobile", user, username);
        final Map<String, Object> json = new LinkedHashMap<>();
        json.put("access_token", token.token());
        json.put("token_type", "Bearer");
        json.put("profileId", user.get("profileId").asText());
        json.put("tenantId", user.path("tenantId").asText(null));
        x.sendJson(json);
    }

    private void adfsStart(final Exchange x) throws IOException {
        final String target = x.query("target") != null ? x.query("target") : _program + "/";
        x.redirect(x.base() + "/adfs/ls/?wa=wsignin1.0&wtrealm=" + Exchange.encode("urn:just-auth") + "&wreply="
                + Exchange.encode(x.base() + "/auth/authentication/adfs/callback") + "&wctx=" + Exchange.encode(target));
    }

    private void adfsCallback(final Exchange x) throws IOException, InterruptedException {
        final Map<String, List<String>> form = x.form();
        final String result = first(form, "wresult");
        final Matcher upn = UPN.matcher(result == null ? "" : result);
        if (!upn.find()) {
            throw new Exchange.Fail(400, "No signed-in user in the ADFS answer");
        }
        final String username = Exchange.unescapeXml(upn.group(1)).trim();
        final HttpResponse<String> answer = _client.send(HttpRequest.newBuilder(
                URI.create(_program + "/internal/auth/user/" + Exchange.encode(username).replace("+", "%20")))
                .header("Accept", "application/json").GET().build(), HttpResponse.BodyHandlers.ofString());
        final JsonNode user = answer.statusCode() == 200 && !answer.body().isBlank() ? Exchange.JSON.readTree(answer.body()) : null;
        if (user == null || !user.hasNonNull("profileId")) {
            throw new Exchange.Fail(403, "The program knows no user " + username + " (" + answer.statusCode() + ")");
        }
        final Token token = issue("web", user, username);
        final String target = first(form, "wctx") != null ? first(form, "wctx") : _program + "/";
        x.setHeader("Set-Cookie", "just-auth=" + token.token() + "; Path=/; HttpOnly");
        x.sendHtml("<!DOCTYPE html><html><head><title>Signed in</title></head><body><p>Signed in as "
                + Exchange.escapeXml(username) + " (" + Exchange.escapeXml(user.get("profileId").asText()) + ").</p><p><a href=\""
                + Exchange.escapeXml(target) + "\">Continue</a></p></body></html>");
    }

    private synchronized Token issue(final String kind, final JsonNode user, final String username) {
        final byte[] bytes = new byte[24];
        _random.nextBytes(bytes);
        final String profile = untyped(user.get("profileId").asText());
        final Token token = new Token(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes), kind, profile, username, Instant.now());
        _tokens.computeIfAbsent(profile, p -> new ArrayList<>()).add(token);
        return token;
    }

    private static String first(final Map<String, List<String>> form, final String name) {
        final List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
