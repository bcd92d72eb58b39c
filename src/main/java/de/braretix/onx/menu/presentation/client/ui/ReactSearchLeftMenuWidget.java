package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ReactSearchLeftMenuWidget extends JavascriptAppWidget {

  final ClientFactory _clientFactory;

  public ReactSearchLeftMenuWidget(final ClientFactory clientFactory,
                                   @Nullable final String backlinkToken) {
    // The React component is read from the page's global juco object when this is built, so that
    // script must be loaded first.
    super(getReactComponent(), null);
    _clientFactory = clientFactory;
    setOptions(createOptions(LocaleInfo.getCurrentLocaleName(), backlinkToken));
  }

  /**
   * This rebuilds every option and not just the backlink; the locale is read again on each call.
   */
  public void updateBacklinkToken(final String backlinkToken) {
    final JavaScriptObject updatedOptions =
            createOptions(LocaleInfo.getCurrentLocaleName(), backlinkToken);
    setOptions(updatedOptions);
  }

  /**
   * A null or empty token gives a null backlinkUrl; otherwise a "#" is put in front of it, so a
   * token "abc" becomes "#abc".
   */
  @Nonnull
  private final native JavaScriptObject createOptions(String localeName,
                                                @Nullable final String backlinkToken) /*-{
    return {
      languageName: localeName,
      backlinkUrl: backlinkToken ? "#" + backlinkToken : null,
      localizedMessages: @de.braretix.onx.common.presentation.client.ui.constants.I18NManager::getLocales()(),
    };
  }-*/;

  @Nonnull
  public static native JavaScriptObject getReactComponent() /*-{
    return $wnd.juco.LeftMenuReactComponent;
  }-*/;

}
