package de.braretix.onx.common.rest;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ProfileRoleKeySerializer {
}
