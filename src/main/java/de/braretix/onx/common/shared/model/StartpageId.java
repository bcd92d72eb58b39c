package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The id of the startpage of a person; it carries the number of the person.
 */
public final class StartpageId extends GlobalId {

    /**
     * Projects a StartpageId to its PersonId; null maps to null.
     */
    public static final Function<StartpageId, PersonId> TO_PERSON_ID = new Function<StartpageId, PersonId>() {
        @Override
        public PersonId apply(@Nullable final StartpageId input) {
            return input == null ? null : input.asPersonId();
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public StartpageId() {
        // For serialization
    }

    /**
     * @param id the number of the person
     */
    public StartpageId(final long id) {
        // The number is the person's number, not a separate startpage number. asPersonId and
        // PersonId.asStartpageId convert between them with the number unchanged.
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.STARTPAGE;
    }

    /**
     * @return the {@link PersonId} with the same number
     */
    @Nonnull
    public PersonId asPersonId() {
        // The startpage id 42 gives the PersonId 42.
        return new PersonId(getId());
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }
}
