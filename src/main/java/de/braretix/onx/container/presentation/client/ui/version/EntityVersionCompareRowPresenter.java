/*
 * Drives one row in the version list of the compare screen. show copies a version's data into the
 * row view. It also ticks each radio button when the row's version matches the currently chosen
 * first or second version by id. Radio selections and version clicks are forwarded to the parent
 * compare presenter together with the stored version. Deletes and restores are forwarded only from
 * a yes/no confirmation popup.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;

import javax.annotation.Nonnull;

public class EntityVersionCompareRowPresenter implements EntityVersionCompareRowView.Presenter {
    
    private final ClientFactory _clientFactory;
    private final EntityVersionCompareRowView _view;
    private final EntityVersionCompareView.Presenter _parentPresenter;
    /**
     * Set by show; every handler below forwards this value, so each acts on the version last shown
     * in this row.
     */
    private EntityVersionClientModel _version;
    /**
     * Read only inside show, so a call to setShowRestoreButton takes effect at the next show, not
     * on a row already displayed.
     */
    private boolean _showRestoreButton = false;
    
    public EntityVersionCompareRowPresenter(@Nonnull final ClientFactory clientFactory,
                                            @Nonnull final EntityVersionCompareView.Presenter parent) {
        _clientFactory = clientFactory;
        _view = _clientFactory.entityVersionFactory().entityVersionCompareRowView(this);
        _parentPresenter = parent;
    }
    
    @Override
    public void show(final EntityVersionDetailsClientModel entityVersion, final EntityVersionClientModel firstVersion,
                     final EntityVersionClientModel secondVersion, final HasWidgets parent) {
        _version = entityVersion;
        _view.setVersionString(entityVersion.getVersionString());
        _view.setAuthor(entityVersion.getAuthor());
        _view.setReviewer(entityVersion.getReviewers());
        
        final String changeMessage = entityVersion.getChangeMessage();
        // Any non-null message, even an empty one, makes the info button visible; null hides it.
        if (changeMessage != null) {
            _view.setChangeMessage(changeMessage);
            _view.setInfoButtonVisible(true);
        } else {
            _view.setInfoButtonVisible(false);
        }
        
        // Delete is offered only when the version's allowed actions contain the delete-version
        // action.
        _view.setDeleteButtonVisible(entityVersion.getAllowedActions().contains(StaticEntityAction.ENTITY_VERSION_DELETE_VERSION));
        _view.setRestoreButtonVisible(_showRestoreButton);
        
        final DateWithoutTimezone creationDate = entityVersion.getCreationDate();
        final String formatVersionDate = creationDate != null ? _clientFactory.dateFormatter().formatDateTime(creationDate) : "";
        _view.setCreationDate(formatVersionDate);
        // Radios are matched by id equality, not object identity, so another model instance with
        // an equal id still counts as selected.
        _view.checkRadio1(firstVersion != null && firstVersion.getId().equals(entityVersion.getId()));
        _view.checkRadio2(secondVersion != null && secondVersion.getId().equals(entityVersion.getId()));
        
        parent.add(_view.asWidget());
    }
    
    @Override
    public void setSelectedAsFirstVersion(final boolean selected) {
        // A false value is ignored here; only a selected radio pushes this row's version to the
        // parent.
        if (selected) {
            _parentPresenter.setFirstVersion(_version);
        }
    }
    
    public void setSelectionAsFirstVersionPossible(final boolean selectable) {
        _view.setRadio1Enabled(selectable);
        // Disabling also unchecks the radio, so a radio the user can no longer choose is not left
        // ticked.
        if (!selectable) {
            _view.checkRadio1(false);
        }
    }
    
    @Override
    public void setSelectedAsSecondVersion(final boolean selected) {
        if (selected) {
            _parentPresenter.setSecondVersion(_version);
        }
    }
    
    public void setSelectionAsSecondVersionPossible(final boolean selectable) {
        _view.setRadio2Enabled(selectable);
        if (!selectable) {
            _view.checkRadio2(false);
        }
    }
    
    @Override
    public void setVersionClicked() {
        _parentPresenter.singleVersionSelected(_version);
    }
    
    @SuppressWarnings("null")
    @Nonnull
    public EntityVersionClientModel getVersion() {
        return _version;
    }
    
    public void setShowRestoreButton(final boolean showRestore) {
        _showRestoreButton = showRestore;
    }
    @Override
    public void deleteVersionClicked() {
        // The parent's deleteVersion runs only from the click handler given to the confirm popup,
        // so clicking the delete icon alone changes nothing.
        ConfirmPopup.makeConfirmPopup(_clientFactory.entityVersionFactory().entityVersionConstants().deleteVersionMessage(_version.getVersionString()),
                new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        _parentPresenter.deleteVersion(_version);
                    }
                }, null, ConfirmPopup.ButtonType.YES_NO).show();
    }
    
    @Override
    public void restoreVersionClicked() {
        // As with delete, the restore request reaches the parent only through the popup's click
        // handler.
        ConfirmPopup.makeConfirmPopup(_clientFactory.entityVersionFactory().entityVersionConstants().restoreVersionMessage(_version.getVersionString()),
                new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        _parentPresenter.restoreVersion(_version);
                    }
                },
                null, ConfirmPopup.ButtonType.YES_NO).show();
    }
    
}
