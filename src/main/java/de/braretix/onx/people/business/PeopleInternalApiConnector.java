package de.braretix.onx.people.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The two publish and reindex methods only start the work on the people side. Callers must not
 * expect it to be finished when they return.
 */
@ParametersAreNonnullByDefault
public interface PeopleInternalApiConnector {

	/**
	 * starts publishing all user-groups to the data-replication-mechnism
	 *
	 * fire and forget
	 */
	void publishAllUserGroups();

	/**
	 * starts reindexing all user-groups in the search-index
	 *
	 * fire an forget
	 */
	void reindexAllUserGroups();

	/**
	 * checks if people is still alive
	 *
	 * @return true if people responded, false otherwise
	 */
	boolean available();

	/**
	 * @return true if this app and people are the same onx version, false otherwise
	 */
	boolean hasSameJucoVersion();
}
