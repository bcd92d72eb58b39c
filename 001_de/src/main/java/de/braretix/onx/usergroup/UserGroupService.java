package de.braretix.onx.usergroup;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface UserGroupService {
}
