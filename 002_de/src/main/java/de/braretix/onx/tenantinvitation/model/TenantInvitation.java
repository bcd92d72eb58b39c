package de.braretix.onx.tenantinvitation.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class TenantInvitation {
}
