/*
 * Keeps a registry of proxy factories for typed translation interfaces, indexed both by interface
 * class and by dictionary name, and hands out proxies for a locale from them. At startup
 * initTranslations registers plain factories for a fixed list of interfaces. It then registers
 * factories with dimensions taken from the entity and config services: entity type keys, dynamic
 * attribute keys, select option keys, status keys and workstream filter ids. Search provider
 * dimensions arrive later through initSearchProviderSpecificMessages. The class-based createProxy
 * variants find or lazily create a factory through determineProxyFactory and turn their dimension
 * argument into a string before calling it. Configuration change events rerun the dimension
 * registration, and getJavaScriptDictionaryString renders the registered client-visible
 * dictionaries for a locale.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.ellebex.toro.common.shared.i18n.LoginConstants;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.SearchMessages;
import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.eventbus.Subscribe;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.gwt.i18n.dynamic.server.GWTDynamicI18nUtils;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.chat.shared.i18n.ChatConstants;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.EntityTranslationUtil;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.container.server.i18n.DynamicAttributeErrorMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.license.shared.i18n.LicenseMessages;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.mail.i18n.EmailConstants;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.process.business.model.ProcessConfigurationChangedEvent;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.propeye.factory.PropertiesProxyFactory;
import de.braretix.propeye.handler.PropertiesHandler;
import de.braretix.propeye.property.Properties;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * A service providing i18n related features.
 */
@ParametersAreNonnullByDefault
public class I18nServiceImpl implements ServerEventHandler, I18nService {

    /**
     * Sorts classes by fully qualified name, so the two BasicConstants interfaces from different
     * packages stay distinct. getJavaScriptDictionaryString uses it to emit dictionaries in a
     * stable order, because the key set of a concurrent map has no defined order.
     */
    private static final Ordering<Class<?>> CLASS_BY_NAME_ORDERING = Ordering.natural()
            .onResultOf(clazz -> getClassName(clazz));

	/**
	 * Source of translation values for every CustomPropertiesProxyFactory. The inner class reads
	 * it in both constructors, so it must be assigned before initTranslations creates the first
	 * factory.
	 */
	private final PropertiesHandler _propertiesHandler;

	private final LanguageService _languageService;

	/**
	 * Supplies entity types, their dynamic attributes and their statuses, which become the
	 * dimensions of the entity-specific factories. It is read again on each configuration change
	 * event.
	 */
	private final EntityConfigService _entityConfigService;

	/**
	 * Supplies the workstream filter ids that become the dimensions of the
	 * WorkstreamFilterMessages factory.
	 */
	private final ConfigService _configService;

	/**
	 * Maps {@link DynamicProperty} interfaces to a {@link PropertiesProxyFactory} that is able to create the appropriate proxy.
	 */
	private final ConcurrentMap<Class<? extends DynamicProperty>, CustomPropertiesProxyFactory<? extends DynamicProperty>> _propertyFactoryMap = Maps
			.newConcurrentMap();

	/**
     * Maps {@link DynamicProperty} names to a {@link PropertiesProxyFactory} that is able to create the appropriate proxy.
     */
    private final ConcurrentMap<String, CustomPropertiesProxyFactory<? extends DynamicProperty>> _propertyFactoryMapByName = Maps
            .newConcurrentMap();

