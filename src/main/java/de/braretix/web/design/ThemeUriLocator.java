/*
 * wro4j locator for "theme:<id>" URIs. It loads the theme with that id through getByIdUnauthorized
 * and renders it with ThemeRenderer into a UTF-8 byte stream. A malformed URI, a missing theme or
 * a template error all yield the fixed LOCATE_FAILS_RULE text instead of an exception.
 * JucoThemeGroupProvider creates these URIs and JucoWroManagerFactory registers the locator under
 * ALIAS.
 */
package de.braretix.web.design;

import com.google.common.base.Charsets;

import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.web.design.theme.ThemeRenderer;

import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ro.isdc.wro.model.resource.locator.UriLocator;

@Service("themeLocator")
@ParametersAreNonnullByDefault
public class ThemeUriLocator implements UriLocator {
  public static final String ALIAS = "theme";
  private static final Logger LOG = LoggerFactory.getLogger(ThemeUriLocator.class);
  /**
   * The fallback content is a CSS rule with an empty body on a marker class, so a failed theme
   * still produces valid CSS.
   */
  private static final String LOCATE_FAILS_RULE = ".THEME_FAILS_TO_LOAD {}";
  private final ThemeService _themeService;
  private final ThemeRenderer _themeRenderer;
  
  @Autowired
  public ThemeUriLocator(final ThemeService themeService,
                         final ThemeRenderer themeRenderer) {
    super();
    _themeService = themeService;
    _themeRenderer = themeRenderer;
  }

  @Override
  public InputStream locate(final String uri) throws IOException {
    try {
      final String[] uriParts = uri.split(":");
      // "theme:42" gives theme id 42. "theme:abc", "theme:" and "theme:1:2" fail this check and
      // get the failure rule. A digit string beyond long range makes parseLong throw
      // NumberFormatException, which this method does not catch.
      if (uriParts.length == 2 && NumberUtils.isDigits(uriParts[1])) {
        final ThemeId themeId = new ThemeId(Long.parseLong(uriParts[1]));
        return new ByteArrayInputStream(renderTheme(themeId).getBytes(Charsets.UTF_8));
      }
    } catch (final TemplateException e) {
      // After logging, control falls through to the failure rule below.
      LOG.error(e.getMessage(), e);
    }
    return new ByteArrayInputStream(LOCATE_FAILS_RULE.getBytes(Charsets.UTF_8));
  }

  @Nonnull
  private String renderTheme(final ThemeId themeId) throws IOException, TemplateException {
    final Theme theme = _themeService.getByIdUnauthorized(themeId);
    // A theme id that matches no theme gives the same failure text as a malformed URI.
    if (theme != null) {
      return _themeRenderer.renderTheme(theme);
    } else {
      return LOCATE_FAILS_RULE;
    }
  }

  @Nonnull
  private String createVariablesTemplate(final Map<String, Object> variablesMap) {
    final StringBuilder templateBuilder = new StringBuilder();
    final String template = "@%s: %s;%n";
    for (final Map.Entry<String, Object> entry : variablesMap.entrySet()) {
      templateBuilder.append(String.format("@%s: %s;%n", entry.getKey(), entry.getValue()));
    }
    return templateBuilder.toString();
  }

  @Override
  public boolean accept(final String uri) {
    // Anything starting with "theme" is accepted, so locate has to validate the rest of the URI.
    return uri != null && uri.startsWith(ALIAS);
  }
}
