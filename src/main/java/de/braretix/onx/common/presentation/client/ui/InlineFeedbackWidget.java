/*
 * Alert box, hidden by default, whose content is a widget or a text message, tagged with one of
 * four type style classes. A message can be shown until it is hidden, or shown and then hidden by
 * a timer whose delay grows with the stored word count. Every show and hide path cancels the
 * pending timer, and each auto-hide replaces it with a new one, so at most one hide is pending. It
 * can also gather the validation errors for one field from a map and display them as one message.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.LabelWithLinebreaks;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InlineFeedbackWidget extends Composite {

    /**
     * Base time in milliseconds before an auto-hide; it is public so callers can use the same
     * base.
     */
    public static final int HIDE_DELAY = 5000;
    /**
     * Words read per minute, used to add reading time on top of HIDE_DELAY.
     */
    private static final int READING_RATE = 100;

    public enum InlineType {
        ERROR("error"), WARNING("warning"), SUCCESS("success"), INFO("info");
        /**
         * CSS class name added to the widget for this type.
         */
        public final String _stylename;

        InlineType(final String style) {
            _stylename = style;
        }
    }

    @UiTemplate("templates/InlineFeedbackWidget.ui.xml")
    interface InlineErrorWidgetUiBinder extends UiBinder<HTMLPanel, InlineFeedbackWidget> {
    }

    private static final InlineErrorWidgetUiBinder UIBINDER = GWT.create(InlineErrorWidgetUiBinder.class);

    @UiField
    FlowPanel _content;
    private Timer _timer;
    // we try to estimate long it takes to read the message and try to
    // make our timer longer if it is a longer mesage
    private int _words = 0;

    public InlineFeedbackWidget() {
        super();
        initWidget(UIBINDER.createAndBindUi(this));
        // Starts hidden; the convenience constructors show it only when passed visible true.
        setVisible(false);
    }

    public InlineFeedbackWidget(final Widget content, final int words) {
        this();
        setContent(content, words);
    }

    public InlineFeedbackWidget(final String message) {
        this();
        setMessage(message);
    }

    public InlineFeedbackWidget(final Widget content, final int words, final InlineType type, final boolean visible) {
        this(content, words);
        setType(type);
        setVisible(visible);
    }

    public InlineFeedbackWidget(final String message, final InlineType type, final boolean visible) {
        this(message);
        setType(type);
        setVisible(visible);
    }

    public InlineFeedbackWidget(final InlineType type, final boolean visible) {
        this();
        setType(type);
        setVisible(visible);
    }

    public void setType(@Nonnull final InlineType type) {
        // Removing all four classes first keeps exactly one type class on the widget; for example,
        // switching from ERROR to SUCCESS leaves only success.
        removeAllTypeStyles();
        addStyleName(type._stylename);
    }

    private void removeAllTypeStyles() {
        for (final InlineType type : InlineType.values()) {
            removeStyleName(type._stylename);
        }
    }

    public void showAndHideAfterDelay() {
        setVisible(true);
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = new Timer() {
            @Override
            public void run() {
                setVisible(false);
            }
        };
        // Delay is 5000 + words * 60000 / 100 ms. Example: a 20-word message gives 5000 + 12000 =
        // 17000 ms, and a message with zero words hides after 5000 ms.
        _timer.schedule(HIDE_DELAY + (_words * 60 * 1000) / READING_RATE);
    }

    /**
     * Show a message of a given type.
     *
     * @param message the message to show
     * @param type    the type of messages to show
     */
    public void show(@Nonnull final String message, @Nonnull final InlineType type) {
        setMessage(message);
        show(type);
    }

    /**
     * Show the currently set message.
     */
    public void show() {
        // Cancelling keeps an earlier auto-hide from hiding the message shown now.
        if (_timer != null) {
            _timer.cancel();
        }

        setVisible(true);
    }

    /**
     * Show the currently set message with the given type.
     *
     * @param type the message types to show
     */
    public void show(@Nonnull final InlineType type) {
        if (_timer != null) {
            _timer.cancel();
        }

        setType(type);
        setVisible(true);
    }

    /**
     * Hide the currently visible message.
     */
    public void hide() {
        if (_timer != null) {
            _timer.cancel();
        }

        setVisible(false);
    }

    public void showAndHideAfterDelay(final Widget content, final int words) {
        setContent(content, words);
        showAndHideAfterDelay();
    }

    /**
     * The word count is stored only for the auto-hide delay, so callers that pass a widget must
     * supply it themselves.
     */
    public void setContent(final Widget content, final int words) {
        _content.clear();
        _content.add(content);
        _words = words;
    }

    public void showAndHideAfterDelay(final Widget content, final InlineType type, final int words) {
        setType(type);
        showAndHideAfterDelay(content, words);
    }

    public void showAndHideAfterDelay(final String message) {
        setMessage(message);
        showAndHideAfterDelay();
    }

    public void showAndHideAfterDelay(final String message, final InlineType type) {
        setType(type);
        showAndHideAfterDelay(message);
    }

    public void setMessage(final String message) {
        // The text is shown in a LabelWithLinebreaks, and its word count drives the auto-hide
        // delay.
        setContent(new LabelWithLinebreaks(message), StringUtil.countWords(message));
    }

    /**
     * Displays the relevant error messages.
     *
     * @param fieldId the id for the field, whose errors are to be shown.
     * @param errors  all validation errors; a map of field ids to validation errors
     */
    public void displayErrorMessages(@Nonnull final String fieldId,
                                     @Nullable final Map<String, Collection<ValidationError>> errors) {
        // Hidden first, so a missing map, a field with no entry or an empty list leaves the widget
        // hidden.
        setVisible(false);
        if (errors != null) {
            final Collection<ValidationError> errorList = errors.get(fieldId);
            if (errorList != null && !errorList.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                for (final ValidationError error : errorList) {
                    // Each error's message key is resolved through I18nMediator and appended
                    // directly after the previous one.
                    sb.append(I18nMediator.resolveMessage(error.getMessage()));
                }

                setVisible(true);
                setMessage(sb.toString());
            }
        }
    }

}
