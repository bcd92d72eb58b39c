package de.braretix.onx.multiwiki.shared.model;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A section of a multi wiki as it is saved: changed (with its new content) or unchanged (only its
 * id). A new section has no id yet.
 */
public abstract class MultiWikiSectionEditModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The visitor design pattern.
     *
     * @param <T>
     *          the type of the result for the visits
     */
    public interface MultiWikiSectionEditModelVisitor<T> {

        /**
         * One overload per subclass; adding a subclass means adding a visit method here and in
         * every visitor.
         */
        T visit(@Nonnull MultiWikiSectionChangedEditModel editModel);

        T visit(@Nonnull MultiWikiSectionUnchangedEditModel editModel);
    }

    /**
     * Null for a section that has not been saved yet.
     */
    private MultiWikiSectionId _id;

    /**
     * Infrastructure constructor.
     */
    protected MultiWikiSectionEditModel() {
    }

    protected MultiWikiSectionEditModel(final MultiWikiSectionId id) {
        _id = id;
    }

    /**
     * @return the id of the section, null for a new section
     */
    @CheckForNull
    public MultiWikiSectionId getId() {
        return _id;
    }

    /**
     * Each subclass calls back the visit overload matching its own type.
     */
    public abstract <T> T accept(@Nonnull MultiWikiSectionEditModelVisitor<T> visitor);
}
