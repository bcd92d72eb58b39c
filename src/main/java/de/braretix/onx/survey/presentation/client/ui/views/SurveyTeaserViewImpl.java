/*
 * Renders one survey teaser as a card with three rows: a title linking to the survey details, an
 * author line with a profile link plus creation date and time, and an optional participation text.
 * Each setter clears and refills only its own row, so calling it again replaces the earlier
 * content instead of adding to it. The styled rows are added to the container once, in the
 * constructor.
 */
package de.braretix.onx.survey.presentation.client.ui.views;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsHandler;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyTeaserViewImpl extends Composite implements SurveyTeaserView {

  /**
   * Message bundle shared by all instances, read from I18nMediator once when the class loads.
   */
  private final static SurveyMessages I18N_SURVEY_MSG =  I18nMediator.SURVEY_MSG;

  final FlowPanel  _container         = new FlowPanel();
  final FlowPanel  _titleRow          = new FlowPanel();
  final FlowPanel  _authorRow         = new FlowPanel();
  final FlowPanel  _participationRow  = new FlowPanel();
  /**
   * A single label per teaser, re-added to the title row on every setTitle call; it stays visible
   * until setNotPublished(false) hides it.
   */
  final InlineLabel _notPublishedLabel = new InlineLabel(" (" + I18nMediator.SURVEY.surveyNotPublished() + ")");

  private final DateFormatter _dateFormatter;

  public SurveyTeaserViewImpl(DateFormatter dateFormatter){
    super();
    _dateFormatter = dateFormatter;
    _container.addStyleName("search-result-badge");
    _container.addStyleName("survey-teaser");
    _titleRow.addStyleName("survey-teaser-title");
    _authorRow.addStyleName("survey-teaser-author");
    _participationRow.addStyleName("survey-teaser-participation");
    _container.add(_titleRow);
    _container.add(_authorRow);
    _container.add(_participationRow);
    initWidget(_container);
  }

  @Override
  public void setTitle(final String title, final SurveyId surveyId) {
    // Clearing first detaches both the old link and the label, so the label can be appended after
    // the new link and keeps its current visibility.
    _titleRow.clear();
    _titleRow.add(new Hyperlink(title,SurveyDetailsHandler.token(surveyId, false)));
    _titleRow.add(_notPublishedLabel);
  }

  @Override
  public void setOwnerAndCreateDate(final String name, final PersonTeaserModel owner, final Date createDate) {
    _authorRow.clear();
    // Date and time are formatted separately from the same createDate; the first message argument
    // is the key from WidgetUtil.getWrappedKey(0) rather than the name itself.
    final String i18nText = I18N_SURVEY_MSG.createdByWithDateAndTime(WidgetUtil.getWrappedKey(0), _dateFormatter.formatDate(createDate), _dateFormatter.formatTime(createDate));
    // i18nLinkedText gets the formatted text, the row to fill and the profile link built from name
    // and owner.
    WidgetUtil.i18nLinkedText(i18nText, _authorRow, PersonUtil.profileLink(name, owner));
  }

  @Override
  public void setParticipationStatus(final String status) {
    // Clearing first stops repeated calls from stacking several status labels.
    _participationRow.clear();
    _participationRow.add(new Label(status));
  }

  @Override
  public void setNotPublished(final boolean notPublished) {
    // Only visibility changes here; the label stays attached to the title row.
    _notPublishedLabel.setVisible(notPublished);
  }

}
