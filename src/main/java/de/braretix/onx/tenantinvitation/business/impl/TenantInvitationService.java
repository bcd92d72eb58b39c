package de.braretix.onx.tenantinvitation.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationMapper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The invitation codes with which persons may register for a tenant. The tenant service sets
 * them; the registration checks them.
 */
@Service
@ParametersAreNonnullByDefault
public class TenantInvitationService {

    private final TenantInvitationMapper _mapper;

    public TenantInvitationService(final TenantInvitationMapper mapper) {
        _mapper = mapper;
    }

    /**
     * Sets the invitation code of the tenant; a null or blank code removes it, so nobody can
     * register with a code for the tenant any longer.
     */
    public void setTenantInvitationCode(@Nullable final String invitationCode, final TenantId tenantId) {
        // isBlank is true for null, empty and whitespace-only input, so all three delete the code
        // instead of storing it.
        if (StringUtils.isBlank(invitationCode)) {
            _mapper.deleteInvitationCode(tenantId);
        } else {
            // Stored trimmed, and checkTenantInvitationCode trims too, so both sides match; e.g. "
            // abc " is stored and checked as "abc".
            _mapper.upsertInvitationCode(tenantId, invitationCode.trim());
        }
    }

    /**
     * @return the invitation of the code
     * @throws PermissionDeniedException if the code is empty or no tenant has it
     */
    @Nonnull
    public TenantInvitation checkTenantInvitationCode(@Nullable final String invitationCode) throws PermissionDeniedException {
        // trimToNull maps null, empty and whitespace-only input to null, so all three end in the
        // first exception.
        final String code = StringUtils.trimToNull(invitationCode);
        if (code == null) {
            throw new PermissionDeniedException("No tenant invitation code");
        }
        // Exact match on the stored code, with no case folding.
        final TenantId tenantId = _mapper.getTenantIdByInvitationCode(code);
        if (tenantId == null) {
            throw new PermissionDeniedException("Invalid tenant invitation code");
        }
        // Carries the trimmed code, not the raw input.
        return new TenantInvitation(tenantId, code);
    }
}
