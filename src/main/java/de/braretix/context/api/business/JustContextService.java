package de.braretix.context.api.business;

import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Builds the per-user client context (locale, tenant, feature toggles, polling interval, ...).
 */
@ParametersAreNonnullByDefault
public interface JustContextService {

  /**
   * Never null. The context is built for the user of the given authorization context.
   */
  @Nonnull
  JustContext getContext(AuthorizationContext authContext);
}
