package de.braretix.onx.tenantinvitation.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TenantInvitationService {
}