	/**
	 * Spring injects all four collaborators. The qualifier picks the PropertiesHandler bean named
	 * resourceBundlePropertyHandler when several handlers exist.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
    public I18nServiceImpl(@Qualifier("resourceBundlePropertyHandler") final PropertiesHandler propertiesHandler,
            final LanguageService languageService, final EntityConfigService entityConfigService,
            final ConfigService configService ) {
		// Assigned here, before the @PostConstruct method runs, because the factories it builds
		// read this handler through the enclosing instance.
		_propertiesHandler = propertiesHandler;
		_languageService = languageService;
		_entityConfigService = entityConfigService;
	    _configService = configService;
    }

    /**
     * Runs once after injection, so all collaborators are set. Each initPropertyClassData call
     * registers a factory without dimensions, and the two calls at the end register factories with
     * dimensions built from the current entity and workstream configuration. None of the plain
     * interfaces listed here is registered again with dimensions later, so for them the
     * replacement branch of buildPropertyFactoryMap is not reached from this method.
     */
    @PostConstruct
    protected void initTranslations() {
	    // initialize basic translations for login/register page
		initPropertyClassData(LoginConstants.class);

		// initialize basic translations
		initPropertyClassData(BasicConstants.class);
		initPropertyClassData(BasicMessages.class);

		// initialize album-specific translations
		initPropertyClassData(AlbumConstants.class);
		initPropertyClassData(AlbumMessages.class);

		// initialize search-specific translations
		initPropertyClassData(SearchConstants.class);
		initPropertyClassData(SearchMessages.class);

		// initialize Footer pages
		initPropertyClassData(FooterpagesConstants.class);

		// initialize exception messages
		initPropertyClassData(ExceptionConstants.class);
		initPropertyClassData(ExceptionMessages.class);

		// initialize date and time translations
		initPropertyClassData(DateAndTimeConstants.class);

		// init common mail translations
        initPropertyClassData(CommonMails.class);

		// chosen document translations
        initPropertyClassData(DocumentConstants.class);
        initPropertyClassData(DocumentMessages.class);

        // wiki editor translations
        initPropertyClassData(WikiEditorMessages.class);
        initPropertyClassData(WikiEditorConstants.class);

        // workstream messages
        initPropertyClassData(WorkstreamMessages.class);
		// workstream constants
		initPropertyClassData(WorkstreamConstants.class);

        // raw editor translations
        initPropertyClassData(RawEditorConstants.class);

        // contains translations for the profiles and person directory pages
        initPropertyClassData(ProfileConstants.class);
        initPropertyClassData(ProfileMessages.class);
        initPropertyClassData(LikeMessages.class);

        // contains translations for the multi-wiki feature
        initPropertyClassData(MultiWikiMessages.class);

        // contains translations for the csv export feature
        initPropertyClassData(CsvExportConstants.class);

        // common basic constants of the onx module
        initPropertyClassData(de.braretix.onx.common.shared.i18n.BasicConstants.class);

	    //initialize survey
	    initPropertyClassData(SurveyConstants.class);
	    initPropertyClassData(SurveyMessages.class);

	    //initialize calendar
	    initPropertyClassData(CalendarConstants.class);

        //initialize email
        initPropertyClassData(EmailConstants.class);
        initPropertyClassData(EmailMessages.class);

        // contains translations for the chat app
        initPropertyClassData(ChatConstants.class);

        //initialize comments
        initPropertyClassData(CommentConstants.class);
        initPropertyClassData(CommentMessages.class);

        // initialize entity versions
        initPropertyClassData(EntityVersionConstants.class);

	    //initialize dynamic attribute error messages
	    initPropertyClassData(DynamicAttributeErrorMessages.class);

	    // initialize administration frontend translations
	    initPropertyClassData(AdministrationMessages.class);

	    // contains license translations
	    initPropertyClassData(LicenseMessages.class);

	    // contains translations for the different themes
	    initPropertyClassData(ThemeI18nMessages.class);

	    // contains translations for imports errors
        initPropertyClassData(ImportMessages.class);

        // contains translations for the NotificationCenter frontend
        initPropertyClassData(NotificationCenterMessages.class);

	    // initialize entity-specific translations. that might depend on the configuration so
	    // that an update to the configuration will result in an update of the appropriate proxies.
	    initEntitySpecificTranslations();

	    // workstream filter translations
	    initWorkstreamSpecificTranslations();
    }

	/**
	 * Null-tolerant name lookup used by CLASS_BY_NAME_ORDERING; a null class maps to a null name.
	 */
	private static String getClassName(final Class clazz) {
        return clazz != null ? clazz.getName() : null;
    }

