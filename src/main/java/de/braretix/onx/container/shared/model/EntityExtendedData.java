package de.braretix.onx.container.shared.model;

import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.io.Serializable;
import java.util.List;

/**
 * The privacy settings of an entity as saved from its privacy configurator: the privacies of its
 * parent links and the roles selected for inviting and for the newsletter.
 */
public class EntityExtendedData implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityId _entityId;

    private List<DBEntityLinkedEntityPrivacy> _privacyData;

    private List<String> _invitingRule;

    private List<String> _newsletterRule;

    /**
     * This leaves every field null until deserialization fills them.
     */
    protected EntityExtendedData() {
        // for GWT serialization
    }

    public EntityExtendedData(final EntityId entityId, final List<DBEntityLinkedEntityPrivacy> privacyData,
            final List<String> invitingRule, final List<String> newsletterRule) {
        // The lists are stored as given, not copied, and are not checked for null. Later changes
        // by the caller show through the getters.
        _entityId = entityId;
        _privacyData = privacyData;
        _invitingRule = invitingRule;
        _newsletterRule = newsletterRule;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public List<DBEntityLinkedEntityPrivacy> getPrivacyData() {
        return _privacyData;
    }

    public List<String> getInvitingRule() {
        return _invitingRule;
    }

    public List<String> getNewsletterRule() {
        return _newsletterRule;
    }
}
