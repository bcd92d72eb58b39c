/*
 * Issues each person a secret iCal feed token and turns that token into an ICS calendar of the
 * events the person can see. getICalAccessToken returns the stored token or inserts a new random
 * one, and updateTokenStatus and invalidateICalTokenForUser change it through the write data
 * service. getICS checks the feature flag and the token, runs a search as the token's owner for
 * recent events of the configured entity type, and maps each hit to EntityDetails through an inner
 * visitor. createICS then builds one VEvent per entity, adding admin names, whole-day handling and
 * a busy or free marking taken from the person's membership roles.
 */
package de.braretix.onx.calendar.business.impl;

import biweekly.Biweekly;
import biweekly.ICalVersion;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.CalendarScale;
import biweekly.property.Status;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.calendar.business.CalendarFeedReadDataService;
import de.braretix.onx.calendar.business.CalendarFeedService;
import de.braretix.onx.calendar.business.CalendarFeedWriteDataService;
import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StartDateSubFilter;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the injected collaborators; every method reads or writes
 * through them.
 */
@Service
@ParametersAreNonnullByDefault
public class CalendarFeedServiceImpl implements CalendarFeedService {

	@Autowired
	private SearchService _searchService;

	@Autowired
	private AuthorizationContextProvider _authContextProvider;

	@Autowired
	private ConfigService _configService;

	@Autowired
	private CalendarFeedReadDataService _calendarReadDataService;

	@Autowired
	private CalendarFeedWriteDataService _calendarWriteDataService;

	@Autowired
	private EntityMemberService _entityMemberService;

	@Autowired
	private EntityDetailsService _entityDetailsService;

	@Autowired
	private PersonService _personService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private Clock _clock;

	@Autowired
	private ServerUrlUtil _serverUrlUtil;

	@Autowired
	private InternalLinkService _internalLinkService;

	/**
	 * A stored row is reused with its own active flag, so repeated calls return the same token and
	 * URL. A new token is created only when no row exists or the row's token is null.
	 */
	@Override
	public ICalAccessToken getICalAccessToken(final PersonId personId) {
		final DBICalAccessToken accessToken = _calendarReadDataService.getTokenByPersonId(personId);

		if (accessToken != null) {
			final String token = accessToken.getToken();
			// A row whose token is null falls through to creating a fresh token, so no URL is ever
			// built without a token in it.
			if (token != null) {
				final String url = _serverUrlUtil.getSystemDomainWithPath(UrlUtil.getICalUrl(token));

				return new ICalAccessToken(token, url, accessToken.isActive());
			}
		}

		final String newToken = createNewToken();

		// Success means exactly one written row; a result of 0 or anything other than 1 ends in
		// the ServiceException below.
		final int result = _calendarWriteDataService.createICalAccessToken(newToken, personId);

		if (result == 1) {
			final String url = _serverUrlUtil.getSystemDomainWithPath(UrlUtil.getICalUrl(newToken));

			// The freshly created token is reported as inactive, so the caller sees the feed as
			// switched off.
			return new ICalAccessToken(newToken, url, false);
		}

		throw new ServiceException("Could not create ICal token for user with id " + personId);
	}

	@Nonnull
	private String createNewToken() {
		// A random UUID string is the whole credential in the feed URL, since getICS finds the
		// person by this value alone.
		return UUID.randomUUID().toString();
	}

	/**
	 * Delegates entirely to the write data service; what invalidation changes in storage is
	 * decided there.
	 */
	@Override
	public void invalidateICalTokenForUser(final PersonId personId) {
		_calendarWriteDataService.invalidateICalAccessToken(personId);
	}

	/**
	 * The checks run in a fixed order (feature flag, token row, person id, active flag), and each
	 * failure throws PermissionDeniedException before any search or calendar work happens.
	 */
	@Override
	public String getICS(final String token) {

		// While the header calendar icon is disabled, every feed request is refused, whatever the
		// token.
		if (!_configService.isHeaderCalendarIconEnabled()) {
			throw new PermissionDeniedException();
		}

		final DBICalAccessToken accessToken = _calendarReadDataService.getPersonIdByToken(token);
		if (accessToken == null) {
			throw new PermissionDeniedException("Invalid ical access token: " + token + " - no corresponding access token");
		}

		final PersonId personId = accessToken.getPersonId();
		if (personId == null) {
			throw new PermissionDeniedException("Invalid ical access token: " + token + " - no corresponding personId");
		}

		if (!accessToken.isActive()) {
			throw new PermissionDeniedException("Invalid ical access token: " + token + " - ical feed is deactivated");
		}

		// Events are loaded with the token owner's own authorization, not the caller's, because a
		// feed request carries only the token.
		final List<EntityDetails> events = getEventsForUser(personId);
		return createICS(personId, events);
	}

