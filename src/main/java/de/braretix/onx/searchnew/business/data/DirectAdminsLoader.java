package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.searchnew.business.CommonSearchFields;

/**
 * Fills the persons who are admins or co-admins of the entity itself.
 */
final class DirectAdminsLoader extends AbstractDirectMembersLoader {

  static final DirectAdminsLoader INSTANCE = new DirectAdminsLoader();

  private DirectAdminsLoader() {
    // Among direct members, keeps only those whose roles make them admin or co-admin.
    super(CommonSearchFields.DIRECT_ADMIN_IDS, member -> EntityMemberRoles.isAdminOrCoAdmin(member.getRoles()));
  }
}
