/*
 * A GWT dialog that gathers the settings for releasing one entity version and sends them to the
 * entity version controller's startReleaseProcess. The settings are the author, the major or minor
 * version type, optional activation and expiration dates, a change message, a comment for
 * reviewers and a list of reviewers. The constructor binds the UiBinder template first, then
 * builds each section from the ClientEntityConfig visibility options. Submitting clears old error
 * marks, builds an EntityVersionReleaseClientModel and, on a constraint violation, maps each
 * violation's property path to a help box or reviewer row. Closing runs the optional callback,
 * hides the dialog and detaches the window scroll and resize handlers that keep it centred.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.github.gwtbootstrap.client.ui.ControlGroup;
import com.github.gwtbootstrap.client.ui.HelpInline;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.TextArea;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.presenter.ReviewerSelectionPresenter;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorSelectionView;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.OptionalTimestampBoxComponent;
import de.braretix.onx.common.presentation.client.ui.ReviewerSelectionView;
import de.braretix.onx.common.presentation.client.ui.TimestampBox;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.onx.validation.shared.model.JucoValidationPath;

import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A component for configuring a release of an entity version.
 *
 */
public class EntityReleaseProcessPopup extends JCDialogBox implements Window.ScrollHandler, ResizeHandler {

    /**
     * Substring searched for in the class names of a help box's ancestors to find the Bootstrap
     * control group that wraps the field.
     */
    private static final String CONTROL_GROUP_CLASS = "control-group";

    /**
     * Added to the matched control group to show the field as invalid, and removed again by
     * clearHelpMessage.
     */
    private static final String ERROR_CLASS = "error";

    private static final EntityReleaseProcessPopupUiBinder BINDER = GWT.create(EntityReleaseProcessPopupUiBinder.class);

    @UiField SimplePanel _author;
    /**
     * Shown only when the selected version type requires a review, as decided in
     * handleVersionSelect; it wraps the reviewer rows.
     */
    @UiField FlowPanel _versionDependentPanel;
    @UiField FlowPanel _reviewerControlsPanel;
    @UiField JCButton _submitButton;

    @UiField ControlGroup _expirationDateControlGroup;
    @UiField TimestampBox _expirationDate;
    @UiField HelpInline _expirationDateHelp;
    /**
     * First child is always the quick-select label added in initExpirationDate; the links and
     * their separators follow it.
     */
    @UiField FlowPanel _expirationDatePreselect;

    @UiField ControlGroup _versionReleaseDateControlGroup;
    /**
     * Holds the view of _releaseDateComponent, and stays empty when the activation date is
     * configured as not visible.
     */
    @UiField SimplePanel _releaseDate;
    @UiField HelpInline _releaseDateHelp;

    @UiField ControlGroup _versionSelectionControlGroup;
    @UiField ListBox _versionSelection;
    @UiField HelpInline _versionSelectionHelp;

    @UiField ControlGroup _changeMessageControlGroup;
    @UiField TextArea _changeMessage;
    @UiField HelpInline _changeMessageHelp;

    @UiField ControlGroup _commentForReviewersControlGroup;
    @UiField HelpInline _commentForReviewerHelp;
    @UiField TextArea _commentForReviewer;

    private final EntityVersionClientModel _version;
    private final EntityVersionConstants _versionMessages;
    private final DateAndTimeConstants _dateAndTimeMessages;

    private final ReviewerSelectWidget _reviewerSelectWidget;
    private final ClientEntityConfig _entityConfig;
    /**
     * Kept so that closePopup can detach the window listeners; otherwise the closed dialog would
     * still react to window scroll and resize events.
     */
    private final HandlerRegistration _scrollHandlerRegistration;
    private final HandlerRegistration _resizeHandlerRegistration;
    private final ClientFactory _clientFactory;

    private final EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter _authorSelectionPresenter;

    /**
     * Null when the activation date is not visible; each reader of this field checks for null
     * first.
     */
    private final ReleaseDateComponent _releaseDateComponent;

