/*
 * Builds the header, footer and colour models shared by the HTML mails, from the site settings,
 * internal links and the default theme. Each call fetches the default theme again, so a changed
 * theme shows up in the next mail.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the shared mail parts from the settings and the default design.
 */
@Service
@ParametersAreNonnullByDefault
public class MailModelServiceImpl implements MailModelService {

    /**
     * Package-visible fallback button colour, used when the default theme sets no button colour.
     */
    static final String DEFAULT_BUTTON_COLOR = "#0079c1";
    /**
     * Passed to makeURL to build the footer's link to the notification settings.
     */
    private static final String NOTIFICATION_SETTINGS_TOKEN = "#/settings/notifications";

    private final Settings _settings;
    private final InternalLinkService _internalLinkService;
    private final ThemeService _themeService;

    @Autowired
    public MailModelServiceImpl(final Settings settings, final InternalLinkService internalLinkService,
            final ThemeService themeService) {
        _settings = settings;
        _internalLinkService = internalLinkService;
        _themeService = themeService;
    }

    @Override
    public HeaderMailModel getHeaderMailModel() {
        final ThemeAttribute logo = _themeService.getDefaultTheme().getAttribute(ThemeAttributeType.EMAIL_HEADER_LOGO);
        // The logo URL stays null when the attribute is missing or has no value. Otherwise the
        // stored value goes through ImageAttributeToStorageServerUrlVisitor.
        final String logoUrl = logo == null || logo.getValue() == null ? null
                : ThemeAttributeType.EMAIL_HEADER_LOGO.accept(new ImageAttributeToStorageServerUrlVisitor(logo.getValue()));
        // makeURL("") serves as the home link, the same call the footer uses.
        return new HeaderMailModel(_settings.getDefaultSiteTitle(), logoUrl, _internalLinkService.makeURL(""));
    }

    @Override
    public FooterMailModel getFooterMailModel() {
        return new FooterMailModel(_settings.getDefaultSiteTitle(), _internalLinkService.makeURL(""),
                _internalLinkService.makeURL(NOTIFICATION_SETTINGS_TOKEN));
    }

    @Override
    public ThemeMailModel getThemeMailModel() {
        final Theme theme = _themeService.getDefaultTheme();
        final String buttonColor = valueOf(theme, ThemeAttributeType.EMAIL_BUTTON_COLOR);
        final String linkColor = valueOf(theme, ThemeAttributeType.EMAIL_LINK_COLOR);
        // Colour fallback chain: link colour, then button colour, then the default. Example: only
        // a button colour "#ff0000" set gives "#ff0000" for both; nothing set gives "#0079c1" for
        // both.
        final String button = buttonColor != null ? buttonColor : DEFAULT_BUTTON_COLOR;
        return new ThemeMailModel(button, linkColor != null ? linkColor : button);
    }

    @CheckForNull
    private static String valueOf(final Theme theme, final ThemeAttributeType type) {
        final ThemeAttribute attribute = theme.getAttribute(type);
        // A missing attribute and an attribute without a value both yield null, and callers treat
        // them alike.
        return attribute == null ? null : attribute.getValue();
    }
}
