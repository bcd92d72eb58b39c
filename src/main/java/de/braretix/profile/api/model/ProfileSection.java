/*
 * Sends a profile section to clients with its name, type and attribute blocks. Unlike
 * ProfileAttributeBlock, it has neither a JSON creator nor a reverse mapping.
 * ProfileAttributes.FROM_BUSINESS_MODEL applies FROM_BUSINESS_MODEL to each section, which in turn
 * maps each block through ProfileAttributeBlock.FROM_BUSINESS_MODEL, so a single call converts the
 * whole tree down to the attributes.
 */
package de.braretix.profile.api.model;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of a named, typed profile section with its ordered attribute blocks.
 */
@ParametersAreNonnullByDefault
public class ProfileSection {
   /**
    * Maps the section and, through ProfileAttributeBlock.FROM_BUSINESS_MODEL, all its blocks; a
    * null section gives null.
    */
   public static final Function<de.braretix.onx.profile.model.ProfileSection, ProfileSection> FROM_BUSINESS_MODEL =
         new NullPermeableFunction<de.braretix.onx.profile.model.ProfileSection, ProfileSection>() {
            @Override
            protected ProfileSection applySafe(final de.braretix.onx.profile.model.ProfileSection section) {
               // toList keeps the source iteration order and nothing sorts by order index, so
               // business blocks with indexes 2 then 0 stay in that order.
               return new ProfileSection(section.getName(), section.getType(),
                     FluentIterable.from(section.getAttributeBlocks()).transform(ProfileAttributeBlock.FROM_BUSINESS_MODEL).toList());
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
}
