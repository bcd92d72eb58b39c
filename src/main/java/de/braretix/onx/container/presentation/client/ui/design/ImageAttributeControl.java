/*
 * Edits one image-valued theme attribute. It shows a thumbnail of the current image and opens an
 * upload dialog when the picker or the name is clicked. It also offers icons to delete the value
 * or reset it to the default. A click first POSTs to the upload token endpoint, passing the token
 * cookie as a header, and opens the dialog once a response arrives. The presenter set through
 * setPresenter receives delete, reset and upload-finished events, and setValue redraws the
 * thumbnail and keeps the dialog's image URL in step. While the presenter is null, delete, reset
 * and upload events are ignored.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget;
import com.ellebex.toro.common.presentation.ui.ImageUploadDialog;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageAttributeControl implements ThemeAttributeControl {

   private static final ImageAttributeControlUIBinder UI_BINDER = GWT.create(ImageAttributeControlUIBinder.class);

   @UiField
   FocusPanel _imagePickerPanel;

   @UiField
   HTMLPanel _thumbnail;

   @UiField
   InlineLabel _name;

   @UiField
   IconAnchor _deleteIcon;

   @UiField
   IconAnchor _resetIcon;

   /**
    * Image currently inside _thumbnail, or null when no value is shown; setValue replaces it so at
    * most one preview exists at a time.
    */
   private Image _preview = null;

   private Presenter _presenter = null;

   /**
    * Field initialisers run before the constructor body, so binding here guarantees
    * _imagePickerPanel and _name exist when addClickHandler attaches the listener.
    */
   private final UIHtmlPanel _container = UI_BINDER.createAndBindUi(this);
   private final ImageUploadDialog _dialog;
   private final ThemeAttributeType _type;
   /**
    * Value the reset icon restores; when null the reset icon stays hidden.
    */
   private final String _defaultValue;

   public ImageAttributeControl(@Nonnull ImageUploadDialog dialog, @Nonnull ThemeAttributeType type, @Nullable String defaultValue) {
      _defaultValue = defaultValue;

      _dialog = dialog;
      _type = type;

      addClickHandler(event -> {
         // The click first POSTs to the upload token endpoint and opens the dialog only in the
         // callback, so the dialog appears after the server has answered.
         final RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, URL.encode("/toro/upload/csrftoken"));
         final String token = getJustToken();
         // No header is sent when the cookie is missing or empty.
         if (!Strings.isNullOrEmpty(token)) {
            rb.setHeader("just-token", token);
         }

         try {
            rb.sendRequest(null, new RequestCallback() {
               @Override
               public void onResponseReceived(final Request request, final Response response) { // NOPMD
                  // GWT delivers every HTTP response here whatever its status code, so the dialog
                  // opens on any reply; only transport failures reach onError.
                  _dialog.show();
               }

               @Override
               public void onError(final Request request, final Throwable exception) { // NOPMD
                  LoggingUtil.error(SuperAdminFunctionsWidget.class, exception.getMessage(), exception);
                  WidgetUtil.showPopUp(1, exception.getMessage());
               }
            });
         } catch (final RequestException e) {
            // Thrown synchronously when the request cannot be started; the user sees the message
            // and the dialog is not shown.
            WidgetUtil.showPopUp(1, e.getMessage());
         }
      });

      // After an upload, whether or not it succeeded, the presenter is told so it can reload the
      // attribute; serverData is not read.
      dialog.setOnUploadHandler(new AbstractOnUploadHandler() {

         @Override
         public void onUpload(boolean success, List<JSONObject> serverData) {
            if (_presenter != null) {
               _presenter.handleImageUploaded();
            }
         }
      });
   }

   /**
    * Scans document.cookie for the first entry that starts with JUST_TOKEN after leading spaces
    * are stripped, and returns the URL-decoded text after the name and its separator character,
    * e.g. ' JUST_TOKEN=ab%20c' gives 'ab c'. Returns null when no cookie matches.
    */
   public native static @CheckForNull String getJustToken() /*-{
                                    var cookies = $doc.cookie.split(";");
                                    for (var i = 0; i < cookies.length; i++) {
                                      var cookie = cookies[i];
                                      while (cookie.charAt(0) == ' ')
                                          cookie = cookie.substring(1);
                                      if (cookie.indexOf( "JUST_TOKEN" ) == 0) // NOPMD
                                          return decodeURIComponent(cookie.substring("JUST_TOKEN".length + 1, cookie.length));
                                    }
                                    return null;
   }-*/;

   /**
    * The same handler listens on both the picker panel and the name label, so clicking either one
    * starts the upload flow.
    */
   private void addClickHandler(@Nonnull final ClickHandler handler) {
      _imagePickerPanel.addClickHandler(handler);
      _name.addClickHandler(handler);
   }

   @Override
   public void setValue(String value) {
      // Delete is offered whenever a value exists, and reset only when a default exists and
      // differs from the value. For example, with default 'a.png', a value of null or 'b.png'
      // shows reset, while 'a.png' hides it.
      _deleteIcon.setVisible(value != null);
      _resetIcon.setVisible(_defaultValue != null && !_defaultValue.equals(value));
      // Removing the old preview first stops images from piling up in the thumbnail across calls.
      if (_preview != null) {
         _preview.removeFromParent();
         _preview = null;
      }
      if (value != null) {
         // The attribute-type visitor turns the raw value into a storage server URL, and that same
         // URL feeds both the preview and the dialog.
         final String imagePath = _type.accept(new ImageAttributeToStorageServerUrlVisitor(value));
         _preview = new Image(imagePath);
         _thumbnail.add(_preview);
         _dialog.setImageUrl(imagePath);
      } else {
         _dialog.setImageUrl(null);
      }
   }

   @UiHandler("_deleteIcon")
   public void handleDeleteClick(@Nonnull ClickEvent event) {
      // Without a presenter the click does nothing, not even clearing the view; the presenter is
      // told before the view redraws.
      if (_presenter != null) {
         _presenter.handleAttributeChanged(null);
         setValue(null);
      }
   }

   @UiHandler("_resetIcon")
   public void handleResetClick(@Nonnull ClickEvent event) {
      if (_presenter != null) {
         // Restores the default through the presenter and then redraws; with a null default this
         // passes null, just as delete does.
         _presenter.handleAttributeChanged(_defaultValue);
         setValue(_defaultValue);
      }
   }

   @Override
   public String getValue() {
      return null;
   }

   @Override
   public void setPresenter(Presenter presenter) {
      _presenter = presenter;
   }

   @Override
   public Widget asWidget() {
      return _container;
   }

   @Override
   public void setName(String name) {
      _name.setText(name);
      _name.setTitle(name);
   }

   @UiTemplate("templates/ImageAttributeControl.ui.xml")
   interface ImageAttributeControlUIBinder extends UiBinder<UIHtmlPanel, ImageAttributeControl> {
      // Nothing to be done here.
   }
}
