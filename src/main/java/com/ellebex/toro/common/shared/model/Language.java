package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A language the platform is available in: its ISO 639 code (e.g. "de") and its name.
 */
public class Language implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;

    private String _name;

    /**
     * For serialization and iBATIS.
     */
    public Language() {
        // for serialization
    }

    public Language(@Nonnull final String id, @Nonnull final String name) {
        _id = id;
        _name = name;
    }

    /**
     * @return the ISO 639 code, e.g. "de"
     */
    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    /**
     * @return the name of the language
     */
    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    @Override
    public int hashCode() {
        // Only the id counts, so languages with the same code but different names are equal. A
        // null id hashes to 0.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Two null ids are equal, which matches hashCode.
        return this == obj || (obj instanceof Language && (_id == null ? ((Language) obj)._id == null : _id.equals(((Language) obj)._id)));
    }

    @Override
    public String toString() {
        // This returns the code only, or null while unset.
        return _id;
    }
}