	@Nonnull
	private List<EntityDetails> getEventsForUser(final PersonId personId) {
		final AuthorizationContext auth = _authContextProvider.getAuthorizationContextForUser(personId);
		final EntityType entityType = _configService.getHeaderCalendarEntityType();

		// The cutoff is now minus the configured number of days; for example, with a maximum age
		// of 30, a call at noon on the 31st gives noon on the 1st as the start-date filter value.
		final DateTime findEntitiesSince = _clock.now().minusDays(_configService.getCalendarFeedMaxEventAge());
		final StartDateSubFilter startDateSubFilter = new StartDateSubFilter(findEntitiesSince.toDate());
		final SearchParameters searchParameters = new SearchParameters(null, FilterTypes.getByEntityType(entityType),
				SearchContext.MY_CONTENT, null, null, SortType.TIME_ASCENDING, ImmutableSet.of(startDateSubFilter),
				SearchProviderId.JUCO_ID, StaticSearchFacetParameters.DEFAULT_FACETS);
		// Offset 0 and a limit of Integer.MAX_VALUE fetch every hit in a single page, so no paging
		// happens here.
		final SearchResult<FederatedSearchResultEntry> result = _searchService.search(searchParameters, 0, Integer.MAX_VALUE, null,
				auth);

		// The visitor returns null for every badge kind except entities; those nulls are removed
		// by the notNull filter below.
		final Function<FederatedSearchResultEntry, EntityDetails> searchResultToEntityInfoFunction = new NullPermeableFunction<FederatedSearchResultEntry, EntityDetails>() {
			@Override
			protected EntityDetails applySafe(final FederatedSearchResultEntry input) {
				return input.invite(new EntityDetailsSearchResultVisitor(auth));
			}
		};

		// toList keeps the search's ascending time order, which is the order the events are
		// written to the calendar.
		return FluentIterable.from(result.getResults()).transform(searchResultToEntityInfoFunction).filter(Predicates.notNull())
				.toList();
	}

	@Override
	public String createICS(final PersonId personId,final List<EntityDetails> events) {
		// needed to display the event status in the user's calendar:
		final Map<EntityId, EntityMemberWithEntityType> memberships = _entityMemberService.getMemberByPersonIdAndEntityIds(personId,
				Identifiables.toIdSet(events));

		final DBPerson person = _personService.getPersonByIdNotNull(personId);

		if (!person.isActive() || person.isDeleted()) {
			throw new PermissionDeniedException("The user's profile is " + (person.isDeleted() ? "deleted" : "deactivated"));
		}

		// Calendar-level properties: Gregorian scale, method PUBLISH and iCalendar version 2.0.
		final ICalendar ical = new ICalendar();
		ical.setCalendarScale(CalendarScale.gregorian());
		ical.setMethod("PUBLISH"); //$NON-NLS-1$
		ical.setVersion(ICalVersion.V2_0);

		for (final EntityDetails entity : events) {

			final String eventUrl = _internalLinkService.getEntityUrl(entity.getId(), InternalLinkService.LinkType.URL);

			final VEvent event = new VEvent();

			// The UID joins the entity id and the system domain, for example 42@host, so the same
			// entity keeps the same UID on every download of the feed.
			final StringBuilder uid = new StringBuilder();
			uid.append(entity.getId().getId());
			uid.append('@');
			uid.append(_serverUrlUtil.getSystemDomain());
			event.setUid(uid.toString());
			event.setStatus(Status.confirmed());
			event.setSummary(entity.getName());
			event.setLocation(entity.getLocation());
			// The description holds the entity URL, the admin names, the description with HTML
			// stripped, and the location, separated by blank lines. Only the admin list goes
			// through escapeText. An authorization context is fetched anew for each event.
			event.setDescription(
					eventUrl + "\n\nAdmins: " //$NON-NLS-1$
							+ escapeText(adminList(entity, _authContextProvider.getAuthorizationContextForUser(personId))) + "\n\n" //$NON-NLS-1$
							+ StringUtil.stripHTML(entity.getDescription()) + "\n\n" + entity.getLocation()); //$NON-NLS-1$
			event.setUrl(eventUrl);

			// Whole-day events are written as date values without a time (the false argument);
			// other events keep their time (true).
			if (Dates.isWholeDay(entity.getStartAt(), entity.getEndAt())) {
				event.setDateStart(entity.getStartAt(), false);
				final DateWithoutTimezone endDate = entity.getEndAt();
				if (endDate != null) {
					// The end is moved one day later because an all-day iCalendar end is
					// exclusive: an event ending on the 5th is written with an end date of the
					// 6th.
					event.setDateEnd(new DateTime(endDate.getTime()).plusDays(1).toDate(), false);
				} else {
					event.setDateEnd(null, false);
				}
			} else {
				event.setDateStart(entity.getStartAt(), true);
				event.setDateEnd(entity.getEndAt(), true);
			}

			// A person with no membership for this entity gets an empty role set and so counts as
			// not attending.
			final EntityMemberWithEntityType membership = memberships.get(entity.getId());
			final ImmutableSet<EntityMemberRole> roles = membership != null ? membership.getRoles() : ImmutableSet.<EntityMemberRole> of();

			// Events the person does not attend are marked transparent, so they do not block time
			// in the person's free/busy view; attended events stay opaque.
			event.setTransparency(!EntityMemberRoles.isAttendingEvent(roles));

			ical.addEvent(event);
		}

		return Biweekly.write(ical).go();
	}

