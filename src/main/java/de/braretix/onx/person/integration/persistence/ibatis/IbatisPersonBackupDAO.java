/*
 * Records and reads person backup data through iBATIS statements in the "PersonBackup." namespace.
 * createBackup passes a person id and a delete action id as named parameters to one insert
 * statement. The two read methods run parameterless queries that each return a list of strings.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;

import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.integration.persistence.PersonBackupDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisPersonBackupDAO implements PersonBackupDAO {

	private static final String NAMESPACE = "PersonBackup.";

	@Autowired
	@Qualifier("sqlMapClient")
	private SqlMapClient _sqlMapper;

	@Override
	public void createBackup(PersonId personId, DeleteActionId deleteActionId) {

		// The keys must match the parameter names used by the createPersonBackup statement, and
		// ImmutableMap.of rejects null values, so both ids must be non-null.
		Map<String, ?> params = ImmutableMap.of(
				"personId", personId,
				"deleteActionId", deleteActionId
		);

		wrappedInsert(_sqlMapper, NAMESPACE + "createPersonBackup", params);
	}

	@Override
	public List<String> getProfileImages() {

		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getProfileImages", ImmutableMap.of());
	}

	@Override
	public List<String> getArchivedProfileImages() {
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getArchivedProfileImages", ImmutableMap.of());
	}
}
