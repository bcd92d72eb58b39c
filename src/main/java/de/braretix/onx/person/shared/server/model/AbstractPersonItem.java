package de.braretix.onx.person.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Something of one person as an {@link Item}: a root item that belongs to its person.
 *
 * @param <I> type of the id
 */
abstract class AbstractPersonItem<I extends ItemId> implements Item<I> {

    /**
     * Never null and fixed at construction, so ids derived from the person cannot change during
     * the item's life.
     */
    private final DBPerson _person;

    AbstractPersonItem(@Nonnull final DBPerson person) {
        // A null person throws NullPointerException here, so getPerson never returns null.
        _person = Objects.requireNonNull(person);
    }

    @Nonnull
    public DBPerson getPerson() {
        return _person;
    }

    /**
     * It belongs to no other item.
     */
    @Override
    public ItemId getParentId() {
        return null;
    }

    @Override
    @Nonnull
    public ComponentType getModuleType() {
        // All person items report the hierarchy module type; neither ProfileItem nor StartpageItem
        // overrides it.
        return StaticComponentType.HIERARCHY;
    }
}