    /**
     * May be null; closePopup only calls it when one was given.
     */
    private final ReviewsView.PopupClosedCallback _closeCallback;

    /**
     * When true, the first reviewer row is preselected with the logged-in user.
     */
    private final boolean _mayReviewFirstStage;

    public EntityReleaseProcessPopup(@Nonnull final EntityVersionClientModel version, @Nonnull final EntityType entityType,
            @Nullable final TimeZone timeZone, @Nullable final DateWithoutTimezone expirationDateLastPublishedVersion, final boolean mayReview,
            final int maxDaysAsActiveVersion, @Nonnull final ClientFactory clientFactory, @Nullable final ReviewsView.PopupClosedCallback closeCallback) {
        // Auto-hide is off, so a click outside the dialog does not close it; it closes only
        // through closePopup.
        super(false /* no autohide */);

        _clientFactory = clientFactory;
        _version = version;
        _versionMessages = I18nMediator.LOCALIZED_MESSAGES.entityVersionConstants();
        _dateAndTimeMessages = I18nMediator.LOCALIZED_MESSAGES.dateAndTimeConstants();
        _mayReviewFirstStage = mayReview;

        // the ui fields are bound here and used below
        setContent(BINDER.createAndBindUi(this));

        addContentStyle("release-process-popup");
        setText(_versionMessages.release());

        // Read before any section is built, because almost every init method and the reviewer
        // widget take their visibility and limits from it.
        _entityConfig = HostPropertiesMediator.getClientEntityConfig(entityType);

        _authorSelectionPresenter = initAuthorSelector(_author, version.getEntityId(), _entityConfig, version.getAuthorId());

        // handleVersionSelect(null) then sets the submit button text and the reviewer panel
        // visibility for the preselected first item (MAJOR); the null event is fine because the
        // handler ignores it.
        initVersionSelector();
        handleVersionSelect(null);

        // The widget's constructor reads _entityConfig and _mayReviewFirstStage, so both must
        // already be assigned; it creates the minimum number of reviewer rows at once.
        _reviewerSelectWidget = new ReviewerSelectWidget();
        _reviewerControlsPanel.add(_reviewerSelectWidget);

        // Must run before initExpirationDate, which reads _releaseDateComponent to compute the
        // quick-select expiration dates.
        _releaseDateComponent = initReleaseDateComponent(timeZone);

        initExpirationDate(expirationDateLastPublishedVersion, maxDaysAsActiveVersion);

        initTextFields();

        // Registered last; closePopup removes both registrations again.
        _scrollHandlerRegistration = Window.addWindowScrollHandler(this);
        _resizeHandlerRegistration = Window.addResizeHandler(this);
        _closeCallback = closeCallback;
    }

    /**
     * Only sets visibility; submit checks the same options through getOptionalTextFieldInput, so
     * text in a hidden field is never sent.
     */
    private void initTextFields() {
        _changeMessageControlGroup.setVisible(_entityConfig.getReleaseChangeMessageVisibility().isVisibleOption());
        _commentForReviewersControlGroup.setVisible(_entityConfig.getReleaseCommentForReviewerVisibility().isVisibleOption());

    }

    @CheckForNull
    private ReleaseDateComponent initReleaseDateComponent(@Nullable final TimeZone timeZone) {
        if (_entityConfig.getReleaseActivationDateVisibility() == EntityVersionReleaseDataOption.NOT_VISIBLE) {
            _versionReleaseDateControlGroup.setVisible(false);
            return null;
        }
        else {
            ReleaseDateComponent result = new ReleaseDateComponent(_releaseDateHelp);
            _releaseDate.setWidget(result.getView());
            Date date = new Date();
            if (timeZone != null) {
                date = Dates.getDateWithTimezone(date, timeZone);
            }
            result.setDate(date);
            return result;
        }
    }

