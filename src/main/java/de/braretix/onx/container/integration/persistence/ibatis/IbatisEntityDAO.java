/*
 * Reads and writes entity data through iBatis: entity rows and their links, privacy selections,
 * components and the roles they are open for, entity types, assignments and modify dates. Two
 * routes reach the database. One is the static wrapped helpers from IbatisDAOUtil, which take the
 * SqlMapClient and statement names qualified with the "Entity." prefix. The other is a statement
 * builder bound to the "Entity" namespace, which takes bare statement names. Several multi-step
 * writes run inside TransactionHelper callbacks, so their delete-then-insert steps run as one
 * unit. The Clock supplies dates only on insertEntity and updateEntity; the other date-changing
 * methods store the DateTime the caller passes.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.createParameterFunctionForIdsWithMapData;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForMap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForMultimap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForTable;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForSetMultiMap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
public class IbatisEntityDAO implements EntityDAO {

	private static final Logger LOG = LoggerFactory.getLogger(IbatisEntityDAO.class);
	/**
	 * Prefix for the wrapped helpers, which need fully qualified statement names; the builder gets
	 * the namespace without the dot in the constructor.
	 */
	private static final String NAMESPACE = "Entity.";
	/**
	 * Parameter-map key shared by several statements that take the owning entity id.
	 */
	private static final String ENTITY_ID = "entityId";

	/**
	 * Used directly by the wrapped helpers and by the manual batch in synchronizeEntityTypes.
	 */
	private final SqlMapClient _sqlMapper;
	private final TransactionHelper _transactionHelper;
	private final IbatisStatementBuilder _ibatisBuilder;
	private final Clock _clock;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisEntityDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient,
		final TransactionHelper transactionHelper, final Clock clock,
		final StatementBuilderFactory statementBuilderFactory) {
		_sqlMapper = sqlMapClient;
		_transactionHelper = transactionHelper;
		// The builder is bound to the "Entity" namespace here, so every builder call below passes
		// an unqualified statement name.
		_ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("Entity");
		_clock = clock;
	}

	@Override
	public ImmutableMap<EntityId, DBEntity> getEntitiesByIds(final Set<EntityId> ids) {
		// Ids are split into partitions, one query runs per partition, and the rows are merged
		// into one map keyed by each row's "id" property.
		return _ibatisBuilder.select("getEntityByIds").partition(ids).asMap("id", null);
	}

	@Override
	public DBEntity getEntityById(final EntityId id) {
		// Goes through the bulk lookup with a one-element set; ImmutableMap.get returns null for a
		// missing key, so an unknown id yields null.
		return getEntitiesByIds(ImmutableSet.of(id)).get(id);
	}

	@Override
	public void deleteEntities(final Set<EntityId> ids) {
		// An empty set returns at once, so no transaction is opened.
		if (ids.isEmpty()) {
			return;
		}
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
				// One "deleteEntity" statement per id is issued inside the batch callback, and the
				// surrounding transaction covers all of them.
				_ibatisBuilder.batch(s -> ids.stream().forEach(id ->
						_ibatisBuilder.delete("deleteEntity").param(id)));
			}

		});
	}

	@Override
	public void insertEntity(final DBEntity entity) throws ServiceException {
		// Precondition: the id must be unset, because the insert statement is what assigns it and
		// the code reads it back afterwards.
		if (entity.getId() != null) {
			throw new ServiceException("The entity you want to insert into the database already has an entity id");
		}

		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus transactionstatus) {
				// first of all, the entity creation date
				entity.setCreateDate(_clock.nowDate());
				// Both dates are set on the object before the insert, so the insert statement
				// writes them in the same row.
				entity.setModifyDate(_clock.nowDate());

				// create the entity itself
				wrappedInsert(_sqlMapper, NAMESPACE + "insertEntity", entity);

				// The insert must fill in the entity's id. If it stays null, the exception is
				// thrown from inside the transaction callback before any link is written.
				final EntityId id = entity.getId();
				if (id == null) {
					throw new ServiceException("Failed to insert the Entity. No Entity Id returned.");
				}

				// let's 'link' everything
				final List<DBEntityLink> linkedEntities = entity.getLinkedEntities();
				// Links can only be written after the entity row exists, because they need its new
				// id. A null or empty list skips the statement.
				if (!CollectionUtil.isEmpty(linkedEntities)) {
				    
				    wrappedInsert(_sqlMapper, NAMESPACE + "insertLinkedEntities",
					    ImmutableMap.of("entityLinks", linkedEntities, ENTITY_ID, id));
				}
			}
		});
	}

	@Override
	public void updateEntity(final DBEntity entity) {
		// Unlike insert, update needs an existing id. The check runs before a transaction is
		// opened.
		final EntityId id = entity.getId();
		if (id == null) {
			throw new ServiceException("The entity you want to update does not have an entity id");
		}

		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus transactionstatus) {
				// The existence check runs inside the transaction, so a missing entity aborts
				// before any row is changed.
				final DBEntity oldEntity = getEntityById(id);

				if (oldEntity == null) {

					throw new ServiceException("Failed to insert the Entity. No old Entity returned.");
				}
				// Only the modify date is refreshed here; the create date stays whatever the
				// passed entity carries.
				entity.setModifyDate(_clock.nowDate());
				
				_ibatisBuilder.update("updateEntity").param(entity);

				// handle linked entities
				_ibatisBuilder.delete("deleteLinkedEntities").param(id);
				final List<DBEntityLink> linkedEntities = entity.getLinkedEntities();
				if (!CollectionUtil.isEmpty(linkedEntities)) {
					_ibatisBuilder.insert("insertLinkedEntities").param("entityLinks", linkedEntities, ENTITY_ID, id);
				}
			}
		});
	}

	@Override
	public void saveEntityPrivacies(EntityId entityId, List<DBPrivacySelection> privacies) {
		// Existing selections are dropped first. The drop goes through wrappedInsert, and the two
		// steps here run without a transaction callback. A null or empty list leaves the entity
		// with no stored privacies.
		wrappedInsert(_sqlMapper, NAMESPACE + "dropEntityPrivacies", entityId);
		if (!CollectionUtil.isEmpty(privacies)) {
			wrappedInsert(_sqlMapper, NAMESPACE + "insertEntityPrivacies", ImmutableMap.of("entityId", entityId,
					"privacies", privacies));
		}
	}

	@Override
	public List<DBPrivacySelection> getEntityPrivacies(Set<? extends EntityId> entityIds) {
		// The id set is split into partitions, each turned into a parameter list by
		// IDS_TO_IBATIS_LIST, and the result lists are joined into one ImmutableList.
		return wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getEntityPrivacies", entityIds,
				IDS_TO_IBATIS_LIST);
	}
	
	@Override
	public ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntityIds(Set<EntityId> entityIds) {
	    // The result table uses each row's "parentId" as the row key and its "componentType" as
	    // the column key, so each cell holds one component.
	    return wrappedPartitionQueryForTable(_sqlMapper, NAMESPACE + "getComponentsByEntityIds",
		"parentId", "componentType", entityIds, IDS_TO_IBATIS_LIST);
	}

	@Override
	public void addComponentToEntities(final Iterable<DBEntityComponent> componentsToCreate) {
	    // Each component becomes one parameter map, and toSet drops maps that are equal.
	    // ImmutableMap.Builder rejects null values, which is why the title is added only when
	    // present. Parent id, component type, position and order must be non-null, or build
	    // throws.
	    ImmutableSet<Map<String, ?>> set = FluentIterable.from(componentsToCreate)
		    .transform(new NullPermeableFunction<DBEntityComponent, Map<String, ?>>() {

			@Override
			protected Map<String, ?> applySafe(DBEntityComponent input) {
			    ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
			    String customizedTitle = input.getCustomizedTitle();
			    if (customizedTitle != null) {
				builder.put("customizedTitle", customizedTitle);
			    }
			    return builder.put("entityId", input.getParentId())
				    .put("componentType", input.getComponentType().getSqlString())
				    .put("position", input.getPosition())
				    .put("visible", input.isVisible())
				    .put("order", input.getOrder())
				    .build();
			}

		    })
		    .toSet();
	    _ibatisBuilder.insert("addComponentToEntities").partition(set);
	    // After the components are inserted, their open-for roles are rewritten to match the
	    // passed objects.
	    replaceComponentOpenFors(componentsToCreate);
	}

	@Override
	public void updateComponentPosition(final DBEntityComponent dbc) {
	    wrappedUpdate(_sqlMapper, NAMESPACE + "updateComponentPosition", dbc);
	    // A position update also rewrites the component's open-for roles, so the roles on dbc must
	    // be complete.
	    replaceComponentOpenFors(ImmutableList.of(dbc));
	}
	
	private void replaceComponentOpenFors(@Nonnull Iterable<DBEntityComponent> dbcs) {
	    // The first pass drops all open-for rows for each (entityId, componentType) pair. The
	    // second pass inserts one row per role. For example, a component open for "A" and "B"
	    // gives one drop map and two insert maps. A component with no roles gets only the drop.
	    ImmutableSet<Map<String, ?>> dropSet = 
		    FluentIterable.from(dbcs).transform(new NullPermeableFunction<DBEntityComponent, Map<String, ?>>() {
			
			@Override
			protected Map<String, ?> applySafe(DBEntityComponent input) {
			    return ImmutableMap.of("entityId", input.getParentId(), 
				    "componentType", input.getComponentType().getSqlString());
			}
			
		    }).toSet();
	    _ibatisBuilder.delete("dropComponentOpenFor").partition(dropSet);
	    // transformAndConcat flattens every component's role maps into one set, so the same role
	    // listed twice for one component is inserted only once.
	    ImmutableSet<Map<String, ?>> set = FluentIterable.from(dbcs)
		.transformAndConcat(new NullPermeableFunction<DBEntityComponent, Iterable<Map<String, ?>>>() {

		    @Override
		    protected Iterable<Map<String, ?>> applySafe(final DBEntityComponent input) {
			return FluentIterable.from(input.getOpenForAuthNames())
			    .transform(new NullPermeableFunction<String, Map<String, ?>>() {

				@Override
				protected Map<String, ?> applySafe(String role) {
				    return ImmutableMap.of("entityId", input.getParentId(), 
					    "componentType", input.getComponentType().getSqlString(), "openFor", role);
				}

			    });
		    }

		})
		.toSet();
	    _ibatisBuilder.insert("insertComponentOpenFor").partition(set);
	}

	@Override
	public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByEntityIds(
			Set<? extends EntityId> entityIds) {
		return wrappedPartitionQueryForMultimap(_sqlMapper, NAMESPACE + "getEntityLinkedEntityPrivacyByEntityIds", ENTITY_ID, entityIds, IDS_TO_IBATIS_LIST);
	}

	@Override
	public void saveEntityLinkedEntityPrivacy(final EntityId entityId, final List<DBEntityLinkedEntityPrivacy> privacyData) {
		// This is a lazy filtered view of privacyData. It keeps only non-null entries that have at
		// least one selected authority name, and it is evaluated again by isEmpty and by
		// toIbatisList.
		final Iterable<DBEntityLinkedEntityPrivacy> toInsert = Iterables.filter(privacyData, 
				new Predicate<DBEntityLinkedEntityPrivacy>() {
					@Override
					public boolean apply(@Nullable DBEntityLinkedEntityPrivacy input) {
						return input != null && !CollectionUtil.isEmpty(input.getSelectedAuthorityNames());
					}
				});
		// When nothing is worth storing, the method only deletes the entity's existing rows,
		// outside any transaction.
		if (Iterables.isEmpty(toInsert)) {
			wrappedDelete(_sqlMapper, NAMESPACE + "deleteEntityLinkedEntityPrivacyByEntityId", entityId);
			return;
		}

		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
				// Delete and reinsert share one transaction, so the entity does not end up with
				// neither the old rows nor the new ones.
				wrappedDelete(_sqlMapper, NAMESPACE + "deleteEntityLinkedEntityPrivacyByEntityId", entityId);

				Map<String, ?> params = ImmutableMap.of(
						"entityPrivacy", toIbatisList(toInsert),
						ENTITY_ID, entityId);
				wrappedInsert(_sqlMapper, NAMESPACE + "insertEntityLinkedEntityPrivacy", params);
			}
		});
	}

	@Override
	public ImmutableSet<EntityId> getEntityIdsByType(final EntityType type) {
		// The result comes back as an ImmutableSet, so duplicate ids from the query collapse.
		return _ibatisBuilder.select("getEntityIdsByType").param(type).asSet();
	}

	@Override
	public ImmutableSet<EntityId> getChildEntityIds(final EntityId parentEntityId) {
		return wrappedQueryForImmutableSet(_sqlMapper, NAMESPACE + "getChildEntityIds", parentEntityId);
	}

	@Override
	public ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(final Set<EntityId> parentEntityIds) {
		// Parents are queried in partitions, and the merged multimap is keyed by each row's
		// "linkedEntityId".
		return _ibatisBuilder.select("getDirectChildEntities").partition(parentEntityIds).asListMultimap("linkedEntityId", null);
	}

	@Override
	public List<EntityId> getEntityOfType(final EntityType type, final int offset, final int limit) throws ServiceException {
		// Offset and limit go unchanged to the "getEntityTeaserOfType" statement, so paging is
		// done in SQL.
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getEntityTeaserOfType", ImmutableMap.of(
			"entityType", type, "offset", offset, "limit", limit));
	}

	@Override
	public EntityId getEntityIdByNameAndType(final String entityName, final EntityType entityType) {
		return wrappedQueryForObject(_sqlMapper, NAMESPACE + "getEntityIdByNameAndType", ImmutableMap.of("name",
			entityName, "type", entityType));
	}

	@Override
	public void synchronizeEntityTypes(final Iterable<? extends EntityType> entityTypes) {
		// Copying into an ImmutableSet removes duplicate types and keeps first-seen order. An
		// empty input throws before any database work.
		final ImmutableList<? extends EntityType> ibatisEntityTypes = ImmutableSet.copyOf(entityTypes).asList();
		if (ibatisEntityTypes.isEmpty()) {
			throw new DAOException("No EntityTypes defined!");
		}

		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				try {
					// Delete and insert are queued in one iBatis batch and sent together by
					// executeBatch.
					_sqlMapper.startBatch();

					_sqlMapper.delete(NAMESPACE + "synchronizeEntityTypesDelete", ibatisEntityTypes);
					_sqlMapper.insert(NAMESPACE + "synchronizeEntityTypesInsert", ibatisEntityTypes);

					_sqlMapper.executeBatch();
				} catch (final SQLException e) {
					LOG.error(
						"Unable to sync configuration with database, " + "you have to clean up database before changing the configuration!",
						e);
					throw new DAOException("You can not delete an entity type which is still in use. "
						+ "Allowed types are: " + ibatisEntityTypes);
				}
			}
		});
	}

	@Override
	public ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(final Iterable<EntityType> types) {
		// An empty input returns an empty multimap without a query. Otherwise the types are
		// deduplicated and passed as a list, and the result is keyed by the "entity_type" column
		// with the "id" column as values.
		if (CollectionUtil.isEmpty(types)) {
			return ImmutableSetMultimap.of();
		}
		return wrappedQueryForSetMultiMap(_sqlMapper, NAMESPACE + "getIdsByTypes", "entity_type", "id", ImmutableSet
			.copyOf(types).asList());
	}

	@Override
	public void updateEntityModifyDate(final EntityId entityId, final DateTime newModifyDate) {
		// The modify date is supplied by the caller rather than read from the Clock.
		_ibatisBuilder.update("updateEntityModifyDate").param("id", entityId, "modifyDate", newModifyDate);
	}

	@Override
	public void updateEntityDescription(final EntityId entityId, final String description, final DateTime newModifyDate) {
		_ibatisBuilder.update("updateEntityDescription").param("id", entityId, "description", description,
				"modifyDate", newModifyDate);
	}

	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getInheritingChildEntities(final ImmutableSet<EntityId> parentEntities, 
		ImmutableSet<EntityType> resultTypes, InheritsRole role) {
		// Either set being empty would make the query pointless, so an empty multimap is returned
		// without touching the database.
		if (parentEntities.isEmpty() || resultTypes.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		// The result types and the role's enum name are fixed parameters. The function built next
		// adds each partition of parent ids under "parentIds" next to them, and the result maps
		// "parent_id" to "child_id".
		ImmutableMap<String, ?> params = ImmutableMap.of("resultTypes", toIbatisList(resultTypes), 
			"inherit", role.name());
		Function<Iterable<? extends Id>, Map<String, ?>> paramFunction = createParameterFunctionForIdsWithMapData("parentIds", params);
		return _ibatisBuilder.selectDbSpecific("getInheritingEntityChildrenByParentIds").partition(parentEntities,
				paramFunction).asSetMultimap("parent_id", "child_id");
	}

	@Override
	public Map<EntityId, Integer> getParticipantsCount(Set<EntityId> entities) {
		// An empty or null set returns an empty map without a query.
		if (CollectionUtil.isEmpty(entities)) {
			return ImmutableMap.of();
		}
		// Each partition's rows map the "entity_id" column to its "participant_count".
		return wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getParticipantsCount", "entity_id", "participant_count",
				entities, IDS_TO_IBATIS_LIST);
	}

	@Override
	public void assignEntities(Set<EntityId> entityIds, PersonId assignee, DateTime modifyDate) {
		// Entity ids are partitioned under "entityIds". The assignee and modify date go unchanged
		// into every partition's statement.
		_ibatisBuilder.update("assignEntities").partition("entityIds", entityIds, "assignee", assignee,
				"modifyDate", modifyDate);
	}

	@Override
	public void unassignEntities(Set<EntityId> entityIds, DateTime modifyDate) {
		// Same partitioning as assignEntities, but without an assignee.
		_ibatisBuilder.update("unassignEntities").partition("entityIds", entityIds, "modifyDate", modifyDate);
	}

	@Override
	public void setDefaultNavigation(EntityId entityId, final boolean defaultNavigation, DateTime modifyDate) {
		_ibatisBuilder.update("setDefaultNavigation").param("entityId", entityId, "defaultNavigation",
				defaultNavigation, "modifyDate", modifyDate);
	}

	@Override
	public int forAllAssignedEntities(BiConsumer<EntityId, PersonId> handler) {
		// The handler is called once per row, and rows where either column is null are skipped.
		// The int returned is whatever executeWithBiConsumer returns.
		return _ibatisBuilder.select("getAllAssignedEntities").noParam().<EntityId, PersonId>executeWithBiConsumer("entityId",
				"assigneeId", (entityId, assigneeId) -> {
				if (entityId != null && assigneeId != null) {
					handler.accept(entityId, assigneeId);
				}
			});
	}

	@Override
	public void updateLastDriveChangeVersion(EntityId entityId, int newLastDriveChangeVersion) {
		_ibatisBuilder.update("updateLastDriveChange").param("entityId", entityId, "newLastDriveChangeVersion",
				newLastDriveChangeVersion);
	}

	@Override
	public void forAllEntityIds(Consumer<EntityId> consumer) {
		// The rows are streamed into the consumer without building a collection.
		_ibatisBuilder.select("getAllEntityIds").noParam().executeWithConsumer(consumer);
	}

	@Override
	public int forAllEntities(EntityConsumer consumer) {
		// Each row is read by property name for id, name, type and admin, and the four values are
		// passed to the consumer. The int comes from executeWithConsumer.
		return _ibatisBuilder.select("getAllEntities").noParam().executeWithConsumer((o) -> {
			consumer.accept(IbatisDAOUtil.probe(o, "id"), IbatisDAOUtil.probe(o, "name"),
					IbatisDAOUtil.probe(o, "type"), IbatisDAOUtil.probe(o, "admin"));
		});
	}

	@Override
	public ImmutableSet<EntityId> getAllForTenant(TenantId tenantId) {
		// The tenant id is the only parameter, and duplicate ids in the result collapse into the
		// set.
		return _ibatisBuilder.select("getAllEntityIdsForTenant").param(tenantId).asSet();
	}
}
