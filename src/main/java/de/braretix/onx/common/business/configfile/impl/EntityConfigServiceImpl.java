/*
 * Answers per-entity-type configuration questions and keeps the stored entity statuses in line
 * with that configuration. Each config answer builds a Path from an entity type, sometimes
 * followed by a child type, a right or a status, or ending in an action. It then reads a typed
 * OptionName value, a BoolExpr action or a ConfOptionsFor from the ConfFile, which is fetched from
 * ConfigFileService on every lookup. Status queries go to the status data service instead. After
 * injection, on each ConfigFileChangeEvent and on adjustEntityStatus, the same routine runs for
 * every activated type. It inserts either the release-process statuses or a single default status.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ConstExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.JucoIconTypeImpl;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as "entityConfigService". It keeps no configuration state of its own, so
 * every answer reflects the ConfFile current at call time.
 */
@Service( "entityConfigService" )
public class EntityConfigServiceImpl implements ServerEventHandler, EntityConfigService {

    private static final String DEFAULT_STATUS_NAME = "DEFAULT";

    private static final Logger LOG = LoggerFactory.getLogger( EntityConfigServiceImpl.class );

    /**
     * Source of the ConfFile for every lookup; the file is requested again on each call rather
     * than held in a field.
     */
    private final ConfigFileService _configFileService;

    private final Settings _settings;

    /** An entity type is activated unless its ENTITY_TYPE_ACTIVATED setting is false. */
    private final Predicate<EntityType> _entityTypeActivated = new Predicate<EntityType>()
    {
        @Override
        public boolean apply( final EntityType input )
        {
            // Evaluated on every apply, so filtering with this predicate reflects the
            // configuration at that moment, not at construction.
            return boolConfByEntityType( OptionName.ENTITY_TYPE_ACTIVATED, input );
        }
    };

    /**
     * Used only to turn reviewer role names from the configuration into Role objects.
     */
    private final PersonRoleService _personRoleService;

    @Autowired
    private EntityStatusReadWriteDataService _entityStatusReadWriteDataService;
    @Autowired
    private EntityVersionReadWriteDataService _entityVersionReadWriteDataService;

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityConfigServiceImpl(
            final ConfigFileService configFileService,
            final PersonRoleService personRoleService,
            Settings settings )
    {
        this._configFileService = configFileService;
        this._personRoleService = personRoleService;
        this._settings = settings;
    }

    /**
     * Every typed lookup below goes through here, so a reloaded configuration is picked up on the
     * next call without any cache reset.
     */
    @Nonnull
    private ConfFile getConfigFile()
    {
        return this._configFileService.getConfigFile();
    }

    /**
     * The OptionName's type parameter fixes the result type, so callers get a typed value without
     * a cast.
     */
    @Nonnull
    private <T> T getConfigurationFor( @Nonnull final Path path, @Nonnull final OptionName<T> optionName )
    {
        return getConfigFile().getConfigurationFor( path, optionName );
    }

    @Override
    public ImmutableSet<EntityType> getOrderedEntityTypes()
    {
        return getConfigFile().getEntityTypes();
    }

    @Override
    public ImmutableSet<EntityType> getOrderedActivatedEntityTypes()
    {
        // Sets.filter gives a live view; copying it evaluates the activation predicate once per
        // type and keeps the configured order of getOrderedEntityTypes.
        return ImmutableSet.copyOf( Sets.filter( getOrderedEntityTypes(), entityTypeActivated() ) );
    }

    @Override
    public boolean entityTypeDefined( final EntityType type )
    {
        // Checks against all configured types, activated or not.
        return getOrderedEntityTypes().contains( type );
    }

    private boolean boolConfByEntityType(
            @Nonnull final OptionName<Boolean> optionName, @Nonnull final EntityType entityType )
    {
        // Single-element path: the option as configured for this entity type alone. Unboxes the
        // Boolean.
        return getConfigurationFor( Path.builder().add( entityType ).build(), optionName ).booleanValue();
    }

    private boolean boolConfByEntityTypes(
            @Nonnull final OptionName<Boolean> optionName,
            @Nonnull final EntityType parentType,
            @Nonnull final EntityType childType )
    {
        // Path order is parent first, then child, so (A, B) reads the setting for B placed under
        // A; swapping the arguments reads a different entry.
        return getConfigurationFor( Path.builder().add( parentType ).add( childType ).build(), optionName )
                .booleanValue();
    }

