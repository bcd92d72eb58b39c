package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.datepicker.client.DateBox;

import de.braretix.onx.common.presentation.client.ui.teasers.EntityOneLineTeaserWidget;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The content of the review popup: one row per shown value and a bar with the actions the
 * presenter activated. Dates and the decline message are editable for reviewers only.
 */
public class ReviewsViewImpl extends Composite implements ReviewsView {

    private static final EntityVersionConstants CONSTANTS = I18nMediator.ENTITY_VERSION_CONSTANTS;

    private final ReviewsView.Presenter _presenter;

    private final DateFormatter _dateFormatter;

    private final Label _header = new Label();

    private final FlowPanel _content = new FlowPanel();

    private final FlowPanel _actions = new FlowPanel();

    /**
     * The three error labels stay null until the matching row is added, and become null again
     * after clearPopupContent. Because showError skips a null label, an error for a row that is
     * not shown has no effect.
     */
    private Label _releaseDateError;

    private Label _expirationDateError;

    private Label _declineMessageError;

    public ReviewsViewImpl(@Nonnull final ReviewsView.Presenter presenter, @Nonnull final DateFormatter dateFormatter) {
        _presenter = presenter;
        _dateFormatter = dateFormatter;
        // Header, content and actions are added in this order, which fixes their order in the
        // popup from top to bottom.
        final FlowPanel root = new FlowPanel();
        root.addStyleName("reviews-view");
        _header.addStyleName("caption");
        _content.addStyleName("reviews-content");
        _actions.addStyleName("reviews-actions");
        root.add(_header);
        root.add(_content);
        root.add(_actions);
        initWidget(root);
    }

    @Override
    public void setHeader(@Nonnull final String header) {
        _header.setText(header);
    }

    /**
     * Adds a row with a label and a value widget to the content.
     */
    private void addRow(@Nonnull final String label, @Nonnull final IsWidget value) {
        final FlowPanel row = new FlowPanel();
        row.addStyleName("reviews-row");
        final Label labelWidget = new Label(label);
        labelWidget.addStyleName("reviews-label");
        row.add(labelWidget);
        final FlowPanel valuePanel = new FlowPanel();
        valuePanel.addStyleName("reviews-value");
        valuePanel.add(value);
        row.add(valuePanel);
        _content.add(row);
    }

    @Nonnull
    private static Label createErrorLabel() {
        final Label result = new Label();
        result.addStyleName("help-inline error");
        result.setVisible(false);
        return result;
    }

    /**
     * A null message empties and hides the label, and any other message, even an empty one, shows
     * it. A null label makes the call a no-op.
     */
    private static void showError(@CheckForNull final Label errorLabel, @Nullable final String errorMessage) {
        if (errorLabel == null) {
            return;
        }
        errorLabel.setText(errorMessage == null ? "" : errorMessage);
        errorLabel.setVisible(errorMessage != null);
    }

    @Override
    public void addInviter(@Nonnull final PersonTeaserModel inviter) {
        addRow(CONSTANTS.inviter(), new Label(PersonUtil.fullName(inviter)));
    }

    @Override
    public void addEntity(@Nonnull final EntityInfo entity) {
        addRow(CONSTANTS.version(), new EntityOneLineTeaserWidget(entity));
    }

    @Override
    public void addReviewersRow(@Nonnull final EntityVersionReviewData reviewData) {
        final FlowPanel reviewers = new FlowPanel();
        for (final PersonTeaserWithEntityVersionReviewStatusModel reviewer : reviewData.getReviewers()) {
            final Label reviewerLabel = new Label(PersonUtil.fullName(reviewer.getPersonTeaser()));
            // A reviewer without a status gets no status style. A status named FOO_BAR gives the
            // style review-status-foo_bar.
            if (reviewer.getReviewStatus() != null) {
                reviewerLabel.addStyleName("review-status-" + reviewer.getReviewStatus().name().toLowerCase());
            }
            reviewers.add(reviewerLabel);
        }
        addRow(CONSTANTS.reviewer(reviewData.getReviewers().size()), reviewers);
    }

