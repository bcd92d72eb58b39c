/*
 * Carries a block's optional order index and its attribute list between the JSON API and the
 * business model. Jackson builds it from a request body through the annotated constructor. The two
 * static functions convert to and from the business block, mapping the attributes one at a time
 * through the matching ProfileAttribute function, so the list keeps its order.
 * ProfileSection.FROM_BUSINESS_MODEL applies the outgoing function to each block of a section.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.person.model.ProfileAttribute;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of a profile attribute block; the order index is absent for a block still to be
 * created, the attributes are required.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributeBlock {
   /**
    * Maps a business block and each of its attributes, keeping their order; a null block gives
    * null.
    */
   public static final Function<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock> FROM_BUSINESS_MODEL =
         new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock>() {
            @Override
            protected ProfileAttributeBlock applySafe(final de.braretix.onx.profile.model.ProfileAttributeBlock block) {
               // The order index is handed on unchanged, and toList builds a new list in source
               // order, so business attributes [a, b] become [map(a), map(b)].
               return new ProfileAttributeBlock(block.getOrderIndex(),
                     FluentIterable.from(block.getAttributes()).transform(ProfileAttribute.FROM_BUSINESS_MODEL).toList());
            }
         };

   /**
    * Reverse mapping into the business model; a null block gives null.
    */
   public static final Function<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock> TO_BUSINESS_MODEL =
         new NullPermeableFunction<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock>() {
            @Override
            protected de.braretix.onx.profile.model.ProfileAttributeBlock applySafe(final ProfileAttributeBlock block) {
               // The order index goes back as it is, possibly null, so a block that is still to be
               // created reaches the business model without an index.
               return new de.braretix.onx.profile.model.ProfileAttributeBlock(block.getOrderIndex(),
                     FluentIterable.from(block.getAttributes()).transform(ProfileAttribute.TO_BUSINESS_MODEL).toList());
            }
         };

   /**
    * Null when the request body has no "orderIndex".
    */
   private final Integer _orderIndex;
   private final ImmutableList<ProfileAttribute> _attributes;

   /**
    * With required = true, Jackson fails a body that lacks "attributes", while a missing
    * "orderIndex" simply arrives as null.
    */
   @JsonCreator
   public ProfileAttributeBlock(
         @JsonProperty(value = "orderIndex", required = false) @Nullable final Integer orderIndex,
         @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttribute> attributes) {
      // Values are stored as given, with no checks or copying.
      _orderIndex = orderIndex;
      _attributes = attributes;
   }

   @CheckForNull
   public Integer getOrderIndex() {
      return _orderIndex;
   }

   @Nonnull
   public ImmutableList<ProfileAttribute> getAttributes() {
      return _attributes;
   }
}