	@Nonnull
	private String adminList(final EntityDetails entity, final AuthorizationCheckContextWithLocale authCtx) {
		final List<EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityId(entity.getId());
		final Iterable<EntityMemberWithPerson> filtered = EntityMemberUtil.filterByRoles(members, EntityMemberRoles.ADMIN_OR_COADMIN);
		// sort result by role, admins first
		final ImmutableList<EntityMemberWithPerson> sorted = Ordering.from(EntityMemberRoles.Comperators.ADMINS_FIRST)
				.onResultOf(EntityMember.GET_ROLES).immutableSortedCopy(filtered);

		// The names follow this set's iteration order, so the admins-first sorting only holds if
		// that order is preserved.
		final ImmutableSet<PersonId> personIds = EntityMemberUtil.transformToPersonIdSet(sorted);

		final Map<PersonId, PersonTeaserModel> simplePersonsMapByIds = _profileTeaserService.getPersonTeasersByIds(personIds, authCtx);
		// Functions.forMap with a null default maps an id that has no teaser to null instead of
		// throwing.
		final Iterable<PersonTeaserModel> sortedTeasers = Iterables.transform(personIds, Functions.forMap(simplePersonsMapByIds, null));
		final Iterable<String> fullNames = Iterables.transform(sortedTeasers, PersonTeaserModel.TO_FULL_NAME);

		return Joiner.on(", ").join(fullNames); //$NON-NLS-1$
	}

	@Nonnull
	private String escapeText(final String s) {
		if (s == null) {
			return ""; //$NON-NLS-1$
		}
		final StringBuffer res = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case ';':
				res.append("\\;");
				break;
			case ',':
				res.append("\\,");
				break;
			case '\\':
				res.append("\\\\");
				break;
			case '\n':
				res.append("\\n");
				break;
			default:
				res.append(c);
			}
		}
		return res.toString();
	}

	/**
	 * Turns a search hit into EntityDetails, loading details with the authorization context given
	 * at construction. Only entity badges yield a value; every other badge kind returns null.
	 */
	private final class EntityDetailsSearchResultVisitor extends JucoOnlySearchResultVisitor<EntityDetails> {
		private final AuthorizationContext _authCtx;

		public EntityDetailsSearchResultVisitor(final AuthorizationContext authCtx) {
			_authCtx = authCtx;
		}

		@Override
		public EntityDetails visitSearchResultBadgeModel(final SearchResultBadgeModel<?, ?> badge) {
			return badge.visit(new SearchResultBadgeVisitor<EntityDetails>() {

				@Override
				public EntityDetails visitPerson(final PersonSearchResultBadgeModel person) {
					return null;
				}

				@Override
				public EntityDetails visitEntity(final EntitySearchResultBadgeModel entity) {
					// Loads details with one call per hit, under the token owner's authorization.
					return _entityDetailsService.getDetailsById(entity.getId(), _authCtx);
				}

				@Override
				public EntityDetails visitWorkstream(final WorkstreamSearchResultBadgeModel workstream) {
					return null;
				}

				@Override
				public EntityDetails visitNewsPost(final NewsPostSearchResultBadgeModel model) {
					return null;
				}

				@Override
				public EntityDetails visitChat(final ChatSearchResultBadgeModel chat) {
					return null;
				}

				@Override
				public EntityDetails visitDriveDocument(final DriveDocumentSearchResultBadgeModel driveDocument) {
					return null;
				}

				@Override
				public EntityDetails visitWiki(final WikiSearchResultBadgeModel wiki) {
					return null;
				}

				@Override
				public EntityDetails visitChapter(final ChapterSearchResultBadgeModel chapter) {
					return null;
				}

				@Override
				public EntityDetails visitArticle(final ArticleSearchResultBadgeModel article) {
					return null;
				}

				@Override
				public EntityDetails visitNewsChannel(final NewsChannelSearchResultBadgeModel model) {
					return null;
				}
			});
		}
	}

	@Override
	public void updateTokenStatus(final PersonId personId, final boolean active) {
		_calendarWriteDataService.updateTokenStatus(personId, active);
	}
}
