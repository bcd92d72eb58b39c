package de.braretix.onx.person.shared.server.model;

import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

/**
 * The start page of a person as an {@link Item}: a root item that belongs to its person.
 */
public final class StartpageItem extends AbstractPersonItem<StartpageId> {

    /**
     * The person must not be null; the super constructor throws otherwise.
     */
    public StartpageItem(@Nonnull final DBPerson person) {
        super(person);
    }

    @Override
    @Nonnull
    public StartpageId getId() {
        // Derived from the person's id on every call, not stored.
        return getPerson().getId().asStartpageId();
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Selects the visitor's StartpageItem overload at compile time.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "StartpageItem[" + getId() + "]";
    }
}