	/**
	 * Registers four interfaces with one entity type key part per configured type, using APPEND
	 * with buildDefaultProperties set, then the dynamic attribute and status factories. It runs at
	 * startup and again on both configuration events. On reruns the existing factories only gain
	 * the key parts of newly configured types.
	 */
	private void initEntitySpecificTranslations() {
		// initialize entity-specific translations for mails
		initEntitySpecificMessages( EntityMails.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		// initialize entity-specific translations for most of the frontend
		initEntitySpecificMessages( EntityConstants.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		// initialize entity-specific translations for most of the frontend
		initEntitySpecificMessages( EntityMessages.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		// initialize entity-specific translations for most of the notification center
		initEntitySpecificMessages( NotificationCenterEntityMessages.class, PropertiesProxyFactory.DimensionStrategy.APPEND );

		// initialize dynamic entity attribute configuration
        initDynamicEntityAttributes();
		initEntityStatusTranslations();
    }

    /**
     * Uses the filter ids as PREPEND dimensions with buildDefaultProperties set.
     * Iterables.transform returns a lazy view, so the ids are converted each time the factory
     * constructor or the addDimension loop iterates them.
     */
    private void initWorkstreamSpecificTranslations() {
        // init workstream-filter specific messages
        final Iterable<String> filterNames = Iterables.transform(_configService.getAllWorkstreamFilterIds(), StringId.TO_STRING);
        buildPropertyFactoryMap(WorkstreamFilterMessages.class, PropertiesProxyFactory.DimensionStrategy.PREPEND, filterNames, true,
                I18nService.DimensionType.WORKSTREAM_FILTER_IDS);
    }

    /**
     * For each entity type with dynamic attributes, adds one dimension per attribute to
     * DynamicEntityAttributesMessages and one per selectable value to SelectOptionMessage. For
     * example, a type with attributes a and b, where b is a SelectionInput with values x and y,
     * leads to one call with the key parts for a and b, then two calls with one option key each.
     * The first call on a class creates its factory; the later ones only add dimensions.
     */
    private <T extends DynamicProperty> void initDynamicEntityAttributes() {
        final Iterable<EntityType> entities = _entityConfigService.getOrderedEntityTypes();
        for (final EntityType type : entities) {
            final ImmutableList<DynamicAttributeConfig> attributes = _entityConfigService.getDynamicAttributesForType(type);
            // Types without dynamic attributes are skipped, so a configuration with none registers
            // nothing for either interface here.
            if (!attributes.isEmpty()) {
                final Iterable<String> attributeDimensions = Iterables.transform(attributes,
                        new Function<DynamicAttributeConfig, String>() {
                            @Override
                            public String apply(DynamicAttributeConfig attr) {
                                // Combines type and attribute id into the same key part that
                                // getEntityAttributeMessages passes as dimension at lookup.
                                return EntityTranslationUtil.getEntityTypeAttributesKeyPart(type, attr.getId());
                            }
                        });
                buildPropertyFactoryMap(DynamicEntityAttributesMessages.class, PropertiesProxyFactory.DimensionStrategy.PREPEND, attributeDimensions, false,
                        I18nService.DimensionType.ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE);
                for (DynamicAttributeConfig attr : attributes) {
                    final Input input = attr.getInput();
                    if (input instanceof SelectionInput) {
                        final SelectionInput selection = (SelectionInput) input;
                        // Each value goes into its own call with a single-element list. This works
                        // because buildPropertyFactoryMap only appends to a factory that already
                        // has a dimension type.
                        for (String value : selection.getValues()) {
                            final ImmutableList<String> selectOptionMessagesForAttribute = ImmutableList.of(
                                    EntityTranslationUtil.getDynamicOptionTranslationKey(type, attr.getId(), value));
                            buildPropertyFactoryMap(SelectOptionMessage.class, PropertiesProxyFactory.DimensionStrategy.PREPEND, selectOptionMessagesForAttribute, false, I18nService.DimensionType.ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE_SELECT);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Registers the i18n key of each status of each entity type as a PREPEND dimension of
	 * EntityStatusMessages, without default properties. The dimension is the status key alone, not
	 * combined with the type key part.
	 */
	private void initEntityStatusTranslations() {
		final Iterable<EntityType> entities = _entityConfigService.getOrderedEntityTypes();
		for (final EntityType type : entities) {
			final ImmutableSet<EntityStatus> entityStatus = _entityConfigService.getAvailableEntityStatus(type);
			if (!entityStatus.isEmpty()) {
				final Iterable<String> statusDimensions = Iterables.transform(entityStatus, new Function<EntityStatus, String>() {
					@Override
					public String apply(final EntityStatus status) {
						return status.getI18nKey();
					}
				});
				buildPropertyFactoryMap(EntityStatusMessages.class, PropertiesProxyFactory.DimensionStrategy.PREPEND, statusDimensions, false,
						I18nService.DimensionType.ENTITY_TYPE_AND_STATUS);
			}
		}
	}

    /**
     * Returns one option proxy per distinct value, keyed by that value, each using its option
     * translation key as dimension. If SelectOptionMessage has no factory with a dimension type
     * yet, determineProxyFactory creates a plain one and the key is dropped.
     */
    @Override
    public Map<String, SelectOptionMessage> getSelectOptionMessagesForAttribute(final EntityType type, final DynamicAttributeId attributeId, final Iterable<String> values,
            final String locale) {
        final ImmutableMap.Builder<String, SelectOptionMessage> messageMap = ImmutableMap.builder();
        // Copying into a set removes duplicates, which would otherwise make
        // ImmutableMap.Builder.build throw. Values a, b, a give two entries, a then b, in
        // first-seen order.
        for (final String value : ImmutableSet.copyOf(values)) {
            final PropertiesProxyFactory<SelectOptionMessage> factory = determineProxyFactory(SelectOptionMessage.class);
            final SelectOptionMessage proxy = createPropertiesProxy(
                    factory,
                    locale,
                    EntityTranslationUtil.getDynamicOptionTranslationKey(type, attributeId, value));

            messageMap.put(value, proxy);
        }
        return messageMap.build();
    }

    /**
     * Uses the type-and-attribute key part as dimension, matching what initDynamicEntityAttributes
     * registered.
     */
    @Override
    public DynamicEntityAttributesMessages getEntityAttributeMessages(
            final EntityType type,
            final DynamicAttributeId attributeId,
            final String locale) {

        final String messageKey = EntityTranslationUtil.getEntityTypeAttributesKeyPart(type, attributeId);

        return createPropertiesProxy(
                determineProxyFactory(DynamicEntityAttributesMessages.class),
                locale,
                messageKey);

    }

	/**
	 * Maps every ordered entity type to its key part and registers the result as ENTITY_TYPE
	 * dimensions of the given interface. createProxy with an EntityType builds the same key part,
	 * so lookups match registrations.
	 */
	private <T extends DynamicProperty> void initEntitySpecificMessages(final Class<T> propertyClass,
			final PropertiesProxyFactory.DimensionStrategy strategy) {
        final Iterable<EntityType> entities = _entityConfigService.getOrderedEntityTypes();
        final Iterable<String> entityDimensions = Iterables.transform(entities, new Function<EntityType, String>() {
            @Override
            public String apply(final EntityType entityType) {
                return EntityTranslationUtil.getEntityTypeKeyPart(entityType);
            }
        });
        buildPropertyFactoryMap(propertyClass, strategy, entityDimensions, true, I18nService.DimensionType.ENTITY_TYPE);
    }

	/**
	 * Search provider dimensions are not registered at startup. Until this runs,
	 * getSearchProviderMessages gets a plain factory that ignores the provider id. Repeated calls
	 * only add provider ids to the existing factory.
	 */
	@Override
    public void initSearchProviderSpecificMessages(final ImmutableSet<SearchProviderId> providerIds) {
		final Iterable<String> dimensions = Iterables.transform(providerIds, new Function<SearchProviderId, String>() {
            @Override
            public String apply(SearchProviderId input) {
                return input.getId();
            }
        });
		buildPropertyFactoryMap(SearchProviderConstants.class, PropertiesProxyFactory.DimensionStrategy.PREPEND, dimensions, false, I18nService.DimensionType.SEARCH_PROVIDERS);
	}

	/**
	 * The only path through which factories with dimensions are created or extended. strategy,
	 * buildDefaultProperties and dimensionType take effect only when a new factory is built here.
	 */
	private <T extends DynamicProperty> void buildPropertyFactoryMap(final Class<T> propertyClass,
			final PropertiesProxyFactory.DimensionStrategy strategy, final Iterable<String> dimensions, final boolean buildDefaultProperties,
			final I18nService.DimensionType dimensionType) {
        // an already registered factory only gets the new dimensions added
        @SuppressWarnings("unchecked")
        final CustomPropertiesProxyFactory<T> propFactory = (CustomPropertiesProxyFactory<T>) _propertyFactoryMap
                .get(propertyClass);
        // A factory already registered for this class keeps its original strategy, default flag
        // and dimension type; only the new dimensions are added. If a class was first registered
        // by initPropertyClassData or determineProxyFactory, it has no dimension type, so it is
        // replaced by a factory carrying the given dimensions and dimension type.
        if (propFactory != null && propFactory.getDimensionType() != null) {
            // No dimension is removed anywhere in this class, so a rerun after a configuration
            // change can only extend the factory.
            for (final String dimension : dimensions) {
                propFactory.addDimension(dimension);
            }
        } else {
            final CustomPropertiesProxyFactory<T> newPropFactory = new CustomPropertiesProxyFactory<T>(propertyClass,
                    dimensions, strategy, buildDefaultProperties, dimensionType);
			if (propFactory != null) {
				// Both replace calls are conditional: each swaps only while its map still holds
				// propFactory for that key. Otherwise that map keeps its current entry.
				_propertyFactoryMap.replace(propertyClass, propFactory, newPropFactory);
				_propertyFactoryMapByName.replace(GWTDynamicI18nUtils.getDictonaryNameFromClass(propertyClass), propFactory, newPropFactory);
			} else {
				// putIntoMaps uses putIfAbsent, so a factory registered concurrently for this
				// class is kept and newPropFactory is discarded.
				putIntoMaps( propertyClass, newPropFactory );
			}
		}
    }

	/**
	 * Registers a factory under both its class and its dictionary name without overwriting either
	 * entry. If another thread registered the class first, that factory is kept and also used for
	 * the name entry, so concurrent callers converge on one instance. If the name is already
	 * taken, the by-name map keeps its entry and that entry is returned.
	 */
	@Nonnull
    private <T extends DynamicProperty> PropertiesProxyFactory<T> putIntoMaps(
            final Class<T> propertyClass,
            final CustomPropertiesProxyFactory<T> newPropFactory) {

        @SuppressWarnings("unchecked")
        final CustomPropertiesProxyFactory<T> existingFactory = (CustomPropertiesProxyFactory<T>) _propertyFactoryMap.putIfAbsent(propertyClass, newPropFactory);
        // firstNonNull picks the stored factory when putIfAbsent found one, otherwise the one just
        // inserted.
        final CustomPropertiesProxyFactory<T> resultFactory = (CustomPropertiesProxyFactory)MoreObjects.firstNonNull(existingFactory, newPropFactory);

        @SuppressWarnings("unchecked")
        final PropertiesProxyFactory<T> existingByName = (PropertiesProxyFactory<T>) _propertyFactoryMapByName.putIfAbsent( GWTDynamicI18nUtils.getDictonaryNameFromClass(propertyClass), resultFactory);

        return MoreObjects.firstNonNull(existingByName, resultFactory);
	}

	/**
	 * Returns the registered factory for the class, or lazily registers a plain one without a
	 * dimension type, so any interface can be proxied without prior registration. Such a factory
	 * ignores dimensions until buildPropertyFactoryMap replaces it.
	 */
	@Nonnull
	private <T extends DynamicProperty> PropertiesProxyFactory<T> determineProxyFactory( final Class<T> propertyClass ) {
		final PropertiesProxyFactory<T> result = (PropertiesProxyFactory<T>) _propertyFactoryMap.get(propertyClass);
		if( result != null ) {
			return result;
		}

		return putIntoMaps(propertyClass, new CustomPropertiesProxyFactory<T>( propertyClass ));
    }

	/**
	 * With no dimension, the proxy carries the interface's values for the locale alone.
	 */
	@Override
	public <T extends DynamicProperty> T createProxy(final Class<T> interfaceType, final String locale) {
		return createPropertiesProxy( determineProxyFactory(interfaceType), locale );
	}

	/**
	 * Looks up by dictionary name instead of class, so only names already registered resolve to a
	 * factory.
	 */
	@Override
    public <T extends DynamicProperty> T createProxy(final String name, final EntityType entityType, final String locale) {
        final CustomPropertiesProxyFactory<T> factory = (CustomPropertiesProxyFactory<T>) _propertyFactoryMapByName.get(name);
        return createPropertiesProxy(factory, locale, entityType);
    }

	/**
	 * Returns null both for an unknown name and for a factory registered without dimensions.
	 */
	@Override
    public DimensionType getDimensionType(final String name) {
        final CustomPropertiesProxyFactory<?> factory = _propertyFactoryMapByName.get(name);
        return factory != null ? factory.getDimensionType() : null;
    }

    @Override
    public <T extends DynamicProperty> T createProxy(final Class<T> interfaceType, final EntityType entityType,
            final String locale) {
        return createPropertiesProxy( determineProxyFactory(interfaceType), locale, entityType );
    }

    /**
     * Passes the dimension string unchanged, so callers must use the form that was registered,
     * such as a status i18n key for EntityStatusMessages.
     */
    @Override
    public <T extends DynamicProperty> T createProxy(final Class<T> interfaceType,  final String dimension, final String locale) {
        return createPropertiesProxy(determineProxyFactory(interfaceType), locale, dimension);
    }

    /**
     * Converts an entity type to its key part, the form registered by initEntitySpecificMessages;
     * a null type means no dimension.
     */
    @Nonnull
    private static <T extends DynamicProperty> T createPropertiesProxy(
                    final PropertiesProxyFactory<T> factory,
                    final String locale,
                    @Nullable final EntityType dimension) {
        return createPropertiesProxy(factory, locale, dimension != null ? EntityTranslationUtil.getEntityTypeKeyPart(dimension) : null);
    }



    @Nonnull
    private static <T extends DynamicProperty> T createPropertiesProxy(
            final PropertiesProxyFactory<T> factory,
            final String locale) {
        // The cast selects the String overload, because a bare null would match both the
        // EntityType and String overloads.
        return createPropertiesProxy(factory, locale, /* defaultdimension */ (String) null);
    }

    @Nonnull
    private static <T extends DynamicProperty> T createPropertiesProxy(
            final PropertiesProxyFactory<T> factory,
            final String locale,
            @Nullable final String dimension) {
        // Any checked or runtime exception from the factory, including a NullPointerException when
        // the factory is null, is rethrown as IllegalArgumentException with the cause kept.
        try {
            return factory.createPropertiesProxy(locale, dimension);
        } catch (final Exception e) {
            throw new IllegalArgumentException(e);
        }
    }


	/**
	 * Uses the filter id string, the same form initWorkstreamSpecificTranslations registers from
	 * the configured filter ids.
	 */
	@Override
    public <T extends DynamicProperty> T createProxy(final Class<T> interfaceType,
			final WorkstreamFilterId dimension, final String locale) {
		return createPropertiesProxy( determineProxyFactory(interfaceType), locale, dimension.getId() );
	}

	/**
	 * Idempotent: a second call for the same interface finds the existing factory and changes
	 * nothing.
	 */
	@Override
	public void initPropertyClassData(final Class<? extends DynamicProperty> interfaceType) {
        // registers a proxy factory for that class
        determineProxyFactory(interfaceType);
    }

    @Override
	public EntityConstants getEntityConstantsByEntityType(final EntityType type, final String locale) {
		return createProxy(EntityConstants.class, type, locale);
    }

	/**
	 * Builds one proxy per ordered entity type. ImmutableMap keeps that order, and build would
	 * throw if a type appeared twice.
	 */
	@Override
	public ImmutableMap<EntityType, EntityConstants> getEntityConstants(final String locale) {
        final ImmutableMap.Builder<EntityType, EntityConstants> result = ImmutableMap.builder();
		for (final EntityType t : _entityConfigService.getOrderedEntityTypes()) {
            result.put(t, getEntityConstantsByEntityType(t, locale));
        }
		return result.build();
	}

    @Override
    public EntityMessages getEntityMessagesByEntityType(final EntityType type, final String locale) {
        return createProxy(EntityMessages.class, type, locale);
    }

    @Override
    public NotificationCenterEntityMessages getNotificationCenterEntityMessagesByEntityType(final EntityType type,
    		final String locale) {
    	return createProxy(NotificationCenterEntityMessages.class, type, locale);
    }

    @Override
    public WorkstreamFilterMessages getWorkstreamFilterMessagesByFilter(final WorkstreamFilterId filter,
            final String locale) {
        // Routed to the WorkstreamFilterId overload, which passes the filter id as dimension.
        return createProxy(WorkstreamFilterMessages.class, filter, locale);
    }

	/**
	 * Built the same way as getEntityConstants, but for EntityMessages.
	 */
	@Override
	public ImmutableMap<EntityType, EntityMessages> getEntityMessages(final String locale) {
		final ImmutableMap.Builder<EntityType, EntityMessages> result = ImmutableMap.builder();
		for (final EntityType t : _entityConfigService.getOrderedEntityTypes()) {
			result.put(t, getEntityMessagesByEntityType(t, locale));
		}
		return result.build();
	}

	@Override
	public EntityMails getEntityMailsByEntityType(final EntityType type, final String locale) {
		return createProxy(EntityMails.class, type, locale);
	}

	/**
	 * The provider id takes effect only after initSearchProviderSpecificMessages has registered
	 * SearchProviderConstants with a dimension type.
	 */
	@Override
	public SearchProviderConstants getSearchProviderMessages(final SearchProviderId providerId, final String locale) {
		return createPropertiesProxy( determineProxyFactory(SearchProviderConstants.class), locale, providerId.getId() );
	}

	@Override
	public ImmutableSet<String> getAvailableLanguages() {
        return _languageService.getAvailableLanguageCode();
	}

	/**
	 * Emits one dictionary, in class-name order and preceded by a newline, for each registered
	 * interface that has the dictionary name annotation and lacks ServerOnly. If no class
	 * qualifies, nothing is appended. Copying the properties into a TreeMap sorts them by key, so
	 * the same locale and registrations always produce the same text.
	 */
	@Override
    public String getJavaScriptDictionaryString(final String locale, final boolean displayPropertyKeys) {
		final StringBuffer result = new StringBuffer();

        // Only classes registered so far appear, so factories created later, including lazily
        // created ones, change the output.
        final ImmutableList<Class<? extends DynamicProperty>> propertyClasses = CLASS_BY_NAME_ORDERING.immutableSortedCopy(_propertyFactoryMap.keySet());
        for (final Class<? extends DynamicProperty> c : propertyClasses) {
		    if (c.getAnnotation(DynamicI18n.DynamicI18nDictionaryName.class) != null && c.getAnnotation(ServerOnly.class) == null) {
    			final Map<String, String> properties = new TreeMap<String, String>( determineProxyFactory(c).createMethodNameKeyPropertyStringRepresentationMap(locale, displayPropertyKeys) );

    		    result.append("\n").append(GWTDynamicI18nUtils.createHostPageDictionary(c, properties));
    		}
		}

		return result.toString();
	}

    /**
     * Creates a new wrapper on each call, bound to this service and the locale.
     */
    @Override
    public ServerLocalizedMessages getLocalizedMessages(final String locale) {
        return new ServerLocalizedMessagesImpl(this, locale);
    }

    /**
     * Guava EventBus handler that reruns the entity and workstream registration, so newly
     * configured entity types, attributes, statuses and filter ids become dimensions.
     */
    @Subscribe
	public void onConfigChange(@SuppressWarnings("unused") final ConfigFileChangeEvent event) {
        initEntitySpecificTranslations();
        initWorkstreamSpecificTranslations();
	}

    /**
     * Refreshes only the entity-specific factories; workstream filter dimensions stay as they are.
     */
    @Subscribe
    public void onProcessConfigurationChanged(@SuppressWarnings("unused") final ProcessConfigurationChangedEvent event) {
        initEntitySpecificTranslations();
    }

    /**
     * Builds the formatter from a fresh localized messages object for the locale.
     */
    @Override
    public DateFormatter dateFormatter( String locale ) {
        return new ServerDateFormatter(getLocalizedMessages(locale), null);
    }

    /**
     * PropertiesProxyFactory for ONX typsafe i18n DynamicProperties
     *
     * @param <T> typesafe i18n Interface
     */
	@ParametersAreNonnullByDefault
    private class CustomPropertiesProxyFactory<T extends Properties> extends PropertiesProxyFactory<T> {

        /**
         * Null for factories made by the one-argument constructor; buildPropertyFactoryMap treats
         * such a factory as replaceable.
         */
        private final DimensionType _dimensionType;

        /**
         * Plain factory without dimensions, created lazily by determineProxyFactory.
         */
        CustomPropertiesProxyFactory(final Class<T> type) {
            super(type, _propertiesHandler);
            _dimensionType = null;
        }

        /**
         * Factory with dimensions; initPropertiesWithoutDimension receives the
         * buildDefaultProperties flag given to buildPropertyFactoryMap.
         */
        CustomPropertiesProxyFactory(final Class<T> type,
                final Iterable<String> optionalDimensions, final DimensionStrategy strategy,
                final boolean initPropertiesWithoutDimension, final DimensionType dimensionType) {
            super(type, _propertiesHandler, optionalDimensions, strategy, initPropertiesWithoutDimension);
            _dimensionType = dimensionType;
        }

        /**
         * Dimension type of this factory, or null if it has none.
         */
        @CheckForNull
        final DimensionType getDimensionType() {
            return _dimensionType;
        }

        /** The given dimension is only passed on if this factory has a dimension type. */
        @Override
        public final T createPropertiesProxy( @Nullable final String domain, @Nullable final String dimension) throws Exception {
            // Callers in this class pass the locale as domain.
            return super.createPropertiesProxy(domain, _dimensionType != null ? dimension : null);
        }

    }

}
