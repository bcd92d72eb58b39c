/*
 * Lists the 24 theme attributes that can be set. Each constant carries a variable name, a value
 * kind (COLOR or IMAGE in the constants shown) and a Scope saying at which level the value
 * applies. Each constant overrides accept to call the one ThemeAttributeVisitor method matching
 * it, so code that needs a per-attribute result calls attribute.accept(visitor) and never switches
 * on the constant. Adding a constant means adding its own accept body, a method in
 * ThemeAttributeVisitor, and an override in each visitor implementation. Three constants are
 * images; five are DEFAULT_THEME scope, eight are ENTITY_THEME, and eleven are GLOBAL.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Makes the visitor parameter of every accept method non-null by default; passing null to accept
 * would throw a NullPointerException when the visit method is called.
 */
@ParametersAreNonnullByDefault
public enum ThemeAttributeType {
  /**
   * Declaration order sets values() and ordinal(), and it differs from the visitor's method order,
   * e.g. APP_CHAT comes before APP_CONNECT here but after it in the visitor.
   */
  HORIZONTAL_NAVIGATION_BACKGROUND_COLOR("navigationBackgroundColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitHoriziontalNavigationBackgroundColor();
    }
  },
  HORIZONTAL_NAVIGATION_LINK_COLOR("navigationLinkColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitHoriziontalNavigationLinkColor();
    }
  },
  HORIZONTAL_NAVIGATION_LINE_COLOR("navigationLineColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitHoriziontalNavigationLineColor();
    }
  },
  HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR("navigationSearchBarColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitHorizontalNavigationSearchBarColor();
    }
  },
  HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR("notificationCountColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNotificationCountColor();
    }
  },
  /**
   * The only image attribute in ENTITY_THEME scope; the default factory returns absent for it,
   * unlike the other two images.
   */
  BRAND_LOGO("brandLogo", ThemeVariableType.IMAGE, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitBrandLogo();
    }
  },
  /**
   * Header logo for emails
   */
  EMAIL_HEADER_LOGO("emailHeaderLogo", ThemeVariableType.IMAGE, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitEmailHeaderLogo();
    }
  },
  EMAIL_BUTTON_COLOR("emailButtonColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitEmailButtonColor();
    }
  },
  EMAIL_BUTTON_TEXT_COLOR("emailButtonTextColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitEmailButtonTextColor();
    }
  },
  EMAIL_TEXT_COLOR("emailTextColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitEmailTextColor();
    }
  },
  EMAIL_LINK_COLOR("emailLinkColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitEmailLinkColor();
    }
  },
  /**
   * The login page attributes are all GLOBAL, so one value covers every domain, the same as the
   * email attributes above.
   */
  NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR("ngLoginPageBackgroundGradientStartColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNgLoginPageBackgroundGradientStartColor();
    }
  },
  NG_LOGIN_TEXT_COLOR("ngLoginTextColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNgLoginTextColor();
    }
  },
  NG_LOGIN_LINK_COLOR("ngLoginLinkColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNgLoginLinkColor();
    }
  },
  NG_LOGIN_BUTTON_BACKGROUND_COLOR("ngLoginButtonBackgroundColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNgLoginButtonBackgroundColor();
    }
  },
  NG_LOGIN_BUTTON_TEXT_COLOR("ngLoginButtonTextColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNgLoginButtonTextColor();
    }
  },
  NG_LOGIN_PAGE_LOGO("ngLoginPageLogo", ThemeVariableType.IMAGE, Scope.GLOBAL) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitNgLoginPageLogo();
    }
  },
  /**
   * All seven app background colors are ENTITY_THEME scope, set per entity theme rather than per
   * domain.
   */
  APP_CHAT_BACKGROUND_COLOR("appChatBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppChatBackgroundColor();
    }
  },
  APP_CONNECT_BACKGROUND_COLOR("appConnectBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppConnectBackgroundColor();
    }
  },
  APP_DRIVE_BACKGROUND_COLOR("appDriveBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppDriveBackgroundColor();
    }
  },
  APP_PEOPLE_BACKGROUND_COLOR("appPeopleBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppPeopleBackgroundColor();
    }
  },
  APP_NEWS_BACKGROUND_COLOR("appNewsBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppNewsBackgroundColor();
    }
  },
  APP_WIKI_BACKGROUND_COLOR("appWikiBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppWikiBackgroundColor();
    }
  },
  APP_ADMIN_BACKGROUND_COLOR("appAdminBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
    @Override
    public <T> T accept(final ThemeAttributeVisitor<T> visitor) {
      return visitor.visitAppAdminBackgroundColor();
    }
  };

  /**
   * Grades an attribute from widest to narrowest reach; every constant above names exactly one of
   * these three values.
   */
  public enum Scope {
    /**
     * For all domains
     */
    GLOBAL,
    /**
     * For theme of a domain
     */
    DEFAULT_THEME,
    /**
     * For theme of a single entity
     */
    ENTITY_THEME
  }

  /**
   * Camel-case key for the attribute; each of the 24 constants uses a distinct name, so it can
   * serve as a unique key.
   */
  private final String _variableName;

  /**
   * Tells callers whether the value is a color or an image; in the constants shown only
   * BRAND_LOGO, EMAIL_HEADER_LOGO and NG_LOGIN_PAGE_LOGO are IMAGE.
   */
  private final ThemeVariableType _elementType;

  private final Scope _scope;

  ThemeAttributeType(final String variableName, final ThemeVariableType elementType, final Scope scope) {
    _variableName = variableName;
    _elementType = elementType;
    _scope = scope;
  }

  @Nonnull
  public String getVariableName() {
    return _variableName;
  }

  @Nonnull
  public ThemeVariableType getElementType() {
    return _elementType;
  }

  @Nonnull
  public Scope getScope() {
    return _scope;
  }

  /**
   * Abstract, so each constant must supply a body or the enum does not compile; the result is
   * whatever the visitor's matching method returns.
   */
  @Nonnull
  public abstract <T> T accept(ThemeAttributeVisitor<T> visitor);

}