    @Nonnull
    private EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter initAuthorSelector(@Nonnull final SimplePanel panel,
            @Nonnull final EntityId entityId, @Nonnull final ClientEntityConfig entityConfig, @Nonnull final PersonId authorId) {
        EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter presenter = _clientFactory.entityVersionFactory()
                .entityReleaseAuthorSelectionPresenter(entityConfig, entityId, authorId);
        panel.setWidget(presenter.getView());
        return presenter;
    }

    /**
     * Prefills the field with the last published version's expiration date if one exists, and adds
     * quick-select links for the allowed time spans; when the option is NOT_VISIBLE only the group
     * is hidden.
     */
    private void initExpirationDate(@Nullable final DateWithoutTimezone expirationDateLastPublishedVersion, final int maxDaysAsActiveVersion) {
        if (_entityConfig.getReleaseExpirationDateVisibility() == EntityVersionReleaseDataOption.NOT_VISIBLE) {
            _expirationDateControlGroup.setVisible(false);
        }
        else {
            if (expirationDateLastPublishedVersion != null) {
                _expirationDate.setValue(expirationDateLastPublishedVersion);
            }
            _expirationDate.getDateBox().addValueChangeHandler(new ValueChangeHandler<Date>() {
                @Override
                public void onValueChange(final ValueChangeEvent<Date> event) {
                    Date value = event.getValue();
                    // When a date is picked and the time box is still empty, the hour is set to 10
                    // so that the expiration defaults to 10:00 of that day. Any pick also clears
                    // the error shown on the expiration help box.
                    if (value != null && !ClientStringUtil.hasText(_expirationDate.getTimeBox().getValue())) {
                        // no time entered yet: default to 10 o'clock
                        value.setHours(10);
                        _expirationDate.setValue(value, true);
                    }
                    clearHelpMessage(_expirationDateHelp);
                }
            });
            // Computed once at construction and used only to filter options. An option is kept
            // when Dates.differenceInDays to its shifted date is at most maxDaysAsActiveVersion.
            // For example, with a limit of 400 the one-year option (about 365 days) passes, but
            // the two-year option (about 730) does not. Kept options appear in enum declaration
            // order.
            DateWithoutTimezone currentReleaseDate = _releaseDateComponent != null ? _releaseDateComponent.getDate() : new DateWithoutTimezone();
            _expirationDatePreselect.add(new InlineLabel(_versionMessages.expirationDateQuickSelectLabel()));
            FluentIterable.from(ExpirationDateLapseOfTime.values())
                    .filter(option -> Dates.differenceInDays(option.getExpirationDate(currentReleaseDate), currentReleaseDate) <= maxDaysAsActiveVersion)
                    .forEach(option -> addExpirationDateLapseOfTime(option));
        }
    }

    private void addExpirationDateLapseOfTime(@Nonnull final ExpirationDateLapseOfTime expirationDateOption) {
        // A count above 1 means at least one link already follows the label, so the ", " separator
        // is placed only between links: label, link, ", ", link.
        if (_expirationDatePreselect.getWidgetCount() > 1) {
            _expirationDatePreselect.add(new InlineLabel(", "));
        }
        Anchor anchor = new Anchor(expirationDateOption.getLabel(_dateAndTimeMessages));
        // The date is computed when the link is clicked, from the release date as it is then, not
        // from the construction-time date used for filtering.
        anchor.addClickHandler(event -> _expirationDate.setValue(expirationDateOption.getExpirationDate(
                _releaseDateComponent != null ? _releaseDateComponent.getDate() : new DateWithoutTimezone())));
        _expirationDatePreselect.add(anchor);
    }

    /**
     * Marks the nearest ancestor whose class contains "control-group" with the error class and
     * shows the message in the help box.
     */
    private void markHelpboxAsInError(@Nonnull final HelpInline helpbox, @Nonnull final String errorMessage) {
        addClassToMatchingParent(helpbox.getElement(), ERROR_CLASS, CONTROL_GROUP_CLASS);
        helpbox.setText(errorMessage);
    }

