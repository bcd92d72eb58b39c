package de.braretix.onx.common.shared.model.component;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Access to all {@link ComponentType}s: the static ones and those with a parameter.
 */
public final class ComponentTypes {

    /**
     * The name of the component that lists the child entities of one type; the parameter is the
     * entity type name.
     */
    public static final String CHILD_ENTITIES = "CHILD_ENTITIES";

    /**
     * The separator of name and parameter in the database string.
     */
    private static final String SQL_SEPARATOR = ":";

    private ComponentTypes() {
        // utility class
    }

    /**
     * @return the component that lists the child entities of the type
     */
    @Nonnull
    public static ComponentType childEntities(@Nonnull final EntityType entityType) {
        return new ChildEntitiesComponentType(entityType);
    }

    /**
     * @return the names of all component types, as used in the configuration file
     */
    @Nonnull
    public static ImmutableSet<String> allCreatorNames() {
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final StaticComponentType t : StaticComponentType.values()) {
            result.add(t.getName());
        }
        // CHILD_ENTITIES comes after all the static names. The set keeps only one copy if a static
        // type had the same name.
        return result.add(CHILD_ENTITIES).build();
    }

    /**
     * @param name the name of the component type
     * @param parameter the parameter, null for static types
     * @return the component type
     * @throws IllegalArgumentException if there is no such component type
     */
    @Nonnull
    public static ComponentType valueOf(@Nonnull final String name, @Nullable final String parameter) {
        // Checked before the static types, so this name never reaches StaticComponentType.valueOf.
        if (CHILD_ENTITIES.equals(name)) {
            // Unlike the static types, this one cannot exist without a parameter.
            if (parameter == null) {
                throw new IllegalArgumentException(CHILD_ENTITIES + " needs an entity type");
            }
            return childEntities(EntityType.valueOf(parameter));
        }
        // An unknown name throws IllegalArgumentException from valueOf. The parameter is passed on
        // even for static types, which the creator receives.
        return StaticComponentType.valueOf(name).create(parameter);
    }

    /**
     * @param sqlString a string made by {@link ComponentType#getSqlString()}
     * @return the component type
     */
    @Nonnull
    public static ComponentType fromSqlString(@Nonnull final String sqlString) {
        // Splits at the first ':' only, so the parameter may itself contain ':'; without a ':' the
        // whole string is the name and the parameter is null.
        final int i = sqlString.indexOf(SQL_SEPARATOR);
        // For example, "CHILD_ENTITIES:X" gives the name CHILD_ENTITIES and the parameter X. A
        // trailing ':' gives an empty parameter, not null.
        return i < 0 ? valueOf(sqlString, null) : valueOf(sqlString.substring(0, i), sqlString.substring(i + 1));
    }

    /**
     * The component that lists the child entities of one type.
     */
    public static final class ChildEntitiesComponentType implements ComponentType {

        private static final long serialVersionUID = 1L;

        private EntityType _entityType;

        /**
         * Constructor for serialization.
         */
        @Deprecated
        ChildEntitiesComponentType() {
            // For serialization
        }

        /**
         * Package-private; outside this package, instances come only from childEntities.
         */
        ChildEntitiesComponentType(@Nonnull final EntityType entityType) {
            _entityType = entityType;
        }

        @Nonnull
        public EntityType getEntityType() {
            return _entityType;
        }

        @Override
        public String getName() {
            return CHILD_ENTITIES;
        }

        @Override
        public String name() {
            // For this type, name() and getName() are the same.
            return getName();
        }

        @Override
        public NameAndParam getNameAndParam() {
            return new NameAndParam(CHILD_ENTITIES, _entityType.getName());
        }

        @Override
        public String getSqlString() {
            // fromSqlString reads this back through EntityType.valueOf, so the round trip needs
            // getName to give a string that valueOf accepts.
            return CHILD_ENTITIES + SQL_SEPARATOR + _entityType.getName();
        }

        @Override
        public <R> R accept(final ComponentTypeVisitor<R> visitor) {
            // Passes only the entity type to the visitor, not this component.
            return visitor.visitChildEntities(_entityType);
        }

        @Override
        public int hashCode() {
            // Equality and hash depend only on the entity type, since the name is fixed for this
            // class.
            return _entityType.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof ChildEntitiesComponentType && _entityType.equals(((ChildEntitiesComponentType) obj)._entityType);
        }

        @Override
        public String toString() {
            return getSqlString();
        }
    }
}
