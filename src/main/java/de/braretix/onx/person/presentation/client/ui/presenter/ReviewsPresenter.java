package de.braretix.onx.person.presentation.client.ui.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ReviewsViewImpl;
import de.braretix.onx.container.presentation.shared.EntityVersionControllerAsync;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.onx.validation.shared.model.JucoValidationNode;
import de.braretix.onx.validation.shared.model.JucoValidationPath;

import java.util.Date;
import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * To show a single entity a user can review.
 * 
 */
public abstract class ReviewsPresenter
    implements ReviewsView.Presenter
{
    
    /**
     * Factory that is necessary to be given by creator of abstract presenter.
     */
    @Nonnull
    protected final EntityVersionClientFactory _entityVersionClientFactory;
    
    /** Async Controller for server side. */
    @Nonnull
    protected final EntityVersionControllerAsync _controller;
    
    /** The review view shown in the popup. */
    @Nonnull
    protected final ReviewsView _view;
    
    /** The entity version constants. */
    @Nonnull
    private final EntityVersionConstants _entityVersionConstants;
    
    /** Callback that will hide after call. */
    private final AsyncCallback<EntityVersionClientModel> _validatingUpdateCallback = new ErrorHandlingAsyncCallback<EntityVersionClientModel>()
    {
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleSuccess(final EntityVersionClientModel result)
        {
            // On success the popup closes and the close callback gets true, so a parent view can
            // refresh.
            hide();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleFailure(final Throwable cause)
        {
            // Constraint violations are shown inline in the open popup, which stays open; every
            // other failure goes to the default error handling.
            if (cause instanceof JucoConstraintViolationException)
            {
                showValidationErrors(((JucoConstraintViolationException) cause).getConstraintViolations());
            }
            else
            {
                super.handleFailure(cause);
            }
        }
    };
    
    /**
     * The callback that has to be executed on action perormed. If it is null,
     * nothing will be executed. This callback is here if you want to refresh
     * your data in a parent view for example for documents, because you can
     * decline, accept or revert your work for them.
     */
    @CheckForNull
    private final ReviewsView.PopupClosedCallback _onActionPerformedCallback;
    
    /** Active review/popup. */
    @CheckForNull
    private JCDialogBox _popup = null;
    
    /** Review to work upon. */
    @Nonnull
    private final EntityVersionReviewData _reviewData;
    
    /**
     * Instantiates a new review presenter abstract. Make sure to call
     * {@link #show()} after.
     * 
     * @param entityVersionClientFactory
     *            the entity version client factory
     * @param dateFormatter
     *            the date formatter
     * @param reviewData
     *            the review data
     * @param onActionPerformedCallback
     *            the callback
     */
    public ReviewsPresenter(@Nonnull final EntityVersionClientFactory entityVersionClientFactory, @Nonnull final DateFormatter dateFormatter,
        @Nonnull final EntityVersionReviewData reviewData, @Nullable final ReviewsView.PopupClosedCallback onActionPerformedCallback)
    {
        // The view is built last, after all fields it may reach through this presenter are set.
        _entityVersionClientFactory = entityVersionClientFactory;
        _entityVersionConstants = entityVersionClientFactory.entityVersionConstants();
        _controller = entityVersionClientFactory.controller();
        _onActionPerformedCallback = onActionPerformedCallback;
        _reviewData = reviewData;
        _view = new ReviewsViewImpl(this, dateFormatter);
    }
    
    /**
     * Updates the view.
     * 
     * @param reviewData
     *            the review data to use for update.
     */
    protected abstract void updateView(@Nonnull final EntityVersionReviewData reviewData);
    
    /**
     * Shows the popup of this presenter.
     */
    @Override
    public final void show()
    {
        // The view must be filled before the popup is first created, because getPopup takes the
        // view widget only once.
        updateView(_reviewData);
        this.showPopup();
    }
    
    /**
     * Hides the view if not hidden yet.
     */
    @Override
    public final void hide()
    {
        // Reports true to the close callback, which means an action may have changed the data.
        if (this._onActionPerformedCallback != null)
        {
            _onActionPerformedCallback.onClose(true);
        }
        doClose();
    }
    
    /**
     * Hides the view without letting the extension know of a possible action.
     */
    @Override
    public final void hideWithoutAction()
    {
        // Reports false, which means the data was not changed.
        if (this._onActionPerformedCallback != null)
        {
            _onActionPerformedCallback.onClose(false);
        }
        doClose();
    }
    
    /**
     * Does the close action - generalized.
     */
    private final void doClose()
    {
        // Nothing to hide if the popup was never shown.
        if (_popup != null)
        {
            _popup.hide();
        }
    }
    
    /**
     * Shows the popup.
     */
    private void showPopup()
    {
        getPopup().center();
    }
    
    /**
     * Returns the review popup.
     * 
     * @return the popup
     */
    @Nonnull
    private final JCDialogBox getPopup()
    {
        if (_popup == null)
        {
            // The dialog's own close path goes back through the presenter so the close callback is
            // told that no action happened.
            final JCDialogBox popup = new JCDialogBox(false)
            {
                
                @Override
                public void hideWithoutAction()
                {
                    ReviewsPresenter.this.hideWithoutAction();
                }
            };
            // The view widget is attached only when the popup is created; later content swaps need
            // setContent again, as in showUnexpectedNoDataView.
            popup.setContent(_view.asWidget());
            _popup = popup;
            return popup;
        }
        return _popup;
    }
    
    /**
     * Validate the view - currently server side.
     */
    protected final void validateView()
    {
        if (_reviewData != null)
        {
            // Validation runs on the server against the current, already-updated review data, and
            // the result replaces all shown errors.
            _controller.validate(_reviewData, new ErrorHandlingAsyncCallback<ImmutableSet<JucoConstraintViolation>>()
            {
                @Override
                public void handleSuccess(final ImmutableSet<JucoConstraintViolation> validationResult)
                {
                    showValidationErrors(validationResult);
                }
            });
            
        }
    }
    
    /**
     * Shows the validation errors.
     * 
     * @param violations
     *            the set of validation errors.
     */
    private final void showValidationErrors(@Nonnull final ImmutableSet<JucoConstraintViolation> violations)
    {
        // Old errors are cleared first, so an empty violation set removes all messages.
        _view.clearValidationErrors();
        for (final JucoConstraintViolation violation : violations)
        {
            final JucoValidationPath propertyPath = violation.getPropertyPath();
            if (propertyPath != null)
            {
                boolean errorWasDisplayed = false;
                // Each violation is shown at most once, on the first node of its path that names a
                // known field; violations with no path or no known node are not shown.
                for (final Iterator<JucoValidationNode> iterator = propertyPath.iterator(); !errorWasDisplayed && iterator.hasNext();)
                {
                    final JucoValidationNode node = iterator.next();
                    // A null node name becomes empty, which matches no field.
                    errorWasDisplayed |= showValidationError(violation.getMessage(), ClientStringUtil.nullToEmpty(node.getName()));
                }
            }
        }
    }
    
    /**
     * Shows validation error when received.
     * 
     * @param errorMessage
     *            the messge to show.
     * @param property
     *            that is the subject of validation error.
     * @return true, if it was known and has been shown
     */
    private boolean showValidationError(@Nonnull final String errorMessage, @Nonnull final String property)
    {
        // Only these three property names, matched case-insensitively, have a place in the view;
        // any other name returns false.
        if ("declineMessage".equalsIgnoreCase(property))
        {
            _view.showDeclineMessageValidationError(errorMessage);
            return true;
        }
        else if ("expirationDate".equalsIgnoreCase(property))
        {
            _view.showExpirationDateValidationError(errorMessage);
            return true;
        }
        else if ("releaseDate".equalsIgnoreCase(property))
        {
            _view.showReleaseDateValidationError(errorMessage);
            return true;
        }
        return false;
    }
    
    @Override
    public final void acceptAction()
    {
        if (_reviewData != null)
        {
            // Accepting with a decline message still filled in is refused locally and shows a hint
            // at the decline message, with no server call.
            if (ClientStringUtil.hasText(_reviewData.getDeclineMessage()))
            {
                showValidationError(I18nMediator.ENTITY_VERSION_CONSTANTS.declineMessageSetOnAcceptTooltip(), "declineMessage");
                return;
            }
            _controller.acceptRelease(_reviewData.getEntityVersionId(), _reviewData.getReleaseDate(), _reviewData.getExpirationDate(),
                _validatingUpdateCallback);
        }
    }
    
    @Override
    public final void declineAction()
    {
        if (_reviewData != null)
        {
            _controller.cancelReleaseProcess(_reviewData.getEntityVersionId(), _reviewData.getDeclineMessage(), _validatingUpdateCallback);
        }
    }
    
    @Override
    public final void openEntityTypeAction()
    {
        if (_reviewData != null)
        {
            // Navigates away first, then closes without action, since nothing was changed.
            History.newItem(EntityOverviewHandler.token(_reviewData.getToReview().getId()));
            hideWithoutAction();
        }
    }
    
    @Override
    public final void removeMessageAction()
    {
        if (_reviewData != null)
        {
            _controller.updateReadDateByEntityVersionId(_reviewData.getEntityVersionId(), new ErrorHandlingAsyncCallback<Void>()
            {
                @Override
                public void handleSuccess(final Void result)
                {
                    ReviewsPresenter.this.hide();
                }
            });
        }
    }
    
    /**
     * Show no data view.
     */
    protected void showUnexpectedNoDataView()
    {
        // The content is cleared and set again because the popup may already show the full review
        // view.
        _view.clearPopupContent();
        _view.setHeader(_entityVersionConstants.noReviewData());
        _view.activateCloseAction();
        getPopup().setContent(_view.asWidget());
        showPopup();
    }
    
    @Override
    public final void updateReleaseDateAction(final Date value)
    {
        if (_reviewData != null)
        {
            // A null date clears the value; otherwise the day is stored without a time zone.
            _reviewData.setReleaseDate(value == null ? null : new DateWithoutTimezone(value));
            validateView();
        }
    }
    
    @Override
    public final void updateExpirationDateAction(final Date value)
    {
        if (_reviewData != null)
        {
            _reviewData.setExpirationDate(value == null ? null : new DateWithoutTimezone(value));
            validateView();
        }
    }
    
    @Override
    public final void updateDeclineMessageAction(final String text)
    {
        if (_reviewData != null)
        {
            // Blank or whitespace-only text is stored as null, so it does not count as a decline
            // message on accept.
            _reviewData.setDeclineMessage(ClientStringUtil.trimToNull(text));
            validateView();
        }
    }
    
}
