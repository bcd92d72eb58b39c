package de.braretix.onx.server.i18n;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Serves the dictionaries of the dynamic texts of the browser client as JavaScript, at
 * {@value #PATH}{@code ?locale=de&hash=...}. The host page puts the {@link #getCurrentHash() hash} of the
 * current texts into the URL, so browsers may cache the script until the texts change.
 */
@Controller
public class I18nServlet implements ServerEventHandler {

    public static final String PATH = "/resource/i18n";

    /**
     * The hash is reused for at most this long (60,000 ms), so text changes that raise no config
     * event reach new page URLs within about a minute.
     */
    private static final long HASH_MAX_AGE_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final I18nService _i18nService;

    private final Settings _settings;

    /**
     * Read and written without a lock. Two requests may both recompute at the same time, but for
     * the same texts they store the same value.
     */
    private volatile String _hash;

    private volatile long _hashTime;

    @Autowired
    public I18nServlet(@Nonnull final I18nService i18nService, @Nonnull final Settings settings) {
        _i18nService = i18nService;
        _settings = settings;
    }

    @GetMapping(PATH)
    public void getDictionary(@RequestParam(value = "locale", required = false) final String locale,
            @RequestParam(value = "displayPropertyKeys", required = false, defaultValue = "false") final boolean displayPropertyKeys,
            final HttpServletResponse response) throws IOException {
        // A missing, empty or unavailable locale falls back to the default language, so every
        // request gets a dictionary.
        final String language = Strings.isNullOrEmpty(locale) || !_i18nService.getAvailableLanguages().contains(locale)
                ? _settings.defaultLanguage() : locale;
        // The body is encoded first so that the content length below counts bytes, not characters.
        final byte[] body = _i18nService.getJavaScriptDictionaryString(language, displayPropertyKeys).getBytes(StandardCharsets.UTF_8);
        // The long max-age below is 31536000 s, which is 365 × 86400, one year. Only the plain
        // view is covered by the hash, so the keys view is not cached.
        response.setContentType("application/javascript;charset=UTF-8");
        // the URL carries the hash of the texts: a changed text gives a new URL
        response.setHeader("Cache-Control", displayPropertyKeys ? "no-cache" : "public, max-age=31536000");
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
    }

    /**
     * @return a hash of the current texts of all languages (recomputed at most once a minute and after the
     *         configuration changed)
     */
    @Nonnull
    public String getCurrentHash() {
        final long now = System.currentTimeMillis();
        String hash = _hash;
        // A null hash means it was never computed or a config change cleared it. Either case
        // recomputes, whatever the age.
        if (hash == null || now - _hashTime > HASH_MAX_AGE_MILLIS) {
            final Hasher hasher = Hashing.sha256().newHasher();
            for (final String language : _i18nService.getAvailableLanguages()) {
                // The language name goes into the hash too, so adding or removing a language
                // changes the hash.
                hasher.putString(language, StandardCharsets.UTF_8);
                hasher.putString(_i18nService.getJavaScriptDictionaryString(language, false), StandardCharsets.UTF_8);
            }
            // This keeps the URL parameter short: the first 16 hex characters, 64 of the 256 bits.
            hash = hasher.hash().toString().substring(0, 16);
            _hash = hash;
            _hashTime = now;
        }
        return hash;
    }

    @Subscribe
    public void onConfigChange(@Nonnull final ConfigFileChangeEvent event) {
        // Only clears the hash. The next call to getCurrentHash recomputes it from the new texts.
        _hash = null;
    }
}
