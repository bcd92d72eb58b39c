/*
 * A collapsible settings section built from a UiBinder template, with a caption row, content area,
 * save button, wait spinner, feedback widget and edit and cancel anchors. Content is filled
 * lazily: the first expand(true) shows the spinner, disables saving and hands the section to the
 * FillSectionHandler, which is expected to call setContent and so hide the spinner again.
 * expandAndReset clears the content and the initialized flag so that the next expand fills the
 * section again. Save and cancel handlers replace earlier ones through their kept registrations.
 * Callers attach caption click handlers, because the section never toggles itself on click.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.ui.Heading;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AccountSettingsSection extends Composite {
    @UiTemplate("templates/AccountSettingsSection.ui.xml")
    interface AccountSettingsSectionUIBinder extends UiBinder<HTMLPanel, AccountSettingsSection> {}

    private static final AccountSettingsSectionUIBinder UI_BINDER = GWT.create(AccountSettingsSectionUIBinder.class);

    @UiField
    HorizontalPanel _caption;

    @UiField
    FlowPanel _headline;

    @UiField
    SimplePanel _content;

    @UiField
    JCButton _saveButton;

    @UiField
    WaitSpinner _waitIcon;

    @UiField
    InlineFeedbackWidget _feedbackWidget;

    @UiField
    Anchor _edit;

    @UiField
    Anchor _cancel;

    /**
     * True once fillSection has been requested for the current content; only expandAndReset sets
     * it back to false.
     */
    private boolean _initialized = false;
    /**
     * Mirrors the last argument passed to expand and is returned by isExpanded.
     */
    private boolean _visible = false;
    /**
     * Only stored here: callers set it through hasChanges(boolean), and expandAndReset clears it.
     */
    private boolean _hasChanges = false;

    private final FillSectionHandler _fillSectionHandler;
    /**
     * The registrations are kept so that setting a new handler removes the previous one instead of
     * stacking both on the same button.
     */
    private HandlerRegistration _saveButtonHandlerRegistration;
    private HandlerRegistration _cancelButtonHandlerRegistration;

    /**
     * When first is true, the dependent style "first" is added, so the primary style name gets a
     * "-first" variant for the topmost section.
     */
    public AccountSettingsSection(final String headline, final boolean first, @Nonnull final FillSectionHandler fillSectionHandler) {
        _fillSectionHandler = fillSectionHandler;

        // This must run before any @UiField is touched, because binding is what assigns them.
        initWidget(UI_BINDER.createAndBindUi(this));

        if (first) {
            addStyleDependentName("first");
        }
        setDisplayLoading(false);
        setCaption(headline);

        // Collapsing here does not call the fill handler, and because _initialized is still false
        // the first expand(true) will call it.
        expand(false);
    }

    /**
     * The content is emptied and _initialized reset before expand runs. With true, fillSection is
     * called again at once; with false, refilling waits for the next expand(true).
     */
    public void expandAndReset(final boolean expand) {
        hasChanges(false);
        _content.clear();
        hideErrorMessages();
        _initialized = false;
        expand(expand);
    }

    public void setCaption(@Nonnull final String headline) {
        // Each call appends another level-2 heading to the headline panel rather than replacing
        // the existing one.
        _headline.add(new Heading(headline, 2));
    }

    public void addCaptionTooltip(@Nonnull final String tooltipText) {
        final JucoTooltip tooltip = new JucoTooltip(tooltipText);
        tooltip.addStyleName("tooltip-icon");
        tooltip.add(new Icon(IconType.INFO_SIGN));
        _headline.add(tooltip);
    }

    /**
     * The widget is appended without clearing, so earlier content stays unless expandAndReset
     * emptied the panel first. Hiding the spinner also re-enables the save button.
     */
    public void setContent(final IsWidget widget) {
        _content.add(widget);

        // hide wait icon as the content has been filled
        setDisplayLoading(false);
    }

    public void setSaveClickHandler(@Nullable final ClickHandler handler) {
        if (_saveButtonHandlerRegistration != null) {
            _saveButtonHandlerRegistration.removeHandler();
            _saveButtonHandlerRegistration = null;
        }

        // A null handler only removes the current one, leaving the save button with no handler
        // from this section.
        if (handler != null) {
            _saveButtonHandlerRegistration = _saveButton.addClickHandler(handler);
        }
    }

    public void setCancelClickHandler(@Nonnull final ClickHandler handler) {
        if (_cancelButtonHandlerRegistration != null) {
            _cancelButtonHandlerRegistration.removeHandler();
            _cancelButtonHandlerRegistration = null;
        }

        if (handler != null) {
            _cancelButtonHandlerRegistration = _cancel.addClickHandler(handler);
        }
    }

    public void setDisplayLoading(final boolean display) {
        // The save button is disabled exactly while the spinner shows, overriding any earlier
        // enableSaveButton call.
        _saveButton.setEnabled(!display);
        _waitIcon.setVisible(display);
    }

    public void hideErrorMessages() {
        _feedbackWidget.hide();
    }

    public void showAndHideAfterDelay(final String text, final InlineFeedbackWidget.InlineType type) {
        _feedbackWidget.showAndHideAfterDelay(text, type);
    }

    public void enableSaveButton(final boolean enabled) {
        _saveButton.setEnabled(enabled);
    }

    public void setButtonText(final String text) {
        _saveButton.setText(text);
    }

    public void displayCancelButton(final boolean display) {
        _cancel.setVisible(display);
    }

    public void expand(final boolean expand) {
        _visible = expand;

        if (expand) {
            if (!_initialized) {
                // The flag is set before the handler runs, so an expand(true) issued from inside
                // fillSection does not request the fill a second time.
                _initialized = true;
                // The spinner is shown before the handler is called because a handler that calls
                // setContent synchronously hides it again; in the reverse order the spinner would
                // stay visible.
                setDisplayLoading(true);
                _fillSectionHandler.fillSection(this);
            }

            _caption.addStyleDependentName("expanded");

        } else {
            _caption.removeStyleDependentName("expanded");
        }

        // The edit anchor shows only when collapsed, while content, save and cancel show only when
        // expanded, which overrides any earlier displayCancelButton call.
        _edit.setVisible(!expand);
        _content.setVisible(expand);
        _saveButton.setVisible(expand);
        _cancel.setVisible(expand);
    }

    public boolean isExpanded() {
        return _visible;
    }

    public void hasChanges(final boolean hasChanges) {
        _hasChanges = hasChanges;
    }

    public boolean hasChanges() {
        return _hasChanges;
    }

    public void addExpandClickHandler(final ClickHandler handler) {
        // The handler listens for DOM clicks on the whole caption row. Its registration is not
        // kept, so each call adds one more handler.
        _caption.addDomHandler(handler, ClickEvent.getType());
    }

    public interface FillSectionHandler {
        void fillSection(@Nonnull AccountSettingsSection section);
    }
}
