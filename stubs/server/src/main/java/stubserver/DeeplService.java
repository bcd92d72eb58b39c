// Stand-in for the DeepL translation API (/deepl/free and /deepl/pro): "translates" by marking the text with the target language, counting each key's characters.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /deepl/{free|pro}/v2/translate with the form fields text (repeated), target_lang,
 * source_lang and tag_handling, and the key as auth_key (query or form), as "Authorization:
 * DeepL-Auth-Key .." or written straight after "translate". A translation is the text with a
 * leading marker of the target language, e.g. "[EN] Hallo Welt"; a marker from an earlier
 * translation is replaced, so translating back gives the original text with the other marker.
 * Free keys end in ":fx" and belong to /free; each key may translate stubs.deepl.limit (500000)
 * characters, then DeepL's status 456 follows. GET /deepl/{free|pro}/v2/usage tells the count.
 */
final class DeeplService extends Service {

    private static final Pattern MARKER = Pattern.compile("^\\[([A-Z]{2}(?:-[A-Z]{2,4})?)\\] ");
    private static final Set<String> TARGETS = Set.of("BG", "CS", "DA", "DE", "EL", "EN", "EN-GB", "EN-US", "ES", "ET", "FI", "FR", "HU",
            "ID", "IT", "JA", "KO", "LT", "LV", "NB", "NL", "PL", "PT", "PT-BR", "PT-PT", "RO", "RU", "SK", "SL", "SV", "TR", "UK", "ZH");
    private static final Map<String, List<String>> WORDS = Map.of(
            "DE", List.of("der", "die", "das", "und", "ist", "nicht", "ein", "eine", "ich", "wir", "mit", "für", "auf", "hallo"),
            "EN", List.of("the", "and", "is", "not", "a", "an", "i", "we", "with", "for", "on", "of", "hello", "to"),
            "FR", List.of("le", "la", "les", "et", "est", "pas", "un", "une", "je", "nous", "avec", "pour", "bonjour"),
            "ES", List.of("el", "los", "las", "y", "es", "no", "una", "yo", "con", "para", "hola"),
            "IT", List.of("il", "gli", "e", "è", "non", "uno", "io", "noi", "con", "per", "ciao"),
            "NL", List.of("de", "het", "en", "is", "niet", "een", "ik", "wij", "met", "voor", "hallo"));

    private final long _limit = Long.getLong("stubs.deepl.limit", 500_000L);
    private final Map<String, Long> _usage = new HashMap<>();

    DeeplService() {
        super("/deepl");
        post("/(free|pro)/v2/translate(.*)", this::translate);
        get("/(free|pro)/v2/usage(.*)", this::usage);
        post("/(free|pro)/v2/usage(.*)", this::usage);
    }

    private void translate(final Exchange x) throws IOException {
        final Map<String, List<String>> form = x.form();
        final String key = key(x, form);
        final List<String> texts = form.getOrDefault("text", List.of());
        final String target = first(form, "target_lang");
        if (texts.isEmpty() || target == null) {
            throw new Exchange.Fail(400, "Parameter 'text' and 'target_lang' are required");
        }
        final String targetLang = target.toUpperCase(Locale.ROOT);
        if (!TARGETS.contains(targetLang)) {
            throw new Exchange.Fail(400, "Value for 'target_lang' not supported.");
        }
        final String source = first(form, "source_lang");
        // Counts UTF-16 chars as String.length gives them, and never resets while the server runs.
        // DeepL Free, by contrast, renews its 500000 characters every month.
        final long characters = texts.stream().mapToLong(String::length).sum();
        synchronized (this) {
            final long used = _usage.getOrDefault(key, 0L);
            if (used + characters > _limit) {
                throw new Exchange.Fail(456, "Quota exceeded. The character limit has been reached.");
            }
            _usage.put(key, used + characters);
        }
        final List<Map<String, String>> translations = new ArrayList<>();
        for (final String text : texts) {
            final Matcher marker = MARKER.matcher(text);
            final String plain = marker.find() ? text.substring(marker.end()) : text;
            // Unlike DeepL, detection only picks among the six word lists or takes a marker's
            // two-letter code, and source_lang is echoed unchecked; tag_handling is never read.
            final String detected = source != null ? source.toUpperCase(Locale.ROOT)
                    : marker.reset().find() ? marker.group(1).substring(0, 2) : guess(plain);
            final Map<String, String> t = new LinkedHashMap<>();
            t.put("detected_source_language", detected);
            t.put("text", "[" + targetLang + "] " + plain);
            translations.add(t);
        }
        x.sendJson(Map.of("translations", translations));
    }

    private void usage(final Exchange x) throws IOException {
        final String key = key(x, x.form());
        final long used;
        synchronized (this) {
            used = _usage.getOrDefault(key, 0L);
        }
        x.sendJson(Map.of("character_count", used, "character_limit", _limit));
    }

    /** The key of the request; a free key only on the free endpoint and the other way round. */
    private static String key(final Exchange x, final Map<String, List<String>> form) {
        String key = first(form, "auth_key");
        final String authorization = x.header("Authorization");
        if (key == null && authorization != null && authorization.startsWith("DeepL-Auth-Key ")) {
            key = authorization.substring("DeepL-Auth-Key ".length()).trim();
        }
        if (key == null && !x.group(2).isEmpty()) {
            key = x.group(2).startsWith("/") ? x.group(2).substring(1) : x.group(2);
        }
        if (key == null || key.isBlank()) {
            throw new Exchange.Fail(403, "Authorization failed. Please supply a valid auth_key parameter.");
        }
        final boolean free = key.endsWith(":fx");
        if (free != "free".equals(x.group(1))) {
            throw new Exchange.Fail(403, "Wrong endpoint. Use https://api" + (free ? "-free" : "") + ".deepl.com");
        }
        return key;
    }

    /** The language most of whose common words the text uses; EN when none is found. */
    private static String guess(final String text) {
        final String[] words = text.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
        String best = "EN";
        long bestCount = 0;
        for (final Map.Entry<String, List<String>> language : WORDS.entrySet()) {
            long count = 0;
            for (final String word : words) {
                if (language.getValue().contains(word)) {
                    count++;
                }
            }
            if (count > bestCount || count == bestCount && count > 0 && language.getKey().equals("DE")) {
                best = language.getKey();
                bestCount = count;
            }
        }
        return best;
    }

    private static String first(final Map<String, List<String>> form, final String name) {
        final List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