    /**
     * MAJOR is always the first option; MINOR is offered only when the version's major number is
     * above 0. Item values are enum constant names so that getSelectedVersionType can parse them
     * with valueOf.
     */
    private void initVersionSelector() {
        if (_entityConfig.getReleaseVersionTypeVisibility() == EntityVersionReleaseDataOption.NOT_VISIBLE) {
            _versionSelectionControlGroup.setVisible(false);
        }
        else {
            _versionSelection.addItem(_versionMessages.majorVersion(), EntityVersionType.MAJOR.name());

            if (_version.getMajorVersion() > 0) {
                _versionSelection.addItem(_versionMessages.minorVerson(), EntityVersionType.MINOR.name());
            }

            _versionSelection.setSelectedIndex(0);
        }
    }

    @Nonnull
    private EntityVersionType getSelectedVersionType() {
        if (_entityConfig.getReleaseVersionTypeVisibility() == EntityVersionReleaseDataOption.NOT_VISIBLE) {
            return EntityVersionType.MAJOR;
        }
        try {
            return EntityVersionType.valueOf(_versionSelection.getValue());
        }
        catch (IllegalArgumentException e) {
            return EntityVersionType.MAJOR;
        }
    }

    @UiHandler("_versionSelection")
    public void handleVersionSelect(@Nullable final ChangeEvent event) {
        EntityVersionType versionType = getSelectedVersionType();

        boolean reviewMandatory;
        switch (versionType) {
            case MAJOR:
                reviewMandatory = _entityConfig.areReviewersMandatoryForRelease();
                break;
            case MINOR:
            default:
                reviewMandatory = false;
                break;

        }

        if (reviewMandatory) {
            _submitButton.setText(_versionMessages.requestRelease());
        }
        else {
            _submitButton.setText(_versionMessages.performRelease());
        }

        _versionDependentPanel.setVisible(reviewMandatory);
    }

    @CheckForNull
    private String getOptionalTextFieldInput(@Nonnull final TextArea textArea, @Nonnull final EntityVersionReleaseDataOption option) {
        return option.isVisibleOption() && !StringUtil.isBlank(textArea.getText()) ? textArea.getText() : null;
    }

    @UiHandler("_submitButton")
    public void submit(@Nullable final ClickEvent event) {
        clearAllMessages();
        EntityVersionType versionType = getSelectedVersionType();
        String changeMessage = getOptionalTextFieldInput(_changeMessage, _entityConfig.getReleaseChangeMessageVisibility());
        String commentForReviewer = getOptionalTextFieldInput(_commentForReviewer, _entityConfig.getReleaseCommentForReviewerVisibility());
        EntityVersionReleaseClientModel releaseData = new EntityVersionReleaseClientModel(_authorSelectionPresenter.getSelected(), _version.getId(),
                versionType, Lists.<PersonId> newArrayList(), changeMessage, commentForReviewer);
        // The release date is sent only when the component exists, is marked changeable and the
        // activation date is visible; otherwise it is set to null explicitly.
        if (isReleaseDateRequired(_releaseDateComponent)) {
            releaseData.setReleaseDate(_releaseDateComponent.getDate());
        }
        else {
            releaseData.setReleaseDate(null);
        }
        // The expiration date is sent only when its option is visible and a value was entered,
        // wrapped in a new DateWithoutTimezone.
        if (_entityConfig.getReleaseExpirationDateVisibility().isVisibleOption() && _expirationDate.getValue() != null) {
            releaseData.setExpirationDate(new DateWithoutTimezone(_expirationDate.getValue()));
        }

        // One entry per reviewer row in stage order, including null for rows without a selection,
        // so index i matches the "reviewer.personId[i]" path used in violations.
        releaseData.getReviewer().addAll(_reviewerSelectWidget.getReviewers());

        _clientFactory.entityVersionFactory().controller().startReleaseProcess(releaseData, new ErrorHandlingAsyncCallback<EntityVersionClientModel>() {
            @Override
            public void handleSuccess(final EntityVersionClientModel result) {
                closePopup();
            }

            @Override
            public void handleFailure(final Throwable cause) {
                if (cause instanceof JucoConstraintViolationException) {
                    handleValidationViolations(((JucoConstraintViolationException) cause).getConstraintViolations());
                }
                else {
                    super.handleFailure(cause);
                }
            }
        });
    }

