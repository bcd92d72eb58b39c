package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * archivePerson carries the deletion action id, so the archived data can be tied to the deletion
 * that caused it.
 */
public interface PersonBackupService {
	/**
	 * 1. archive person data, e.g. full name 2. delete profile image 3. deactivate
	 * person 4. set login expiry date
	 */
	void archivePerson(@Nonnull final PersonId personId, @Nonnull final DeleteActionId deleteIActionId);

	/**
	 * @return list of unreferenced images
	 */
	List<String> profileImages();

}
