/*
 * Builds the banner view for the header; the presenter is required to be non-null.
 */
package de.braretix.onx.common.presentation.client;

import de.braretix.onx.common.presentation.client.ui.JustContextBannerView;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface HeaderClientFactory {

  @Nonnull
  JustContextBannerView createJustContextBannerView(JustContextBannerView.Presenter presenter);
}