    @UiHandler("_cancelAnchor")
    public void handleCancel(@Nonnull final ClickEvent event) {
        closePopup();
    }

    private boolean isReleaseDateRequired(@Nullable final ReleaseDateComponent releaseDateComponent) {
        return ((releaseDateComponent != null) && releaseDateComponent.isChangeable()
                && _entityConfig.getReleaseActivationDateVisibility().isVisibleOption());
    }

    /**
     * Calls hide(boolean) rather than the overridden hide(), which avoids looping back into this
     * method. The true argument marks the close as automatic for the superclass.
     */
    private void closePopup() {
        if (_closeCallback != null) {
            _closeCallback.onClose(false);
        }
        hide(true /* auto closed */);
        _scrollHandlerRegistration.removeHandler();
        _resizeHandlerRegistration.removeHandler();
    }

    // maps the property paths of the violations to the matching help boxes
    private void handleValidationViolations(@Nonnull final ImmutableSet<JucoConstraintViolation> violations) {
        for (JucoConstraintViolation error : violations) {
            String pathString = error.getPropertyPath().toString();
            LoggingUtil.error(this, pathString + " - " + error.getMessage());
            String errorMessage = resolveErrorMessage(error.getMessage());
            if (pathString.equals("releaseDate")) {
                markHelpboxAsInError(_releaseDateHelp, errorMessage);
            }
            else if (pathString.equals("expirationDate")) {
                _expirationDateHelp.setText(errorMessage);
                markHelpboxAsInError(_expirationDateHelp, errorMessage);
            }

            else if (pathString.equals("changeMessage")) {
                _changeMessageHelp.setText(errorMessage);
                markHelpboxAsInError(_changeMessageHelp, errorMessage);
            }
            else if (pathString.equals("commentForReviewer")) {
                _commentForReviewerHelp.setText(errorMessage);
                markHelpboxAsInError(_commentForReviewerHelp, errorMessage);
            }
            else if (pathString.startsWith("reviewer")) {
                handleReviewerViolations(error, errorMessage);

            }
        }

    }

    @Nonnull
    private String resolveErrorMessage(@Nonnull final String errorKey) {
        // For example, "{validation.required}" becomes "validation.required" and splits into
        // ["validation", "required"], which looks up the entry "required" in the host page
        // dictionary "validation". A key without a leading brace or with a number of dots other
        // than one, such as "{a.b.c}", is returned unchanged, as is a key whose entry is missing.
        if (errorKey.startsWith("{")) {
            String key = errorKey.substring(1, errorKey.length() - 1);
            String[] parts = key.split("\\.");
            // only keys of the form {dictionary.entry} are resolved
            if (parts.length == 2) {
                Dictionary constants = Dictionary.getDictionary(parts[0]);
                try {
                    return constants.get(parts[1]);
                }
                catch (MissingResourceException e) {
                    LoggingUtil.error(this, e.getMessage());
                    return errorKey;
                }
            }
        }
        return errorKey;
    }

    /**
     * The search starts at the parent, not the child, and stops at the first ancestor whose class
     * name contains parentClass as a substring; when no ancestor matches, nothing changes.
     */
    private void addClassToMatchingParent(@Nonnull final Element child, @Nonnull final String cssClass, @Nonnull final String parentClass) {
        Element parent = child.getParentElement();

        do {
            if (parent.getClassName().contains(parentClass)) {
                parent.addClassName(cssClass);
                return;
            }
            parent = parent.getParentElement();
        } while (parent != null);
    }

