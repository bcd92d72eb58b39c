package de.braretix.onx.profile.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One block of a profile section: a group of attributes entered together, e.g. one entry of a
 * career. The order index is the block's position in the section; null for a block not stored yet.
 */
@ParametersAreNonnullByDefault
public final class ProfileAttributeBlock {

    /**
     * Gives the attributes of a block; null gives an empty list.
     */
    public static final Function<ProfileAttributeBlock, ImmutableList<ProfileAttribute>> ATTRIBUTES =
            new Function<ProfileAttributeBlock, ImmutableList<ProfileAttribute>>() {
                @Override
                public ImmutableList<ProfileAttribute> apply(@Nullable final ProfileAttributeBlock input) {
                    return input != null ? input.getAttributes() : ImmutableList.of();
                }
            };

    private final Integer _orderIndex;
    private final ImmutableList<ProfileAttribute> _attributes;

    public ProfileAttributeBlock(@Nullable final Integer orderIndex, final ImmutableList<ProfileAttribute> attributes) {
        _orderIndex = orderIndex;
        _attributes = attributes;
    }

    /**
     * @return a builder of a block with the order index
     */
    @Nonnull
    public static Builder builder(@Nullable final Integer orderIndex) {
        return new Builder(orderIndex);
    }

    @CheckForNull
    public Integer getOrderIndex() {
        return _orderIndex;
    }

    @Nonnull
    public ImmutableList<ProfileAttribute> getAttributes() {
        return _attributes;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileAttributeBlock)) {
            return false;
        }
        final ProfileAttributeBlock other = (ProfileAttributeBlock) obj;
        return Objects.equals(_orderIndex, other._orderIndex) && _attributes.equals(other._attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_orderIndex, _attributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("orderIndex", _orderIndex).add("attributes", _attributes).toString();
    }

    /**
     * Collects the attributes of a block in the order they are added. Values added again for an
     * attribute are appended to its values.
     */
    public static final class Builder {
        private final Integer _orderIndex;
        private final Map<String, ProfileAttribute> _attributes = new LinkedHashMap<>();

        private Builder(@Nullable final Integer orderIndex) {
            _orderIndex = orderIndex;
        }

        @Nonnull
        public Builder addAttributeValues(final ProfileAttributeConfiguration configuration, final ImmutableList<String> values) {
            final ProfileAttribute existing = _attributes.get(configuration.getName());
            final ImmutableList<String> allValues = existing == null ? values
                    : ImmutableList.<String> builder().addAll(existing.getValues()).addAll(values).build();
            _attributes.put(configuration.getName(), new ProfileAttribute(configuration.getName(), configuration.getType(), allValues));
            return this;
        }

        @Nonnull
        public ProfileAttributeBlock build() {
            return new ProfileAttributeBlock(_orderIndex, ImmutableList.copyOf(_attributes.values()));
        }
    }
}
