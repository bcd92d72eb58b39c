package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The teaser of an entity in a list of child entities: its info, the teaser text and the date it
 * was published, shown as its {@link TeaserType} says. A teaser of an entity the user may not see
 * is not {@link #isVisible() visible} and carries id, type and a neutral name only.
 */
public class EntityTeaser extends EntityInfoBean {

    private static final long serialVersionUID = 1L;

    /**
     * Maps a teaser to its id; null maps to null.
     */
    public static final Function<EntityTeaser, EntityId> TO_ID = new Function<EntityTeaser, EntityId>() {
        @Override
        public EntityId apply(@Nullable final EntityTeaser input) {
            return input != null ? input.getId() : null;
        }
    };

    private TeaserType _teaserType;
    private String _teaserText;
    private DateWithoutTimezone _publicationDate;
    /**
     * True unless setVisible(false) is called; the constructor and the other setters leave it as
     * it is.
     */
    private boolean _visible = true;

    /**
     * All other fields stay null until their setters are called.
     */
    public EntityTeaser() {
        // for serialization and the setters
    }

    public TeaserType getTeaserType() {
        return _teaserType;
    }

    public void setTeaserType(final TeaserType teaserType) {
        _teaserType = teaserType;
    }

    /**
     * @return the text of the teaser (the description as plain, shortened text), or null if the
     *         teaser type shows none
     */
    @CheckForNull
    public String getTeaserText() {
        return _teaserText;
    }

    public void setTeaserText(@Nullable final String teaserText) {
        _teaserText = teaserText;
    }

    @CheckForNull
    public DateWithoutTimezone getPublicationDate() {
        return _publicationDate;
    }

    public void setPublicationDate(@Nullable final DateWithoutTimezone publicationDate) {
        _publicationDate = publicationDate;
    }

    /**
     * Answers from the flag of this teaser only.
     */
    @Override
    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(final boolean visible) {
        _visible = visible;
    }
}