    /**
     * Mirror of addClassToMatchingParent: the class is removed from the first ancestor whose class
     * name contains parentClass.
     */
    private void removeClassFromMatchingParent(@Nonnull final Element child, @Nonnull final String cssClass, @Nonnull final String parentClass) {
        Element parent = child.getParentElement();

        do {
            if (parent.getClassName().contains(parentClass)) {
                parent.removeClassName(cssClass);
                return;
            }
            parent = parent.getParentElement();
        } while (parent != null);
    }

    /**
     * Compares the path with "reviewer.personId[i]" for each existing row. For example,
     * "reviewer.personId[1]" with three rows logs the mismatch for row 0 and then puts the error
     * on row 1. Paths with an index past the last row, or other reviewer paths, produce only info
     * log lines.
     */
    private void handleReviewerViolations(@Nonnull final JucoConstraintViolation error, @Nonnull final String errorMessage) {
        JucoValidationPath path = error.getPropertyPath();
        String pathString = path.toString();

        int max = _reviewerSelectWidget.size();
        for (int i = 0; i < max; i++) {
            String testString = "reviewer.personId[" + i + "]";
            if (pathString.equals(testString)) {
                _reviewerSelectWidget.addError(i, errorMessage);
                break;
            }
            LoggingUtil.info(this, testString + "!=" + pathString);
        }
    }

    /**
     * Runs at the start of every submit so that only violations from the latest attempt are shown;
     * reviewer row errors are cleared too, but their selections are kept.
     */
    private void clearAllMessages() {
        clearHelpMessage(_versionSelectionHelp);
        clearHelpMessage(_releaseDateHelp);
        clearHelpMessage(_changeMessageHelp);
        clearHelpMessage(_expirationDateHelp);
        clearHelpMessage(_commentForReviewerHelp);
        clearHelpMessage(_releaseDateHelp);
        _reviewerSelectWidget.reset();
    }

    /**
     * Empties the text and removes the error class from the enclosing control group, the reverse
     * of markHelpboxAsInError.
     */
    private void clearHelpMessage(@Nonnull final HelpInline help) {
        help.setText("");
        removeClassFromMatchingParent(help.getElement(), ERROR_CLASS, CONTROL_GROUP_CLASS);
    }

    @Override
    public void onResize(final ResizeEvent event) {
        centerPopup();
    }

    private void centerPopup() {
        /**
         * Only center when the popup is shown
         */
        if (isShown()) {
            center();
        }
    }

    @Override
    public void onWindowScroll(final Window.ScrollEvent event) {
        centerPopup();
    }

    @Override
    public void hide() {
        // close through closePopup so the close callback runs and the handlers are removed
        closePopup();
    }

    /**
     * The template path is resolved relative to this class's package.
     */
    @UiTemplate("templates/EntityReleaseProcessPopup.ui.xml")
    interface EntityReleaseProcessPopupUiBinder extends UiBinder<Widget, EntityReleaseProcessPopup> {
    }

    /**
     * A release date editor whose changes to either the changeable flag or the date clear the
     * release date help box and its error mark.
     */
    private class ReleaseDateComponent extends OptionalTimestampBoxComponent {
        private final HelpInline _help;

        ReleaseDateComponent(@Nonnull final HelpInline help) {
            _help = help;
        }

        @Override
        public void changeableValueChanged(final boolean oldValue, final boolean newValue) {
            clearHelpMessage(_help);
        }

        @Override
        public void dateValueChanged(final DateWithoutTimezone oldValue, final DateWithoutTimezone newValue) {
            clearHelpMessage(_help);
        }

        @Override
        public DateWithoutTimezone getDefaultDate() {
            // Returns a new DateWithoutTimezone as the default date.
            return new DateWithoutTimezone();
        }

        @Override
        public String getFixedText() {
            return _versionMessages.noReleaseDate();
        }
    }

