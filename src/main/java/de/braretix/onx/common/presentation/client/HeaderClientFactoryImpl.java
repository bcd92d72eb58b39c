/*
 * Creates the banner view by wrapping the given presenter in a new JustContextBannerViewImpl on
 * every call. ClientFactoryImpl builds one instance of this factory and passes itself as the
 * client factory.
 */
package de.braretix.onx.common.presentation.client;

import de.braretix.onx.common.presentation.client.ui.JustContextBannerView;
import de.braretix.onx.common.presentation.client.ui.JustContextBannerViewImpl;

import javax.annotation.Nonnull;

public class HeaderClientFactoryImpl implements HeaderClientFactory {
  private final ClientFactory _clientFactory;

  public HeaderClientFactoryImpl(@Nonnull final ClientFactory clientFactory) {
    _clientFactory = clientFactory;
  }

  @Override
  public JustContextBannerView createJustContextBannerView(final JustContextBannerView.Presenter presenter) {
    return new JustContextBannerViewImpl(presenter);
  }
}