    /**
     * A date box for reviewers, a text otherwise.
     */
    @Nonnull
    private IsWidget createDateWidget(@Nullable final DateWithoutTimezone date, final boolean editable,
            @Nonnull final DateChangedHandler handler, @Nonnull final Label errorLabel) {
        // Read-only rows never attach errorLabel, so a validation error for them sets text on a
        // label that is not in the popup.
        if (!editable) {
            return new Label(date == null ? CONSTANTS.noReleaseDate() : _dateFormatter.formatDate(date));
        }
        final FlowPanel result = new FlowPanel();
        final DateBox dateBox = new DateBox();
        // Dates are shown and parsed in the medium date pattern of the current locale.
        dateBox.setFormat(new DateBox.DefaultFormat(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_MEDIUM)));
        // setValue without the fire flag sends no change event, so the initial date does not reach
        // the handler.
        dateBox.setValue(date);
        // The handler may receive null, which the interface allows, for example when the date is
        // cleared.
        dateBox.addValueChangeHandler(event -> handler.onChange(event.getValue()));
        result.add(dateBox);
        result.add(errorLabel);
        return result;
    }

    /**
     * Passes a changed date to the presenter.
     */
    private interface DateChangedHandler {
        void onChange(@Nullable Date value);
    }

    @Override
    public void addReleaseDate(@Nullable final DateWithoutTimezone releaseDate, final boolean isReviewer) {
        // Each call makes a new error label and drops the old reference, so only the latest
        // release date row shows errors.
        _releaseDateError = createErrorLabel();
        addRow(CONSTANTS.releaseDate(),
                createDateWidget(releaseDate, isReviewer, _presenter::updateReleaseDateAction, _releaseDateError));
    }

    @Override
    public void showReleaseDateValidationError(@Nullable final String errorMessage) {
        showError(_releaseDateError, errorMessage);
    }

    @Override
    public void addExpirationDate(@Nullable final DateWithoutTimezone expirationDate, final boolean isReviewer) {
        // As with the release date, only the label of the latest row is kept.
        _expirationDateError = createErrorLabel();
        addRow(CONSTANTS.expirationDate(),
                createDateWidget(expirationDate, isReviewer, _presenter::updateExpirationDateAction, _expirationDateError));
    }

    @Override
    public void showExpirationDateValidationError(@Nullable final String errorMessage) {
        showError(_expirationDateError, errorMessage);
    }

    @Override
    public void addChangeMessage(@Nonnull final String changeMessage) {
        addRow(CONSTANTS.changeMessage(), new Label(changeMessage));
    }

    @Override
    public void addCommentForReviewers(@Nullable final String comment) {
        addRow(CONSTANTS.commentForReviewer(), new Label(comment == null ? "" : comment));
    }

    @Override
    public void setDeclineMessage(@Nullable final String declineMessage, final boolean isReviewers) {
        // Reviewers always get an editable text area, even when the message is null. Everyone else
        // gets a row only when there is a message.
        if (isReviewers) {
            final FlowPanel panel = new FlowPanel();
            final TextArea textArea = new TextArea();
            textArea.setValue(declineMessage);
            // TextArea sends a value change when the edited text loses focus, not on each key
            // press.
            textArea.addValueChangeHandler(event -> _presenter.updateDeclineMessageAction(event.getValue()));
            _declineMessageError = createErrorLabel();
            panel.add(textArea);
            panel.add(_declineMessageError);
            addRow(CONSTANTS.declineMessage(), panel);
        } else if (declineMessage != null) {
            // A read-only row has no error label, so decline errors are ignored from here on.
            _declineMessageError = null;
            addRow(CONSTANTS.declineMessage(), new Label(declineMessage));
        }
    }

    @Override
    public void showDeclineMessageValidationError(@Nullable final String msg) {
        showError(_declineMessageError, msg);
    }

    @Override
    public void clearValidationErrors() {
        // A label that was never created is skipped.
        showError(_releaseDateError, null);
        showError(_expirationDateError, null);
        showError(_declineMessageError, null);
    }

    @Nonnull
    private Button addButton(@Nonnull final String text, @Nonnull final String styleName) {
        final Button button = new Button(text);
        button.addStyleName("btn");
        button.addStyleName(styleName);
        _actions.add(button);
        return button;
    }

    @Override
    public void activateAcceptAction() {
        addButton(CONSTANTS.acceptRelease(), "btn-primary").addClickHandler(event -> _presenter.acceptAction());
    }

    @Override
    public void activateDeclineAction() {
        addButton(CONSTANTS.declineRelease(), "btn-danger").addClickHandler(event -> _presenter.declineAction());
    }

    @Override
    public void activateOpenEntityTypeAction(@Nonnull final String entityType) {
        // The link text is the given entity type string.
        final Anchor link = new Anchor(entityType);
        link.addStyleName("reviews-open-entity");
        link.addClickHandler(event -> _presenter.openEntityTypeAction());
        _actions.add(link);
    }

    @Override
    public void activateRemoveMessageAction() {
        addButton(CONSTANTS.removeMessage(), "btn-default").addClickHandler(event -> _presenter.removeMessageAction());
    }

    @Override
    public void activateCloseAction() {
        addButton(I18nMediator.BASIC_CONSTANTS.close(), "btn-default").addClickHandler(event -> _presenter.hideWithoutAction());
    }

    @Override
    public void clearPopupContent() {
        _header.setText("");
        _content.clear();
        _actions.clear();
        // Dropping the references keeps later error calls off the labels of rows that were just
        // removed.
        _releaseDateError = null;
        _expirationDateError = null;
        _declineMessageError = null;
    }
}