    @ParametersAreNonnullByDefault
    private enum ExpirationDateLapseOfTime {
        FOUR_YEARS(m -> "4 " + m.years(), releaseDate -> Dates.addYear(releaseDate, 4)),
        TWO_YEARS(m -> "2 " + m.years(), releaseDate -> Dates.addYear(releaseDate, 2)),
        ONE_YEAR(m -> "1 " + m.year(), releaseDate -> Dates.addYear(releaseDate, 1)),
        SIX_MONTH(m -> "6 " + m.months(), releaseDate -> Dates.addMonth(releaseDate, 6)),
        TWO_MONTH(m -> "2 " + m.months(), releaseDate -> Dates.addMonth(releaseDate, 2));

        private final Function<DateAndTimeConstants, String> _getLabelFunction;
        private final Function<Date, Date> _getExpirationDateFunction;

        ExpirationDateLapseOfTime(final Function<DateAndTimeConstants, String> getLabelFunction, final Function<Date, Date> getExpirationDateFunction) {
            _getLabelFunction = getLabelFunction;
            _getExpirationDateFunction = getExpirationDateFunction;
        }

        @Nonnull
        Date getExpirationDate(final Date releaseDate) {
            return _getExpirationDateFunction.apply(releaseDate);
        }

        @Nonnull
        String getLabel(final DateAndTimeConstants messages) {
            return _getLabelFunction.apply(messages);
        }
    }

    /**
     * Keeps one ReviewerSelectionPresenter per review stage, where each row's stage equals its
     * list index. It starts with the configured minimum number of rows and never adds more than
     * the maximum. The add and remove buttons are meant for the last row only.
     */
    private class ReviewerSelectWidget extends Composite {
        private final FlowPanel _rootPanel;
        private final List<ReviewerSelectionPresenter> _presenterList;

        private final int _minReviewers;
        private final int _maxReviewers;

        public ReviewerSelectWidget() {
            _rootPanel = new FlowPanel();
            initWidget(_rootPanel);

            _presenterList = Lists.newArrayList();

            // The range minimum is required; a null maximum means no upper limit, stored as
            // Integer.MAX_VALUE.
            final Range reviewerRange = _entityConfig.getVersionReviewerRange();
            _minReviewers = reviewerRange.getMin().intValue();
            final Long max = reviewerRange.getMax();
            _maxReviewers = max != null ? max.intValue() : Integer.MAX_VALUE;

            for (int i = 0; i < _minReviewers; i++) {
                addRow();
            }
        }

        @CheckForNull
        private PersonTeaserModel getDefaultSelection(final int reviewStage) {
            // Only stage 0 gets a default selection: the logged-in user, and only when that user
            // may review the first stage.
            return _mayReviewFirstStage && (reviewStage == 0) ? LoginManagerImpl.getInstance().getUser() : null;
        }

