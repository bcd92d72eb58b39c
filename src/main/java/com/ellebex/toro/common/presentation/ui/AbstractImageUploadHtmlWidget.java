/*
 * Image upload widget in which each form made by newFileUploadForm is a multipart POST to the
 * upload service, holding a file input plus hidden fields filled from the parameter supplier at
 * submit time. The upload button checks every enabled input that has a file selected and submits
 * them together only if all of their extensions are allowed. A shared pending-submit counter turns
 * the forms' separate submits into one batch, so the loading dialog shows at the first submit and
 * hides at the last completion, and the collected per-file messages appear in a single popup. Each
 * completion parses the JSON reply, resets the input on success and notifies the optional
 * OnUploadHandler.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Hidden;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.upload.HasCancelButton;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractImageUploadHtmlWidget extends Composite implements OnUploadHandler.HasOnUploadHandler, HasCancelButton {

	private static final BasicConstants BASIC = I18nMediator.BASIC;
	/**
	 * Compared against the lowercased text after the last dot of the file name.
	 */
	private static final Set<String> ALLOWED_TYPE = ImmutableSet.<String>of("jpg", "jpe", "jpeg", "jfif", "jfif-tbnl", "gif", "png");
	private final String _uploadService;
	private final List<FileUploadAndForm> _fileUploads = new ArrayList<FileUploadAndForm>();

	/**
	 * Holds one form with its file input and a panel of hidden fields. The hidden-field panel is
	 * added first, so the hidden inputs come before the file input in the posted form.
	 */
	private static class FileUploadAndForm {
	    private FileUpload _fileUpload;
	    private final FormPanel _formPanel;
	    private final FlowPanel _formSubPanel = new FlowPanel();
	    private final FlowPanel _hiddenFields = new FlowPanel();

	    FileUploadAndForm(final FormPanel formPanel) {
			super();
			_formPanel = formPanel;
			_formSubPanel.add(_hiddenFields);
			_formPanel.setWidget(_formSubPanel);
			_fileUpload = createFileUpload();
		}

		/**
		 * Swaps in a new, empty input with the same field name, so the file just uploaded is not
		 * picked up by the next click.
		 */
		void resetFileUpload() {
			_fileUpload.removeFromParent();
	    	_fileUpload = createFileUpload();
	    }

	    private FileUpload createFileUpload() {
			FileUpload newFileUpload = new FileUpload();
			newFileUpload.setName("imageUploadFormElement");
			_formSubPanel.add(newFileUpload);
			return newFileUpload;
		}
    }

	/**
	 * Number of forms submitted but not yet completed in the current batch.
	 */
	private int _currentSubmitCount = 0;
	// popup status passed to WidgetUtil.showPopUp; 1 marks a failure
    private int _status = 2;
	/**
	 * HTML text collected across the batch and shown in the final popup.
	 */
	private String _resultMessages = "";
	private final LoadingDialog _loadingDialog = new LoadingDialog();
	private boolean _showMessagePopUpAfterUpdateComplete = true;

	private OnUploadHandler _onUploadHandler;

    /**
     * Called on each submit, so the hidden fields always carry the current values.
     */
    private final Supplier<? extends Map<String, String>> _uploadParameters;

    public AbstractImageUploadHtmlWidget(final String uploadService, final Supplier<? extends Map<String, String>> uploadParameters) {
        super();
        _uploadService = uploadService;
        _uploadParameters = uploadParameters;
    }

    /**
     * The caller must place the returned form in the UI. Registering it in _fileUploads is what
     * lets the upload button and setUploadFormHandlerEnabled reach it.
     */
    protected FormPanel newFileUploadForm() {
    	final FormPanel formPanel = new FormPanel();
    	formPanel.setAction(_uploadService);
        formPanel.setEncoding(FormPanel.ENCODING_MULTIPART);
        formPanel.setMethod(FormPanel.METHOD_POST);
        final FileUploadAndForm fileUploadAndForm = new FileUploadAndForm(formPanel);
        ImageUploadFormHandler imageUploadFormHandler = new ImageUploadFormHandler(fileUploadAndForm);
        formPanel.addSubmitHandler(imageUploadFormHandler);
        formPanel.addSubmitCompleteHandler(imageUploadFormHandler);
        _fileUploads.add(fileUploadAndForm);
        return formPanel;
    }

    public JCButton newUploadButton() {
    	JCButton uploadPictureButton = new JCButton(BASIC.uploadPictures());
        uploadPictureButton.addClickHandler(new UploadClickHandler());
        return uploadPictureButton;
    }

    /**
     * A name without a dot is checked as a whole: "photo" is rejected, while "a.JPG" yields "JPG",
     * which is accepted as "jpg".
     */
    private boolean validateTyp(final String typ) {
		return ALLOWED_TYPE.contains(typ.toLowerCase());
	}

	/**
	 * Acceptance of the picture terms of use is not checked; always returns true.
	 */
	private boolean isAgbSelected()
	{
		return true;
	}

	public void setShowMessagePopUpAfterUpdateComplete(final boolean showMessagePopUpAfterUpdateComplete) {
    	this._showMessagePopUpAfterUpdateComplete = showMessagePopUpAfterUpdateComplete;
    }

	@Override
    public void setOnUploadHandler(final OnUploadHandler onUploadHandler) {
		this._onUploadHandler = onUploadHandler;
    }

	/**
	 * Disabled inputs are skipped by the upload button even when a file is chosen.
	 */
	public void setUploadFormHandlerEnabled(final boolean enabled) {
		for (FileUploadAndForm fileUpload : this._fileUploads) {
			fileUpload._fileUpload.setEnabled(enabled);
		}
	}

	public static String getYouCanUploadPictureType() {
		final HostPropertiesBean hostPropertiesBean = HostPropertiesMediator.getHostPropertiesBean();
		// The size is divided by 1024 twice and formatted with at most one decimal, so 1572864
		// shows as "1.5". The dimension is given as both width and height.
		double mib = hostPropertiesBean.getMaxImageSize().doubleValue();
		int maxDim = hostPropertiesBean.getMaxImageDimensions();
		return I18nMediator.ALBUM_MESSAGES.youCanUplaodPictureType(NumberFormat.getFormat("0.#").format(mib / 1024d / 1024d)) + "\n" + I18nMediator.ALBUM_MESSAGES.maxDimension(maxDim, maxDim);
	}
	
	private class UploadClickHandler implements ClickHandler {

		@Override
		public void onClick(final ClickEvent event) {
			final StringBuilder messages = new StringBuilder();

			final List<FormPanel> submitList = new ArrayList<FormPanel>();
			boolean fileSelected = false;
			for (FileUploadAndForm fileUpload : _fileUploads) {
				final String file = fileUpload._fileUpload.getFilename().trim();
				if (file.length() > 0 && fileUpload._fileUpload.isEnabled()) {
					fileSelected = true;
					// Each rejected file appends the type message again.
					if (validateTyp(file.substring(file.lastIndexOf('.') + 1))) {
						submitList.add(fileUpload._formPanel);
					} else {
						messages.append(BASIC.uploadFileTypeNotSupported()).append("\n");
						messages.append(getYouCanUploadPictureType()).append("\n");
					}
				}
			}
			if (!fileSelected) {
				messages.append(I18nMediator.BASIC_CONSTANTS.noFileSelectedToUpload()).append("\n");
			}
			
			if (!isAgbSelected()) {
				messages.append(BASIC.haveAcceptPictureTermOfUse()).append("\n");
			}

			// A single rejected file blocks the whole batch: nothing is submitted and the messages
			// are shown with failure status 1.
			if (messages.length() > 0) {
				WidgetUtil.showPopUp(1, new HTML(messages.toString()));
			} else {
				LoggingUtil.info(this, "Submit:");
				for (FormPanel formPanel : submitList) {
					LoggingUtil.info(this, "   ...submit");
					formPanel.submit();
				}
			}
		}

	}
	
	private class ImageUploadFormHandler implements FormPanel.SubmitHandler, FormPanel.SubmitCompleteHandler {
		private final FileUploadAndForm _fileUploadAndForm;

		public ImageUploadFormHandler(FileUploadAndForm fileUploadAndForm) {
			_fileUploadAndForm = fileUploadAndForm;
		}
	
		private String getFilenameWithoutDir(final String filename) {
			// The last slash is handled first, then the last backslash, so "C:\dir\a.png" becomes
			// "a.png". A separator at index 0 is left in place.
			final String resultSlash = removeBefore(filename.trim(), '/');
			final String resultBackslash = removeBefore(resultSlash, '\\');
			return resultBackslash;
		}
	
		private String removeBefore(final String s, final char ch) {
			final int pos = s.lastIndexOf(ch);
			return pos > 0 ? s.substring(pos + 1) : s;
		}

	    @Override
		public void onSubmit(FormPanel.SubmitEvent e) {
		    // Clearing first stops hidden fields from a previous submit of this form from piling
		    // up. A null parameter map leaves no hidden fields.
		    _fileUploadAndForm._hiddenFields.clear();
	        Map<String, String> postParams = _uploadParameters.get();
		    if (postParams != null) {
			    for (Map.Entry<String, String> entry : postParams.entrySet()) {
				    _fileUploadAndForm._hiddenFields.add(new Hidden(entry.getKey(), entry.getValue()));
                    _fileUploadAndForm._hiddenFields.add(new Hidden("_csrf", Cookies.getCookie("XSRF-TOKEN")));
                }
	        }
	        if (_onUploadHandler != null)
	        {
	        	_onUploadHandler.onUploadStarted();
	        }
			LoggingUtil.info(this, "onSubmit");
			// Only the first submit of a batch resets the messages and the status and shows the
			// dialog. Later submits just raise the count.
			if (_currentSubmitCount <= 0) {
				_resultMessages = "";
				_loadingDialog.center();
				_status = 2;
			}
			_currentSubmitCount++;
		}
	
	
		@SuppressWarnings("synthetic-access")
		@Override
		public void onSubmitComplete(final FormPanel.SubmitCompleteEvent event) {
			LoggingUtil.info(this, "onSubmitComplete");
			// Read before any reset, so the message names the file that was actually sent.
			final String filename = _fileUploadAndForm._fileUpload.getFilename();
			_resultMessages += "<br />" + HTMLUtil.htmlEscape(getFilenameWithoutDir(filename)) + ": " ;
	
	        JSONObject o = null;
	        try {
	        final JSONValue jsonValue = JSONParser.parseStrict(event.getResults());
	        o = jsonValue.isObject();
	
	
			// A reply that is not a JSON object, or that lacks a string "status" or "error",
			// throws during this lookup and falls into the catch as a failure.
			if (o.get("status").isString().stringValue().equals("ok")) {
				_resultMessages += BASIC.pictureUploadedSuccess();
				_fileUploadAndForm.resetFileUpload();
			} else {
				_status = 1;
				_resultMessages += "<br/>" + o.get("error").isString().stringValue();
			}
	        } catch (RuntimeException e) {
	            // A failure here adds no error text. If parsing threw, o stays null and the
	            // handler receives an empty list.
	            _status = 1;
	        }
			_currentSubmitCount--;
			// With two forms the count goes 1, 2 on submit and 1, 0 on completion, so the dialog
			// and the popup are handled only at the second completion.
			if (_currentSubmitCount <= 0) {

				_loadingDialog.hide();

				// on failure the collected messages are always shown
				if (_status == 1 || (_showMessagePopUpAfterUpdateComplete && !StringUtil.isEmpty(filename))) {
					WidgetUtil.showPopUp(_status, new HTML(_resultMessages));
				}
			}
			if (_onUploadHandler != null) {
				// _status is reset only when a batch starts, so one failed file makes every later
				// notice in that batch report failure.
				_onUploadHandler.onUpload(_status != 1, o == null ? new ArrayList<JSONObject>() : Lists.newArrayList(o));
			}
		}
	}
}
