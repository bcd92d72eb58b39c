/*
 * Builds the survey list widget from one container that holds, in order, a hidden wait overlay,
 * the teaser list, the pager, the no-surveys label and a hidden add-button panel. Clicks on the
 * pager arrows are forwarded to the presenter. The presenter then drives the view through the
 * setters below, each of which toggles the visibility or enablement of one part. The presenter
 * must already answer getCreateNewSurveyTargetHistoryToken during construction, because the add
 * button reads its token there.
 */
package de.braretix.onx.survey.presentation.client.ui.views;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyListViewImpl extends Composite implements SurveyListView {

  /**
   * Root widget handed to initWidget; every other panel is added into it.
   */
  private final FlowPanel         _container         = new FlowPanel();
  /**
   * Only this panel is emptied by clear and showError; the pager, the label and the add button are
   * not touched.
   */
  private final FlowPanel         _teaserList        = new FlowPanel();
  private final FlowPanel         _pager             = new FlowPanel();
  private final FlowPanel         _addButtonPanel    = new FlowPanel();
  private final Label             _noSurveysLabel     = new Label();
  /**
   * Holds the spinner and stays hidden until setWaitIndicatorVisibility(true) is called.
   */
  private final FlowPanel         _waitOverlay       = new FlowPanel();

  private final Presenter _presenter;
  private final IconAnchor        _previous          = new IconAnchor();
  private final IconAnchor        _next              = new IconAnchor();

  /**
   * Builds the survey list view.
   * 
   * @param presenter
   *          The presenter connected to this view
   * 
   * @param i18nConstants
   *          {@link SurveyConstants}
   */
  public SurveyListViewImpl(final Presenter presenter, SurveyConstants i18nConstants) {
    super();
    _presenter = presenter;

    WaitSpinner icon = new WaitSpinner();
    icon.setSize(IconSize.FOUR_TIMES);
    _waitOverlay.add(icon);
    _waitOverlay.addStyleName("wait-overlay");
    _waitOverlay.setVisible(false);

    _container.addStyleName("entity-tab-surveys");
    _container.add(_waitOverlay);
    _container.add(_teaserList);
    _container.add(_pager);
    
    _noSurveysLabel.setText(i18nConstants.noSurveysAvailable());
    _container.add(_noSurveysLabel);
    
    _addButtonPanel.addStyleName("survey-create-button-panel");
    JCButton addButton = new JCButton(i18nConstants.addNewSurvey());
    // The token is read only once here, so the button keeps it for the whole life of this view.
    addButton.setTargetHistoryToken(_presenter.getCreateNewSurveyTargetHistoryToken());
    _addButtonPanel.add(addButton);
    _addButtonPanel.setVisible(false);
    _container.add(_addButtonPanel);

    _pager.addStyleName("pager");
    // Both arrows start disabled until the presenter enables them after a load.
    _previous.setEnabled(false);
    _previous.setIcon(IconType.CHEVRON_LEFT);
    // The click handlers only delegate; any offset change and reload happens in the presenter.
    _previous.addClickHandler(e -> _presenter.previousPage());
    _pager.add(_previous);
    _next.setEnabled(false);
    _next.setIcon(IconType.CHEVRON_RIGHT);
    _next.addClickHandler(e -> _presenter.nextPage());
    _pager.add(_next);

    initWidget(_container);
  }

  @Override
  public void addSurvey(final SurveyTeaserView teaserView) {
    _teaserList.add(teaserView.asWidget());
  }

  @Override
  public void showError(final String message) {
    // The error label replaces any teasers shown so far instead of being added below them.
    _teaserList.clear();
    _teaserList.add(new Label(message));
  }

  @Override
  public void setWaitIndicatorVisibility(final boolean visible) {
    _waitOverlay.setVisible(visible);
  }

  @Override
  public void clear() {
    _teaserList.clear();
  }

  @Override
  public void setNextButtonEnabled(final boolean enabled) {
    // Both the active state and the enabled state follow the same flag.
    _next.setActive(enabled);
    _next.setEnabled(enabled);
  }

  @Override
  public void setPreviousButtonEnabled(final boolean enabled) {
    _previous.setActive(enabled);
    _previous.setEnabled(enabled);
  }

  @Override
  public void setPagerVisible(final boolean visible) {
    // Hiding the pager does not change the enabled state of either arrow.
    _pager.setVisible(visible);
  }

  @Override
  public void setNoSurveysLabelVisible(final boolean visible) {
    _noSurveysLabel.setVisible(visible);
  }

  @Override
  public void setAddButtonVisible(final boolean visible) {
    _addButtonPanel.setVisible(visible);
  }

}
