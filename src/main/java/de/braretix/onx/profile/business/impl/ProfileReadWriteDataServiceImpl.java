/*
 * Stores and serves user profile attributes and one global attribute configuration, with two
 * Ehcache-backed accessors in front of the DAOs. Reads go through the caches. The configuration is
 * loaded under a fixed key and parsed from JSON. Attribute rows are cached per profile and turned
 * into sections and blocks by matching them against a configuration. Every write method calls the
 * DAO first and then invalidates the affected cache keys, so the next read reloads from the
 * database. Block order indexes for blocks without one are found by reading the current section
 * back through the same read path.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.integration.persistence.ProfileAttributeDAO;
import de.braretix.onx.profile.integration.persistence.ProfileConfigurationDAO;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeConfigIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps both cache accessors as instance state, so all reads and invalidations of one service
 * instance go through the same accessor objects.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileReadWriteDataServiceImpl implements ProfileReadWriteDataService {
	private static final Logger LOG = LoggerFactory.getLogger(ProfileReadWriteDataServiceImpl.class);
	private final ProfileConfigurationDAO _profileConfigurationDAO;
	/**
	 * Both accessors are built in the constructor around the one injected EhcacheClient, each
	 * under its own ProfileServiceEhCacheName.
	 */
	private final ConfigurationCacheAccessor _configurationCacheAccessor;
	private final AttributesCacheAccessor _attributesCacheAccessor;
	private final ProfileAttributeDAO _profileAttributeDAO;
	private final JucoObjectMapper _jucoObjectMapper;
	private final Clock _clock;
	
	/**
	 * Names the two caches this service uses; each constant is passed to an accessor's super
	 * constructor, and getCacheName returns the stored string unchanged.
	 */
	@ParametersAreNonnullByDefault
	public enum ProfileServiceEhCacheName implements EhCacheName {
		CONFIGURATION("profile.configuration"),
		ATTRIBUTES("profile.attributes");

		private final String _prefix;
		
		private ProfileServiceEhCacheName(final String prefix) {
			_prefix = prefix;
		}
		
		@Override
		public String getCacheName() {
			return _prefix;
		}
	
	}

	/**
	 * Caches attribute rows as lists keyed by ProfileId. The base accessor asks
	 * getListFromDatabase for a set of ids and uses objectToKey to put each returned row back
	 * under its profile.
	 */
	@ParametersAreNonnullByDefault
	private static final class AttributesCacheAccessor extends AbstractListMultiMapCacheAccessor<ProfileServiceEhCacheName, ProfileId, ProfileAttributeIbatisModel> {
		private final ProfileAttributeDAO _dao;
		
		AttributesCacheAccessor(final EhcacheClient cache, final ProfileAttributeDAO dao) {
			super(cache, ProfileServiceEhCacheName.ATTRIBUTES);
			_dao = dao;
		}

		@Override
		protected ProfileId objectToKey(final ProfileAttributeIbatisModel dbResult) {
			// The key comes from the row's person id, so the conversions between ProfileId and
			// PersonId must round-trip for rows to land under the id they were requested with.
			return dbResult.getPersonId().asProfileId();
		}

		@Override
		protected Iterable<? extends ProfileAttributeIbatisModel> getListFromDatabase(final Set<? extends ProfileId> inputs) {
			// The DAO is keyed by person ids, so the profile ids are converted first. Only the
			// values of the DAO result are kept, because the rows are regrouped by objectToKey
			// anyway.
			return _dao.getProfileAttributesByPersonIds(
					FluentIterable.from(inputs)
						.transform(ProfileId.TO_PERSON_ID)
						.toSet()).values();
		}

		@Override
		protected String keyToString(final ProfileId key) {
			return key.asString();
		}
	}

	/**
	 * Caches the parsed configuration by a string id; only GLOBAL_CONFIGURATION_ID ever loads
	 * anything, and any other id yields null.
	 */
	@ParametersAreNonnullByDefault
	private static final class ConfigurationCacheAccessor extends AbstractSingleLoadingCacheAccessor<ProfileServiceEhCacheName, String, ProfileAttributesConfiguration> {
		private final ProfileConfigurationDAO _dao;
		private final JucoObjectMapper _mapper;
		
		ConfigurationCacheAccessor(final EhcacheClient cache, final ProfileConfigurationDAO dao, final JucoObjectMapper mapper) {
			super(cache, ProfileServiceEhCacheName.CONFIGURATION);
			_dao = dao;
			_mapper = mapper;
		}

		@Override
		protected ProfileAttributesConfiguration getFromDatabaseSingle(final String id) {
			if (GLOBAL_CONFIGURATION_ID.equals(id)) {
				final ProfileAttributeConfigIbatisModel profileAttributeConfig = _dao.getProfileAttributeConfig();
				// No stored row means no configuration; getAttributesConfiguration turns this null
				// into an empty configuration.
				if (profileAttributeConfig == null) {
					return null;
				}
				try {
					final ProfileAttributesConfiguration fromDB = _mapper.readValue(profileAttributeConfig.getConfigJsonString(), ProfileAttributesConfiguration.class);
					// withRequiredData is applied after parsing, as setConfiguration also applies
					// it before writing, so both paths yield the same normalized form.
					return fromDB.withRequiredData();
				}
				catch (IOException e) {
					// Unparsable JSON is logged in full and treated like a missing configuration
					// rather than failing the read.
					LOG.error("Failed to parse attribte configuration:\n"+profileAttributeConfig.getConfigJsonString(), e);
					return null;
				}		        
			}
			return null;
		}

		@Override
		protected String keyToString(final String key) {
			return key;
		}
	}

	/**
	 * The only key under which the configuration is cached, loaded and invalidated.
	 */
	private static final String GLOBAL_CONFIGURATION_ID = "global";

	/**
	 * Orders attributes by their block order index and their order index within the block.
	 */
	private static final Comparator<ProfileAttributeIbatisModel> ATTRIBUTE_ORDER_COMPARATOR = new Comparator<ProfileAttributeIbatisModel>() {
		@Override
		public int compare(final ProfileAttributeIbatisModel o1, final ProfileAttributeIbatisModel o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return 1; // nulls last 
			}
			if (o2 == null) {
				return -1;
			}
			// Example: (block 1, value 5) against (block 2, value 0) gives 1 - 2 = -1, so the
			// first comes first. Inside one block, value orders 3 and 1 give 2, so value 1 sorts
			// before value 3.
			if (o1.getBlockOrder() == o2.getBlockOrder()) {
				return o1.getValueOrder() - o2.getValueOrder();
			}
			return o1.getBlockOrder()-o2.getBlockOrder();
		}
	};

	/**
	 * The DAOs are handed to the accessors for loading and are also kept here for direct writes;
	 * the mapper is likewise shared with the configuration accessor.
	 */
	@Autowired
	public ProfileReadWriteDataServiceImpl(
			final ProfileConfigurationDAO profileConfigurationDAO,
			final EhcacheClient ehcacheClient,
			final ProfileAttributeDAO profileAttributeDAO,
			final JucoObjectMapper jucoObjectMapper,
			final Clock clock) {
		_profileConfigurationDAO = profileConfigurationDAO;
		_configurationCacheAccessor = new ConfigurationCacheAccessor(ehcacheClient, profileConfigurationDAO, jucoObjectMapper);
		_attributesCacheAccessor = new AttributesCacheAccessor(ehcacheClient, profileAttributeDAO); 
		_profileAttributeDAO = profileAttributeDAO;
		_jucoObjectMapper = jucoObjectMapper;
		_clock = clock;
	}
	

	@Override
	public ProfileAttributesConfiguration getAttributesConfiguration() {
		final ProfileAttributesConfiguration result = _configurationCacheAccessor.getSingle(GLOBAL_CONFIGURATION_ID);
		if (result != null) {
			return result;
		}
		// Callers never get null: a missing or unparsable configuration becomes one with null
		// modules and no sections.
		return new ProfileAttributesConfiguration(null, ImmutableList.of());
	}
	
	@Override
	public void setConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration) {
		final String configJsonString;
		try {
			// Normalizes before serializing, so the stored JSON already contains the required
			// data. A JSON failure becomes a ServiceException before anything is written.
			final ProfileAttributesConfiguration profileAttributesConfigurationWithRequiredData = profileAttributesConfiguration.withRequiredData();
			configJsonString = _jucoObjectMapper.writeValueAsString(profileAttributesConfigurationWithRequiredData);
		} catch (JsonProcessingException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		_profileConfigurationDAO.setProfileAttributeConfig(new ProfileAttributeConfigIbatisModel(configJsonString, DateTime.now()));
		// Invalidated after the DAO write, so the next getAttributesConfiguration parses the newly
		// stored JSON.
		_configurationCacheAccessor.invalidateKey(GLOBAL_CONFIGURATION_ID);
	}

	@Override
	public int deleteProfileAttributesByProfileIds(final ImmutableSet<ProfileId> profileIds) {
		// Rows are deleted by person id, then the cached lists for exactly these profile ids are
		// dropped. The returned count is the DAO's.
		int updatedRows = _profileAttributeDAO.deleteProfileAttributesByPersonIds(
				FluentIterable.from(profileIds)
					.transform(ProfileId.TO_PERSON_ID)
					.toSet());
		_attributesCacheAccessor.invalidateKeys(profileIds);
		return updatedRows;
	}

	@Override
	public int deleteAllProfileAttributesForMigration() {
		int updatedRows = _profileAttributeDAO.deleteAllProfileAttributesForMigration();
		// The whole attribute cache is cleared, since any profile may have lost rows.
		_attributesCacheAccessor.invalidateAll();
		return updatedRows;
	}

	/**
	 * builds profile attributes from database values
	 */
	private @Nonnull ProfileAttributes createProfileAttributes(final ProfileAttributesConfiguration attrConfig, final Collection<ProfileAttributeIbatisModel> attributeValues) {
		// Rows are grouped by attribute name, each list ordered by block and then value order.
		// Only attributes named in the configuration are read out, so rows for unconfigured names
		// are left out of the result.
		final ImmutableListMultimap<String, ProfileAttributeIbatisModel> attributeValuesByName = Multimaps2.indexWithOrderedValues(attributeValues, ProfileAttributeIbatisModel.TO_NAME, ATTRIBUTE_ORDER_COMPARATOR);
		final ImmutableList.Builder<ProfileSection> sections = ImmutableList.builder();
		for (final ProfileSectionConfiguration section : attrConfig.getSections()) {
			final ProfileSection.Builder sectionBuilder = ProfileSection.builder(section.getName(), section.getType());
			for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
				final ImmutableList<String> nonNullValues = CollectionUtil.nonNullImmutableList(attribute.getValues()); 
				// DESCRIPTION attributes take their text from the configuration's own values, not
				// from stored rows, and are placed at block 0. They are skipped when the
				// configuration has no non-null values.
				if (attribute.getType() == ProfileAttributeType.DESCRIPTION && !nonNullValues.isEmpty()) {
					sectionBuilder.addAttributeValues(0, attribute, nonNullValues);
				}
				else if (attribute.getType() != ProfileAttributeType.DESCRIPTION) {
					final ImmutableList<ProfileAttributeIbatisModel> values = attributeValuesByName.get(attribute.getName());
					if (!CollectionUtil.isEmpty(values)) {
						// Splits one attribute's rows by block order. Example: rows for one name
						// in blocks 0, 0, 1 give two entries, and each adds that block's values to
						// the section.
						final Map<Integer, Collection<ProfileAttributeIbatisModel>> valuesByBlocks = Multimaps.index(values, ProfileAttributeIbatisModel.TO_BLOCK_ORDER).asMap();
						// The allowed set depends only on the configuration, so it is built once
						// per attribute and reused for every block.
						final ImmutableSet<String> allowedValues = getAllowedValues(attribute);
						for (final Map.Entry<Integer, Collection<ProfileAttributeIbatisModel>> entry : valuesByBlocks.entrySet()) {
							sectionBuilder.addAttributeValues(entry.getKey(), attribute , getValidValues(attribute, entry.getValue(), allowedValues));
						}
					}
				}
			}
			// A section is built and added even when none of its attributes had values.
			sections.add(sectionBuilder.build());
		}
		return new ProfileAttributes(attrConfig.getModules(), sections.build());
	}

	/**
	 * For SELECT and CHECKRADIO only values listed in the configuration pass; other types keep
	 * every value. Nulls are removed at the end. Example: allowed {"a","b"} and stored "a","x"
	 * give ["a"].
	 */
	private @Nonnull ImmutableList<String> getValidValues(ProfileAttributeConfiguration config, final Iterable<ProfileAttributeIbatisModel> blockIndexValues, ImmutableSet<String> allowedValues) {
		Predicate<String> typeFilter = Predicates.alwaysTrue();
		Function<String,String> typeTransformer = Functions.identity();
		switch (config.getType()) {
		case SELECT:  // ignore all values, that are not included in the list of possible ones
		case CHECKRADIO:
			typeFilter = Predicates.in(allowedValues);
			break;
		default:
		}
		return FluentIterable.from(blockIndexValues)
				.transform(ProfileAttributeIbatisModel.TO_VALUE)
				.filter(typeFilter)
				.transform(typeTransformer)
				.filter(Predicates.notNull()).toList();
	}

	private @Nonnull ImmutableSet<String> getAllowedValues(final ProfileAttributeConfiguration attribute) {
		// Null entries of the configured values are dropped, so they never count as allowed.
		return CollectionUtil.nonNullImmutableSet(attribute.getValues());
	}
	
	@Override
	public ProfileAttributes getProfileAttributesByProfileId(final ProfileId profileId, final ProfileAttributesConfiguration visibleAttrConfig) {
		// Builds against the configuration the caller passes in, so what is visible depends on
		// that argument, not on the global configuration.
		final ImmutableList<ProfileAttributeIbatisModel> allProfileAttributes = _attributesCacheAccessor.getSingle(profileId);
		return createProfileAttributes(visibleAttrConfig, allProfileAttributes);
	}

	@Override
	public ImmutableMap<ProfileId, ProfileAttributes> getProfileAttributesByProfileId(
			final Map<ProfileId, ProfileAttributesConfiguration> profilesWithConfiguration) {
		final ImmutableMap.Builder<ProfileId, ProfileAttributes> builder = ImmutableMap.builder();
		// One multimap fetch covers all requested profiles. A profile without rows gets an empty
		// list, so its result holds only configured sections and description values.
		final ImmutableListMultimap<ProfileId, ProfileAttributeIbatisModel> allAttributes = _attributesCacheAccessor.getMultiMap(profilesWithConfiguration.keySet());
		for (final Map.Entry<ProfileId, ProfileAttributesConfiguration> entry : profilesWithConfiguration.entrySet()) {
			final ProfileId profileId = entry.getKey();
			final ProfileAttributesConfiguration config = entry.getValue();
			final ImmutableList<ProfileAttributeIbatisModel> attributes = allAttributes.get(profileId);
			builder.put(profileId, createProfileAttributes(config, attributes));
		}
		return builder.build();
	}

	@Override
	public ImmutableMap<String, ProfileSection> getProfileSection(final ProfileId profileId, final ImmutableSet<String> sectionNames, final ProfileAttributesConfiguration visibleAttrConfig) {
		// An empty request returns at once without reading the cache.
		if (sectionNames.isEmpty()) {
			return ImmutableMap.of();
		}
		ProfileAttributes profileAttributes = getProfileAttributesByProfileId(profileId, visibleAttrConfig);
		ImmutableMap.Builder<String, ProfileSection> builder = ImmutableMap.builder();
		for (ProfileSection profileSection : profileAttributes.getSections()) {
			// Requested names that are not sections of the given configuration are simply absent
			// from the returned map.
			if (sectionNames.contains(profileSection.getName())) {
				builder.put(profileSection.getName(), profileSection);
			}
		}
		return builder.build();
	}

	private @Nonnull Integer getNextBlockOrderIndex(final ProfileId profileId, final String sectionName) {
		int maxOrderIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, false);		
		// Example: blocks with indexes 0 and 2 give 3. An absent or empty section gives 0 + 1 = 1,
		// and blocks whose indexes are all null give -1 + 1 = 0.
		return maxOrderIndex+1;
	}
	
	private @Nonnull Integer getFirstBlockOrderIndex(ProfileId profileId, String sectionName) {
		int minOrderIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, true);
		// -1 means blocks exist but none has an index, which is clamped to 0 here.
		int firstOrderIndex = minOrderIndex >= 0? minOrderIndex: 0;
		return firstOrderIndex;		
	}

	private int getMinOrMaxBlockOrderIndex(final ProfileId profileId, final String sectionName, boolean min) {
		// Reads through the global configuration, so blocks of attributes hidden from a caller
		// still count when indexes are chosen.
		final ProfileSection profileSection = getProfileSection(profileId, ImmutableSet.of(sectionName), getAttributesConfiguration()).get(sectionName);
		if (profileSection == null || profileSection.getAttributeBlocks().isEmpty()) {
			// 0 here stands for "no section or no blocks" and differs from the -1 returned below
			// when blocks exist but all indexes are null.
			return 0;
		}
		IntStream intStream = profileSection.getAttributeBlocks().stream().map(ProfileAttributeBlock::getOrderIndex).filter(v -> v != null).mapToInt(Integer::intValue);
		OptionalInt optInt = min ? intStream.min() : intStream.max();
		return optInt.orElse(-1);
	}
	
	@Override
	public int mergeProfileAttributeBlock(final ProfileId profileId, final String sectionName, final ProfileAttributeBlock block) {
		// An explicit block index wins. Otherwise the section's lowest existing index is used, or
		// 0 when there is none.
		Integer orderIndex = MoreObjects.firstNonNull(block.getOrderIndex(), getFirstBlockOrderIndex(profileId, sectionName));
		final ImmutableList.Builder<ProfileAttributeIbatisModel> builder = ImmutableList.builder();
		final ImmutableList.Builder<String> toDeleteNames = ImmutableList.builder();
		final PersonId personId = profileId.asPersonId();
		for (ProfileAttribute attribute : block.getAttributes()) {
			final ImmutableList<String> values = attribute.getValues();
			// An empty value list marks the attribute for removal from this block rather than
			// producing rows.
			if (values.isEmpty()) {
				toDeleteNames.add(attribute.getName());
			}
			for (int valueOrder = 0; valueOrder < values.size(); valueOrder++) {
				String value = values.get(valueOrder);
				// Empty strings produce no row, but the value order stays the list position, so
				// ["a","","b"] gives orders 0 and 2.
				if (!StringUtil.isEmpty(value)) {
					builder.add(new ProfileAttributeIbatisModel(null, personId, attribute.getName(), value, valueOrder, orderIndex, _clock.now()));
				}
			}
		}
		// Attributes emptied by the caller are deleted first, then the remaining rows are written,
		// and only then is the profile's cached list dropped.
		_profileAttributeDAO.deleteProfileAttributesByName(profileId, orderIndex, toDeleteNames.build());
		_profileAttributeDAO.updateProfileAttributes(builder.build());
		_attributesCacheAccessor.invalidateKey(profileId);		
		// Returns the block index actually used, so callers that sent no index learn the chosen
		// one.
		return orderIndex;
	}
	
	@Override
	public int insertProfileAttributeBlock(final ProfileId profileId, final String sectionName, final ProfileAttributeBlock block) {
		Integer blockOrderIndex = block.getOrderIndex();
		// Without an explicit index the block goes after the highest existing one, found by
		// reading the section back from the cache.
		Integer orderIndex = blockOrderIndex != null ? blockOrderIndex : getNextBlockOrderIndex(profileId, sectionName);
		final ImmutableList.Builder<ProfileAttributeIbatisModel> builder = ImmutableList.builder();
		final PersonId personId = profileId.asPersonId();
		for (ProfileAttribute attribute : block.getAttributes()) {
			final ImmutableList<String> values = attribute.getValues();
			for (int valueOrder = 0; valueOrder < values.size(); valueOrder++) {
				String value = values.get(valueOrder);
				// Unlike merge, every value is written as given, empty strings included, at its
				// list position.
				builder.add(new ProfileAttributeIbatisModel(null, personId, attribute.getName(), value, valueOrder, orderIndex, DateTime.now()));
			}
		}
		_profileAttributeDAO.insertProfileAttributes(builder.build());
		// Invalidating after each insert matters to saveProfileSection: the next index lookup then
		// sees the block just written.
		_attributesCacheAccessor.invalidateKey(profileId);
		return orderIndex;
	}
	
	@Override
	public void saveProfileSection(final ProfileId profileId, final String sectionName, final ImmutableList<ProfileAttributeBlock> blocks) {
		// Clears blocks 0 through the current maximum, then inserts each block in list order.
		// Example: after clearing, the first block without an index gets 0 + 1 = 1 and the next
		// gets 2, because each insert invalidates the cache.
		deleteProfileAttributeBlocks(profileId, sectionName); 
		blocks.forEach( block -> insertProfileAttributeBlock(profileId, sectionName, block));
	}

	/**
	 * Removes visible, writable  profile Attributes in given block order index within given section.
	 * @return number of deleted attributes. 
	 */
	@Override
	public int deleteVisibleAndWritableProfileBlockAttributes(final ProfileId profileId, final String sectionName, final ProfileAttributesConfiguration visibleAttributesConfiguration, final int orderIndex,
			boolean isManager) {
		// Reads rows straight from the cache multimap. A row is kept only if it sits in the given
		// block, its name maps to the section in the given configuration, it is configured there
		// and it is writable, unless the caller is a manager.
		final ImmutableList<ProfileAttributeIbatisModel> attributes = _attributesCacheAccessor.getMultiMap(ImmutableSet.of(profileId)).get(profileId);
		final ImmutableMap<String, String> attributesToSectionsMap = visibleAttributesConfiguration.getAttributesToSectionsConfigMap();
		final ImmutableSet<ProfileAttributeId> attributeIds = FluentIterable.from(attributes)
				.filter(new NullIsFalsePredicate<ProfileAttributeIbatisModel>() {
					@Override
					public boolean applySafe(final ProfileAttributeIbatisModel input) {
						final ProfileAttributeConfiguration attributeCfg = visibleAttributesConfiguration.getAttributeByName(input.getName());
						return input.getBlockOrder() == orderIndex 
								&& sectionName.equals(attributesToSectionsMap.get(input.getName())) 
								&& attributeCfg != null
								&& (isManager || BooleanUtils.isNotTrue(attributeCfg.isReadOnly()));
					}
				}).transform(ProfileAttributeIbatisModel.TO_ID).toSet();
		// Deletes by row id, so only rows that passed the filter go; the cached list is dropped
		// afterwards.
		final int result = _profileAttributeDAO.deleteProfileAttributesByIds(attributeIds);
		_attributesCacheAccessor.invalidateKey(profileId);
		return result;
	}

	/**
	 * Removes all configured profile Attributes of given block order index within given section.
	 * @return number of deleted attributes. 
	 */
	@Override
	public int deleteProfileAttributeBlock(final ProfileId profileId, final String sectionName, final int orderIndex) {
		// Same selection as the visible variant, but against the global configuration and without
		// the read-only check.
		final ImmutableList<ProfileAttributeIbatisModel> attributes = _attributesCacheAccessor.getMultiMap(ImmutableSet.of(profileId)).get(profileId);
		final ProfileAttributesConfiguration config = getAttributesConfiguration();
		final ImmutableMap<String, String> attributesToSectionsMap = config.getAttributesToSectionsConfigMap();
		final ImmutableSet<ProfileAttributeId> attributeIds = FluentIterable.from(attributes)
				.filter(new NullIsFalsePredicate<ProfileAttributeIbatisModel>() {
					@Override
					public boolean applySafe(final ProfileAttributeIbatisModel input) {
						final ProfileAttributeConfiguration attributeCfg = config.getAttributeByName(input.getName());
						return input.getBlockOrder() == orderIndex
								&& sectionName.equals(attributesToSectionsMap.get(input.getName()))
								&& attributeCfg != null;
					}
				}).transform(ProfileAttributeIbatisModel.TO_ID).toSet();
		final int result = _profileAttributeDAO.deleteProfileAttributesByIds(attributeIds);
		_attributesCacheAccessor.invalidateKey(profileId);
		return result;
	}
	
	private void deleteProfileAttributeBlocks(final ProfileId profileId, final String sectionName) {
		// Only indexes 0 through the current maximum are visited. An absent or empty section gives
		// 0, so only index 0 is tried, and -1 skips the loop.
		final int maxIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, false);
		if (maxIndex >= 0) {
			for (int i = 0; i <= maxIndex; i++) {
				// Each call rereads the cached rows and invalidates afterwards, so every block
				// deletion works on fresh data.
				deleteProfileAttributeBlock(profileId, sectionName, i);
			}
		}
	}

}
