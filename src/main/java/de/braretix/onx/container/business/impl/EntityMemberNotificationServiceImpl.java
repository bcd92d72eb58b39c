/*
 * Keeps subscriptions and notification mails in step with entity membership changes, and builds
 * the data for a feedback mail to an entity's admins. Event handlers check the event options and
 * Settings flags, then pass the affected people and entities to _likeWriteDataService as DEFAULT
 * subscriptions. The mail methods drop the sender, keep only people who can log in, group
 * recipients by language id and send one mail per group through _mailManager, logging failed sends
 * and moving on. The only state is the injected collaborators; the MailTemplateContext passed to
 * sendMembersNotifyMail is changed in place.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.util.HTMLEscaper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityJoinRequestProcessedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.business.events.NewMembershipEvent;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.EntityJoinRequestAcceptedMailService;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.EncodingUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityMemberNotificationServiceImpl implements
		ServerEventHandler, EntityMemberNotificationService {
	/**
	 * Used only to report mail sends that threw SendMailException.
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(EntityMemberNotificationServiceImpl.class);
	private final EntityService _entityService;
	private final MailManager _mailManager;
	private final I18nService _i18nService;
	private final PersonService _personService;
	private final ProfileTeaserService _profileTeaserService;
	private final EntityConfigService _entityConfig;
	private final EntityMemberReadWriteDataService _entityMemberReadWriteDataService;
	private final EntityMemberReadDataService _entityMemberReadDataService;
	private final EntityChildrenService _entityChildrenService;
	private final LikeWriteDataService _likeWriteDataService;
	/**
	 * Its flags decide separately whether each automatic subscription path runs: members or
	 * admins, on join or on entity update.
	 */
	private final Settings _settings;
	/**
	 * Supplies the HTML client base URL used for start page links, entity links and the entity
	 * overview URL.
	 */
	private final ServerUrlUtil _serverUrlUtil;
	private final EntityJoinRequestAcceptedMailService _entityJoinRequestAcceptedMailService;

	/**
	 * The MailManager bean is picked by the "mailManager" qualifier; every other dependency is
	 * injected by type.
	 */
	@Autowired
	public EntityMemberNotificationServiceImpl(
			final EntityService entityService,
			final @Qualifier("mailManager") MailManager mailManager,
			final I18nService i18nService,
			final PersonService personService,
			final ProfileTeaserService profileTeaserService,
			final EntityConfigService entityConfig,
			final EntityMemberReadWriteDataService entityMemberReadWriteDataService,
			final EntityMemberReadDataService entityMemberReadDataService,
			final EntityChildrenService entityChildrenService,
			final LikeWriteDataService likeWriteDataService,
			final Settings settings,
			final ServerUrlUtil serverUrlUtil,
			final EntityJoinRequestAcceptedMailService entityJoinRequestAcceptedMailService) {
		_entityService = entityService;
		_mailManager = mailManager;
		_i18nService = i18nService;
		_personService = personService;
		_profileTeaserService = profileTeaserService;
		_entityConfig = entityConfig;
		_entityMemberReadWriteDataService = entityMemberReadWriteDataService;
		_entityMemberReadDataService = entityMemberReadDataService;
		_entityChildrenService = entityChildrenService;
		_likeWriteDataService = likeWriteDataService;
		_settings = settings;
		_serverUrlUtil = serverUrlUtil;
		_entityJoinRequestAcceptedMailService = entityJoinRequestAcceptedMailService;
	}

	/**
	 * Subscribes a new member to every child entity that inherits members from the joined entity,
	 * but only when three guards pass in order: the membership is not part of an entity creation,
	 * the change allows subscription updates, and the join setting is on.
	 */
	@Subscribe
	public void onNewMembership(final NewMembershipEvent e) {
		final MemberChangeOptions membershipChangeOptions = e.getOptions();
		if (membershipChangeOptions.isEntityCreation()) {
			/*
			 * Memberships added during an entity creation are handled by
			 * onEntityCreated.
			 */
			return;
		}
		if (!membershipChangeOptions.isUpdateSubscriptions()) {
			/*
			 * The automatic update of subscriptions is deactivated for this
			 * change.
			 */
			return;
		}
		if (!_settings.getInheritedSubscriptionForMembersOnJoin()) {
			/*
			 * The setting to make new members automatically follow all entities
			 * that inherit their roles for entity is deactivated.
			 */
			return;
		}
		final EntityId entityId = e.getEntityId();
		// Guava's ImmutableSetMultimap.get returns an empty set for a missing key, so children is
		// never null even when the entity has no inheriting children.
		final ImmutableSet<EntityId> children = _entityChildrenService
				.getMemberInheritedEntityChildrenByParentIds(
						ImmutableSet.of(entityId)).get(entityId);
		// Skips the write call entirely when there is nothing to subscribe.
		if (!children.isEmpty()) {
			subscribeOnInheritedEntities(e.getPersonId(), children);
		}
	}

	/**
	 * Only gaining admin or co-admin rights triggers anything; an event that does neither does
	 * nothing here, and no subscriptions are removed.
	 */
	@Subscribe
	public void onAdminChanged(final EntityAdminChangedEvent e) {
		if (e.isAdmin() || e.isCoAdmin()) {
			/*
			 * An administrator is automatically following all child entities
			 * that inherit the administrators from the parent entity.
			 */
			if (_settings.getInheritedSubscriptionForAdminsOnJoin()) {
				final EntityId entityId = e.getEntityId();
				final ImmutableSet<EntityId> children = _entityChildrenService
						.getAdminInheritedEntityChildrenByParentIds(
								ImmutableSet.of(entityId)).get(entityId);
				if (!children.isEmpty()) {
					subscribeOnInheritedEntities(e.getPersonId(), children);
				}
			}
		}
	}

	/**
	 * Passes the event's two inheritance flags on unchanged, so only the kinds of inheritance that
	 * actually changed are recomputed.
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void onEntityParentsChanged(
			final EntityParentsChangedEvent event) {
		onEntityParentInheritanceChanged(event.getEntityId(),
				event.isAdminInheritanceChanged(),
				event.isMemberInheritanceChanged());
	}

	/**
	 * Treats a new entity as if both its admin and member inheritance had changed.
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void onEntityCreated(final EntityCreatedEvent event) {
		/*
		 * A new entity gets the same subscriptions as when both the admin and
		 * the member inheritance of its parents have changed.
		 */
		onEntityParentInheritanceChanged(event.getEntityId(),
				true, 
				true);
	}

	/**
	 * The admin and member branches are independent; both may run for the same entity, and each
	 * also needs its own entity update setting.
	 */
	private void onEntityParentInheritanceChanged(EntityId entityId,
			boolean adminInheritanceChanged, boolean memberInheritanceChanged) {
		/*
		 * Subscribe on entities inherited from the changed parents.
		 */
		if (adminInheritanceChanged) {
			if (_settings.getInheritedSubscriptionForAdminsOnEntityUpdate()) {
				subscribeOnParentInheritanceConfigurationChanged(entityId,
						InheritsRole.INHERIT_ADMINS);
			}
		} 
		if (memberInheritanceChanged) {
			if (_settings.getInheritedSubscriptionForMembersOnEntityUpdate()) {
				subscribeOnParentInheritanceConfigurationChanged(entityId,
						InheritsRole.INHERIT_MEMBERS);
			}
		}
	}

	/**
	 * Builds a person-to-entities multimap and inverts it, so the write call gets entity keys, the
	 * shape used elsewhere in this class. Example: person P with entities {A, B} becomes {A=[P],
	 * B=[P]}.
	 */
	private void subscribeOnInheritedEntities(final PersonId personId,
			final Set<EntityId> entities) {
		final ImmutableSetMultimap<PersonId, EntityId> entityToSubscribe = ImmutableSetMultimap
				.<PersonId, EntityId> builder().putAll(personId, entities)
				.build();
		/*
		 * set the subscription type to default.
		 */
		_likeWriteDataService.setSubscriptionStateAndType(
				entityToSubscribe.inverse(), SubscriptionState.SUBSCRIBED,
				SubscriptionType.DEFAULT, false);
	}

	/**
	 * Finds the parents that pass the given role down to the base entity and collects everyone
	 * holding that role in any of them. Those people are then subscribed to the base entity and to
	 * every child that inherits the role from it. Example: base E whose parent P1 passes down
	 * admins {a, b}, with child C inheriting from E, writes E={a, b} and C={a, b}.
	 */
	private void subscribeOnParentInheritanceConfigurationChanged(
			final EntityId baseEntityId, final InheritsRole inheritsRole) {
		final ImmutableSet<EntityId> baseSet = ImmutableSet.of(baseEntityId);
		/*
		 * the parent entities that bequeath the role to the base entity.
		 */
		final ImmutableSetMultimap<EntityId, EntityId> bequeathingEntityParentsByChildIds = _entityChildrenService
				.getBequeathingEntityParentsByChildIds(baseSet, inheritsRole);
		/*
		 * the child entities that inherit the role from the base entity.
		 */
		final ImmutableSetMultimap<EntityId, EntityId> inheritedEntityChildrenByParentIds = _entityChildrenService
				.getInheritedEntityChildrenByParentIds(baseSet, null,
						inheritsRole);
		// Flattens the multimap into distinct parent ids; the child key itself is discarded
		// because the base set has a single entry.
		final ImmutableSet<EntityId> parentEntities = ImmutableSet
				.copyOf(bequeathingEntityParentsByChildIds.values());
		// The base entity is added because it also inherits from those parents, not only its
		// children.
		final ImmutableSet<EntityId> childEntities = ImmutableSet
				.<EntityId> builder()
				.addAll(inheritedEntityChildrenByParentIds.values())
				.addAll(baseSet).build();
		final Multimap<EntityId, EntityMemberWithPerson> memberMapOfParents = _entityMemberReadDataService
				.getByEntityIds(parentEntities);

		// A set, so a person holding the role in several parents is subscribed once per entity.
		final Set<PersonId> bequeathedMember = Sets.newHashSet();
		for (final EntityId entityId : parentEntities) {
			final Iterable<EntityMemberWithPerson> filteredMembers = EntityMemberUtil
					.filterByRoles(
							memberMapOfParents.get(entityId),
							getConcreteRoleSet(inheritsRole));
			bequeathedMember.addAll(EntityMemberUtil
					.transformToPersonIdSet(filteredMembers));
		}

		// One write per target entity, each with the same set of people.
		for (final EntityId entityId : childEntities) {
			final ImmutableSetMultimap<EntityId, PersonId> entityToSubscribe = ImmutableSetMultimap
					.<EntityId, PersonId> builder()
					.putAll(entityId, bequeathedMember).build();
			_likeWriteDataService.setSubscriptionStateAndType(
					entityToSubscribe, SubscriptionState.SUBSCRIBED,
					SubscriptionType.DEFAULT, false);
		}
	}

	/**
	 * Maps the kind of inheritance to the roles whose holders are passed down: admins and
	 * co-admins, or everyone with member rights. Any other value gives an empty set.
	 */
	@Nonnull
	private ImmutableSet<EntityMemberRole> getConcreteRoleSet(
			final InheritsRole inheritsRole) {
		switch (inheritsRole) {
		case INHERIT_ADMINS:
			return EntityMemberRoles.ADMIN_OR_COADMIN;
		case INHERIT_MEMBERS:
			return EntityMemberRoles.HAS_MEMBER_RIGHTS;
		default:
			return ImmutableSet.<EntityMemberRole> of();
		}

	}

	/**
	 * Mails the requester only when the request was accepted and the event asks for a
	 * notification. The three lookups run before the accepted check, so they also happen for
	 * rejected requests.
	 */
	@Subscribe
	public void onEntityJoinRequestProcessed(
			final EntityJoinRequestProcessedEvent event) {
		if (!event.isSendMailNotification()) {
			return;
		}
		final DBPerson person = _personService.getPersonByIdNotNull(event
				.getRequesterId());
		final DBPerson sender = _personService.getPersonByIdNotNull(event
				.getAdminId());
		final DBEntity entity = _entityService.getByIdNotNull(event
				.getEntityId());
		if (event.isAccepted()) {
			_entityJoinRequestAcceptedMailService.sendJoinRequestAcceptedMail(
					sender, person, entity);
		}
	}

	/**
	 * Removes the sender from the receivers, loads the rest and keeps only those who can log in,
	 * grouped by language id. The caller's context gets the sender and entity, and each language
	 * group then overwrites the start page URI and locale-dependent attributes before its mail is
	 * built. After return the context still holds the last group's values. Example: language "en"
	 * gives domain + "?&locale=en#start".
	 */
	@Override
	public void sendMembersNotifyMail(final MailTemplateContext context,
			final DBPerson sender, final DBEntity entity,
			final Set<PersonId> receivers, final MailType mailType,
			final MailI18nResolver i18nResolver) {
		// Filtering by the sender's id means a sender who is also in receivers never gets this
		// mail.
		final ImmutableSet<PersonId> filteredReceivers = FluentIterable
				.from(receivers)
				.filter(Predicates.not(Predicates.equalTo(sender.getId())))
				.toSet();
		final Map<PersonId, DBPerson> receiversMap = _personService
				.getPersonsByIds(filteredReceivers);
		final Multimap<String, DBPerson> receiverEmailsGroupByLocale = ArrayListMultimap
				.create();
		// Receivers whose ids getPersonsByIds does not return are simply absent from the loop.
		for (final DBPerson p : receiversMap.values()) {
			if (p.canLogin()) {
				receiverEmailsGroupByLocale.put(p.getLanguageId(), p);
			}
		}
		context.put(GlobalMailTemplateKeys.SENDER, sender);
		context.put(GlobalMailTemplateKeys.ENTITY, entity);
		final String domain = _serverUrlUtil.getHtmlClientBaseUrl();
		for (final Map.Entry<String, Collection<DBPerson>> entry : receiverEmailsGroupByLocale
				.asMap().entrySet()) {
			final String locale = entry.getKey();
			final Collection<DBPerson> persons = entry.getValue();
			context.put(GlobalMailTemplateKeys.STARTPAGE_URI, domain
					+ "?&locale=" + locale + "#start");
			i18nResolver.addI18nDependedContextAttribute(locale, context);
			final EMailTemplate email = new EMailTemplate(mailType,
					entity.getType(), context, i18nResolver.getSubject(locale),
					persons);
			// A failed send is logged and the remaining language groups are still sent.
			try {
				_mailManager.sendMail(email);
			} catch (final SendMailException e) {
				LOG.error("Failed to send notification to:" + e.getRecipients());
			}
		}
	}

	/**
	 * Sends a direct message to the entity's members filtered by the given roles, then sends the
	 * sender a separate summary. Throws ServiceException before any lookup when the role set is
	 * null or empty.
	 */
	@Override
	public void sendMessageToEntityMembers(final PersonId senderId,
			final EntityId entityId,
			final ImmutableSet<EntityMemberRole> toMemberOfRoles,
			final String subject, final String message, final String language) {
		if (CollectionUtil.isEmpty(toMemberOfRoles)) {
			throw new ServiceException(
					"Set of target EntityMemberRoles must not be null/empty");
		}
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		final DBPerson sender = _personService.getPersonByIdNotNull(senderId);
		final Iterable<EntityMemberWithPerson> recipients = EntityMemberUtil
				.filterByRoles(
						_entityMemberReadWriteDataService
								.getEntityMemberByEntityId(entityId),
						toMemberOfRoles);
		final Set<PersonId> participantsIds = Sets.newHashSet();
		for (final EntityMember member : recipients) {
			participantsIds.add(member.getPersonId());
		}
		// sender of message should never get messages,
		// he is added (only) later implicitly in a "special"
		// mail
		participantsIds.remove(senderId);
		final Map<PersonId, DBPerson> persons = _personService
				.getPersonsByIds(participantsIds);

		// only active persons
		final Map<PersonId, DBPerson> filteredMembers = Maps.filterValues(
				persons,
				person -> person != null && person.isActive());

		sendMessageTo(sender, filteredMembers, entity, subject, message);

		final EntityMessages entityMessages = _i18nService
				.getEntityMessagesByEntityType(entity.getType(), language);
		// The count is taken from filteredMembers, so it includes active members who later get no
		// mail because notifications are off or they cannot log in. The quoted message is
		// shortened to the configured direct message length.
		final String text = entityMessages.entityMessageText(entity.getName(),
				filteredMembers.size(), StringUtil.limitStringWithDots(message,
						_settings.getMaxDirectMessageLength()));
		// The summary goes through the same path, so the sender also gets it only with email
		// notifications enabled and login possible.
		sendMessageTo(sender, ImmutableMap.of(sender.getId(), sender), entity,
				subject, text);
	}

	/**
	 * Sends a plain-text and HTML message to those members who have email notifications enabled
	 * and can log in, grouped by language id. It returns early when no member has notifications
	 * enabled. The context and subject are the same for every group; only the recipient list
	 * differs.
	 */
	private void sendMessageTo(final DBPerson sender,
			final Map<PersonId, DBPerson> members, final DBEntity entity,
			final String subject, final String message) {
		final Set<PersonId> mailRecipients = _personService
				.getEmailNotificationEnabledPersons(members.keySet());
		if (mailRecipients.isEmpty()) {
			return;
		}
		final Multimap<String, DBPerson> emailsGroupByLocale = ArrayListMultimap
				.create();
		for (final PersonId recipientId : mailRecipients) {
			// Guards against ids returned by the notification lookup that are not in members.
			final DBPerson recipient = members.get(recipientId);
			if (recipient != null && recipient.canLogin()) {
				emailsGroupByLocale.put(recipient.getLanguageId(), recipient);
			}
		}

		final MailTemplateContext context = new MailTemplateContext();
		context.put(GlobalMailTemplateKeys.MESSAGE, message);
		// The message is HTML-escaped first so user text cannot become markup, then URLs are
		// turned into anchors, then newlines become <br />. Escaping after inserting the anchors
		// would escape the generated tags as well.
		context.put(
				GlobalMailTemplateKeys.MESSAGE_HTML,
				UrlDetector
						.addAnchorTagsUnsafe(
								HTMLEscaper.escape(ClientStringUtil
										.nullToEmpty(message)),
								Integer.valueOf(9999999),
								UrlDetector.LinkToNewWindow.NEVER, null, null)
						.replaceAll("\n", "<br />"));
		context.put(GlobalMailTemplateKeys.SUBJECT, subject);
		context.put(GlobalMailTemplateKeys.ENTITY, entity);
		context.put(GlobalMailTemplateKeys.SENDER, sender);
		final String domain = _serverUrlUtil.getHtmlClientBaseUrl();
		// Example: entity id 42 gives domain + "?#entity.42".
		final String link = domain + "?#entity." + entity.getId().getId();
		context.put(GlobalMailTemplateKeys.ENTITY_URI, link);

		for (final Map.Entry<String, Collection<DBPerson>> e : emailsGroupByLocale
				.asMap().entrySet()) {
			// The same context is passed for both the text and the HTML parts; the two mail types
			// choose which key each part renders.
			final MultipartEMailTemplate email = new MultipartEMailTemplate(entity.getType(),
					MailType.MESSAGE_ENTITY, MailType.MESSAGE_ENTITY_HTML, context, context, subject,
					e.getValue());
			// Failures are logged with the recipient group and the exception, and the next group
			// is still sent.
			try {
				_mailManager.sendMail(email);
			} catch (final SendMailException se) {
				LOG.error("couldn't send message to " + e.getValue(), se);
			}
		}
	}

	/**
	 * Checks that the user may send feedback for the entity before anything is loaded, then fills
	 * an EmailModel with the admins' addresses and a URI-encoded subject and body. These are built
	 * from the user's full name, the entity name, its id and overview URL, in the user's locale.
	 */
	@Override
	public EmailModel getEmailModelForFeedbackEmailToAdmins(
			final AuthorizationCheckContextWithUserId authorizationContext,
			final EntityId entityId) {
		authorizationContext.check(entityId,
				StaticEntityAction.ENTITY_SEND_FEEDBACK);
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		final EntityMessages entityMessages = _i18nService
				.getEntityMessagesByEntityType(entity.getType(),
						authorizationContext.getLocale());
		_i18nService.createProxy(
				BasicConstants.class, authorizationContext.getLocale());
		final PersonId personId = authorizationContext.getUserId();
		final String userFullname = InvalidIdServiceException.check(
				_profileTeaserService.getPersonTeaserById(personId, authorizationContext))
				.getFullName();
		final String entityOverviewUrl = UrlUtil.getEntityOverviewUrl(entity,
				_serverUrlUtil.getHtmlClientBaseUrl());
		final EmailModel href = new EmailModel();
		href.setParticiants(getParticipantForFeedbackEmailToAdmins(entityId));
		href.setSubject(EncodingUtil.encodeURI(entityMessages
				.feedbackEmailToAdminsSubject(userFullname, entity.getName())));
		href.setBody(EncodingUtil.encodeURI(entityMessages
				.feedbackEmailToAdminsBody(userFullname, entity.getName(),
						entityId.getId(), entityOverviewUrl)));
		return href;
	}

	/**
	 * Collects the admins and co-admins, sorts them by short name in natural order with null short
	 * names last, and maps them to email addresses, dropping null ones. Example: short names "b",
	 * "a", null give a's, b's, then the unnamed person's address, minus any that are null.
	 */
	@Nonnull
	private ImmutableList<String> getParticipantForFeedbackEmailToAdmins(
			final EntityId entityId) {
		final Set<PersonId> personIds = FluentIterable
				.from(_entityMemberReadWriteDataService
						.getEntityMemberByEntityId(entityId))
				.filter(EntityMemberUtil
						.composeRoleFilterPredicate(EntityMemberRoles.ADMIN_OR_COADMIN))
				.transform(EntityMember.GET_PERSON_ID).toSet();
		final Map<PersonId, DBPerson> persons = _personService
				.getPersonsByIds(personIds);
		return FluentIterable
				.from(Ordering.natural().nullsLast()
						.onResultOf(DBPerson.TO_SHORTNAME)
						.sortedCopy(persons.values())).transform(DBPerson.TO_EMAIL)
				.filter(Predicates.notNull()).toList();
	}

	/**
	 * Picks a subject from the new roles, and the order of checks decides which rule wins for a
	 * set matching several. Invitations throw UnsupportedOperationException, and a set matching
	 * none of the checks, such as an empty set, gets the "member status removed" subject.
	 */
	@Nonnull
	private String getMailSubject(
			final ImmutableSet<EntityMemberRole> newRoles,
			final EntityMails entityMails, final String name) {
		if (EntityMemberRoles.isMember(newRoles)) {
			return entityMails.mailSubjectParticipantList(name);
		} else if (EntityMemberRoles.isUndecided(newRoles)) {
			return entityMails.mailSubjectUndecidedList(name);
		} else if (EntityMemberRoles.hasInvitation(newRoles)) {
			throw new UnsupportedOperationException(
					"invitations mails are handled other ways");
		} else if (EntityMemberRoles.hasRejected(newRoles)) {
			return entityMails.mailSubjectRejectorList(name);
		} else if (EntityMemberRoles.hasSentJoinRequest(newRoles)) {
			return entityMails.mailSubjectRequesterList(name);
		} else {
			return entityMails.mailSubjectMemberStatusRemoved(name);
		}
	}
}
