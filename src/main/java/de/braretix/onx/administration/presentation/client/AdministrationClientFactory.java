/*
 * Declares the factory the administration screens use to obtain their views, each created already
 * bound to the presenter passed in; both methods are annotated never to return null.
 */
package de.braretix.onx.administration.presentation.client;

import de.braretix.onx.administration.presentation.client.ui.AdministrationView;
import de.braretix.onx.common.presentation.client.ui.components.AuthorityListView;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AdministrationClientFactory {

  /**
   * Returns a {@link AdministrationView} object.
   *
   * @param presenter
   *          - the presenter of this view
   */
  @Nonnull
  AdministrationView getAdministrationView(
      AdministrationView.AdministrationPresenter presenter);

  /**
   * Returns the authority list view, which reports user actions to the given presenter.
   */
  @Nonnull AuthorityListView getAuthorityListView(AuthorityListView.AuthorityListViewPresenter presenter);
}
