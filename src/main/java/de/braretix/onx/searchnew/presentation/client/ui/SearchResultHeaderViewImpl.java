/*
 * Composite widget built from a UiBinder template that renders the search result header. The
 * header holds a result count label, a month view link, an optional parent column label and an
 * optional context switch panel. The presenter sets the count and shows or hides the month link,
 * and a click on the link is forwarded straight back to the presenter. The constructor must bind
 * the template before it toggles the optional parts, because the @UiField fields stay null until
 * createAndBindUi fills them.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A search result header view implementation.
 */
@ParametersAreNonnullByDefault
public class SearchResultHeaderViewImpl extends Composite implements SearchResultHeaderView {

  /**
   * GWT.create supplies the generated binder for the nested interface declared at the end of this
   * class, and one instance is shared by all views.
   */
  private static final SearchResultHeaderViewImplUIBinder UI_BINDER = GWT.create(
          SearchResultHeaderViewImplUIBinder.class);
  @SuppressWarnings("UnusedDeclaration")
  @UiField
  InlineLabel _countLabel;
  @SuppressWarnings("UnusedDeclaration")
  @UiField
  IconAnchor _monthViewLink;
  @SuppressWarnings("UnusedDeclaration")
  @UiField
  InlineLabel _parentColumn;
  @SuppressWarnings("UnusedDeclaration")
  @UiField
  SimplePanel _contextSwitchPanel;

  private final Presenter _presenter;

  /**
   * Creates a new search result header view implementation.
   *
   * @param presenter        a presenter
   * @param hasParentColumn  a flag if the view shall display a parent column
   *
   * @param hasContextSwitch a flag if shall display a context switch click target
   */
  public SearchResultHeaderViewImpl(final Presenter presenter, final boolean hasParentColumn,
                                    final boolean hasContextSwitch) {
    _presenter = presenter;
    // This call must come before the two setVisible calls below, because it is what assigns the
    // @UiField fields they use.
    initWidget(UI_BINDER.createAndBindUi(this));
    // The constructor flags only toggle visibility; both widgets always exist in the template.
    _parentColumn.setVisible(hasParentColumn);
    _contextSwitchPanel.setVisible(hasContextSwitch);
  }

  @Override
  public void setResultCount(final int numberOfResults) {
    // Only a count of exactly 1 uses the singular message. Every other value, including 0 or 5,
    // goes to the plural message with the number passed in.
    _countLabel.setText(numberOfResults == 1 ? I18nMediator.SEARCH_MESSAGES.singleResult()
            : I18nMediator.SEARCH_MESSAGES.numberOfResultsPlural(numberOfResults));
  }

  @Override
  public void showMonthLink(final FilterType filterType) {
    // The filter type is mapped to an entity type so the tooltip text comes from that entity's own
    // constants.
    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(filterType);
    _monthViewLink.setTitle(I18nMediator
            .getEntityConstantsByEntityType(entityType)
            .monthViewLink());
    // Visibility is set only after the title, so the link never appears with text left over from
    // an earlier filter type.
    _monthViewLink.setVisible(true);
  }

  @Override
  public void hideMonthLink() {
    _monthViewLink.setVisible(false);
  }

  /**
   * UiHandler ties this method to click events on the field named _monthViewLink; the event itself
   * is not needed.
   */
  @UiHandler("_monthViewLink")
  @SuppressWarnings("UnusedDeclaration")
  void onMonthViewClick(final ClickEvent e) {
    _presenter.onMonthViewClick();
  }

  /**
   * The template path is resolved relative to this class's package.
   */
  @UiTemplate("templates/SearchResultHeaderViewImpl.ui.xml")
  interface SearchResultHeaderViewImplUIBinder extends
          UiBinder<Widget, SearchResultHeaderViewImpl> {
  }
}
