/*
 * Holds the detail data of one entity for the current user. The public constructor sets the stored
 * DBEntity, the membership, the option items and two child counts. Components, allowed actions,
 * subscription, the inherited-role flags and the assignee are filled afterwards through setters.
 * Tags, closing date and default tab are read from the stored entity on each call. The description
 * is handed once to the inherited setDescription when the object is built. Through
 * EntityDetailsPublicData it offers the same view contract as EntityDetailsNotVisibleException, so
 * one view can take either.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.OptionsItem;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * All the data of an entity that its detail view shows: the stored entity, its components, the
 * actions and membership of the user, the option items and the counts of its children.
 */
public class EntityDetails extends EntityBadgeBean implements EntityDetailsPublicData, Identifiable<EntityId> {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the public constructor, which reads its description at once, so it cannot be
     * null there. After the serialization constructor it stays null until serialization fills it.
     */
    private DBEntity _entity;
    private MyMemberStatus _myMemberStatus;
    /**
     * Starts as an empty immutable list, so the getter returns a list even when the serialization
     * constructor was used.
     */
    private ImmutableList<OptionsItem> _optionsItems = ImmutableList.of();
    private int _profileCount;
    private int _visibleHierarchyChildrenCount;
    /**
     * Starts empty and is replaced as a whole by setComponents; as a map key, each component type
     * has at most one model.
     */
    private ImmutableMap<ComponentType, ComponentModel> _components = ImmutableMap.of();
    /**
     * Starts as an empty immutable set and is replaced as a whole by setMay, so getMay returns a
     * set even if setMay is never called.
     */
    private ImmutableSet<Action> _may = ImmutableSet.of();
    /**
     * Null until setSubscriptionStatus is called; the setter also accepts null.
     */
    private SubscriptionStatus _subscriptionStatus;
    private boolean _showInheritedAdmins;
    private boolean _showInheritedMembers;
    private PersonTeaserModel _assignee;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityDetails() {
        // For serialization
    }

    /**
     * @param entity the stored entity
     * @param myMemberStatus the membership of the user
     * @param optionsItems the items of the options menu
     * @param profileCount the number of visible profiles below the entity
     * @param visibleHierarchyChildrenCount the number of visible direct children in the hierarchy
     */
    public EntityDetails(@Nonnull final DBEntity entity, @Nullable final MyMemberStatus myMemberStatus,
            @Nonnull final ImmutableList<OptionsItem> optionsItems, final int profileCount, final int visibleHierarchyChildrenCount) {
        _entity = entity;
        _myMemberStatus = myMemberStatus;
        _optionsItems = optionsItems;
        _profileCount = profileCount;
        _visibleHierarchyChildrenCount = visibleHierarchyChildrenCount;
        // The description is copied here, at construction only, so later changes on the stored
        // entity object do not reach it. This line also throws NullPointerException for a null
        // entity.
        setDescription(entity.getDescription());
    }

    /**
     * @return the stored entity
     */
    @Nonnull
    public DBEntity getDBEntity() {
        return _entity;
    }

    @CheckForNull
    public String getTags() {
        // Reads through to the stored entity at each call, unlike the description, which was
        // copied once.
        return _entity.getTags();
    }

    @CheckForNull
    public DateWithoutTimezone getClosingDate() {
        return _entity.getClosingDate();
    }

    @CheckForNull
    public EntityTab getDefaultTab() {
        return _entity.getDefaultTab();
    }

    @Override
    public MyMemberStatus getMyMemberStatus() {
        return _myMemberStatus;
    }

    @Nonnull
    public ImmutableList<OptionsItem> getOptionsItems() {
        return _optionsItems;
    }

    public int getProfileCount() {
        return _profileCount;
    }

    public int getVisibleHierarchyChildrenCount() {
        return _visibleHierarchyChildrenCount;
    }

    @Nonnull
    public ImmutableMap<ComponentType, ComponentModel> getComponents() {
        return _components;
    }

    public void setComponents(@Nonnull final ImmutableMap<ComponentType, ComponentModel> components) {
        _components = components;
    }

    @Override
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public void setMay(@Nonnull final ImmutableSet<Action> may) {
        _may = may;
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return _subscriptionStatus;
    }

    public void setSubscriptionStatus(@Nullable final SubscriptionStatus subscriptionStatus) {
        _subscriptionStatus = subscriptionStatus;
    }

    public boolean isShowInheritedAdmins() {
        return _showInheritedAdmins;
    }

    public void setShowInheritedAdmins(final boolean showInheritedAdmins) {
        _showInheritedAdmins = showInheritedAdmins;
    }

    public boolean isShowInheritedMembers() {
        return _showInheritedMembers;
    }

    public void setShowInheritedMembers(final boolean showInheritedMembers) {
        _showInheritedMembers = showInheritedMembers;
    }

    @CheckForNull
    public PersonTeaserModel getAssignee() {
        return _assignee;
    }

    public void setAssignee(@Nullable final PersonTeaserModel assignee) {
        _assignee = assignee;
    }
}
