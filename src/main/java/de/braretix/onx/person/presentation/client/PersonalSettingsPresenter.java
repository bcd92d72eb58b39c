/*
 * Builds the account settings tab and wires up its sections. The constructor adds one power bar
 * section, whose content is filled by PowerBarAccountSettingsSectionPresenter. It then gives every
 * section present an expand handler and a cancel handler, both working on the tab's section list.
 * On save, the nested presenter shows a loading state, asks PowerBarSelectionPresenter to persist
 * the choice and reports the outcome inside the section.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.context.PowerBarContext;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsTabViewImpl;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonalSettingsPresenter
    implements AccountSettingsPresenter.SettingsPresenter {

  private final AccountSettingsTabViewImpl _view;

  public PersonalSettingsPresenter(
      final PersonClientFactory personClientFactory,
      final BasicConstants basicConstants) {

    _view = new AccountSettingsTabViewImpl();

    _view.addSection(
        personClientFactory.profileConstants().accountSettingsPowerBarSection(),
        personClientFactory.profileConstants().accountSettingsPowerBarSectionTooltip(),
        new PowerBarAccountSettingsSectionPresenter(
            personClientFactory, basicConstants));

    // Handlers are attached only to the sections that exist at this point, so a section added to
    // _view later gets neither expand nor cancel behaviour.
    for (final AccountSettingsSection section : _view.getSections()) {
      section.addExpandClickHandler(new SectionExpandClickHandler(section, _view.getSections()));
      // The flag passed to expandAndReset depends on the section count: with one section, 1 <= 1
      // gives true; with two or more sections it gives false.
      section.setCancelClickHandler(clickEvent
          -> section.expandAndReset(_view.getSections().size() <= 1));
    }
  }

  public void addToParent(final HasWidgets parent) {
    parent.add(_view);
  }

  @Override
  public List<AccountSettingsSection> getSections() {
    return _view.getSections();
  }

  public boolean hasContent() {
    // True as soon as the view holds at least one section.
    return !_view.getSections().isEmpty();
  }

  @ParametersAreNonnullByDefault
  public static class PowerBarAccountSettingsSectionPresenter
      implements AccountSettingsSection.FillSectionHandler,
                 AccountSettingsSectionPresenter {
    private final PersonClientFactory _personClientFactory;
    private final BasicConstants _basicConstants;
    /**
     * Null until fillSection runs; enableSaveButton checks for that and does nothing before then.
     */
    private AccountSettingsSection _sectionView;

    public PowerBarAccountSettingsSectionPresenter(
        final PersonClientFactory personClientFactory,
        final BasicConstants basicConstants) {
      this._personClientFactory = personClientFactory;
      this._basicConstants = basicConstants;
    }

    @Override
    public void fillSection(final AccountSettingsSection powerBarSection) {
      // Stored before the selection presenter is built, because that presenter hands itself to its
      // view, and its onOptionsChange reaches enableSaveButton, which needs this field.
      this._sectionView = powerBarSection;

      // Each fillSection call builds a new selection presenter with a new PowerBarContext.
      final PowerBarSelectionPresenter presenter =
          new PowerBarSelectionPresenter(this, _personClientFactory, new PowerBarContext());

      powerBarSection.setContent(presenter.getView());

      powerBarSection.setSaveClickHandler(event -> {
        // Loading is switched off again in both callback branches, so the section does not stay in
        // the loading state after a failure.
        powerBarSection.setDisplayLoading(true);

        presenter.onSave(new ErrorHandlingAsyncCallback<Void>() {
          @Override
          public void handleSuccess(final Void result) {
            powerBarSection.setDisplayLoading(false);
            powerBarSection.showAndHideAfterDelay(_basicConstants.saved(),
                InlineFeedbackWidget.InlineType.INFO);
          }

          @Override
          public void handleFailure(final Throwable cause) { // NOPMD
            powerBarSection.setDisplayLoading(false);
            // After the loading state is cleared, the inherited error handling of
            // ErrorHandlingAsyncCallback deals with the cause.
            super.handleFailure(cause);
          }
        });
      });
    }

    @Override
    public void enableSaveButton(final boolean enabled) {
      if (_sectionView != null) {
        this._sectionView.enableSaveButton(enabled);
      }
    }
  }
}
