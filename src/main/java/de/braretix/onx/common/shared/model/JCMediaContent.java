package de.braretix.onx.common.shared.model;

import de.braretix.onx.comments.shared.model.HasComments;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A media content (image, document) shown in the content overlay.
 *
 * @param <I> the type of its id
 */
public interface JCMediaContent<I extends JCMediaContentId> extends HasComments, Serializable {

    /**
     * The type parameter lets each kind of content return its own id type without casts.
     * mayComment is declared again only to document it for media contents.
     */
    @Nonnull
    I getId();

    /**
     * @return the author, null if unknown or not visible
     */
    @CheckForNull
    PersonTeaserModel getAuthor();

    /**
     * @return the name of the icon of the file type
     */
    @Nonnull
    String getIconUrl();

    /**
     * @return true if the user may comment on the content
     */
    @Override
    boolean mayComment();
}
