/*
 * Fills a person popup view in two stages. The constructor takes the view from the person client
 * factory and sets name and image at once. init then loads the person's popup model
 * asynchronously, adds its visible dynamic attributes, and either fills and shows the actions
 * panel or removes it, depending on whether a ProfileOptionsPresenter built from the model has
 * options. The Callback given to init runs after a successful load, also when the model is null,
 * while show attaches the view to a parent.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.presentation.client.ui.presenter.ProfileOptionsPresenter;
import de.braretix.onx.person.presentation.shared.model.ProfileOption;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonPopupPresenter {

  /**
   * Passed as the last argument to every ProfileOptionsPresenter created here.
   */
  private static final int DEFAULT_VISIBLE_OPTIONS_COUNT = 2;

  /**
   * Built once at class load: every ProfileOption is mapped through TO_ACTION and null results are
   * dropped, giving the actions sent with each popup model request.
   */
  private static final ImmutableSet<Action> REQUIRED_ACTIONS = FluentIterable.from( ProfileOption.ALL ).
    transform( ProfileOption.TO_ACTION ).filter( Predicates.notNull() ).toSet();

  private final PersonPopupView _view;
  private final PersonTeaserModel _person;
  private final ClientFactory _clientFactory;

  public PersonPopupPresenter( final ClientFactory clientFactory, final PersonTeaserModel person ) {
    _person = person;
    _clientFactory = clientFactory;
    // Name and image come from the teaser model already at hand, so they are set here without
    // waiting for the server call in init.
    _view = _clientFactory.personClientFactory().getPersonPopupView();
    _view.setName( person );
    _view.setImage( person );
  }

  public void init( final Callback cb ) {

    // Only handleSuccess is overridden, so on failure the error handling of the base callback
    // applies and cb is not called from this code.
    _clientFactory.personClientFactory().personController().getPersonPopupModelById(
      _person.getId(), REQUIRED_ACTIONS, new ErrorHandlingAsyncCallback<PersonPopupModel>() {
        @SuppressWarnings( "unqualified-field-access" )
        @Override
        public void handleSuccess( final PersonPopupModel popupModel ) {
          // Without a model no attributes or actions are added, but cb is still called so the
          // caller gets its completion signal.
          if ( popupModel == null ) {
            cb.call();
            return;
          }

          for ( final BadgeField dynamicAttribute : popupModel.getVisibleDynamicAttributes() ) {
            _view.addDynamicAttribute( dynamicAttribute );
          }

          final ProfileOptionsPresenter profileOptionsPresenter =
            new ProfileOptionsPresenter( _clientFactory, _clientFactory.personClientFactory().getButtonOptionsView(), _person,
              popupModel, I18nMediator.PROFILE, I18nMediator.PROFILE_MSG, DEFAULT_VISIBLE_OPTIONS_COUNT );

          // With no options the panel is detached from the view entirely; otherwise it is filled
          // first and only then made visible.
          if ( profileOptionsPresenter.containsOptions() ) {
            profileOptionsPresenter.show( _view.getActionsPanel() );
            _view.showActionsPanel();
          }
          else {
            _view.removeActionsPanel();
          }

          // Reached only after attributes and the actions panel are settled.
          cb.call();
        }
      } );
  }

  public void show( final HasWidgets.ForIsWidget parentWidget ) {
    parentWidget.add( _view );
  }
}
