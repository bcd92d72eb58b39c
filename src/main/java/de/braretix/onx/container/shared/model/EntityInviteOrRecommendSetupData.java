/*
 * Bundles what one invite or recommend dialog needs: three capability flags and, optionally, the
 * details of the entity. All values are set once in the constructor and only read afterwards.
 */
package de.braretix.onx.container.shared.model;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * What the dialog for inviting to or recommending an entity offers to the user.
 */
public class EntityInviteOrRecommendSetupData implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean _hasContacts;

    private boolean _maySelectHtmlContent;

    private boolean _maySelectMultiWiki;

    /**
     * May be null, as the constructor and getter annotations state, so callers have to check it
     * before use.
     */
    private EntityDetails _entityDetails;

    /**
     * Leaves the flags false and the details null until serialization fills them.
     */
    protected EntityInviteOrRecommendSetupData() {
        // for GWT serialization
    }

    public EntityInviteOrRecommendSetupData(final boolean hasContacts, final boolean maySelectHtmlContent,
            final boolean maySelectMultiWiki, @Nullable final EntityDetails entityDetails) {
        _hasContacts = hasContacts;
        _maySelectHtmlContent = maySelectHtmlContent;
        _maySelectMultiWiki = maySelectMultiWiki;
        _entityDetails = entityDetails;
    }

    public boolean isHasContacts() {
        return _hasContacts;
    }

    public boolean isMaySelectHtmlContent() {
        return _maySelectHtmlContent;
    }

    public boolean isMaySelectMultiWiki() {
        return _maySelectMultiWiki;
    }

    @Nullable
    public EntityDetails getEntityDetails() {
        return _entityDetails;
    }
}
