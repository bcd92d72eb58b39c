/*
 * A `Person` plus one non-null flag, `mayChatWith`; all other values go unchanged to `Person`'s
 * constructor.
 */
package de.braretix.connect.api.person.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A person as shown on its detail page: the person plus whether the requester may chat with it.
 */
@ParametersAreNonnullByDefault
public class PersonDetails extends Person {

  private static final long serialVersionUID = 1L;

  /**
   * A primitive, so unlike the inherited blocked and activated flags it always has a value.
   */
  private final boolean _mayChatWith;

  public PersonDetails(final ProfileId id,
                       final String name,
                       @Nullable final String firstname,
                       @Nullable final String lastname,
                       @Nullable final String imageUrl,
                       @Nullable final String imageUrlPattern,
                       @Nullable final String language,
                       @Nullable final ImmutableList<String> activeComponentTypes,
                       final boolean visible,
                       @Nullable final Boolean activated,
                       @Nullable final Boolean blocked,
                       final boolean deleted,
                       final boolean mayChatWith) {
    // Activated and blocked are passed on as given and may stay null, while visible and deleted
    // are primitives here.
    super(id, name, firstname, lastname, imageUrl, imageUrlPattern, language, activeComponentTypes, visible,
        activated, blocked, deleted);
    _mayChatWith = mayChatWith;
  }

  public boolean isMayChatWith() {
    return _mayChatWith;
  }
}
