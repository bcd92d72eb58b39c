/*
 * Declares lookups that turn person ids, profile items or stored persons into the client models of
 * persons: teasers, badges, popup models, details and profile badge fields. Single lookups return
 * one model, and batch lookups return immutable maps keyed by person id. Each call takes an
 * authorization context. The teaser calls need one with a locale; the badge, popup and badge-field
 * calls need one with a user id; the details call needs a search context.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import java.util.Set;

/**
 * Builds the teasers, badges, popups and details of persons as the viewer may see them.
 */
public interface ProfileTeaserService {

    PersonTeaserModel getPersonTeaserById(PersonId personId, AuthorizationCheckContextWithLocale authCtx);

    /**
     * Same parameters as getPersonTeaserById; the name promises a non-null teaser.
     */
    PersonTeaserModel getPersonTeaserByIdNonnull(PersonId personId, AuthorizationCheckContextWithLocale authCtx);

    /**
     * Batch form of getPersonTeaserById. It takes a plain Set, while getPersonPopupModelsByIds
     * requires an ImmutableSet.
     */
    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeasersByIds(Set<PersonId> personIds, AuthorizationCheckContextWithLocale authorizationContext);

    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserForUserWithFullNames(Set<PersonId> personIds, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Starts from profile items that are already loaded and keyed by person id, not from bare ids.
     */
    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByDBPersons(ImmutableMap<PersonId, ProfileItem> persons, AuthorizationCheckContextWithLocale authorizationContext);

    PersonTeaserModel getPersonTeaserModelByDBPerson(DBPerson db, AuthorizationCheckContextWithLocale authorizationContext);

    ImmutableMap<PersonId, PersonBadgeModel> getPersonBadgesByIds(Set<PersonId> personIds, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * The only method here that declares InvalidIDException, a checked exception every caller must
     * handle or rethrow.
     */
    PersonDetailsModel getPersonDetailsModelById(PersonId personId, SearchAuthorizationCheckContext authorizationContext) throws InvalidIDException;

    /**
     * requiredActions accepts a set of any Action subtype, because of the wildcard.
     */
    ImmutableMap<PersonId, PersonPopupModel> getPersonPopupModelsByIds(ImmutableSet<PersonId> personIds, ImmutableSet<? extends Action> requiredActions, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Returns a list multimap, so one person id can map to several badge fields in order.
     */
    ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields(Set<PersonId> personIds, AuthorizationCheckContextWithUserId authCtx);
}
