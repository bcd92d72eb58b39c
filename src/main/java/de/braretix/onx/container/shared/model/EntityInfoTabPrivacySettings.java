package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The privacy settings of an entity as its information tab shows them: the names of the roles that
 * may see, join, ask to join and invite, and whether its workstream is public.
 */
public class EntityInfoTabPrivacySettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The serialization constructor leaves these sets null, so isEmpty throws NullPointerException
     * until they are filled.
     */
    private ImmutableSet<String> _visibilityRules;
    private ImmutableSet<String> _joiningRules;
    private ImmutableSet<String> _joinRequestRules;
    private ImmutableSet<String> _invitingRules;
    private boolean _workstreamPublicVisible;
    /**
     * The two workstream flags are set independently of each other and of the rule sets.
     */
    private boolean _workstreamPublicRolesExists;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityInfoTabPrivacySettings() {
        // For serialization
    }

    public EntityInfoTabPrivacySettings(@Nonnull final ImmutableSet<String> visibilityRules, @Nonnull final ImmutableSet<String> joiningRules,
            @Nonnull final ImmutableSet<String> joinRequestRules, @Nonnull final ImmutableSet<String> invitingRules,
            final boolean workstreamPublicVisible, final boolean workstreamPublicRolesExists) {
        // The sets are stored as given. They are ImmutableSets, so no copy is needed, and null is
        // not checked.
        _visibilityRules = visibilityRules;
        _joiningRules = joiningRules;
        _joinRequestRules = joinRequestRules;
        _invitingRules = invitingRules;
        _workstreamPublicVisible = workstreamPublicVisible;
        _workstreamPublicRolesExists = workstreamPublicRolesExists;
    }

    @Nonnull
    public ImmutableSet<String> getVisibilityRules() {
        return _visibilityRules;
    }

    @Nonnull
    public ImmutableSet<String> getJoiningRules() {
        return _joiningRules;
    }

    @Nonnull
    public ImmutableSet<String> getJoinRequestRules() {
        return _joinRequestRules;
    }

    @Nonnull
    public ImmutableSet<String> getInvitingRules() {
        return _invitingRules;
    }

    /**
     * @return true if roles that make the workstream public may see the entity
     */
    public boolean isWorkstreamPublicVisible() {
        return _workstreamPublicVisible;
    }

    /**
     * @return true if any roles that make the workstream public are configured
     */
    public boolean isWorkstreamPublicRolesExists() {
        return _workstreamPublicRolesExists;
    }

    /**
     * @return true if no rule lists any role
     */
    public boolean isEmpty() {
        // The workstream flags are not part of this check, so isEmpty can be true while either
        // flag is set.
        return _visibilityRules.isEmpty() && _joiningRules.isEmpty() && _joinRequestRules.isEmpty() && _invitingRules.isEmpty();
    }
}
