/*
 * A saved section that carries new content: a headline, a text and the role names allowed to read
 * it. accept routes it to the visitor's overload for changed sections, as opposed to sections that
 * keep their content.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A new or changed section with its content and the roles allowed to read it.
 */
public class MultiWikiSectionChangedEditModel extends MultiWikiSectionEditModel {

    private static final long serialVersionUID = 1L;

    private String _headline;

    private String _text;

    private ImmutableList<String> _selectedRolesAllowedToRead;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    MultiWikiSectionChangedEditModel() {
    }

    /**
     * A null id marks a new section; the superclass stores it and getId then returns null. The
     * role list is kept as given, without a copy.
     */
    public MultiWikiSectionChangedEditModel(@Nullable final MultiWikiSectionId id, final String headline, final String text,
            @Nonnull final ImmutableList<String> selectedRolesAllowedToRead) {
        super(id);
        _headline = headline;
        _text = text;
        _selectedRolesAllowedToRead = selectedRolesAllowedToRead;
    }

    public String getHeadline() {
        return _headline;
    }

    public String getText() {
        return _text;
    }

    @Nonnull
    public ImmutableList<String> getSelectedRolesAllowedToRead() {
        return _selectedRolesAllowedToRead;
    }

    @Override
    public <T> T accept(@Nonnull final MultiWikiSectionEditModelVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
