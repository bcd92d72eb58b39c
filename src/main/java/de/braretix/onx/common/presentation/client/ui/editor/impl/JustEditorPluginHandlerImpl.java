/*
 * Bridges a CKEditor plugin to the application's image and link dialogs. bindToEditor records the
 * editor width and passes this object to the plugin's setUpApi in JavaScript. The plugin then
 * calls openPicSelectPopup and openLinkSelectPopup with JavaScript callback functions. New images
 * go through an upload popup into the parent's album and are scaled down to the editor width when
 * wider. Existing images open an edit popup whose chosen attributes go straight back. Link
 * selection drops blank anchor names and returns title, URL and target to the plugin.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.JavascriptUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.ui.DefaultPopupUploadHandler;
import de.braretix.onx.album.presentation.client.ui.ImageEditPopup;
import de.braretix.onx.album.presentation.client.ui.ImageOverviewHandler;
import de.braretix.onx.album.presentation.client.ui.ImageUploadPopup;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;
import de.braretix.onx.common.presentation.client.ui.selectLink.SelectLinkMediator;
import de.braretix.onx.common.presentation.client.ui.selectLink.SelectedLink;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handle the user interface for special features of the editor plugins.<br>
 *
 */
@ParametersAreNonnullByDefault
public class JustEditorPluginHandlerImpl implements JustEditorPluginHandler
{
  /**
   * The extension to handle the AlbumUpload-Features in a special way.
   */
  @ParametersAreNonnullByDefault
  private final class DefaultPopupUploadHandlerExtension extends DefaultPopupUploadHandler
  {
    /**
     * JavaScript functions from the plugin: the first receives the attribute object for the
     * inserted image, the second is called with no arguments when the upload is cancelled.
     */
    private final JavaScriptObject _insertPicCallback;
    private final JavaScriptObject _cancelCallback;

    private DefaultPopupUploadHandlerExtension(final JavaScriptObject insertPicCallback,
        final JavaScriptObject cancelCallback)
    {
      super();
      _insertPicCallback = insertPicCallback;
      _cancelCallback = cancelCallback;
    }

    /**
     * Reads only the first server response. When its status is "ok" and it lists at least one
     * image, the first image is inserted; in any other case nothing is passed back to the editor.
     */
    @Override
    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "the code works, perhaps its better to write it in javascript")
    public void onUpload(final boolean success, final List<JSONObject> lastServerDataList)
    {
      final JSONObject serverData = lastServerDataList.get(0);
      final String uploadStatus = serverData.get("status").isString().stringValue();
      if (uploadStatus.equals("ok"))
      {
        final JSONArray images = serverData.get("images").isArray();
        if (images != null && images.size() > 0)
        {
          final JSONObject image = images.get(0).isObject();
          final String fileName = image.get("filename").isString().stringValue();

          // Dimensions arrive as JSON numbers and are truncated to whole pixels.
          final int orgWidth = (int) image.get("width").isNumber().doubleValue();
          final int orgHeight = (int) image.get("height").isNumber().doubleValue();

          // The src points at the original-size album image; only the width and height attributes
          // are adjusted to fit.
          final JavaScriptObject attributes = JavaScriptObject.createObject();
          // use original image width, it will be resized.
          JavascriptUtil
            .setProperty(attributes, "src", ImageUrlUtil.getFullAlbumImageUrl(ImageSize.ORIGINAL, fileName));
          setSizeAttributes(orgWidth, orgHeight, attributes);
          JavascriptUtil.execute(_insertPicCallback, attributes);

        }
      }
    }

