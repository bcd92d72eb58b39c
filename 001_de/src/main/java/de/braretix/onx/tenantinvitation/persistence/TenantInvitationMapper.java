package de.braretix.onx.tenantinvitation.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TenantInvitationMapper {
}
