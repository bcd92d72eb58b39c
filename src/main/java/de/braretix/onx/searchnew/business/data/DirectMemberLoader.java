package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.searchnew.business.CommonSearchFields;

/**
 * Fills the persons who are members of the entity itself (not by inheritance).
 */
final class DirectMemberLoader extends AbstractDirectMembersLoader {

  static final DirectMemberLoader INSTANCE = new DirectMemberLoader();

  private DirectMemberLoader() {
    // Among direct members, keeps those whose roles pass hasMemberRights.
    super(CommonSearchFields.DIRECT_MEMBER_IDS, member -> EntityMemberRoles.hasMemberRights(member.getRoles()));
  }
}
