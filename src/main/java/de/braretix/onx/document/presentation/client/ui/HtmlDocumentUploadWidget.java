/*
 * Uploads files by submitting an HTML multipart form to the given service URL, then reports the
 * server's JSON answer to the user and to an optional handler. The constructor builds the form
 * first, holding any extra widgets, a file input and a CSRF hidden field. It then builds a button
 * panel whose upload button submits that form. The submit and submit-complete handlers share a
 * count of pending submits, which drives the loading dialog and decides when a popup may appear.
 * After a successful upload the file input is replaced by a fresh one, so the next upload starts
 * empty.
 */
package de.braretix.onx.document.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.upload.HasCancelButton;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Upload widget for uploading files via a form submit.
 */
@ParametersAreNonnullByDefault
public class HtmlDocumentUploadWidget extends Composite implements OnUploadHandler.HasOnUploadHandler, HasCancelButton
{
    /**
     * Name of the file input field, under which the server receives the file content.
     */
    private final static String FORM_NAME = "documentUploadFormElement";

    private static final String BR = "<br />";

    private final JCButton _uploadButton = new JCButton(I18nMediator.DOCUMENT.uploadFile());
    private final JCButton _cancelButton = new JCButton();

    private final LoadingDialog _loadingDialog = new LoadingDialog();
    private final SimplePanel _fileUploadPanel = new SimplePanel();

    /**
     * When false, popups appear only for failed uploads; a success is then reported only through
     * the upload handler.
     */
    private boolean _showMessagePopUpAfterUploadComplete = true;

    private OnUploadHandler _onUpload;

    private FileUpload _fileUpload;

    /**
     * Submits sent but not yet completed; the upload button does nothing while this is above zero,
     * and the loading dialog stays up until it returns to zero.
     */
    private int _currentSubmitCount = 0;

    /**
     * Create Client UploadDialog with the given Service.
     *
     * @param uploadService the Service to upload the document to
     */
    public HtmlDocumentUploadWidget(final String uploadService)
    {
        // Delegates with no extra widgets, so the form holds only the file input and the CSRF
        // field.
        this(uploadService, ImmutableList.<IsWidget>of());
    }

    /**
     * Create Client UploadDialog with the given Service.
     *
     * @param uploadService      the Service to upload the document to
     * @param additionalWidgets  to show to the user above the file upload
     */
    public HtmlDocumentUploadWidget(final String uploadService,
                                    final Iterable<? extends IsWidget> additionalWidgets)
    {
        // The form must exist before the button panel, because the upload button's click handler
        // keeps it in order to submit it.
        FormPanel formPanel = createForm(uploadService, additionalWidgets);
        FlowPanel buttonPanel = createButtonPanel(formPanel);

        FlowPanel panel = new FlowPanel();
        panel.add(formPanel);
        panel.add(buttonPanel);
        panel.addStyleName("documentUploadContainer");
        panel.addStyleName("uploadPanel");

        initWidget(panel);
    }

    @Nonnull
    private FlowPanel createButtonPanel(final FormPanel formPanel)
    {
        FlowPanel buttonPanel = new FlowPanel();

        _uploadButton.addClickHandler(new UploadClickHandler(formPanel));
        _uploadButton.addStyleName("btn-ok");
        buttonPanel.add(_uploadButton);

        _cancelButton.addStyleName("btn-cancel");
        buttonPanel.addStyleName("btn-group-confirm");
        buttonPanel.add(_cancelButton);
        return buttonPanel;
    }

    @Nonnull
    private FormPanel createForm(final String uploadService,
                                 final Iterable<? extends IsWidget> additionalWidgets)
    {
        FormPanel formPanel = new FormPanel();

        formPanel.setAction(uploadService);
        // A browser form sends file content only with multipart/form-data encoding and POST.
        formPanel.setEncoding("multipart/form-data");
        formPanel.setMethod("post");
        formPanel.setWidget(createFormContent(additionalWidgets));
        formPanel.addSubmitHandler(new FileDocumentUploadSubmitHandler());
        formPanel.addSubmitCompleteHandler(new FileDocumentUploadSubmitCompleteHandler());

        return formPanel;
    }

    @Nonnull
    private Widget createFormContent(final Iterable<? extends IsWidget> additionalWidgets)
    {
        FlowPanel panel = new FlowPanel();
        for (IsWidget widget : additionalWidgets)
        {
            panel.add(widget);
        }
        // Creates the first file input inside _fileUploadPanel; the panel lets a later success
        // swap in a new input without rebuilding the form.
        createAndAddNewFileUpload();
        panel.add(_fileUploadPanel);

        // Copies the XSRF-TOKEN cookie into a hidden _csrf field so that the token is posted along
        // with the file.
        panel.add(new Hidden("_csrf", Cookies.getCookie("XSRF-TOKEN")));
        return panel;
    }

    private final class FileDocumentUploadSubmitHandler implements FormPanel.SubmitHandler
    {
        @Override
        public void onSubmit(final FormPanel.SubmitEvent e)
        {
            // Shows the loading dialog only for the first pending submit; later submits only raise
            // the count.
            if (_currentSubmitCount == 0)
            {
                _loadingDialog.center();
            }
            _currentSubmitCount++;
        }
    }

    private void createAndAddNewFileUpload()
    {
        _fileUpload = new FileUpload();
        _fileUpload.setName(FORM_NAME);
        _fileUploadPanel.setWidget(_fileUpload);
    }