        public void addRow() {
            // The new row's stage is the current size, so it matches the index the presenter
            // receives in _presenterList.
            if (size() < _maxReviewers) {
                final int reviewStage = size();
                final SimplePanel panel = new SimplePanel();
                final ReviewerSelectionPresenter.SelectionType selectionType = _entityConfig.useTypeAheadForReviewerSelection()
                        ? ReviewerSelectionPresenter.SelectionType.TYPE_AHEAD
                        : ReviewerSelectionPresenter.SelectionType.LISTBOX;
                final PersonTeaserModel defaultSelection = getDefaultSelection(reviewStage);
                final ReviewerSelectionPresenter presenter = new ReviewerSelectionPresenter(_clientFactory, _version.getEntityId(), size(),
                        selectionType, defaultSelection);
                _presenterList.add(presenter);
                presenter.showAdd(needsAddButton(defaultSelection != null ? defaultSelection.getId() : null, reviewStage));
                presenter.showRemove(needsRemoveButton(reviewStage));

                // For example, adding the third row (stage 2) hides the buttons of row 1, while
                // adding the second row leaves row 0's buttons as they were set.
                if (_presenterList.size() > 2) {
                    // hide the add and remove buttons of the previous row
                    final int prevPresenterIndex = reviewStage - 1;
                    _presenterList.get(prevPresenterIndex).showRemove(false);
                    _presenterList.get(prevPresenterIndex).showAdd(false);
                }

                presenter.setAddHandler(new ReviewerSelectionPresenter.AddReviewerHandler() {
                    @Override
                    public void handleAdd(final ReviewerSelectionView.Presenter pres) {
                        addRow();
                    }
                });

                presenter.setRemoveHandler(new ReviewerSelectionPresenter.RemoveReviewerHandler() {
                    @Override
                    public void handleRemove(final ReviewerSelectionView.Presenter pres) {
                        // Stage 0 is never removed. Removing by stage as the list index relies on
                        // only the last row showing a remove button, so the remaining stages still
                        // equal their indices; refreshPresenter then gives the new last row its
                        // buttons back.
                        final int stage = presenter.getReviewStage();
                        if (stage > 0) {
                            _presenterList.remove(stage);
                            _rootPanel.remove(panel);
                            refreshPresenter();
                        }
                    }
                });

                presenter.setReviewerChangedHandler(new ReviewerSelectionPresenter.ReviewerChangedHandler() {

                    @Override
                    public void handleValueChanged(final ReviewerSelectionView.Presenter pres) {
                        // Clearing the selection hides the add button; choosing a person shows it
                        // only when needsAddButton allows.
                        if (pres.getValue() == null) {
                            pres.showAdd(false);
                        }
                        else {
                            pres.showAdd(needsAddButton(pres.getValue(), pres.getReviewStage()));
                        }
                    }
                });

                presenter.show(panel);

                _rootPanel.add(panel);
            }
        }

        /**
         * For example, with min 1, max 3 and two rows, a selected person on row 1 gives 2 < 3 and
         * 2 >= 1, so the button is shown; on row 0 it is not, because row 0 is not the last row.
         */
        private boolean needsAddButton(@Nullable final PersonId selectedPerson, final int reviewStage) {
            // very last presenter only allowed to get add button if a valid user has been selected
            boolean needsAddButton;
            if ((selectedPerson != null) && isLastReviewerInList(reviewStage)) {
                needsAddButton = size() < _maxReviewers && size() >= _minReviewers;
            }
            else {
                needsAddButton = false;
            }
            return needsAddButton;
        }

        private boolean isLastReviewerInList(final int pos) {
            return pos == (size() - 1);
        }

        /**
         * For example, with min 1 and two rows, only row 1 gets a remove button; with a single row
         * none does, so the row count cannot drop below the minimum.
         */
        private boolean needsRemoveButton(final int pos) {
            return _presenterList.size() > _minReviewers && isLastReviewerInList(pos);
        }

        /**
         * Recomputes both buttons for every row after a removal, based on each row's current
         * selection.
         */
        private void refreshPresenter() {
            for (ReviewerSelectionPresenter presenter : _presenterList) {
                final int reviewStage = presenter.getReviewStage();
                presenter.showAdd(needsAddButton(presenter.getValue(), reviewStage));
                presenter.showRemove(needsRemoveButton(reviewStage));
            }
        }

        @Nonnull
        public List<PersonId> getReviewers() {
            List<PersonId> reviewer = Lists.newArrayList();
            for (ReviewerSelectionPresenter presenter : _presenterList) {
                reviewer.add(presenter.getValue());
            }

            return reviewer;
        }

        public void reset() {
            for (ReviewerSelectionPresenter presenter : _presenterList) {
                presenter.clearError();
            }
        }

        /**
         * The index must be below size(), because List.get throws for larger values;
         * handleReviewerViolations only passes indexes that are in range.
         */
        public void addError(final int reviewStage, @Nonnull final String message) {
            final ReviewerSelectionPresenter presenter = _presenterList.get(reviewStage);
            if (presenter != null) {
                presenter.addError(message);
            }
        }

        public int size() {
            return _presenterList.size();
        }
    }
}
