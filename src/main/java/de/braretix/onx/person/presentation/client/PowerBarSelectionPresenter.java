/*
 * Keeps the power bar setting in step between the view, the server and PowerBarContext.
 * _initialPowerBarValue holds the last saved value. onOptionsChange enables the parent's save
 * button only while the view's value differs from it. onSave sends the view's value to the
 * settings controller, and on success updates the baseline, the context and the caller, in that
 * order.
 */
package de.braretix.onx.person.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.context.PowerBarContext;
import de.braretix.onx.person.presentation.client.ui.PowerBarAccountSettingsView;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Presenter for the PowerBarAccountSettingsView.
 * Responsible for persisting the user's setting and notifying the parent
 * about changes.
 */
@ParametersAreNonnullByDefault
public class PowerBarSelectionPresenter
    implements PowerBarAccountSettingsView.PowerBarAccountSettingsViewPresenter {

  private final PowerBarAccountSettingsView _view;
  private final AccountSettingsSectionPresenter _parentPresenter;
  private final PersonSettingsControllerAsync _personSettingsController;
  private final PowerBarContext _powerBarContext;
  /**
   * Baseline for change detection; it is read from the context at construction and flipped after
   * each successful save.
   */
  private boolean _initialPowerBarValue;

  public PowerBarSelectionPresenter(
      final AccountSettingsSectionPresenter parentSectionPresenter,
      final PersonClientFactory personClientFactory,
      final PowerBarContext powerBarContext) {
    this._parentPresenter = parentSectionPresenter;
    this._powerBarContext = powerBarContext;

    // The view receives this presenter, so the parent and the context are assigned before it is
    // created.
    _view = personClientFactory.powerBarAccountSettingsView(this);
    _personSettingsController = personClientFactory.personSettingsController();

    _initialPowerBarValue = _powerBarContext.isPowerBarEnabled();
    _view.setPowerBarSetting(_initialPowerBarValue);
  }

  @Nonnull
  public IsWidget getView() {
    return _view;
  }

  public void onSave(final AsyncCallback<Void> callback) {
    // Read once before the request, so later edits in the view do not change what is written to
    // the context on success.
    final boolean newPowerBarState = _view.getPowerBarSetting();

    _personSettingsController.setPowerBarSetting(newPowerBarState, new AsyncCallback<Void>() {
      @Override
      public void onFailure(final Throwable caught) {
        // On failure the baseline, the context and the save button are all left as they were.
        callback.onFailure(caught);
      }

      @Override
      public void onSuccess(final Void result) {
        // Flipping rather than assigning matches the saved value because saving is only enabled
        // while the view differs from the baseline; for example, baseline false and view true, the
        // save succeeds and the baseline becomes true.
        togglePowerBarState();
        _powerBarContext.setPowerBarEnabled(newPowerBarState);
        callback.onSuccess(result);
      }
    });
  }

  @Override
  public void onOptionsChange(final boolean isUsing) {
    // Example: with saved value false, switching the view to true gives true != false and enables
    // save; switching back to false disables it again.
    _parentPresenter.enableSaveButton(isUsing != _initialPowerBarValue);
  }

  private void togglePowerBarState() {
    _initialPowerBarValue = !_initialPowerBarValue;
    _parentPresenter.enableSaveButton(false);
  }
}
