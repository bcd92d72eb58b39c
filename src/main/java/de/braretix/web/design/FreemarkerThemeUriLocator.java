/*
 * The locator renders the whole template into memory and returns it as a UTF-8 byte stream.
 * JucoWroManagerFactory registers it under ALIAS. A template error is logged and yields an empty
 * stream, so a group using it still builds. An IOException from rendering is passed on to the
 * caller.
 */
package de.braretix.web.design;

import com.google.common.base.Charsets;

import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.web.design.theme.ThemeRenderer;

import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ro.isdc.wro.model.resource.locator.UriLocator;

/**
 * Renders freemarker template, using the legacy theme.
 * <p/>
 * Use:
 * 
 * <pre>
 * freemarker:&lt;filename&gt;
 * </pre>
 */
@ParametersAreNonnullByDefault
@Service("freemarkerThemeLocator")
public class FreemarkerThemeUriLocator implements UriLocator {
  /**
   * This same constant is the registration key in JucoWroManagerFactory and the prefix that accept
   * checks, so changing it changes both.
   */
  public static final String ALIAS = "freemarker";
  private static final Logger LOG = LoggerFactory.getLogger(FreemarkerThemeUriLocator.class);
  private final ThemeService _themeService;
  private final ThemeRenderer _themeRenderer;
  
  @Autowired
  public FreemarkerThemeUriLocator(final ThemeService themeService,
                                   final ThemeRenderer themeRenderer) {
    super();
    _themeService = themeService;
    _themeRenderer = themeRenderer;
  }

  @Override
  public boolean accept(final String uri) {
    // Only the prefix is checked here; locate then assumes one separator character follows it.
    return uri != null && uri.startsWith(ALIAS);
  }

  @Override
  public InputStream locate(final String uri) throws IOException {
    // Drops the alias and the character after it: "freemarker:vars.less" gives the template name
    // "vars.less".
    final String templateName = uri.substring(ALIAS.length() + 1);
    try {
      final String variablesString = renderVariablesAndThemes(templateName);
      return new ByteArrayInputStream(variablesString.getBytes(Charsets.UTF_8));
    } catch (final TemplateException e) {
      LOG.error(e.getMessage(), e);
      // An empty resource replaces the failed one, so the error appears only in the log.
      return new ByteArrayInputStream("".getBytes(Charsets.UTF_8));
    }

  }
  
  @Nonnull
  private String renderVariablesAndThemes(final String templateName) throws IOException, TemplateException {
    final StringBuilder writer = new StringBuilder();
    // Whatever the URI, every template is rendered against the legacy theme.
    final Theme defaultTheme = _themeService.getLegacyTheme(null);
    writer.append(_themeRenderer.renderTemplateWithGlobalVariables(defaultTheme, templateName));
    final String lessString = writer.toString();
    return lessString;
  }
}
