/*
 * Holds, for one parent entity type, the minimum and maximum number of parents and two pairs of
 * flags for admin and member inheritance. The public constructor sets these values and the getters
 * only read them. No setters exist, so an instance keeps its values after construction. The
 * serialization constructor leaves the fields at Java defaults: a null type, counts of 0 and false
 * flags.
 */
package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * What the configuration allows for parents of one type of an entity type: how many, and whether
 * members and admins are inherited from them.
 */
public class ParentEntityConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityType _parentEntityType;
    private int _minCount;
    private int _maxCount;
    private boolean _inheritsAdminEnabled;
    private boolean _inheritsAdminDefaultValue;
    private boolean _inheritsMemberEnabled;
    private boolean _inheritsMemberDefaultValue;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ParentEntityConfig() {
        // For serialization
    }

    /**
     * Stores each argument as given. No check ties minCount to maxCount, or either flag of a pair
     * to the other, so the getters return exactly these values.
     */
    public ParentEntityConfig(@Nonnull final EntityType parentEntityType, final int minCount, final int maxCount,
            final boolean inheritsAdminEnabled, final boolean inheritsAdminDefaultValue, final boolean inheritsMemberEnabled,
            final boolean inheritsMemberDefaultValue) {
        _parentEntityType = parentEntityType;
        _minCount = minCount;
        _maxCount = maxCount;
        _inheritsAdminEnabled = inheritsAdminEnabled;
        _inheritsAdminDefaultValue = inheritsAdminDefaultValue;
        _inheritsMemberEnabled = inheritsMemberEnabled;
        _inheritsMemberDefaultValue = inheritsMemberDefaultValue;
    }

    /**
     * The Nonnull promise rests on the caller of the public constructor, which does not itself
     * reject a null type.
     */
    @Nonnull
    public EntityType getParentEntityType() {
        return _parentEntityType;
    }

    public int getMinCount() {
        return _minCount;
    }

    public int getMaxCount() {
        return _maxCount;
    }

    public boolean isInheritsAdminEnabled() {
        return _inheritsAdminEnabled;
    }

    public boolean isInheritsAdminDefaultValue() {
        return _inheritsAdminDefaultValue;
    }

    public boolean isInheritsMemberEnabled() {
        return _inheritsMemberEnabled;
    }

    public boolean isInheritsMemberDefaultValue() {
        return _inheritsMemberDefaultValue;
    }
}
