/*
 * Person teaser for a message participant that also carries optional first and last names. Two
 * factories create it: fromJson builds one from a JSON payload without names, while fromDB also
 * accepts the names. Both go through the protected constructor, which hands the shared fields to
 * PersonTeaser with a null final argument. TO_PROFILE_ID exposes the participant's id as a Guava
 * function.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class Participant extends PersonTeaser
{
    /**
     * Guava function that reads a participant's id through getId; the mapping itself is in
     * applySafe.
     */
    public static final Function<Participant, ProfileId> TO_PROFILE_ID =
            new NullPermeableFunction<Participant, ProfileId>()
            {
                @Override
                protected ProfileId applySafe(final Participant participant)
                {
                    return participant.getId();
                }
            };

    private static final long serialVersionUID = 1L;

    private final String _firstname;
    private final String _lastname;

    protected Participant(final ProfileId id,
                          final String name,
                          @Nullable final String firstname,
                          @Nullable final String lastname,
                          @Nullable final String imageUrl,
                          @Nullable final String imageUrlPattern,
                          final boolean deleted,
                          @Nullable final Boolean blocked,
                          @Nullable final Boolean activated)
    {
        // The last PersonTeaser argument is always passed as null, so no participant carries a
        // value for it.
        super(id, name, imageUrl, imageUrlPattern, deleted, blocked, activated, null);
        this._firstname = firstname;
        this._lastname = lastname;
    }

    @Nonnull
    @JsonCreator
    public static Participant fromJson(@JsonProperty("id") final ProfileId id,
                                       @JsonProperty("name") final String name,
                                       @JsonProperty("imageUrl") @Nullable final String imageUrl,
                                       @JsonProperty("imageUrlPattern") @Nullable final String imageUrlPattern,
                                       @JsonProperty("deleted") final boolean deleted,
                                       @JsonProperty("blocked") @Nullable final Boolean blocked,
                                       @JsonProperty("activated") @Nullable Boolean activated)
    {
        // fromJson takes no firstname or lastname, so both are null on deserialized participants;
        // such properties in the JSON are ignored because of the class annotation.
        return new Participant(id, name, null, null, imageUrl, imageUrlPattern, deleted, blocked, activated);
    }

    @Nonnull
    public static Participant fromDB(final ProfileId id,
                                     final String name,
                                     @Nullable final String firstname,
                                     @Nullable final String lastname,
                                     @Nullable final String imageUrl,
                                     @Nullable final String imageUrlPattern,
                                     final boolean deleted,
                                     @Nullable final Boolean activated,
                                     @Nullable final Boolean blocked)
    {
        return new Participant(id, name, firstname, lastname, imageUrl, imageUrlPattern, deleted, blocked, activated);
    }

    /**
     * Null for participants created through fromJson, and for fromDB callers that pass no first
     * name.
     */
    @CheckForNull
    public String getFirstname()
    {
        return _firstname;
    }

    @CheckForNull
    public String getLastname()
    {
        return _lastname;
    }
}