    private int intConfByEntityTypes(
            @Nonnull final OptionName<Long> optionName,
            @Nonnull final EntityType parentType,
            @Nonnull final EntityType childType )
    {
        // The option is stored as a Long and narrowed with intValue, which keeps only the low 32
        // bits of values outside the int range.
        return getConfigurationFor( Path.builder().add( parentType ).add( childType ).build(), optionName ).intValue();
    }

    private int intConfByEntityType(
            @Nonnull final OptionName<Long> optionName, @Nonnull final EntityType parentType )
    {
        return getConfigurationFor( Path.builder().add( parentType ).build(), optionName ).intValue();
    }

    @Nonnull
    private <T> T confByEntityType(
            @Nonnull final OptionName<T> optionName, @Nonnull final EntityType entityType )
    {
        return getConfigurationFor( Path.builder().add( entityType ).build(), optionName );
    }

    /**
     * The getters from here on each read one option at the entity type's single-element path and
     * return it unchanged or unboxed.
     */
    @Override
    public EntityDurationTimeOption getDurationTimeOption( final EntityType entityType )
    {
        return confByEntityType( OptionName.DURATION_TIME_OPTION, entityType );
    }

    @Override
    public boolean closingDateActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.CLOSING_DATE_ACTIVATED, entityType );
    }

    @Override
    public boolean freetextLocationActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.FREETEXT_LOCATION_ACTIVATED, entityType );
    }

    @Override
    public boolean linkedEntityRequired( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.LINKED_ENTITY_REQUIRED, entityType );
    }

    @Override
    public boolean notifyMemberOnLocationChangeActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED, entityType );
    }

    @Override
    public boolean notifyMemberOnDurationTimeChangeActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED, entityType );
    }

    @Override
    public boolean notfiyMemberOnDeleteActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.NOTIFY_MEMBER_ON_DELETE_ACTIVATED, entityType );
    }

    @Override
    public boolean logoActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.LOGO_ACTIVATED, entityType );
    }

    @Override
    public boolean iconActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.ICON_ACTIVATED, entityType );
    }

    @Override
    public boolean deleteByAdminActivated( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.DELETE_BY_ADMIN_ACTIVATED, entityType );
    }

    @Override
    public boolean entityTypeActivated( final EntityType entityType )
    {
        return this._entityTypeActivated.apply( entityType );
    }

    @Override
    public Predicate<EntityType> entityTypeActivated()
    {
        return this._entityTypeActivated;
    }

    @Override
    public boolean displayJoinChildPopupOnJoinEntity( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY, entityType );
    }

    @Override
    public boolean showOptionAggregateWorkstream( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.SHOW_OPTION_AGGREGATE_WORKSTREAM, entityType );
    }

    @Override
    public boolean defaultAggregateWorkstream( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.DEFAULT_AGGREGATE_WORKSTREAM, entityType );
    }

    @Override
    public boolean showOptionStreamWorkstreamToParents( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS, entityType );
    }

    @Override
    public boolean defaultStreamWorkstreamToParents( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.DEFAULT_STREAM_WORKSTREAM_TO_PARENTS, entityType );
    }

    @Override
    public boolean showNumberOfSubscribers( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.SHOW_NUMBER_OF_SUBSCRIBERS, entityType );
    }

    @Override
    public boolean showTabCounts( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.SHOW_TAB_COUNTS, entityType );
    }

    @Override
    public boolean showDescriptionInSearchBadge( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.SHOW_DESCRIPTION_IN_SEARCH_BADGE, entityType );
    }

    @Override
    public TeaserType teaserLeft( final EntityType entityType )
    {
        return confByEntityType( OptionName.TEASER_LEFT, entityType );
    }

    @Override
    public TeaserType teaserCenter( final EntityType entityType )
    {
        return confByEntityType( OptionName.TEASER_CENTER, entityType );
    }

    @Override
    public TeaserType teaserRight( final EntityType entityType )
    {
        return confByEntityType( OptionName.TEASER_RIGHT, entityType );
    }

    @Override
    public boolean leaveAllowed( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.LEAVE_ALLOWED, entityType );
    }

    @Override
    public int minParentCount( final EntityType parentType, final EntityType childType )
    {
        // Pair-specific settings: the path is parentType then childType, as in the helpers above.
        return intConfByEntityTypes( OptionName.MIN_PARENT_COUNT, parentType, childType );
    }

    @Override
    public int maxParentCount( final EntityType parentType, final EntityType childType )
    {
        // getAllowedChildrenType treats a value above zero here as permission to place childType
        // under parentType.
        return intConfByEntityTypes( OptionName.MAX_PARENT_COUNT, parentType, childType );
    }

    @Override
    public boolean inheritsMemberEnabled( final EntityType parentType, final EntityType childType )
    {
        return boolConfByEntityTypes( OptionName.INHERITS_MEMBER_ENABLED, parentType, childType );
    }

    @Override
    public boolean inheritsMemberDefaultValue( final EntityType parentType, final EntityType childType )
    {
        return boolConfByEntityTypes( OptionName.INHERITS_MEMBER_DEFAULT_VALUE, parentType, childType );
    }

    @Override
    public boolean inheritsAdminEnabled( final EntityType parentType, final EntityType childType )
    {
        return boolConfByEntityTypes( OptionName.INHERITS_ADMIN_ENABLED, parentType, childType );
    }

    @Override
    public boolean inheritsAdminDefaultValue( final EntityType parentType, final EntityType childType )
    {
        return boolConfByEntityTypes( OptionName.INHERITS_ADMIN_DEFAULT_VALUE, parentType, childType );
    }

    /**
     * Reads the configured inherit values for the parent/child pair. It collapses them to the
     * EVERYTHING constant when ALL is among them.
     */
    @Override
    public ImmutableSet<EntityInheritValue> entityInhertitSettings( final EntityType parentType, final EntityType childType )
    {
        final List<EntityInheritValue> values =
            getConfigFile().getConfigurationFor(
                Path.builder().add( parentType ).add( childType ).build(),
                OptionName.ENTITY_INHERIT_SETTINGS );

        // The builder drops duplicate values and keeps the order in which each value first
        // appears.
        final ImmutableSet<EntityInheritValue> result = ImmutableSet.<EntityInheritValue> builder().addAll( values ).build();

        // A list holding ALL together with any other values yields EVERYTHING, so the individual
        // values next to ALL are ignored.
        return result.contains( EntityInheritValue.ALL ) ? EntityInheritValue.EVERYTHING : result;
    }

    @Override
    public IconType icon( final EntityType entityType )
    {
        return confByEntityType( OptionName.ICON, entityType );
    }

    @Override
    public boolean isIconVisibleOnHeader( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.ICON_VISIBLE_ON_HEADER, entityType );
    }

    @Override
    public boolean releaseProcessMandatory( EntityType entityType )
    {
        return boolConfByEntityType( OptionName.RELEASE_PROCESS_MANDATORY, entityType );
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseActivationDateVisibility( EntityType entityType )
    {
        return confByEntityType( OptionName.RELEASE_ACTIVATION_DATE_VISIBILITY, entityType );
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseExpirationDateVisibility( EntityType entityType )
    {
        return confByEntityType( OptionName.RELEASE_EXPIRATION_DATE_VISIBILITY, entityType );
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseVersionTypeVisibility( EntityType entityType )
    {
        return confByEntityType( OptionName.RELEASE_VERSION_TYPE_VISIBILITY, entityType );
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseChangeMessageVisibility( EntityType entityType )
    {
        return confByEntityType( OptionName.RELEASE_CHANGE_MESSAGE_VISIBILITY, entityType );
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility( EntityType entityType )
    {
        return confByEntityType( OptionName.RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY, entityType );
    }

    /**
     * Mandatory means the reviewer action is guarded by a non-constant expression. Any ConstExpr,
     * whatever its value, makes this return false.
     */
    @Override
    public boolean isReviewMandatoryForRelease( final EntityType entityType )
    {
        final Path path =
            Path.builder().add( entityType ).buildWithAction( StaticEntityAction.ENTITY_BECOME_VERSION_REVIEWER );
        final BoolExpr action = getConfigFile().getAction( path );
        return !(action instanceof ConstExpr);
    }

    /**
     * Same test as isReviewMandatoryForRelease, applied to the version-author action.
     */
    @Override
    public boolean isAuthorChangeableOnRelease( final EntityType entityType )
    {
        final Path path =
            Path.builder().add( entityType ).buildWithAction( StaticEntityAction.ENTITY_BECOME_VERSION_AUTHOR );
        final BoolExpr action = getConfigFile().getAction( path );
        return !(action instanceof ConstExpr);
    }

    @Override
    public int maxDaysAsActiveVersion( EntityType entityType )
    {
        return intConfByEntityType( OptionName.ENTITY_VERSION_MAX_ACTIVE_DAYS, entityType );
    }

    @Override
    public boolean releaseUseTypeAheadForReviewerSelection( final EntityType entityType )
    {
        return boolConfByEntityType( OptionName.RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD, entityType );
    }

    @Override
    public int multiWikiMaxSections( EntityType entityType )
    {
        return intConfByEntityType( OptionName.MULTI_WIKI_MAX_SECTIONS, entityType );
    }

    /**
     * Takes the maximum over all defined types, including deactivated ones. Starting at 0 means an
     * empty type set gives 0 and negative settings never lower the result; for example, settings
     * 3, 10 and 5 give 10.
     */
    @Override
    public int multiWikiMaxSectionMaxValue()
    {
        int max = 0;
        for (EntityType t : getOrderedEntityTypes())
        {
            max = Math.max( max, multiWikiMaxSections( t ) );
        }
        return max;
    }

    @Override
    public MultiWikiTocType multiWikiToc( EntityType entityType )
    {
        return confByEntityType( OptionName.MULTI_WIKI_TOC, entityType );
    }

    @Override
    public boolean tagsEnabled( EntityType entityType )
    {
        return boolConfByEntityType( OptionName.TAGS_ENABLED, entityType );
    }


    /**
     * Children are activated types whose maximum parent count under parentType is above zero. They
     * come back in configured type order. parentType itself is included if it is configured as its
     * own child.
     */
    @Override
    public ImmutableSet<EntityType> getAllowedChildrenType( final EntityType parentType )
    {
        return ImmutableSet.copyOf( Iterables.filter(
                getOrderedEntityTypes(), new Predicate<EntityType>()
                {
                    @Override
                    public boolean apply( @Nonnull final EntityType input )
                    {
                        return entityTypeActivated( input )
                                && maxParentCount( parentType, input ) > 0;
                    }
                }
                ) );
    }

    /**
     * Loads the privacy options for one right of one type. An EvalException is logged and rethrown
     * wrapped in ServiceException, so no caller below receives a partial result.
     */
    @Override
    public ConfOptionsFor getEntityPrivacyOptions( final EntityType entityType, final Right right )
    {
        try
        {
            return _configFileService.getConfigFile().getConfOption(
                    Path.builder().add( entityType ).add( right ).build() );
        }
        catch ( final EvalException e )
        {
            LOG.error( "Could not load default component configuration", e );
            throw new ServiceException( e );
        }
    }

    /**
     * Returns only the names of options flagged IS_DEFAULT for the right.
     */
    @Nonnull
    private ImmutableSet<String> getDefaultPrivacyOptionNamesForRight( @Nonnull final EntityType type,
                                                                       @Nonnull final Right right )
    {
        final ConfOptionsFor privacyOptionsForRight = getEntityPrivacyOptions( type, right );

        return privacyOptionsForRight.getOptionNamesFiltered( ConfOption.IS_DEFAULT );
    }

    /**
     * Returns every option for the right, converted to an AuthorityModel, in the order of the
     * options map's values.
     */
    @Nonnull
    private ImmutableList<AuthorityModel> getPrivacyOptionNamesForRight( @Nonnull final EntityType type,
                                                                         @Nonnull final Right right )
    {
        return FluentIterable
                .from( getEntityPrivacyOptions( type, right ).getOptions().values() )
                .transform( ConfOption.GET_AUTHORITY_MODEL )
                .toList();
    }

    /**
     * Runs one privacy lookup per DBPrivacyType constant, in enum order; a failure for any one of
     * them aborts the whole result.
     */
    @Override
    public ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAllAvailableRuleAuthNames( final EntityType entityType )
    {
        final ImmutableListMultimap.Builder<DBPrivacyType, AuthorityModel> result = ImmutableListMultimap.builder();

        for ( final DBPrivacyType dbPrivacyType : DBPrivacyType.values() )
        {
            result.putAll( dbPrivacyType, getAvailableRuleAuthNames( entityType, dbPrivacyType ) );
        }
        return result.build();
    }

    @Override
    public ImmutableList<AuthorityModel> getAvailableRuleAuthNames(
            final EntityType entityType, final DBPrivacyType dbPrivacyType )
    {
        // The privacy type is mapped to its right, so two privacy types sharing a right get the
        // same list.
        return getPrivacyOptionNamesForRight( entityType, dbPrivacyType.getRight() );
    }

    /**
     * The getDefault methods below pair each public name with a StaticRight and return only the
     * default option names.
     */
    @Override
    public ImmutableSet<String> getDefaultVisibilityRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.ENTITY_READ );
    }

    @Override
    public ImmutableSet<String> getDefaultJoiningRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.JOIN );
    }

    @Override
    public ImmutableSet<String> getDefaultInvitingRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.INVITE );
    }

    @Override
    public ImmutableSet<String> getDefaultNewsletterRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.ENTITY_SEND_NEWSLETTER );
    }

    @Override
    public ImmutableSet<String> getDefaultSendJoinRequestAllowedRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.JOIN_REQUEST );
    }

    @Override
    public ImmutableSet<String> getDefaultModifyTitleRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.ENTITY_MODIFY_TITLE );
    }

    @Override
    public ImmutableSet<String> getDefaultEditEntityRuleAuthNames( final EntityType entityType )
    {
        return getDefaultPrivacyOptionNamesForRight( entityType, StaticRight.ENTITY_EDIT );
    }

    /**
     * The getAvailable methods return every option for the same rights as authority models, not
     * just the defaults.
     */
    @Override
    public ImmutableList<AuthorityModel> getAvailableSendJoinRequestAllowedRuleAuthNames( final EntityType entityType )
    {
        return getPrivacyOptionNamesForRight( entityType, StaticRight.JOIN_REQUEST );
    }

    @Override
    public ImmutableList<AuthorityModel> getAvailableVisibilityRuleAuthNames( final EntityType entityType )
    {
        return getPrivacyOptionNamesForRight( entityType, StaticRight.ENTITY_READ );
    }

    @Override
    public ImmutableList<AuthorityModel> getAvailableJoiningRuleAuthNames( final EntityType entityType )
    {
        return getPrivacyOptionNamesForRight( entityType, StaticRight.JOIN );
    }

    @Override
    public ImmutableList<AuthorityModel> getAvailableInvitingRuleAuthNames( final EntityType entityType )
    {
        return getPrivacyOptionNamesForRight( entityType, StaticRight.INVITE );
    }

    @Override
    public ImmutableList<AuthorityModel> getAvailableNewsletterRuleAuthNames( final EntityType entityType )
    {
        return getPrivacyOptionNamesForRight( entityType, StaticRight.ENTITY_SEND_NEWSLETTER );
    }

    @Override
    public boolean enableBrowserSearch(final EntityType entityType) {
        return boolConfByEntityType(OptionName.ENABLE_BROWSER_SEARCH, entityType);
    }

    @Override
    public ImmutableList<DynamicAttributeConfig> getDynamicAttributesForType( final EntityType entityType )
    {
        return confByEntityType( OptionName.ENTITY_DYNAMIC_ATTRIBUTES, entityType );
    }

    /**
     * Keys follow the iteration order of the given set. A type whose attribute list is empty adds
     * no key at all, because a multimap holds no key without values.
     */
    @Override
    public ImmutableListMultimap<EntityType, DynamicAttributeConfig> getDynamicAttributeConfigs( final Set<EntityType> entityTypes )
    {
        final ImmutableListMultimap.Builder<EntityType, DynamicAttributeConfig> result = ImmutableListMultimap.builder();

        for (final EntityType entityType : entityTypes)
        {
            result.putAll( entityType, getDynamicAttributesForType( entityType ) );
        }
        return result.build();
    }

    /**
     * Covers all defined types, activated or not. Copying into a set multimap drops attribute
     * configs that are equal under the same type.
     */
    @Override
    public ImmutableSetMultimap<EntityType, DynamicAttributeConfig> getSearchableDynamicAttributes()
    {
        return ImmutableSetMultimap.copyOf( Multimaps.filterValues(
                getDynamicAttributeConfigs( getOrderedEntityTypes() ),
                DynamicAttributeConfig.IS_SEARCHABLE ) );
    }

    /**
     * Keeps only the type's attributes that have faceting enabled, preserving their configured
     * order.
     */
    @Override
    public ImmutableSet<DynamicAttributeConfig> getFacettableDynamicAttributesForType( final EntityType entityType )
    {
        return ImmutableSet.copyOf( Iterables
                .filter( getDynamicAttributesForType( entityType ), DynamicAttributeConfig.IS_FACETTING_ENABLED ) );
    }

    /**
     * Same filter as the per-type method, applied across all defined types.
     */
    @Override
    public ImmutableSetMultimap<EntityType, DynamicAttributeConfig> getFacettableDynamicAttributes()
    {
        return ImmutableSetMultimap.copyOf( Multimaps.filterValues(
                getDynamicAttributeConfigs( getOrderedEntityTypes() ),
                DynamicAttributeConfig.IS_FACETTING_ENABLED ) );
    }

    @Override
    public ImmutableSet<EntityType> getSuggestParentsForTypes( final EntityType entityType )
    {
        return _configFileService.getConfigFile().getConfigurationFor(
                Path.builder().add( entityType ).build(), OptionName.ENTITY_SUGGEST_PARENTS_FOR_TYPES );
    }

    /**
     * Delivered through the event bus when the configuration changes. It reruns the status setup
     * so that newly activated types or a switch to the release process get their statuses.
     */
    @Subscribe
    public void onConfigChange(@Nonnull final ConfigFileChangeEvent event) {
        initDefaultStatusForConfiguredEntityTypes();
    }

    @Override
    public boolean isAddContentButtonEnabled(@Nonnull final EntityType entityType) {
        return boolConfByEntityType(OptionName.ADD_CONTENT_BUTTON_ENABLED, entityType);
    }

    @Override
    public ImmutableSet<EntityType> getVisibleParentAssignmentTypes(final EntityType entityType) {
        // The literal "ALL" anywhere in the set overrides every other entry.
        final ImmutableSet<String> types = confByEntityType(OptionName.VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES, entityType);
        if (types.contains("ALL")) {
            // With "ALL" the result is every defined type in configured order, deactivated ones
            // included.
            return ImmutableSet.copyOf(getOrderedEntityTypes());
        } else {
            // Otherwise each configured name is converted to an EntityType via FROM_NAME.
            return ImmutableSet.copyOf(Iterables.transform(types, EntityType.FROM_NAME));
        }
    }

    @Override
    public boolean isCheckEntityDuplicateName(final EntityType entityType) {
        return confByEntityType(OptionName.CHECK_ENTITY_DUPLICATE_NAME, entityType);
    }

    @Override
    public EntityVersionReviewerConfig getVersionReleaseReviewerConfig(final EntityType entityType) {
        final EntityVersionReviewerConfigModel reviewerConfigModel =
                getConfigurationFor(Path.builder().add(entityType).build(), OptionName.ENTITY_VERSION_REVIEWER_OPTIONS);
        // read the original config
        final ImmutableList<ImmutableSet<String>> configRoles = reviewerConfigModel.getReviewers();
        final Range configRange = reviewerConfigModel.getReviewerRange();
        // convert it to roles
        final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles = _personRoleService.getAllPersonAndStaticRoles();
        final ImmutableList.Builder<ImmutableSet<Role>> resultRoles = ImmutableList.builder();
        for (final ImmutableSet<String> cfgRoleSet : configRoles) {
            final ImmutableSet.Builder<Role> resultRolesForStage = ImmutableSet.builder();
            for (final String cfgRoleName : cfgRoleSet) {
                try {
                    // Each inner set of names is one stage. A name that AuthorityUtil cannot
                    // resolve throws IllegalArgumentException, which is logged and skipped, so
                    // only that name is lost.
                    resultRolesForStage.add(AuthorityUtil.valueOf(allPersonAndStaticRoles, cfgRoleName));
                } catch (final IllegalArgumentException ex) {
                    LOG.warn("Problem converting configured entity version reviewer role", ex);
                }
            }
            // A stage is added even if none of its names resolved. The stage positions in the
            // result therefore match the configured list.
            resultRoles.add(resultRolesForStage.build());
        }
        // The configured reviewer range is passed on unchanged, without any check against the
        // number of stages.
        return new EntityVersionReviewerConfig(configRange, resultRoles.build());
    }

    @Override
    public boolean isEntityNamePreset(final EntityType entityType) {
        return confByEntityType(OptionName.ENTITY_NAME_PRESET, entityType).booleanValue();
    }

    @Override
    public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType(final EntityType entityType) {
        return confByEntityType(OptionName.WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE, entityType);
    }

    @Override
    public boolean showArchiveSearchFilter(final EntityType entityType) {
        return boolConfByEntityType(OptionName.SHOW_ARCHIVE_SEARCH_FILTER, entityType);
    }

    @Override
    public boolean showEntityStatusSearchFilter(final EntityType entityType) {
        return boolConfByEntityType(OptionName.SHOW_ENTITY_STATUS_SEARCH_FILTER, entityType);
    }

    @Override
    public boolean showSaveButton(final EntityType entityType) {
        return boolConfByEntityType(OptionName.ENTITY_SHOW_SAVE_BUTTON, entityType);
    }

    @Override
    public EntityMemberWorkflow getEntityMemberWorkflow(final EntityType entityType) {
        return confByEntityType(OptionName.ENTITY_MEMBER_WORKFLOW, entityType);
    }

    /**
     * Statuses come from the status data service, not from the configuration file.
     */
    @Override
    @Nonnull public ImmutableSet<EntityStatus> getAvailableEntityStatus(@Nonnull final EntityType type) {
        return this._entityStatusReadWriteDataService.getStatusForEntityType(type);
    }

    @Override
    public EntityStatus getEntityStatusById(@Nonnull final EntityStatusId statusId) {
        // Searches only the statuses of activated types. It returns null when no status has the
        // id, including when the id belongs to a deactivated type.
        return FluentIterable.from(this._entityStatusReadWriteDataService.getStatusForEntityTypes(getOrderedActivatedEntityTypes()).values()).firstMatch(Identifiables.idEquals(statusId)).orNull();
    }

    @Override
    @Nonnull public ImmutableSet<EntityStatus> getPublishedEntityStatus() {
        // Published statuses across all activated types; types that are not activated contribute
        // nothing.
        return getAllEntityStatusForPredicate(EntityStatus.IS_PUBLISHED);
    }

    @Override
    @Nonnull public ImmutableSet<EntityStatus> getPublishedEntityStatus(@Nonnull final EntityType type) {
        return FluentIterable.from(getAvailableEntityStatus(type)).filter(EntityStatus.IS_PUBLISHED).toSet();
    }

    @Override
    @Nonnull public ImmutableSet<EntityStatus> getAllEntityStatusForPredicate(@Nonnull final Predicate<? super EntityStatus> predicate) {
        // toSet drops statuses that are equal, so the result is a union over the activated types.
        return FluentIterable.from(this._entityStatusReadWriteDataService.getStatusForEntityTypes(getOrderedActivatedEntityTypes()).values()).filter(predicate).toSet();
    }

    /**
     * Maps each status of the type to the read-details action expression at the path type, status.
     * A caller can then evaluate it per status.
     */
    @Override
    public ImmutableMap<EntityStatus, BoolExpr> getNeededAuthoritiesForEntityVersionStatus(final EntityType type) {
        final ImmutableMap.Builder<EntityStatus, BoolExpr> builder = ImmutableMap.<EntityStatus, BoolExpr>builder();
        final ImmutableSet<EntityStatus> statusForType = getAvailableEntityStatus(type);
        for(final EntityStatus status : statusForType) {
            final BoolExpr boolExpr = this._configFileService.getConfigFile().getAction(Path.builder().add(type).add(status).buildWithAction(StaticEntityAction.ENTITY_READ_DETAILS));
            builder.put(status, boolExpr);
        }
        return builder.build();
    }

    @Override
    @Nonnull public EntityStatus getDefaultStatusForEntityType(@Nonnull final EntityType type) {
        // Optional.get throws IllegalStateException when no status of the type is flagged default.
        // Callers therefore depend on the status setup having run for this type.
        return getOptionalDefaultStatusForType(type).get();
    }

    @Nonnull
    private Optional<EntityStatus> getOptionalDefaultStatusForType(@Nonnull EntityType type) {
        // If several statuses are flagged default, the first one in the set's iteration order
        // wins.
        final Optional<EntityStatus> optional = FluentIterable.from(getAvailableEntityStatus(type)).filter(EntityStatus.IS_DEFAULT).first();
        return optional;
    }

    @Override
    public void adjustEntityStatus() {
        // Public entry to the same routine that runs after construction and on configuration
        // change.
        initDefaultStatusForConfiguredEntityTypes();
    }

    /**
     * Runs once after dependency injection, and again through onConfigChange and
     * adjustEntityStatus. Only activated types are processed, and deactivated types keep their
     * statuses untouched.
     */
    @PostConstruct
    private void initDefaultStatusForConfiguredEntityTypes() {
        ImmutableSet<EntityType> entityTypes = getOrderedActivatedEntityTypes();

        for (EntityType type : entityTypes) {
            if (this.releaseProcessMandatory(type)) {
                // The release statuses are created first, so they exist before
                // getDefaultStatusForEntityType is asked. That call throws if no status is flagged
                // default.
                this.createNeededStatusForOldReleaseProcess(type);
                EntityStatus newDefault = this.getDefaultStatusForEntityType(type);
                // versions in a status unknown to the release process are moved to the default status
                ImmutableSet<EntityStatusId> statusToDelete = FluentIterable.from(getAvailableEntityStatus(type)).filter((s) -> {
                    // The match is by status name, not by flag. A status created by the
                    // non-release branch below is removed here unless its name is one of
                    // ReleaseProcessStatus.ALL_NAMES.
                    return !ReleaseProcessStatus.ALL_NAMES.contains(s.getName());
                }).transform(Identifiable::getId).toSet();
                // Skips both data calls when every status name belongs to the release process.
                if (!statusToDelete.isEmpty()) {
                    // Versions are moved before their statuses are deleted, so no version is left
                    // referring to a deleted status.
                    this._entityVersionReadWriteDataService.updateStatusOfVersionsWithStatus(statusToDelete, newDefault);
                    this._entityStatusReadWriteDataService.deleteStatus(statusToDelete);
                }
            } else {
                Optional<EntityStatus> optionalStatus = this.getOptionalDefaultStatusForType(type);
                // Only inserts when no status is flagged default. Rerunning this branch therefore
                // adds nothing, and existing non-default statuses stay as they are.
                if (!optionalStatus.isPresent()) {
                    DBEntityStatus defaultStatus = new DBEntityStatus();
                    defaultStatus.setStatusName("DEFAULT");
                    defaultStatus.setDefaultStatus(true);
                    defaultStatus.setPublishedStatus(true);
                    defaultStatus.setArchivedStatus(false);
                    defaultStatus.setIconType(JucoIconTypeImpl.OK.getType());
                    defaultStatus.setEntityType(type);
                    // Order 0 places the inserted default status first.
                    defaultStatus.setOrder(0);
                    this._entityStatusReadWriteDataService.insertStatus(defaultStatus);
                }
            }
        }

    }

    /**
     * Compares by name only. A status whose name matches a ReleaseProcessStatus is kept as stored,
     * even if its default, published or archived flags differ from the enum.
     */
    private void createNeededStatusForOldReleaseProcess(@Nonnull EntityType entityType) {
        ImmutableSet<String> existingStatusNames = FluentIterable.from(this.getAvailableEntityStatus(entityType)).transform(EntityStatus.TO_NAME).toSet();

        for (ReleaseProcessStatus staticStatus : ReleaseProcessStatus.values()) {
            if (!existingStatusNames.contains(staticStatus.getName())) {
                DBEntityStatus status = new DBEntityStatus();
                status.setStatusName(staticStatus.getName());
                // Flags are copied from the enum constant, so which release status becomes the
                // default is decided by ReleaseProcessStatus.
                status.setDefaultStatus(staticStatus.isDefault());
                status.setPublishedStatus(staticStatus.isPublished());
                status.setArchivedStatus(staticStatus.isArchived());
                status.setIconType(JucoIconTypeImpl.OK.getType());
                status.setEntityType(entityType);
                // Using the ordinal makes the stored order follow the enum's declaration order.
                status.setOrder(staticStatus.ordinal());
                this._entityStatusReadWriteDataService.insertStatus(status);
            }
        }

    }

    @Override
    public ImmutableList<EntityTab> getEntityTabOrderForEntityType(EntityType entityType) {
        // Passes the currently activated types together with the configured tab order to
        // EntityTabUtils, so the result can change when a type is activated or deactivated.
        return EntityTabUtils.filterInactiveChildEntityTypeTabs(getOrderedActivatedEntityTypes(),
                confByEntityType(OptionName.ENTITY_TAB_ORDER, entityType));
    }

    @Override
    public long getEntityTabCountForEntityType(EntityType entityType) {
        return confByEntityType(OptionName.ENTITY_TAB_COUNT, entityType).longValue();
    }

    @Override
    public ImmutableSet<FilterType> getHierarchyFilterTypes(final EntityType entityType) {
        final ImmutableSet<FilterType> confByEntityType = confByEntityType(OptionName.HIERARCHY_CHILD_FILTER, entityType);
        // Uses equals, so a configured set that equals the default constant is also treated as not
        // configured and the filters are derived.
        if (!OptionName.DEFAULT_HIERARCHY_CHILD_FILTER.equals(confByEntityType)) {
            return confByEntityType;
        }
        // Derives one filter type per allowed child type. Types that FROM_ENTITY_TYPE maps to null
        // are dropped, so the result may hold fewer entries than there are children.
        return FluentIterable
                .from(getAllowedChildrenType(entityType))
                .transform(EntityFilterType.FROM_ENTITY_TYPE)
                .filter(Predicates.notNull())
                .toSet();
    }

    @Override
    public SortType getNavigatorSortType(final EntityType entityType) {
        return confByEntityType( OptionName.NAVIGATOR_DEFAULT_SORT_TYPE, entityType );
    }

    @Override
    public boolean isNavigatorSearchable( final EntityType entityType )
    {
        // The Boolean option is unboxed automatically to the primitive return type.
        return confByEntityType( OptionName.NAVIGATOR_SEARCHABLE, entityType );
    }

    @Override
    public boolean isRedirectToSurveyOnNewMemberEnabled(@Nonnull EntityType entityType) {
        return confByEntityType(OptionName.REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED, entityType);
    }

    @Override
    public boolean isShowSubpagesInContentButtons(@Nonnull EntityType entityType) {
        return confByEntityType(OptionName.CONTENT_BUTTONS_SHOW_SUBPAGES, entityType);
    }
}
