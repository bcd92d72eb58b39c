/*
 * Holds one profile section as its name, type and ordered list of attribute blocks, either passed
 * in directly or collected through the nested Builder. The Builder groups attribute values by a
 * block index in a sorted map, so blocks come out in ascending index order whatever order the
 * values are added in. Its build then turns each block builder into a block. Equality and hash
 * code cover name, type and blocks, and ATTRIBUTE_BLOCKS maps a section to its blocks.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The attribute blocks of one profile section.
 */
@ParametersAreNonnullByDefault
public final class ProfileSection {

    /**
     * Gives the blocks of a section; null gives an empty list.
     */
    public static final Function<ProfileSection, ImmutableList<ProfileAttributeBlock>> ATTRIBUTE_BLOCKS =
            new Function<ProfileSection, ImmutableList<ProfileAttributeBlock>>() {
                @Override
                public ImmutableList<ProfileAttributeBlock> apply(@Nullable final ProfileSection input) {
                    // A null section maps to an empty list rather than null, so a transform over
                    // sections that hold nulls yields no null block lists.
                    return input != null ? input.getAttributeBlocks() : ImmutableList.of();
                }
            };

    private final String _name;
    private final ProfileSectionType _type;
    private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;

    public ProfileSection(final String name, final ProfileSectionType type, final ImmutableList<ProfileAttributeBlock> attributeBlocks) {
        _name = name;
        _type = type;
        _attributeBlocks = attributeBlocks;
    }

    /**
     * @return a builder of a section that collects attribute values per block index
     */
    @Nonnull
    public static Builder builder(final String name, final ProfileSectionType type) {
        return new Builder(name, type);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ProfileSectionType getType() {
        return _type;
    }

    @Nonnull
    public ImmutableList<ProfileAttributeBlock> getAttributeBlocks() {
        return _attributeBlocks;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileSection)) {
            return false;
        }
        final ProfileSection other = (ProfileSection) obj;
        // Two sections are equal only when name, type and every block, in the same order, match;
        // hashCode below hashes the same three fields to stay consistent with this.
        return _name.equals(other._name) && _type == other._type && _attributeBlocks.equals(other._attributeBlocks);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_name, _type, _attributeBlocks);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", _name).add("type", _type).add("attributeBlocks", _attributeBlocks).toString();
    }

    /**
     * Builds a section whose blocks are ordered by their index.
     */
    public static final class Builder {
        private final String _name;
        private final ProfileSectionType _type;
        /**
         * A TreeMap keyed by block index keeps the blocks sorted by index; indexes need not be
         * contiguous or start at zero.
         */
        private final Map<Integer, ProfileAttributeBlock.Builder> _blocks = new TreeMap<>();

        private Builder(final String name, final ProfileSectionType type) {
            _name = name;
            _type = type;
        }

        /**
         * Adds the values of an attribute to the block with the index, creating the block.
         */
        @Nonnull
        public Builder addAttributeValues(final int blockIndex, final ProfileAttributeConfiguration configuration,
                final ImmutableList<String> values) {
            // The first call for an index creates its block builder from that index; later calls
            // with the same index add to the same block. Example: adding at indexes 2, 0, 2 gives
            // two blocks, index 0 first, and index 2 holding both of its attributes.
            _blocks.computeIfAbsent(blockIndex, ProfileAttributeBlock::builder).addAttributeValues(configuration, values);
            return this;
        }

        @Nonnull
        public ProfileSection build() {
            final ImmutableList.Builder<ProfileAttributeBlock> blocks = ImmutableList.builder();
            // The TreeMap yields its values in ascending key order, and gaps leave no empty block,
            // so values added at indexes 0 and 5 give a list of two blocks.
            for (final ProfileAttributeBlock.Builder block : _blocks.values()) {
                blocks.add(block.build());
            }
            return new ProfileSection(_name, _type, blocks.build());
        }
    }
}
