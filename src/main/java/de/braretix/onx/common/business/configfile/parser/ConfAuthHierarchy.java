package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entry of the AUTHORITY_HIERARCHY of the configuration file: an authority that implies other
 * authorities (e.g. an admin is also a member), so conditions on these hold for it too.
 */
public final class ConfAuthHierarchy extends ConfStatement {

    private final NameAndParam _nameAndParam;

    private final ImmutableList<NameAndParam> _isNameParam;

    /**
     * Both arguments are stored as given. The implied authorities keep the order of the file.
     */
    public ConfAuthHierarchy(@Nullable final ConfFilePosition pos, @Nonnull final NameAndParam nameAndParam,
            @Nonnull final ImmutableList<NameAndParam> isNameParam) {
        super(pos);
        _nameAndParam = nameAndParam;
        _isNameParam = isNameParam;
    }

    /**
     * @return the authority
     */
    @Nonnull
    public NameAndParam getNameAndParam() {
        return _nameAndParam;
    }

    /**
     * @return the authorities it implies
     */
    @Nonnull
    public ImmutableList<NameAndParam> getIsNameParam() {
        return _isNameParam;
    }

    @Override
    public void addTo(final ConfFileNode n) {
        // Registers the entry in the node's authority hierarchy through the statement's own add
        // method.
        n.addAuthHierarchy(this);
    }

    @Override
    public String toString() {
        // Printed as the authority, then " IS ", then the list of implied authorities.
        return _nameAndParam + " IS " + _isNameParam;
    }
}
