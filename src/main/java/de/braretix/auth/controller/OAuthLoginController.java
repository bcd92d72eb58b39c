/*
 * Serves GET /auth/login and builds the model for its view. The model holds an error flag when the
 * authorization_error parameter is present, and the form action including the context path. It
 * also holds login styling read from the legacy theme: a logo URL plus five colors. Theme
 * attributes that are absent are left out of the model rather than stored as null.
 */
package de.braretix.auth.controller;

import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.tenantdesign.ThemeService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping( "/auth" )
@ParametersAreNonnullByDefault
public class OAuthLoginController
{
  /**
   * Also read by the failure handler, which remembers this parameter's value after a failed login.
   */
  public static final String USERNAME_PARAMETER = "j_username";
  public static final String PASSWORD_PARAMETER = "j_password";
  public static final String OAUTH_LOGIN_URL = "/auth/login";
  public static final String OAUTH_LOGIN_ACTION = "/auth/login.do";
  public static final String AUTH_ERROR_PARAM = "authorization_error";
  /**
   * Resolves to /auth/login?authorization_error=true, which loginParameters turns into the
   * authError flag.
   */
  public static final String OAUTH_FAILURE_URL = OAUTH_LOGIN_URL + "?" + AUTH_ERROR_PARAM + "=true";

  private final ThemeService _themeService;

  @Autowired
  public OAuthLoginController( final ThemeService themeService )
  {
    _themeService = themeService;
  }

  @Nonnull
  @GetMapping( "/login" )
  public ModelAndView login( final HttpServletRequest request )
  {
    return new ModelAndView( "oauth_login_page", loginParameters( request ) );
  }

  @Nonnull
  private Map<String, Object> loginParameters( final HttpServletRequest request )
  {
    final HashMap<String, Object> parameters = new HashMap<>();

    // Only the presence of the parameter is checked, so any value, even an empty one, marks an
    // error.
    boolean hasAuthError = request.getParameter( AUTH_ERROR_PARAM ) != null;
    if ( hasAuthError )
    {
      parameters.put( "authError", true );
    }

    // The context path prefix keeps the form working outside the root, e.g. a context path of /app
    // gives /app/auth/login.do.
    final String loginAction = request.getContextPath() + OAUTH_LOGIN_ACTION;
    parameters.put( "loginAction", loginAction );

    addLoginThemeAttributes( parameters );

    return parameters;
  }

  private void addLoginThemeAttributes( final Map<String, Object> model )
  {
    // The returned theme is used without a null check.
    final Theme legacyTheme = _themeService.getLegacyTheme( null );

    final ThemeAttribute logo = legacyTheme.getAttribute( ThemeAttributeType.NG_LOGIN_PAGE_LOGO );
    if ( logo != null )
    {
      String logoFileName = logo.getValue();
      // The stored value is a file name, which the visitor turns into a storage server URL for the
      // logo attribute type.
      final ImageAttributeToStorageServerUrlVisitor visitor = new ImageAttributeToStorageServerUrlVisitor( logoFileName );
      final String logoPath = ThemeAttributeType.NG_LOGIN_PAGE_LOGO.accept( visitor );

      model.put( "logo", logoPath );
    }

    addThemeAttribute( model, "backgroundGradientStartColor", legacyTheme, ThemeAttributeType.NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR );
    addThemeAttribute( model, "buttonBackgroundColor", legacyTheme, ThemeAttributeType.NG_LOGIN_BUTTON_BACKGROUND_COLOR );
    addThemeAttribute( model, "buttonTextColor", legacyTheme, ThemeAttributeType.NG_LOGIN_BUTTON_TEXT_COLOR );
    addThemeAttribute( model, "linkColor", legacyTheme, ThemeAttributeType.NG_LOGIN_LINK_COLOR );
    addThemeAttribute( model, "textColor", legacyTheme, ThemeAttributeType.NG_LOGIN_TEXT_COLOR );

  }

  private void addThemeAttribute( final Map<String, Object> model, final String name, final Theme theme, final ThemeAttributeType attributeType )
  {
    final ThemeAttribute attribute = theme.getAttribute( attributeType );
    // A missing attribute adds no key, so the view must cope with absent entries.
    if ( attribute == null )
    {
      return;
    }
    model.put( name, attribute.getValue() );
  }
}
