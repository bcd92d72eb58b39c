/*
 * Drives one reviewer selection widget for an entity and review stage, building either a
 * type-ahead or a list-box view when shown. The view calls back into this presenter for add,
 * remove and value changes, and each is forwarded to an optional handler set by the owner. Add and
 * remove button visibility is stored, so it can be set before show and is applied once the view
 * exists. getValue, addError, clearError, remove and addReviewer use the view without a null
 * check, so they need show to have run first.
 */
package de.braretix.onx.common.presentation.client.presenter;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.user.client.ui.HasOneWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.ReviewerSelectionView;
import de.braretix.onx.common.presentation.client.ui.ReviewerSelectionViewListBox;
import de.braretix.onx.common.presentation.client.ui.ReviewerSelectionViewTypeAhead;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Presenter for Reviewer Selection.
 */
@ParametersAreNonnullByDefault
public class ReviewerSelectionPresenter implements ReviewerSelectionView.Presenter {
    /**
     * Selects which view implementation show builds.
     */
    public enum SelectionType {
        TYPE_AHEAD, LISTBOX
    }

    public interface RemoveReviewerHandler extends EventHandler {
        void handleRemove(@Nonnull ReviewerSelectionView.Presenter reviewerSelectionPresenter);
    }

    public interface AddReviewerHandler extends EventHandler {
        void handleAdd(@Nonnull ReviewerSelectionView.Presenter reviewerSelectionPresenter);
    }

    public interface ReviewerChangedHandler extends EventHandler {
        void handleValueChanged(@Nonnull ReviewerSelectionView.Presenter reviewerPresenter);
    }

    /**
     * Null until show runs; each show assigns a new view instance.
     */
    private ReviewerSelectionView _reviewerSelectionView;
    private final EntityId _entityId;
    private final SelectionType _selectionType;
    private final int _reviewStage;
    /**
     * Stored so that show can apply visibility chosen before the view existed.
     */
    private boolean _showAddButton;
    private boolean _showRemoveButton;
    private RemoveReviewerHandler _removeHandler;
    private AddReviewerHandler _addHandler;
    private ReviewerChangedHandler _reviewerChangedHandler;
    private final ClientFactory _clientFactory;
    /**
     * When non-null, show sets it as the view's default and resets the view to it.
     */
    @CheckForNull
    private final PersonTeaserModel _defaultSelection;

    /**
     * Constructor.
     *
     * @param clientFactory the client factory
     * @param entityId      the id of the entity this presenter should be distinguished from others
     * @param reviewStage   the review stage of this particular reviewer
     * @param selectionType the type of selection widget that should be used
     */
    public ReviewerSelectionPresenter(final ClientFactory clientFactory, final EntityId entityId, final int reviewStage, final SelectionType selectionType,
                                      final @Nullable PersonTeaserModel defaultSelection) {
        _clientFactory = clientFactory;
        _entityId = entityId;
        _reviewStage = reviewStage;
        _selectionType = selectionType;
        _defaultSelection = defaultSelection;
    }

    @Override
    public void show(final HasOneWidget parent) {
        // Each call builds a fresh view with this presenter as its callback target, replacing any
        // earlier view.
        switch (_selectionType) {
            case TYPE_AHEAD:
                _reviewerSelectionView = new ReviewerSelectionViewTypeAhead(this, _clientFactory, _entityId, _reviewStage);
                break;
            case LISTBOX:
                _reviewerSelectionView = new ReviewerSelectionViewListBox(this, _clientFactory, _entityId, _reviewStage);
                break;
            default:
                break;
        }

        // Guards the case where no branch assigned a view; the stored flags are applied here so
        // earlier showAdd and showRemove calls take effect.
        if (_reviewerSelectionView != null) {
            parent.setWidget(_reviewerSelectionView.asWidget());

            _reviewerSelectionView.setAddButtonVisible(_showAddButton);
            _reviewerSelectionView.setRemoveButtonVisible(_showRemoveButton);

            if(_defaultSelection != null) {
                _reviewerSelectionView.setDefaultSelection(_defaultSelection);
                _reviewerSelectionView.resetToDefault();
            }
        }
    }

    @Override
    public void remove() {
        _reviewerSelectionView.setRemoveButtonVisible(false);
        _reviewerSelectionView.setAddButtonVisible(false);
        _reviewerSelectionView.reset();
        // Stage 0 only clears the view and hides its buttons; higher stages also remove the view.
        // The remove handler is notified in both cases.
        if (_reviewStage > 0) {
            _reviewerSelectionView.remove();
        }

        if (_removeHandler != null) {
            _removeHandler.handleRemove(this);
        }
    }

    @Override
    public void addReviewer() {
        // The add button is hidden before the handler runs.
        _reviewerSelectionView.setAddButtonVisible(false);

        if (_addHandler != null) {
            _addHandler.handleAdd(this);
        }
    }

    @Override
    public void valueChanged(@Nullable final PersonId value) {
        // Any error from an earlier value is cleared on each change before the owner is told; the
        // new value is not passed on and must be read through getValue.
        clearError();
        if (_reviewerChangedHandler != null) {
            _reviewerChangedHandler.handleValueChanged(this);
        }
    }

    @Override
    public int getReviewStage() {
        return _reviewStage;
    }

    @Override
    public PersonId getValue() {
        return _reviewerSelectionView.getValue();
    }

    /**
     * Set the remove handler.
     *
     * @param removeHandler the remove handler
     */
    public void setRemoveHandler(@Nullable final RemoveReviewerHandler removeHandler) {
        _removeHandler = removeHandler;
    }

    /**
     * Set the add handler.
     *
     * @param addHandler the add handler
     */
    public void setAddHandler(@Nullable final AddReviewerHandler addHandler) {
        _addHandler = addHandler;
    }

    /**
     * Set the reviewer changed handler.
     *
     * @param reviewerChangedHandler the reviewer changed handler
     */
    public void setReviewerChangedHandler(@Nullable final ReviewerChangedHandler reviewerChangedHandler) {
        _reviewerChangedHandler = reviewerChangedHandler;
    }

    @Override
    public void addError(final String errorMessage) {
        // Sets error state and help text together; clearError undoes both, setting the help text
        // to empty.
        _reviewerSelectionView.setErrorState(true);
        _reviewerSelectionView.setHelpMessage(errorMessage);
    }

    /**
     * Clear all errors from the view.
     */
    public void clearError() {
        _reviewerSelectionView.setErrorState(false);
        _reviewerSelectionView.setHelpMessage("");
    }

    @Override
    public void showAdd(final boolean visible) {
        _showAddButton = visible;
        // Before show the flag is only stored; show applies it later.
        if (_reviewerSelectionView != null) {
            _reviewerSelectionView.setAddButtonVisible(_showAddButton);
        }
    }

    @Override
    public void showRemove(final boolean visible) {
        _showRemoveButton = visible;
        if (_reviewerSelectionView != null) {
            _reviewerSelectionView.setRemoveButtonVisible(_showRemoveButton);
        }
    }
}
