/*
 * Embeds the host window's DriveFolderApp JavaScript object as a widget showing the drive from a
 * given root item. The constructor passes that object to JavascriptAppWidget and then sets an
 * options object carrying the locale, root token, history basename and core app name. When a
 * folder-change Runnable is supplied, the options include a JavaScript function that calls back
 * into this instance, and that call runs the Runnable.
 */
package de.braretix.onx.drive.presentation.client;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustDriveFolderApp extends JavascriptAppWidget {

  private final GlobalId _rootItemId;
  private final CoreApp _coreApp;
  @CheckForNull
  private final Runnable _folderChangedCallback;

  public JustDriveFolderApp(
      final CoreApp coreApp,
      final GlobalId rootItemId,
      final String historyBasename,
      @Nullable final Runnable folderChangeCallback) {
    // The options are set only after super returns because building them binds this instance,
    // which cannot be referenced before the super call.
    super(getDriveFolderAppObject(), null);
    _rootItemId = rootItemId;
    _coreApp = coreApp;
    _folderChangedCallback = folderChangeCallback;
    // Only a boolean reaches JavaScript, and it decides whether onFolderChange is a function or
    // null.
    setOptions(
        getDriveOptions(
            LocaleInfo.getCurrentLocaleName(),
            rootItemId.asString(),
            historyBasename,
            folderChangeCallback != null,
            coreApp.getSimpleName()));
  }

  @Nonnull
  public static native JavaScriptObject getDriveFolderAppObject()/*-{
    return $wnd.DriveFolderApp;
  }-*/;

  /**
   * Reached only from the JavaScript onFolderChange function; the null check keeps it harmless
   * when no Runnable was given.
   */
  private void folderChangeCallback() {
    if (_folderChangedCallback != null) {
      _folderChangedCallback.run();
    }
  }

  /**
   * The history basename is sent under both driveBaseName and historyBasename, and the tenant
   * fields are fixed literal strings. bind(this) makes this widget the receiver when the
   * JavaScript app later calls onFolderChange.
   */
  @Nonnull
  private native JavaScriptObject getDriveOptions(
      String locale,
      String rootItemId,
      final String historyBasename,
      boolean hasFolderChangeCallback,
      final String coreAppName)
      /*-{
        return {
          locale: locale,
          coreAppName: coreAppName,
          driveBaseName: historyBasename,
          token: rootItemId,
          historyBasename: historyBasename,
          tenantLogoUrl: 'logoImageUrl',
          tenantName: 'tenantName',
          tenantPrimaryColor: 'primaryColor',
          onFolderChange: hasFolderChangeCallback ? function() {
              this.@de.braretix.onx.drive.presentation.client.JustDriveFolderApp::folderChangeCallback()();
            }.bind(this)
          : null
        };
      }-*/;

  @Nonnull
  public GlobalId getRootItemId() {
    return _rootItemId;
  }

}
