/*
 * Creates the administration views by constructing a new instance on every call and handing it the
 * presenter, so the view can report user actions back. Nothing is cached, so two calls yield two
 * separate widgets.
 */
package de.braretix.onx.administration.presentation.client;

import de.braretix.onx.administration.presentation.client.ui.AdministrationView;
import de.braretix.onx.administration.presentation.client.ui.AdministrationViewImpl;
import de.braretix.onx.common.presentation.client.ui.components.AuthorityListView;
import de.braretix.onx.common.presentation.client.ui.components.AuthorityListViewImpl;

public class AdministrationClientFactoryImpl implements
    AdministrationClientFactory
{

  @Override
  public AdministrationView getAdministrationView(
      final AdministrationView.AdministrationPresenter presenter)
  {
    return new AdministrationViewImpl(presenter);
  }

  @Override
  public AuthorityListView getAuthorityListView(
      final AuthorityListView.AuthorityListViewPresenter presenter)
  {
    return new AuthorityListViewImpl(presenter);
  }

}
