package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.EntityPlaceholderBadgeBean;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeSetters;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoSetters;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityVisibilitiesUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.util.shared.NullPermeableFunction;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service( "entityService" )
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {
	/**
	 * A null link maps to a null id instead of failing.
	 */
	private static final Function<DBEntityLink, EntityId> ENTITY_LINK_TO_ENTITY_ID = new NullPermeableFunction<DBEntityLink, EntityId>() {
		@Override
		protected EntityId applySafe( final DBEntityLink input ) {
			return input.getLinkedEntityId();
		}
	};

	@Autowired
	private EntityDAO _entityDAO;

	@Autowired
	private I18nService _i18nService;
	@Autowired
	private PersonService _personService;

	@Autowired
	private TransactionHelper _transactionHelper;
	@Autowired
	private JCEventBus _eventBus;

	@Autowired
	private EntityConfigService _entityConfig;
	@Autowired
	private UpdateEventHandler _updateHandler;

	@Autowired
	private EntityReadWriteDataService _entityDataService;

	@Autowired
	private EntityDynamicAttributeDAO _entityDynamicAttributeDao;


	/**
	 * merges all new base data from the formData into the existing dbEntity and returns the merged entity.
	 *
	 * @param entityToEnrich the entity that is enriched
	 * @param entityBaseData the data to be used for enriching the entity
	 * @return the merged entity
	 */
	@Nonnull
	private DBEntity enrichEntityWithNewBaseData( @Nonnull final DBEntity entityToEnrich,
			@Nonnull final EntityBaseData entityBaseData ) {
		final DBEntity entity = entityBaseData.getEntity();

		// the value of entity.visible() of the existing entity is not modified
		entityToEnrich.setName( entity.getName() );
		entityToEnrich.setTags( entity.getTags() );
		entityToEnrich.setTimeZone( entity.getTimeZone() );
		entityToEnrich.setClosingDate( entity.getClosingDate() );
		entityToEnrich.setStartAt( entity.getStartAt() );
		entityToEnrich.setEndAt( entity.getEndAt() );
		entityToEnrich.setLinkedEntities( entity.getLinkedEntities() );
		entityToEnrich.setLocation( entity.getLocation() );
		// Dynamic attributes are rebuilt from the form data and keyed to the id of the submitted
		// entity, not the id of entityToEnrich.
		entityToEnrich.setDynamicAttributes( transform( entity.getId(), entityBaseData.getDynamicAttributes() ) );
		entityToEnrich.setParticipantLimit( entity.getParticipantLimit() );
		entityToEnrich.setDefaultTab( entity.getDefaultTab() );
		return entityToEnrich;
	}

	@Nonnull
	private ImmutableList<EntityDynamicAttributeClientModel> transform( @Nonnull final EntityId entityId,
			@Nonnull final ImmutableList<DynamicAttributeEditModel> formData ) {
		ImmutableList.Builder<EntityDynamicAttributeClientModel> builder = ImmutableList.builder();
		for ( DynamicAttributeEditModel dynamicAttributeEditModel : formData ) {
			builder.add( new EntityDynamicAttributeClientModel( entityId, dynamicAttributeEditModel.getId(),
					dynamicAttributeEditModel.getValues() ) );
		}
		return builder.build();
	}

	private void updateDynamicAttributes( @Nonnull final EntityId entityId, @Nonnull final EntityType entityType,
			@Nonnull final ImmutableList<? extends IEntityDynamicAttribute> attributes ) {
		final ImmutableSet<DynamicAttributeId> configuredIds =
				FluentIterable.from( _entityConfig.getDynamicAttributesForType( entityType ) )
						.transform( Identifiables.toId() ).toSet();
		_transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult( final TransactionStatus status ) {
				// When the surrounding transaction is already marked rollback-only, the attributes
				// are left untouched, yet the cache entry below is still dropped.
				if ( status.isRollbackOnly() == false ) {
					// Only attributes whose ids are configured for this entity type are deleted
					// before the insert, so stored attributes of other ids survive and the insert
					// replaces the configured ones.
					_entityDynamicAttributeDao.deleteAttributesForEntity( entityId, configuredIds );
					_entityDynamicAttributeDao
							.insertAttributes( Lists.transform( attributes, EntityDynamicAttribute.FROM_INTERFACE ) );
				}
			}
		} );
		// The cache is cleared after the transaction call returns, so a read in between may still
		// see the old attributes.
		_entityDataService.deleteEntityCache( ImmutableSet.of( entityId ) );
	}

	@Nonnull
	private ImmutableSet<EntityId> getDifferingParents( @Nullable final List<DBEntityLink> oldParentList,
			@Nullable final List<DBEntityLink> newParentList ) {
		final ImmutableSet<EntityId> oldParentIds = ( oldParentList != null )
				? FluentIterable.from( oldParentList ).transform( ENTITY_LINK_TO_ENTITY_ID ).toSet() : ImmutableSet
				.of();
		final ImmutableSet<EntityId> newParentIds = ( newParentList != null )
				? FluentIterable.from( newParentList ).transform( ENTITY_LINK_TO_ENTITY_ID ).toSet() : ImmutableSet
				.of();
		// Only parents present in the new list but not in the old one are returned; removed
		// parents are not reported. A null list counts as empty, so old [A, B] and new [B, C]
		// yield {C}.
		return Sets.difference( newParentIds, oldParentIds ).immutableCopy();
	}

	private void savePrivacySelectedAuthorities(
			@Nonnull final EntityId id,
			@Nonnull final PrivacyModifyCommand command,
			@Nonnull final ServerEventCollector eventCollector ) {
		// The command receives the currently stored selection for this single id and returns the
		// full list that replaces it.
		final List<DBPrivacySelection> privacySelectedAuthorities =
				command.execute( _entityDataService.getPrivacySelectedAuthorities( ImmutableSet.of( id ) )
						.get( id ) );
		savePrivacySelectedAuthorities( id, privacySelectedAuthorities, eventCollector );
	}

	@VisibleForTesting
	@Override
	public void savePrivacySelectedAuthorities( final EntityId id, final List<DBPrivacySelection> authorities,
			final ServerEventCollector eventCollector ) {
		// The same EntityItem is read before and after the save, so the before/after comparison
		// only works if getPrivacySelectedAuthorityNames reads the stored privacies afresh rather
		// than from state kept in the item.
		final EntityItem entityItem = new EntityItem( getByIdNotNull( id ) );

		// Both snapshots cover every DBPrivacyType, so a change to any type is detected, not just
		// the ones the caller touched.
		final ImmutableSetMultimap<DBPrivacyType, String> oldVisibilities =
				getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );

		// save update
		_entityDataService.saveEntityPrivacies( id, authorities );

		final ImmutableSetMultimap<DBPrivacyType, String> newVisibilities =
				getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );

		final ImmutableSet<DBPrivacyType> changedPrivacies = FluentIterable
				.from( DBPrivacyType.values() )
				.filter( privacyType -> {
					// Each privacy type is compared by its set of authority names, so reordering
					// or duplicate names alone never counts as a change.
					final ImmutableSet<String> oldCollection = oldVisibilities.get( privacyType );
					final ImmutableSet<String> newCollection = newVisibilities.get( privacyType );
					return oldCollection.equals( newCollection ) == false;
				} )
				.toSet();
		// No events are produced when the save leaves every privacy type unchanged.
		if ( changedPrivacies.isEmpty() == false ) {
			// A visibility change is reported to the update handler at once, while the privacy
			// event is only collected here and fired later by the caller's collector.
			if ( changedPrivacies.contains( DBPrivacyType.VISIBILITY ) ) {
				_updateHandler.onChange( new EntityVisibilitiesUpdateEvent( id ) );
			}

			eventCollector.add( new EntityPrivacyChangedEvent( id, changedPrivacies ) );
		}
	}

	@Override
	public void saveEntityExtendedData( final EntityExtendedData entityExtendedData ) {
		final DBEntity entity = getByIdNotNull( entityExtendedData.getEntityId() );
		final EntityType entityType = entity.getType();
		for ( final DBEntityLinkedEntityPrivacy linkPrivacy : entityExtendedData.getPrivacyData() ) {
			// The authorities that are forced for the change-parent right are merged into each
			// link privacy before it is saved, so the caller cannot drop them.
			final ImmutableSet<String> storeChangeParents = joinWithForcedAuthorityNamesForRight(
					linkPrivacy.getSelectedAuthorityNames(), entityType, Rights.entityChangeParent( entityType ) );
			linkPrivacy.setSelectedAuthorityNames( storeChangeParents );
		}

		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

		// The linked-entity privacy, the inviting and newsletter rules, and the entity itself are
		// written in one transaction.
		_transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult( final TransactionStatus transactionstatus ) {

				// save entity linked entity privacy
				_entityDAO.saveEntityLinkedEntityPrivacy( entity.getId(),
						entityExtendedData.getPrivacyData() );

				savePrivacySelectedAuthorities( entity.getId(),
						new PrivacyModifyCommand() {
							@Override
							public ImmutableList<DBPrivacySelection> execute(
									final ImmutableList<DBPrivacySelection> selectedPrivacies ) {
								// Only INVITING and NEWSLETTER are replaced here; the other
								// privacy types in the current selection are left to
								// setPrivacySettingsForType to keep.
								final Map<DBPrivacyType, Collection<String>> newSettings = new HashMap<>( 3 );
								newSettings.put( DBPrivacyType.INVITING,
										entityExtendedData.getInvitingRule() );
								newSettings.put( DBPrivacyType.NEWSLETTER,
										entityExtendedData.getNewsletterRule() );

								return setPrivacySettingsForType(
										selectedPrivacies, newSettings, entityType );
							}
						}, eventCollector );

				_entityDataService.updateEntity( entity );
			}
		} );

		// The update event and the collected privacy events are raised only after the transaction
		// call has returned, never from inside it.
		_updateHandler.onChange( new EntityUpdateEvent( entity.getId() ) );
		eventCollector.fireEvents( _eventBus );
	}

	/**
	 * Moves the current local time by houroffset hours and truncates it to the full hour. At
	 * 14:37:22 with an offset of 1 this gives 15:00:00; milliseconds are not cleared.
	 */
	@Nonnull
	private static DateWithoutTimezone getFullHourDateFromNow( final int houroffset ) {
		final Calendar result = Calendar.getInstance();
		// Calendar.HOUR is the 12-hour field, but set() with a lenient Calendar carries overflow,
		// so 11 plus 2 moves on past noon or midnight correctly.
		result.set( Calendar.HOUR, result.get( Calendar.HOUR ) + houroffset );
		result.set( Calendar.MINUTE, 0 );
		result.set( Calendar.SECOND, 0 );
		return new DateWithoutTimezone( result.getTime() );
	}

	/**
	 * Adding to HOUR_OF_DAY rolls over into the next day when needed, so 23:30 plus one hour
	 * becomes 00:30 of the next day.
	 */
	@Nonnull
	private static Date addHour( @Nonnull final Date date, final int hourToAdd ) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		cal.add( Calendar.HOUR_OF_DAY, hourToAdd );
		return cal.getTime();
	}

	@Override
	public DefaultEntityBaseData defaultNewEntity( final EntityId parentId, final EntityType entityType,
			final String defaultName, final Date defaultDate,
			final AuthorizationCheckContextWithUserId auth ) {
		// Inheritance decides both whether a parent link is created and whether privacy defaults
		// are taken from the parent.
		final boolean canInherit = canInherit( entityType, parentId, auth );
		final DBEntity entity = new DBEntity();
		entity.setName( defaultName );
		entity.setType( entityType );

		// Without inheritance there is no parent teaser, so the new entity starts with no linked
		// entities.
		final EntityInfo parentTeaser = canInherit ? getInfoById( parentId, auth ) : null;

		entity.setLinkedEntities( parentTeaser != null ?
				ImmutableList.of( new DBEntityLink( parentId, false, false ) ) : ImmutableList.<DBEntityLink> of() );

		// Start and end times are only filled in for types whose duration option is not OFF. They
		// default to a one-hour slot: from defaultDate when given, otherwise from the next full
		// hour to the one after it.
		if ( _entityConfig.getDurationTimeOption( entityType ) != EntityDurationTimeOption.OFF ) {
			if ( defaultDate != null ) {
				entity.setStartAt( new DateWithoutTimezone( defaultDate ) );
				entity.setEndAt( new DateWithoutTimezone( addHour( defaultDate, 1 ) ) );
			} else {
				entity.setStartAt( getFullHourDateFromNow( 1 ) );
				entity.setEndAt( getFullHourDateFromNow( 2 ) );
			}
			// Only WITH_TIME_ZONE types get a time zone, taken from the user's setting or the
			// default.
			if ( _entityConfig.getDurationTimeOption( entityType ) == EntityDurationTimeOption.WITH_TIME_ZONE ) {
				entity.setTimeZone( _personService.getTimeZoneOfUserOrDefault( auth.getUserId() ) );
			}
		}

		ImmutableSet<String> visibility = _entityConfig.getDefaultVisibilityRuleAuthNames( entityType );
		ImmutableSet<String> joining = _entityConfig.getDefaultJoiningRuleAuthNames( entityType );
		ImmutableSet<String> joinRequest = _entityConfig.getDefaultSendJoinRequestAllowedRuleAuthNames( entityType );
		final ImmutableSet<String> modifyTitleRoles = _entityConfig.getDefaultModifyTitleRuleAuthNames( entityType );
		final ImmutableSet<String> editEntityRoles = _entityConfig.getDefaultEditEntityRuleAuthNames( entityType );

		// A parent setting replaces the configured default only for the privacy types that the
		// inherit settings of this parent and child type pair allow. Modify-title and edit-entity
		// roles are always taken from the config.
		if ( canInherit ) {
			final DBEntity parent = getByIdNotNull( parentId );
			final EntityItem parentItem = new EntityItem( parent );
			final ImmutableSet<EntityInheritValue> inheritSettings =
					_entityConfig.entityInhertitSettings( parent.getType(), entity
							.getType() );

			visibility =
					inheritPrivacySettings( parentItem, DBPrivacyType.VISIBILITY, visibility,
							inheritSettings.contains( EntityInheritValue.VISIBILITY_SETTING ) );
			joining =
					inheritPrivacySettings( parentItem, DBPrivacyType.JOINING, joining,
							inheritSettings.contains( EntityInheritValue.JOIN_SETTING ) );
			joinRequest =
					inheritPrivacySettings( parentItem, DBPrivacyType.JOIN_REQUEST, joinRequest,
							inheritSettings.contains( EntityInheritValue.JOIN_REQUEST_SETTING ) );
		}

		final ImmutableSet<Action> actions =
				FluentIterable.from( Actions.ENTITY_EDIT_TAB_ACTIONS )
						.append( StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS ).toSet();
		// Actions are checked against a pseudo item of the type, since the entity does not exist
		// yet.
		final com.google.common.collect.ImmutableSet<Action> checkedActions =
				auth.may( new PseudoEntityItem( entityType ), actions );
		// uniqueIndex throws if two default linked privacy settings share an entity type.
		final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> linkedPrivacyByType =
				Maps.uniqueIndex( defaultLinkedEntityPrivacySettings( entityType ),
						DBEntityLinkedEntityPrivacy::getEntityType );
		final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs =
				getVisibleEntityEditTabs( entityType, checkedActions, linkedPrivacyByType );

		final TenantId tenantId = auth.getTenantId();

		return new DefaultEntityBaseData( entity, visibility, joining, joinRequest, modifyTitleRoles, editEntityRoles,
				checkedActions, parentTeaser,
				visibleTabs, getTenantName( tenantId ) );
	}

	@Nonnull
	private ImmutableSet<String> inheritPrivacySettings( @Nullable final EntityItem parent,
			@Nonnull final DBPrivacyType privacyType,
			@Nonnull final ImmutableSet<String> defaults, final boolean doInherit ) {
		// A null parent falls back to the defaults even when inheritance is requested.
		return doInherit && parent != null ?
				getPrivacySelectedAuthorityNames( parent, privacyType ) : defaults;
	}

	@Override
	public EntityBadge createPlaceholder( final DBEntity entity,
			final AuthorizationContextWithLocale authorizationContext ) {
		final BasicConstants basicConstants =
				_i18nService.createProxy( BasicConstants.class, authorizationContext.getLocale() );
		// The placeholder shows only the id, type and a localized secret-item label, so none of
		// the entity's own content is exposed.
		return new EntityPlaceholderBadgeBean( entity.getId(), entity.getType(), basicConstants.secretItem(),
				_entityConfig.getEntityMemberWorkflow( entity.getType() ) );
	}

	/**
	 * With fast set, only the info fields and the description are copied, and the linked entities
	 * and version data are skipped.
	 */
	private void copyDBToBadge( final DBEntity db, final EntityBadgeSetters m,
			@Nullable
			final EntityVersionClientModel currentVersion,
			@Nullable
			final EntityVersionClientModel lastPublicVersion, final boolean fast,
			@Nonnull
			final AuthorizationCheckContextWithUserId authorizationContext ) {
		// Every badge starts from the same fields as an info, so both stay consistent.
		copyDBToInfo( db, m );
		m.setDescription( db.getDescription() );

		if ( fast == false ) {
			m.setLinkedEntities( getInfosByIdsOrdered( db.getLinkedEntityIds(), authorizationContext ) );
			m.setVersion( currentVersion );
			m.setLastPublicVersion( lastPublicVersion );
		}
	}

	@Override
	public void copyDBToInfo( final DBEntity db, final EntityInfoSetters m ) {
		m.setId( db.getId() );
		m.setLogo( db.getLogo() );
		m.setIcon( db.getIcon() );
		m.setSlideshowImage( db.getSlideshowImage() );
		m.setName( db.getName() );
		m.setType( db.getType() );
		m.setStartAt( db.getStartAt() );
		m.setEndAt( db.getEndAt() );
		m.setTimeZone( db.getTimeZone() );
		m.setLocation( db.getLocation() );

		// The member workflow is taken from the type configuration rather than from the stored
		// entity.
		m.setMemberWorkflow( _entityConfig.getEntityMemberWorkflow( db.getType() ) );

		// Every entity info is marked as belonging to the SOCIAL app, whatever its type.
		m.setApp( CoreApp.SOCIAL );

		m.setTenantId( db.getTenantId() );
	}

	@Nonnull
	private ImmutableSet<Action> getCommonEntityAndActions() {
		return ImmutableSet.<Action> builder().add( StaticEntityAction.ENTITY_JOIN,
				StaticEntityAction.ENTITY_JOIN_REQUEST, StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST,
				StaticEntityAction.ENTITY_LEAVE, StaticEntityAction.ENTITY_INVITE,
				StaticEntityAction.ENTITY_ACCEPT_INVITE, StaticEntityAction.ENTITY_RECOMMEND,
				StaticEntityAction.ENTITY_RECOMMEND_AS_TASK,
				StaticEntityAction.EVENT_ATTEND, StaticEntityAction.EVENT_DONT_ATTEND,
				StaticEntityAction.EVENT_MAYBE_ATTEND,
				StaticEntityAction.EVENT_INVITE ).build();
	}

}
