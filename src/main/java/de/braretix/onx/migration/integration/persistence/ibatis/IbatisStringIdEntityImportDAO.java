/*
 * Implements EntityImportDAO for string external ids on iBatis. It stores and looks up links
 * between EntityIds and external ids through IbatisDAOUtil with the migration SqlMapClient, and
 * external ids are lowercased when inserted.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class IbatisStringIdEntityImportDAO implements EntityImportDAO<String> {

	/**
	 * Ends with a dot, so statement names are appended directly, as in
	 * "EntityImport.getInternalIdByExternalId".
	 */
	private static final String NAMESPACE = "EntityImport.";
	private final SqlMapClient _sqlMapper;

	@Autowired
	public IbatisStringIdEntityImportDAO(@Qualifier("sqlMapClientMigration") final SqlMapClient sqlMapper) {
		_sqlMapper = sqlMapper;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertIdMapping(final EntityId entityId, final String externalId) {
		final Map<String, Object> map = new HashMap<>();
		map.put("internalId", entityId);
		// Lowercased before storing, so "ABC-1" is saved as "abc-1".
		map.put("externalId", externalId.toLowerCase());
		
		IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertExternalAndInternalId", map);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public EntityId getInternalId(final String externalId) {
		return IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getInternalIdByExternalId", externalId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, EntityId> getInternalIds(final Collection<String> externalIds) {
		// ImmutableSet.copyOf removes duplicate ids and rejects nulls; each row maps the key
		// column to the value column.
		return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getInternalIdByExternalIds", "key", "value", ImmutableSet.copyOf(externalIds), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExternalId(final EntityId internalId) {
		return IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getExternalIdByInternalId", internalId);
	}
}