    @Override
    public void onCancel()
    {
      JavascriptUtil.execute0(_cancelCallback);
    }
  }

  /**
   * Parent whose non-module album receives uploaded pictures.
   */
  private final GlobalId _editorParentId;
  /**
   * 0 until bindToEditor stores the width; it is used to scale new uploads and is passed as the
   * limit to the image edit popup.
   */
  private int _editorWidth;
  private final ClientFactory _clientFactory;

  /**
   * String form of the current entity id, or an empty string when there is none.
   */
  private final String _entityId;
  /**
   * Turns a media content id into a link target: album images become an image overview token,
   * drive documents a preview link for the current location.
   */
  private final JCMediaContentId.Visitor<String> _contentIdTokenizer;

  public JustEditorPluginHandlerImpl(final ClientFactory clientFactory, final GlobalId parentId)
  {
    _clientFactory = clientFactory;
    _editorParentId = parentId;
    final EntityId currentEntityId = _clientFactory.entityFactory().getCurrentEntityId();
    _entityId = (currentEntityId != null) ? currentEntityId.asString() : "";
    _contentIdTokenizer = new JCMediaContentId.Visitor<String>() {

      @Override
      public String visit(final AlbumImageId albumImageId)
      {
        return ImageOverviewHandler.token(albumImageId);
      }

      @Override
      public String visit(final DriveDocumentId driveDocumentId)
      {
        return PreviewManager.getPreviewLinkForCurrentLocation(driveDocumentId, null);
      }
    };
  }

  @Override
  public void openPicSelectPopup(final String src, final String width, final String height, final String hspace,
      final String vspace, final String border, final String align, final String alt,
      final JavaScriptObject insertPicCallback, final JavaScriptObject cancelCallback)
  {
    if (src == null)
    {
      // A null src means a new picture is being inserted, so the parent's album is looked up first
      // and the upload popup opens only after that lookup succeeds.
      AlbumMediator.getInstance().getNoModuleAlbumByParentId(_editorParentId, new ErrorHandlingAsyncCallback<Album>()
        {

        @Override
        public void handleSuccess(final Album result)
        {
          final ImageUploadPopup popup =
            new ImageUploadPopup(I18nMediator.WIKI_EDITOR.selectPhoto(),
              result.getId(),
              new DefaultPopupUploadHandlerExtension(insertPicCallback, cancelCallback));

          // Hide the checkbox offering to notify the other users.
          popup.setNotifyOthersVisible(false);

          popup.show();
        }
        });
    }
    else
    {
      // An existing image is edited in place: the popup starts from its current attributes and
      // returns all of them, including the autosize choice, to the plugin in one object.
      LoggingUtil.info(this, "openPicSelectPopup: existing Image " + src);
      new ImageEditPopup(_editorWidth, src, width, height, hspace, vspace, border, align, alt,
          new ImageEditPopup.ImageEditCallback()
            {
            @Override
            public void imageEditCallback(final String newWidth, final String newHeight, final String newHspace,
                final String newVspace, final String newBorder, final String newAlign, final String newAlt,
                final String autosize)
            {
              final JavaScriptObject attributes = JavaScriptObject.createObject();
              JavascriptUtil.setProperty(attributes, "width", newWidth);
              JavascriptUtil.setProperty(attributes, "height", newHeight);
              JavascriptUtil.setProperty(attributes, "hspace", newHspace);
              JavascriptUtil.setProperty(attributes, "vspace", newVspace);
              JavascriptUtil.setProperty(attributes, "border", newBorder);
              JavascriptUtil.setProperty(attributes, "align", newAlign);
              JavascriptUtil.setProperty(attributes, "alt", newAlt);
              JavascriptUtil.setProperty(attributes, "autosize", autosize);
              JavascriptUtil.execute(insertPicCallback, attributes);
            }

            @Override
            public void cancelCallback()
            {
              JavascriptUtil.execute0(cancelCallback);
            }
            }).show();
    }

  }

  /**
   * Scales proportionally only when the image is wider than the editor; otherwise no size
   * attributes are set and the image keeps its natural size. Example: a 1200x800 image in a
   * 600-wide editor gives width 600 and height 600*800/1200 = 400, with integer division dropping
   * any fraction.
   */
  private void setSizeAttributes(final int orgWidth, final int orgHeight, final JavaScriptObject attributes)
  {
    if (orgWidth > _editorWidth)
    {
      final int newHeight = (_editorWidth * orgHeight) / orgWidth;
      JavascriptUtil.setProperty(attributes, "width", "" + _editorWidth);
      JavascriptUtil.setProperty(attributes, "height", "" + newHeight);
    }
  }

  @Override
  public void openLinkSelectPopup(final String oldHref, final JsArrayString anchors,
      final JavaScriptObject linkCallback, final JavaScriptObject cancelCallback)
  {
    // Copies the plugin's anchor names into a Java list, skipping blank ones so the popup offers
    // only usable anchors.
    final List<String> anchorList = new ArrayList<>();
    for (int i = 0; i < anchors.length(); i++)
    {
      // Ignore anchors without a name or id
      if (!anchors.get(i).trim().equals(""))
      {
        anchorList.add(anchors.get(i));
      }
    }

    SelectLinkMediator.getInstance().showLinkPopup(
        _clientFactory,
        null,
        oldHref,
        anchorList,
        new AsyncCallback<SelectedLink>()
          {
          @Override
          public void onSuccess(final SelectedLink link)
          {
            // The link reaches the plugin as title, URL and a target of "_blank" for a new tab, or
            // an empty string otherwise.
            if (linkCallback != null)
            {
              JavascriptUtil.execute(
                  linkCallback,
                  link.getTitle(),
                  link.getUrl(),
                  link.isOpenInNewTab() ? "_blank" : "");
            }
          }

          @Override
          public void onFailure(final Throwable caught)
          {
            // Don't do anything here
          }
          },
        new Command()
        {

          @Override
          public void execute()
          {
            JavascriptUtil.execute0(cancelCallback);
          }
        });
  }

  /**
   * Must run before the plugin opens the image popups, because new uploads are scaled against the
   * width stored here.
   */
  @Override
  public void bindToEditor(final CKEditor editor, final int width)
  {
    _editorWidth = width;
    setupApi(editor, this);
  }

  /**
   * Parses a raw id and returns a link token for album images or drive documents. Returns null
   * when the string is not a parsable item id or names an item that is not media content.
   */
  @CheckForNull
  private String tokenizeContentId(final String id)
  {
    final ItemId typedId;
    try
    {
      typedId = ItemId.parse(id);
    }
    catch (final IdParseException ex)
    {
      return null;
    }

    if (typedId instanceof JCMediaContentId)
    {
      return ((JCMediaContentId) typedId).accept(_contentIdTokenizer);
    }
    return null;
  }

  /**
   * Calls setUpApi on the plugin registered as "just" on the global CKEDITOR, passing the editor,
   * its enter mode, the page document and this handler so the plugin can call back into it.
   */
  private native void setupApi(final CKEditor editor, final JustEditorPluginHandlerImpl pluginHandler)
  /*-{
    $wnd.CKEDITOR.plugins["just"].setUpApi(editor, editor.config.enterMode, $wnd.document, pluginHandler);
  }-*/;
}
