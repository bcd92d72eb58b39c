/*
 * Abstract dialog around an ImageUploadHtmlWidget. The constructor sets the title and the close
 * button, while postConstruct builds the upload widget; its request parameters come from
 * paramIdKey/paramIdValue plus the type. Every delegating setter needs postConstruct to have run,
 * since the widget field is null until then. Closing the dialog or removing the picture hides it
 * and tells the parent to update, and a finished upload goes to the optional handler before the
 * dialog hides.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.google.common.base.Supplier;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ImageUploadDialog extends JCDialogBox {

	private ImageUploadHtmlWidget _imageUploadWidget;
	private final Mediated _parent;

	/**
	 * Shared by the close button and the remove-picture button, so both hide the dialog and
	 * refresh the parent.
	 */
	private final ClickHandler _closeClickHandler = new ClickHandler() {

		@Override
		public void onClick(final ClickEvent e) {
			hide();
			_parent.update();
		}

	};
	private final String _type;
	private final String _uploadUrl;
	private final Integer _width;
	private OnUploadHandler _onUploadHandler;

	protected ImageUploadDialog(final Mediated parent, final String type,
			final String uploadUrl, final Integer width) {
		super(false, true);
		_parent = parent;
		_type = type;
		_uploadUrl = uploadUrl;
		_width = width;
		// initGUI is overridable and runs from this constructor, so an override executes before
		// the subclass's own fields are initialized.
		initGUI();
	}

	protected void initGUI() {
		setText(I18nMediator.BASIC.uploadPicture());
		JCButton closeButton = new JCButton(I18nMediator.BASIC.close());
		closeButton.addClickHandler(_closeClickHandler);
		addButton(closeButton);
	}

	protected void postConstruct() {
		// The abstract id methods are called only when the supplier is invoked, not while
		// postConstruct runs.
		final Supplier<Map<String, String>> parameters = () -> {
			Map<String, String> result = new HashMap<String, String>();
			result.put(paramIdKey(), paramIdValue());
			result.put("type", _type);
			return result;
		};
		_imageUploadWidget = new ImageUploadHtmlWidget(null, _uploadUrl, parameters, I18nMediator.BASIC.loeschen(),
				_width, 1, true);
		_imageUploadWidget.getHeaderPanel().add(new Label(AbstractImageUploadHtmlWidget.getYouCanUploadPictureType()));
		// Works only after the widget exists; the remove button then also hides the dialog and
		// updates the parent.
		addRemovePictureClickHandler(_closeClickHandler);
		_imageUploadWidget.setOnUploadHandler(new AbstractOnUploadHandler() {
			@Override
			public void onUpload(final boolean success, final List<JSONObject> serverData) {
				// The outer handler is looked up at upload time, so it may be set after
				// postConstruct; the dialog hides whether or not the upload succeeded.
				if (getOnUploadHandler() != null) {
					getOnUploadHandler().onUpload(success, serverData);
				}
				hide();	
			}
		});
		setContent(_imageUploadWidget);
	}

	protected abstract String paramIdKey();

	protected abstract String paramIdValue();

	public void setImageUrl(final String imageUrl) {
		_imageUploadWidget.setImageUrl(imageUrl);
	}

	public void setBottomText(final String text) {
		_imageUploadWidget.setBottomText(text);
	}

	public void setUploadButtonText(final String buttonText) {
		// Also empties the caption label above the file forms.
		_imageUploadWidget.setCaption("", buttonText);
	}

	public void setRemovePictureButtonText(final String buttonText) {
		_imageUploadWidget.setRemovePictureButtonText(buttonText);
	}

	public void showRemovePictureButton(final boolean show) {
		_imageUploadWidget.showRemoveClickButton(show);
	}

	public void addRemovePictureClickHandler(final ClickHandler clickHandler) {
		_imageUploadWidget.addRemovePictureClickHandler(clickHandler);
	}

	public void setShowMessagePopUpAfterUpdateComplete(final boolean show) {
		_imageUploadWidget.setShowMessagePopUpAfterUpdateComplete(show);
	}

	public OnUploadHandler getOnUploadHandler() {
		return _onUploadHandler;
	}

	public void setOnUploadHandler(final OnUploadHandler onUploadHandler) {
		_onUploadHandler = onUploadHandler;
	}
}
