/*
 * Upload panel that lays out, side by side, an optional preview of the current picture and an
 * upload column. The column holds a header slot, a legal-agreement slot, fileCount file forms from
 * the base class, the upload button, an initially hidden bottom text and a remove-picture section.
 * The base class receives the upload service and a parameter supplier, while this class builds and
 * updates the surrounding widgets. setImageUrl swaps the preview later and toggles the "no-image"
 * style on the container. The remove button does only what handlers added by callers do.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.google.common.base.Supplier;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageUploadHtmlWidget extends AbstractImageUploadHtmlWidget {

	private static final BasicConstants BASIC = I18nMediator.BASIC;

	private final HorizontalPanel _imageUploadContainer = new HorizontalPanel();
	
	private  Image _image;
	private final Panel _imagePanel = new FlowPanel();
	private VerticalPanel _previewImageTable = new VerticalPanel();
	private final VerticalPanel _uploadPictureTable = new VerticalPanel();
	private final Label _currentPictureLabel = new Label(BASIC
			.currentPicture());
	private final Label _uploadPictureLabel = new Label(BASIC
			.uploadPictures());
	private final FlowPanel _headerPanel = new FlowPanel();
	private final JCButton _uploadButton;

	private final Panel _removePanel = new VerticalPanel();
	private final JCButton _removePictureButton = new JCButton(BASIC
			.removePicture());

	private final Label _bottomText = new Label();
	private final FlowPanel _legalAgreementPanel = new FlowPanel();

	private final int _fileCount;
	private final String _imageUrl;
	private boolean _previewImageWidthIsFixed = false;
	private final Integer _width;
	private final boolean _showPreviewImage;

	public ImageUploadHtmlWidget(final @Nullable String imageUrl, final @Nonnull String uploadService, 
			final @Nonnull Supplier<? extends Map<String,String>> uploadParameters, 
			final @Nullable String removePictureButtonText, final @Nullable Integer width, final int fileCount, final boolean showPreviewImage) {
		super(uploadService, uploadParameters);
		// Field initializers have already created the button here; a null text keeps its default
		// label.
		if (removePictureButtonText!=null) {
			setRemovePictureButtonText(removePictureButtonText);
		}
		this._fileCount = fileCount;
		this._width = width;
		_imageUrl = imageUrl;
		// Must exist before initGUI, which adds and styles it.
		_uploadButton = newUploadButton();
		_showPreviewImage = showPreviewImage;
		initGUI();
		initWidget(_imageUploadContainer);
	}

	public Panel getHeaderPanel() {
		return _headerPanel;
	}

	public void setRemovePictureButtonText(final String text) {
		_removePictureButton.setText(text);
	}

	public void setImageUrl(final String url) {
		if (url != null) {
			// Replaces any earlier image, including a widget set through setImageWidget.
			_imagePanel.clear();
			_image = new Image(url);
			if (_width != null) {
				_image.setWidth(_width + "px");
			}
			_imagePanel.add(_image);
			_currentPictureLabel.setVisible(true);
			// Only images created after setOriginalImageWidth(true) lose the gwt-Image style.
			if (_previewImageWidthIsFixed) {
				//to prevent autowidth setting in css
				_image.removeStyleName("gwt-Image");
			}
		} else {
			// A null url hides the last Image but leaves it in the panel; a widget from
			// setImageWidget is not hidden.
			if (_image != null) {
				_image.setVisible(false);
			}
			_currentPictureLabel.setVisible(false);
		}
		// Marks the container as image-less exactly when url is null.
		_imageUploadContainer.setStyleName("no-image", url == null);
	}
	
	/**
	 * Leaves _image and the "no-image" style untouched, so _image still refers to the previous
	 * image.
	 */
	public void setImageWidget(final @Nonnull Widget imageWidget) {
		_imagePanel.clear();
		_imagePanel.add(imageWidget);
		_currentPictureLabel.setVisible(true);
		
	}

	private void initGUI() {
		// When false, no preview column is built and _image stays null until setImageUrl is
		// called.
		if (_showPreviewImage) {
			if (_imageUrl != null) {
				_image = new Image(_imageUrl);
				if (_width != null) {
					_image.setWidth(_width + "px");
				}
				_currentPictureLabel.setVisible(true);
				if (_previewImageWidthIsFixed) {
					//to prevent autowidth setting in css
					_image.removeStyleName("gwt-Image");
				}
			} else {
				// Without a url an empty, hidden Image fills the panel, keeping _image non-null
				// for setImageUrl's null branch.
				_image = new Image();
				_image.setVisible(false);
				_currentPictureLabel.setVisible(false);
			}
			_previewImageTable = new VerticalPanel();
			
			
			_previewImageTable.add(_currentPictureLabel);
			_previewImageTable.add(_imagePanel);
			_imagePanel.add(_image);
					
			_previewImageTable.addStyleName("previewImageTable");
			_imageUploadContainer.add(_previewImageTable);
		}
		_uploadPictureTable.add(_uploadPictureLabel);
		_uploadPictureTable.add(_headerPanel);
		_uploadPictureTable.add(_legalAgreementPanel);
		
		// One form per file from the base class; a fileCount of zero or less adds none.
		for (int i = 0; i < _fileCount; i++) {
			_uploadPictureTable.add(newFileUploadForm());
		}
		
		_bottomText.setVisible(false);
		_uploadPictureTable.add(_uploadButton);
		_uploadPictureTable.add(_bottomText);
		
		Label removeHead = new Label(BASIC
				.removePicture());
		Label removeDescript = new Label(BASIC
				.removeProfilePicture());
		removeHead.setStyleName("heading");
		_removePanel.add(new HTML("&nbsp;"));
		_removePanel.add(removeHead);
		_removePanel.add(removeDescript);
		_removePanel.add(_removePictureButton);

		_uploadPictureTable.add(_removePanel);
		
		

		_imageUploadContainer.add(_uploadPictureTable);
		// Replaces all existing style names, so it must come before the "no-image" toggle below or
		// that style would be wiped.
		_imageUploadContainer.setStyleName("imageUploadContainer");
		_imageUploadContainer.setStyleName("no-image", !_showPreviewImage);

		_currentPictureLabel.setStyleName("heading");
		_uploadPictureLabel.setStyleName("heading");
		_uploadPictureTable.setStyleName("uploadPanel");
		_uploadButton.addStyleName("deactivatedInput");
		_uploadButton.addStyleName("upload-button");
		_bottomText.addStyleName("upload-bottom-text");
		_removePanel.addStyleName("remove-panel");
		_removePictureButton.addStyleName("remove-button");
		
	}

	public void addRemovePictureClickHandler(final ClickHandler listener) {
		_removePictureButton.addClickHandler(listener);
	}

	public void showRemoveClickButton(final boolean show) {
		_removePanel.setVisible(show);
	}

	public void setCaption(final String caption, final String button) {
		_uploadPictureLabel.setText(caption);
		_uploadButton.setText(button);
	}

	/**
	 * Takes effect only in later setImageUrl calls.
	 */
	public void setOriginalImageWidth(final boolean originalWidth) {
		_previewImageWidthIsFixed = originalWidth;
	}
	
	public void setImageTitle(final String imageTitle) {
		_currentPictureLabel.setText(imageTitle);
	}
	
	public void setBottomText(final String bottomText) {
		_bottomText.setText(bottomText);
		_bottomText.setVisible(true);
	}
	
	/**
	 * Enables or disables the button and, through the base class, the upload form handling
	 * together.
	 */
	public void setAddButtonEnabled(final boolean enabled) {
		_uploadButton.setEnabled(enabled);
		setUploadFormHandlerEnabled(enabled);

	}

	/**
	 * Overrides the base hook with no action, so the cancel text and handler are ignored.
	 */
	@Override
	public void addCancelClickHandler(final String text, final ClickHandler clickHandler) {
		
	}
	
	public FlowPanel getLegalAgreementPanel() {
		return _legalAgreementPanel;
	}

}
