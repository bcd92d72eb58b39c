package de.braretix.onx.common.presentation.client;

import com.google.common.base.Joiner;

import de.braretix.onx.common.presentation.client.ui.CSSUtil;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>The JavaScript API exposed by CKEditor.</p>
 * <b>Assure my_content.css is in /toro/ckeditor/contents.css</b>
 */
public class CKEditorAPI {

  /**
   * Insertion order is not kept, so the plugin order in appendPlugins is not fixed. The set holds
   * each name at most once.
   */
  private static Set<String> _plugins = new HashSet<>();

  /**
   * <p>Initialises the API exposed by CKEditor.</p>
   */
  public static native void initAPI() /*-{

    var globalEventManager;
    var destructor;
    //Get the component to destroy DOM-elements that should not survive an application update from
    //the event manager
    $wnd.CKEDITOR.on('instanceCreated', function (e) {
      var editor = e.editor;

      var componentFactory;
      var registeredComponent;
      // only where the page offers the client factory's script API and the editor has its source dialog: CKEditor 4
      // makes a dialog when it opens
      if (globalEventManager == null && $wnd.toro.getClientFactory && editor._.dialogs && editor._.dialogs.sourceDialog) {
        globalEventManager = $wnd.toro.getClientFactory().getGlobalEventManager();
        componentFactory = $wnd.toro.getClientFactory().componentFactory();
        registeredComponent = editor._.dialogs.sourceDialog._.element.$;
        destructor = function (componentFactory, registeredComponent) {
          var currentDialog = $wnd.CKEDITOR.dialog.getCurrent();
          if (currentDialog) {
            currentDialog.destroy();
          }
          componentFactory.destroyComponent(registeredComponent);
        };
        globalEventManager
            .addHandlerForPreEvent($wnd.toro.events.onx.common.applicationWillChange(),
                destructor, [componentFactory, registeredComponent]);
      }
    });
  }-*/;

  /**
   * <p>Adds a plugin to CKEditor.</p>
   * <b>Call {@link #initAPI()} beforehand to start the CKEditorAPI</b>
   *
   * @param name The name of the plugin folder, plugin files should reside in
   * /toro/ckeditor/plugins/[name]
   */
  public static void addPlugin(@Nullable final String name) {
    // Null or blank names are ignored, so no CSS is loaded for them.
    if (StringUtil.isBlank(name)) {
      return;
    }
    // The CSS is loaded only the first time a name is added, so repeated calls do not load
    // saved.css twice.
    if (_plugins.add(name)) {
      CSSUtil.loadCss("/toro/ckeditor/plugins/" + name + "/saved.css");
    }
  }

  /**
   * <p>Creates a list of the plugins that CKEditor should use.</p>
   * <b>Call {@link #initAPI()} beforehand to start the CKEditorAPI</b>
   *
   * @param extraPlugins Comma separated list of plugins or null
   * @return extraPlugins with the plugins added by {@link #addPlugin(String)} appended
   */
  @Nonnull
  public static String appendPlugins(@Nullable final String extraPlugins) {
    // This is empty when no plugins were added.
    final String ourPlugins = Joiner.on(',').join(_plugins);
    // Null or blank input returns only our plugins, for example "a,b".
    if (StringUtil.isBlank(extraPlugins)) {
      return ourPlugins;
    } else if (_plugins.isEmpty()) {
      // Returns the input unchanged instead of adding a trailing comma.
      return extraPlugins;
    } else {
      // For example "x" with plugins a and b gives "x,a,b". Names already present in extraPlugins
      // are not removed, so duplicates are possible.
      return extraPlugins + ',' + ourPlugins;
    }
  }
}
