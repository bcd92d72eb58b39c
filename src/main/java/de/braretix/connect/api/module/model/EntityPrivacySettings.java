/*
 * Carries the role names for the visibility, joining, join-request and inviting rules of an
 * entity's info tab, plus two workstream-public flags. All values sit in final fields with
 * getters. The static from method builds an instance from the business-layer settings, copying
 * each rule collection into an ImmutableSet and copying both flags. The constructor, by contrast,
 * stores the sets it receives as they are.
 */
package de.braretix.connect.api.module.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of the privacy settings shown on an entity's info tab: the role names of each rule and
 * the workstream-public flags.
 */
@ParametersAreNonnullByDefault
public class EntityPrivacySettings {

  private final ImmutableSet<String> _visibilityRules;
  private final ImmutableSet<String> _joiningRules;
  private final ImmutableSet<String> _joinRequestRules;
  private final ImmutableSet<String> _invitingRules;
  private final boolean _workstreamPublicVisible;
  private final boolean _workstreamPublicRolesExists;

  public EntityPrivacySettings(
      final ImmutableSet<String> visibilityRules,
      final ImmutableSet<String> joiningRules,
      final ImmutableSet<String> joinRequestRules,
      final ImmutableSet<String> invitingRules,
      final boolean workstreamPublicVisible,
      final boolean workstreamPublicRolesExists) {
    // The sets are kept without copying; being ImmutableSet already, they cannot change after
    // construction.
    _visibilityRules = visibilityRules;
    _joiningRules = joiningRules;
    _joinRequestRules = joinRequestRules;
    _invitingRules = invitingRules;
    _workstreamPublicVisible = workstreamPublicVisible;
    _workstreamPublicRolesExists = workstreamPublicRolesExists;
  }

  /**
   * Copies the business settings; null gives null.
   */
  @CheckForNull
  public static EntityPrivacySettings from(@Nullable final EntityInfoTabPrivacySettings settings) {
    // Null in gives null out, not an instance with empty sets.
    if (settings == null) {
      return null;
    }
    // ImmutableSet.copyOf keeps the first occurrence of each role name in iteration order, so
    // duplicates collapse. A null element throws NullPointerException.
    return new EntityPrivacySettings(
        ImmutableSet.copyOf(settings.getVisibilityRules()),
        ImmutableSet.copyOf(settings.getJoiningRules()),
        ImmutableSet.copyOf(settings.getJoinRequestRules()),
        ImmutableSet.copyOf(settings.getInvitingRules()),
        settings.isWorkstreamPublicVisible(),
        settings.isWorkstreamPublicRolesExists());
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

  public boolean isWorkstreamPublicVisible() {
    return _workstreamPublicVisible;
  }

  public boolean isWorkstreamPublicRolesExists() {
    return _workstreamPublicRolesExists;
  }
}
