/*
 * Immutable value holding a user's client context: locale, user and tenant identity, current
 * version, feature toggles, several feature flags, a polling interval and translation settings.
 * Every field is final and set once in the constructor. The only change made to an input is
 * HTML-escaping the tenant name. Getters return the stored references directly, and toString lists
 * every field for logging.
 */
package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.TranslationLanguage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.util.HtmlUtils;

@ParametersAreNonnullByDefault
public class JustContext {

    private final String _locale;
    private final PersonId _userId;
    /**
     * Maps a toggle name to whether it is on. Because it is an ImmutableMap, neither this object
     * nor callers of getToggles can change its entries.
     */
    private final ImmutableMap<String, Boolean> _toggles;
    /**
     * May be null, like the tenant name, because the constructor accepts null for both; their
     * getters are marked CheckForNull.
     */
    private final TenantId _tenantId;
    private final String _tenantName;
    private final String _currentVersion;
    private final boolean _powerBarEnabled;
    private final boolean _microsoftTeamsEnabled;
    /**
     * Stored as given with no range check, so zero or negative values pass through unchanged.
     */
    private final int _pollingIntervalInSeconds;
    private final boolean _translationEnabled;
    /**
     * Null when no preferred language was supplied, for example when the caller had none to pass.
     */
    private final TranslationLanguage _preferredTranslationLanguage;

    /**
     * Only tenantId, tenantName and preferredTranslationLanguage are marked nullable. The other
     * object parameters fall under the class-wide non-null default, which is a static-analysis
     * hint and is not checked here at run time.
     */
    public JustContext(String locale, PersonId userId, String currentVersion, @Nullable TenantId tenantId, @Nullable String tenantName,
            ImmutableMap<String, Boolean> toggles,
            boolean powerBarEnabled, boolean microsoftTeamsEnabled, int pollingIntervalInSeconds,
            boolean translationEnabled, @Nullable TranslationLanguage preferredTranslationLanguage) {
        this._locale = locale;
        this._userId = userId;
        this._currentVersion = currentVersion;
        this._tenantId = tenantId;
        // The tenant name is stored HTML-escaped, so the getter and toString return the escaped
        // form. For example, "A&B" becomes "A&amp;B". A caller that escapes again would
        // double-encode it. Null stays null.
        this._tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
        this._toggles = toggles;
        this._powerBarEnabled = powerBarEnabled;
        this._microsoftTeamsEnabled = microsoftTeamsEnabled;
        this._pollingIntervalInSeconds = pollingIntervalInSeconds;
        this._translationEnabled = translationEnabled;
        this._preferredTranslationLanguage = preferredTranslationLanguage;
    }

    @Nonnull
    public String getLocale() {
        return this._locale;
    }

    @Nonnull
    public PersonId getUserId() {
        return this._userId;
    }

    @Nonnull
    public ImmutableMap<String, Boolean> getToggles() {
        // Returns the same immutable map instance that was passed to the constructor.
        return this._toggles;
    }

    @Nonnull
    public String getCurrentVersion() {
        return this._currentVersion;
    }

    @CheckForNull
    public TenantId getTenantId() {
        return this._tenantId;
    }

    @CheckForNull
    public String getTenantName() {
        // Returns the escaped form built in the constructor, never the raw input.
        return this._tenantName;
    }

    public boolean isPowerBarEnabled() {
        return this._powerBarEnabled;
    }

    public boolean isMicrosoftTeamsEnabled() {
        return this._microsoftTeamsEnabled;
    }

    public boolean isTranslationEnabled() {
        return this._translationEnabled;
    }

    public int getPollingIntervalInSeconds() {
        return this._pollingIntervalInSeconds;
    }

	@CheckForNull
	public TranslationLanguage getPreferredTranslationLanguage() {
		return this._preferredTranslationLanguage;
	}

	@Override
    public String toString() {
        // Uses Guava's helper, which prefixes the simple class name, to produce output like
        // "JustContext{locale=..., userId=..., ...}". Null fields print as "null", and the tenant
        // name appears already escaped.
        return MoreObjects.toStringHelper(this.getClass())
                        .add("locale", this._locale)
                        .add("userId", this._userId)
                        .add("currentVersion", this._currentVersion)
                        .add("tenantId", this._tenantId)
                        .add("tenantName", this._tenantName)
                        .add("toggles", this._toggles)
                        .add("powerBarEnabled", this._powerBarEnabled)
                        .add("microsoftTeamsEnabled", this._microsoftTeamsEnabled)
                        .add("pollingIntervalInSeconds", this._pollingIntervalInSeconds)
                        .add("translationEnabled", this._translationEnabled)
                        .add("preferredTranslationLanguage", this._preferredTranslationLanguage)
                        .toString();
    }
}
