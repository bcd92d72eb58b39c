/*
 * A right that carries an EntityType parameter alongside the creator kind that made it. Visitors
 * are dispatched by switching on the creator. Equality and hashing use both creator and parameter,
 * so two instances with the same kind and type act as the same set member or map key.
 */
package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * A right with an entity type as parameter, made by its {@link DynamicRightCreator}.
 */
public final class DynamicRight implements Right {

    private static final long serialVersionUID = 1L;

    private DynamicRightCreator _creator;
    private EntityType _param;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    DynamicRight() {
        // For serialization
    }

    /**
     * Package-private, so instances come from DynamicRightCreator.create or the Rights factory.
     */
    DynamicRight(@Nonnull final DynamicRightCreator creator, @Nonnull final EntityType param) {
        _creator = creator;
        _param = param;
    }

    @Nonnull
    public DynamicRightCreator getCreator() {
        return _creator;
    }

    @Nonnull
    public EntityType getParam() {
        return _param;
    }

    @Override
    @Nonnull
    public String getName() {
        return _creator.getName();
    }

    @Override
    @Nonnull
    public NameAndParam getNameAndParam() {
        // Pairs the creator's name with the parameter type's name, e.g. ENTITY_CHANGE_PARENT with
        // GROUP's name.
        return new NameAndParam(_creator.getName(), _param.getName());
    }

    @Override
    public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
        // A creator constant without a case here falls to default and throws
        // IllegalStateException.
        switch (_creator) {
        case ENTITY_CHANGE_PARENT:
            return visitor.visitEntityChangeParent(_param);
        default:
            throw new IllegalStateException("Unknown right " + _creator);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal rights hash alike.
        return 31 * _creator.hashCode() + _param.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DynamicRight)) {
            return false;
        }
        final DynamicRight other = (DynamicRight) obj;
        return _creator == other._creator && _param.equals(other._param);
    }

    @Override
    public String toString() {
        // Yields the creator name followed by the parameter type's name in parentheses.
        return getName() + "(" + _param.getName() + ")";
    }
}
