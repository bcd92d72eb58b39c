package de.braretix.onx.person.shared.server.model;

import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.model.DBPerson;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The start page of a person as an {@link Item}: a root item that belongs to its person.
 */
public final class StartpageItem implements Item<StartpageId> {

    private final DBPerson _person;

    public StartpageItem(@Nonnull final DBPerson person) {
        _person = Objects.requireNonNull(person);
    }

    @Nonnull
    public DBPerson getPerson() {
        return _person;
    }

    @Override
    @Nonnull
    public StartpageId getId() {
        return _person.getId().asStartpageId();
    }

    /**
     * A start page belongs to no other item.
     */
    @Override
    public ItemId getParentId() {
        return null;
    }

    @Override
    @Nonnull
    public ComponentType getModuleType() {
        return StaticComponentType.HIERARCHY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "StartpageItem[" + getId() + "]";
    }
}
