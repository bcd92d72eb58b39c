/*
 * Carries, between server and client, the entities a person administrates and the person picked to
 * take over those admin rights. Both fields start null and are filled only through the setters.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * The entities a person administrates and the person who gets their admin rights when the person
 * is deleted.
 */
public class EntityAdminTransferModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setAdminEntities runs; it is not defaulted to an empty list.
     */
    private ImmutableList<EntityInfo> _adminEntities;

    private PersonTeaserModel _personForAdminRightsTransfer;

    public EntityAdminTransferModel() {
        // for GWT serialization
    }

    public ImmutableList<EntityInfo> getAdminEntities() {
        return _adminEntities;
    }

    public void setAdminEntities(final ImmutableList<EntityInfo> adminEntities) {
        _adminEntities = adminEntities;
    }

    @Nullable
    public PersonTeaserModel getPersonForAdminRightsTransfer() {
        return _personForAdminRightsTransfer;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setPersonForAdminRightsTransfer(@Nullable final PersonTeaserModel personForAdminRightsTransfer) {
        _personForAdminRightsTransfer = personForAdminRightsTransfer;
    }
}