    /**
     * Sets accepted file types for this uploader.
     *
     * @param fileTypes the acceptable file types.
     */
    public void setAcceptedFileTypes(final Iterable<String> fileTypes)
    {
        if (!Iterables.isEmpty(fileTypes))
        {
            // Applies to the current file input and joins the types with commas, e.g. ".pdf" and
            // ".docx" give ".pdf,.docx"; an empty iterable leaves any existing accept attribute
            // unchanged.
            _fileUpload.getElement().setAttribute("accept",
                    Joiner.on(",").join(fileTypes));
        }
    }

    private final class FileDocumentUploadSubmitCompleteHandler implements FormPanel.SubmitCompleteHandler
    {
        @Override
        public void onSubmitComplete(final FormPanel.SubmitCompleteEvent event)
        {
            // The count is lowered first, so the dialog hides as soon as the last pending submit
            // completes.
            _currentSubmitCount--;
            if (_currentSubmitCount == 0)
            {
                _loadingDialog.hide();
            }
            // Expects the response body to be a JSON object with a "status" string; any value
            // other than "ok" counts as an error, and then an "error" string is read for the
            // message.
            JSONObject serverData = JSONParser.parseStrict(event.getResults()).isObject();
            boolean errorOccured = !serverData.get("status").isString().stringValue().equals("ok");

            String resultMessage;
            // The filename is read and HTML-escaped before a successful upload replaces the file
            // input, because the new input has no filename.
            String escapedFilename = HTMLUtil.htmlEscape(getFilenameWithoutDir(_fileUpload.getFilename()));

            if (!errorOccured)
            {
                resultMessage = escapedFilename + ": " + I18nMediator.DOCUMENT.uploadSuccess();
                // After an error this line is not reached, so the old input keeps its selection
                // and the same file can be sent again.
                createAndAddNewFileUpload();

            }
            else
            {
                // The server's error text is escaped too, since the message is rendered as HTML in
                // the popup.
                resultMessage = escapedFilename + ":" + BR
                    + HTMLUtil.htmlEscape(serverData.get("error").isString().stringValue()) + BR;
            }

            // A popup is shown only once no submits are pending; the popup receives 1 when an
            // error occurred and 2 otherwise.
            if (_currentSubmitCount == 0)
            {
                if (_showMessagePopUpAfterUploadComplete || errorOccured)
                {
                    int status = errorOccured ? 1 : 2;
                    WidgetUtil.showPopUp(status, new HTML(resultMessage));
                }
            }

            if (_onUpload != null)
            {
                // The handler gets the success flag and the parsed server object wrapped in a
                // one-element list, whatever the popup setting is.
                _onUpload.onUpload(!errorOccured,
                    Lists.newArrayList(serverData));
            }
        }
    }

    private class UploadClickHandler implements ClickHandler
    {
        private final FormPanel _formPanel;

        public UploadClickHandler(@Nonnull final FormPanel formPanel)
        {
            _formPanel = formPanel;
        }

        @Override
        public void onClick(final ClickEvent ev)
        {
            // Clicks while a submit is pending are ignored; this handler is the only caller of
            // submit on the private form, so at most one submit runs at a time.
            if (_currentSubmitCount == 0)
            {
                // An empty or whitespace-only filename shows a popup instead of submitting.
                String file = _fileUpload.getFilename().trim();
                if (file.length() > 0)
                {
                    _formPanel.submit();
                }
                else
                {
                    WidgetUtil.showPopUp(1,
                        I18nMediator.BASIC_CONSTANTS.noFileSelectedToUpload());
                }
            }
        }

    }

    @Override
    public void setOnUploadHandler(final OnUploadHandler onUploadHandler)
    {
        _onUpload = onUploadHandler;
    }

    /**
     * Cuts the directory part off the filename.
     *
     * @param filename filename to work on
     * @return filename without (fake-)paths
     */
    @Nonnull
    private static String getFilenameWithoutDir(final String filename)
    {
        // cut out the directory part: look for the last / and \, otherwise use everything.
        final String filenameWithoutDir =
            textAfterSeparator(textAfterSeparator(filename.trim(), "/"), "\\");

        // Traced: "C:\fakepath\report.pdf" has no "/", so the first pass keeps it whole and the
        // second yields "report.pdf"; "docs/a/b.txt" already becomes "b.txt" after the first pass.
        return filenameWithoutDir;
    }

    /**
     * @param s         the text to cut
     * @param separator the search string
     * @return the text after the last separator, or the whole text if there is none
     */
    @Nonnull
    private static String textAfterSeparator(final String s, final String separator)
    {
        // index + 1 skips the separator, which is one character for both callers; a trailing
        // separator leaves an empty string, so "dir/" gives "".
        int index = s.lastIndexOf(separator);
        if (index < 0)
        {
            return s;
        }
        else
        {
            return s.substring(index + 1);
        }
    }

    public void setShowMessagePopUpAfterUploadComplete(
        final boolean showMessagePopUpAfterUploadComplete)
    {
        _showMessagePopUpAfterUploadComplete = showMessagePopUpAfterUploadComplete;
    }

    @Override
    public void addCancelClickHandler(final String text, final ClickHandler clickHandler)
    {
        // Each call adds one more click handler rather than replacing earlier ones, and it
        // overwrites the button label.
        _cancelButton.addClickHandler(clickHandler);
        _cancelButton.setText(text);
        _cancelButton.setVisible(true);
    }
}
