/*
 * Drives a paged list of survey teasers for one parent entity. It gets its view from the client
 * factory, asks the controller whether the add button may be shown, and loads one page of teasers
 * asynchronously. _offset is the shared paging state: nextPage and previousPage shift it and call
 * loadTeasers. The success callback of loadTeasers recomputes the pager state and rebuilds the
 * teaser list from the result.
 */
package de.braretix.onx.survey.presentation.client.ui.presenters;

import com.google.common.annotations.VisibleForTesting;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.survey.presentation.client.ui.SurveyCreateOrEditHandler;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyListView;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyTeaserView;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyListPresenter implements SurveyListView.Presenter {

  /**
   * Page size, used both as the fetch limit passed to the controller and as the step by which
   * _offset moves.
   */
  @VisibleForTesting
  public static final int TEASERS_PER_PAGE = 10;

  private final EntityId        _parentId;
  private final SurveyListView  _view;
  private final SurveyClientFactory _clientFactory;
  private final SurveyConstants _i18nConstants;
  /**
   * Index of the first teaser on the current page; it starts at 0 and changes only in steps of
   * TEASERS_PER_PAGE.
   */
  private       int             _offset = 0;

  public SurveyListPresenter(final EntityId parentId, final SurveyClientFactory clientFactory, final SurveyConstants i18nConstants) {
    super();
    _parentId = parentId;
    _clientFactory = clientFactory;
    _i18nConstants = i18nConstants;
    // _parentId is assigned before this call because the SurveyListViewImpl constructor calls back
    // getCreateNewSurveyTargetHistoryToken, which reads it.
    _view = _clientFactory.listView(this);

    // initial state of GUI
    _view.setPagerVisible(false);
    _view.setNoSurveysLabelVisible(false);
    _view.setAddButtonVisible(false);

    _clientFactory.controller().mayCreateSurvey(parentId, new AsyncCallback<Boolean>()
    {

      @Override
      public void onSuccess(final Boolean result) {
        // Boolean.TRUE.equals treats a null result like false, so the button appears only on an
        // explicit true.
        _view.setAddButtonVisible(Boolean.TRUE.equals(result));
      }


      @Override
      public void onFailure(final Throwable caught) {
        // A failed permission check just hides the add button and reports no error.
        _view.setAddButtonVisible(false);
      }
    });

    loadTeasers();
  }

  private void loadTeasers() {
    // The indicator is hidden again in both the success and the failure callback.
    _view.setWaitIndicatorVisibility(true);
    _clientFactory.controller().getSurveyTeasersByParentId(_parentId, _offset, TEASERS_PER_PAGE, new AsyncCallback<ListAndCount<SurveyTeaser>>()
    {

      @Override
      public void onSuccess(final ListAndCount<SurveyTeaser> result) {

        // Next is enabled only if teasers remain past this page: with 25 in total, offset 10 gives
        // 25 > 20 (enabled), while offset 20 gives 25 > 30 (disabled).
        boolean nextButtonEnabled = (result.getMaxCount() > _offset + TEASERS_PER_PAGE);
        boolean previousButtonEnabled = (_offset > 0);

        _view.setNextButtonEnabled(nextButtonEnabled);
        _view.setPreviousButtonEnabled(previousButtonEnabled);
        // The pager is hidden when everything fits on a single page starting at offset 0.
        _view.setPagerVisible(nextButtonEnabled || previousButtonEnabled);
        _view.setWaitIndicatorVisibility(false);
        // Clearing before adding stops the previous page's teasers from staying in the list.
        _view.clear();
        _view.setNoSurveysLabelVisible(result.isEmpty());

        for (SurveyTeaser teaser : result) {
          SurveyTeaserView teaserView = _clientFactory.teaserView();
          teaserView.setTitle(teaser.getTitle(), teaser.getSurveyId());
          teaserView.setOwnerAndCreateDate(teaser.getOwner().getFullName(), teaser.getOwner(), teaser.getSurveyData().getCreateDate());
          // The participation text is set only when the current user has answers; otherwise that
          // row stays empty.
          boolean hasParticipated = !CollectionUtil.isEmpty(teaser.getCurrentUserAnswers());
          if (hasParticipated) {
            teaserView.setParticipationStatus(_i18nConstants.youHaveParticipated());
          }
          // A survey with no questions is marked as not published.
          teaserView.setNotPublished(teaser.getSurveyData().getQuestions().isEmpty());
          _view.addSurvey(teaserView);
        }

      }


      @Override
      public void onFailure(final Throwable caught) {
        _view.setWaitIndicatorVisibility(false);
        // The empty label is hidden so it does not appear beside the error; the pager buttons keep
        // whatever state they had before.
        _view.setNoSurveysLabelVisible(false);
        _view.showError(caught.getMessage());
      }
    });
  }

  @Nonnull
  public IsWidget getView() {
    return _view;
  }

  @Override
  public void nextPage() {
    // For example, from offset 10 the reload requests up to 10 teasers starting at offset 20.
    _offset += TEASERS_PER_PAGE;
    loadTeasers();
  }

  @Override
  public void previousPage() {
    // From offset 10 this returns to 0, which disables the previous button once the reload
    // succeeds.
    _offset -= TEASERS_PER_PAGE;
    loadTeasers();
  }

  @Override
  public String getCreateNewSurveyTargetHistoryToken() {
    return SurveyCreateOrEditHandler.token(null, _parentId, 0);
  }

}
