package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * What the client shows of a person in lists and links: name, image and state. For a person the
 * viewer may not see, a placeholder carries only the id, a substitute name and the state.
 */
public interface PersonTeaserModel extends Teaser<PersonId, ItemType>, Serializable {

    /**
     * Gives the full name of a teaser; null stays null.
     */
    Function<PersonTeaserModel, String> TO_FULL_NAME = new Function<PersonTeaserModel, String>() {
        @Override
        public String apply(@Nullable final PersonTeaserModel input) {
            return input != null ? input.getFullName() : null;
        }
    };

    @Override
    PersonId getId();

    /**
     * @return {@link ItemType#PROFILE}: a person is shown by its profile
     */
    @Override
    ItemType getType();

    /**
     * @return the full name, as {@link #getFullName()}
     */
    @Override
    String getName();

    /**
     * @return the full name, or for a placeholder the substitute name (e.g. "secret" or "deleted user")
     */
    String getFullName();

    /**
     * For a placeholder this is the same substitute name as the full name.
     */
    String getShortName();

    /**
     * @return the image of the person; null if there is none or the person is not visible
     */
    @Nullable
    String getLogo();

    /**
     * Null for a placeholder, so callers must not count on a first name, last name or language.
     */
    @Nullable
    String getFirstname();

    @Nullable
    String getLastname();

    @Nullable
    String getLanguageId();

    /**
     * Active, blocked and deleted are kept even by a placeholder, so the state of a hidden person
     * is still known.
     */
    boolean isActive();

    boolean isBlocked();

    boolean isDeleted();

    /**
     * @return false for a placeholder of a person the viewer may not see
     */
    boolean isVisible();
}
