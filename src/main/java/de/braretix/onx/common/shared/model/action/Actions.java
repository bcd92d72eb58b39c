package de.braretix.onx.common.shared.model.action;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Factory methods for the {@link DynamicAction}s.
 */
public final class Actions {

    /**
     * The actions that allow to modify the tabs of the entity edit dialog.
     */
    public static final ImmutableSet<Action> ENTITY_EDIT_TAB_ACTIONS = ImmutableSet.<Action>copyOf(
        createTabNameBasedAction(DynamicActionCreator.ENTITY_MODIFY_TAB));

    private Actions() {
        // utility class
    }

    /**
     * @return the action to create an entity of the type
     */
    @Nonnull
    public static DynamicAction entityCreate(@Nonnull final EntityType entityType) {
        // The parameter is the entity type's name, so two types with the same name yield equal
        // actions.
        return DynamicActionCreator.ENTITY_CREATE.create(entityType.getName());
    }

    /**
     * @return the action to create an entity of the type from the start page
     */
    @Nonnull
    public static DynamicAction startpageCreateEntity(@Nonnull final EntityType entityType) {
        return DynamicActionCreator.STARTPAGE_CREATE_ENTITY.create(entityType.getName());
    }

    /**
     * @return the action to select an entity of the type as parent
     */
    @Nonnull
    public static DynamicAction entitySelectParent(@Nonnull final EntityType entityType) {
        return DynamicActionCreator.ENTITY_SELECT_PARENT.create(entityType.getName());
    }

    /**
     * @return the action to modify the parent of the type of an entity
     */
    @Nonnull
    public static DynamicAction entityModifyParent(@Nonnull final EntityType entityType) {
        return DynamicActionCreator.ENTITY_MODIFY_PARENT.create(entityType.getName());
    }

    /**
     * @return the action to modify the tab of the entity edit dialog
     */
    @Nonnull
    public static DynamicAction entityModifyTab(@Nonnull final TabNameForConfiguration tab) {
        // The enum constant name is used, the same string that createTabNameBasedAction uses, so
        // every result of this method is contained in ENTITY_EDIT_TAB_ACTIONS.
        return DynamicActionCreator.ENTITY_MODIFY_TAB.create(tab.name());
    }

    /**
     * @return the actions of the creator for every entity type
     */
    @Nonnull
    public static ImmutableSet<DynamicAction> createEntityTypeBasedAction(@Nonnull final DynamicActionCreator creator,
            @Nonnull final Iterable<EntityType> entityTypes) {
        final ImmutableSet.Builder<DynamicAction> result = ImmutableSet.builder();
        // The set drops duplicates, so repeated types, or types sharing a name, give one action.
        // An empty iterable gives an empty set.
        for (final EntityType entityType : entityTypes) {
            result.add(creator.create(entityType.getName()));
        }
        return result.build();
    }

    /**
     * @return the actions of the creator for every tab of the entity edit dialog
     */
    @Nonnull
    public static ImmutableSet<DynamicAction> createTabNameBasedAction(@Nonnull final DynamicActionCreator creator) {
        final ImmutableSet.Builder<DynamicAction> result = ImmutableSet.builder();
        // The order follows the declaration order of TabNameForConfiguration, which ImmutableSet
        // keeps when iterating.
        for (final TabNameForConfiguration tab : TabNameForConfiguration.values()) {
            result.add(creator.create(tab.name()));
        }
        return result.build();
    }
}
