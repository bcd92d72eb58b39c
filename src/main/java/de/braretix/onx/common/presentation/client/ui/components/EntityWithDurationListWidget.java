/*
 * Builds an info box listing the upcoming child entities of a parent entity, with a title link to
 * a search for all upcoming ones, an optional add icon and a calendar icon that opens a month
 * view. For any sort order other than random, a pager loads pages of future teasers through a
 * provider that turns the sort order into a search sort type. For random order, one batch of
 * random future, non-archived teasers is loaded once. After each load the calendar icon is given
 * the earliest start date of the loaded teasers, so the month view opens there. The inner classes
 * are non-static and read the enclosing widget's _entityType, _parentId and _searchParameters, so
 * the constructor assigns these before it creates the icon and the pager.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.calendar.presentation.client.ui.CalendarViewDialogBox;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityChildrenMediator;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.presentation.client.ui.EntityWidgetFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SortType;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows a list of entities which have a {@link DateWithoutTimezone} property.
 */
public class EntityWithDurationListWidget extends InfoBoxWidget {

  private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;
  private final EntityConstants _entityConstants;
  private final EntityId _parentId;
  private final SearchParameters _searchParameters;
  private final ClientFactory _clientFactory;
  /**
   * The handler reads _clientFactory and _entityType only when clicked, not when the field is
   * initialised. That is why it works even though both fields are assigned later, in the
   * constructor. It is shared by the add icon and by the create link of the no-data widget.
   */
  private final ClickHandler _addHandler = new ClickHandler() {

    @Override
    public void onClick(final ClickEvent event) {
      EntityCreatePopup.show(_clientFactory, _entityType, null, "entity_children_module");
    }
  };
  private final EntityType _entityType;

  /**
   * Calendar action that remembers the earliest start date of the last loaded teasers. On click it
   * opens the calendar dialog with the shared search parameters, at that date.
   */
  private final class MonthViewActionIconAnchor extends IconAnchor {

    /**
     * Null until a load has produced at least one teaser with a start date.
     */
    private Date _date;

    private MonthViewActionIconAnchor(@Nonnull final ClientFactory clientFactory, final boolean mayAdd) {
      setIcon(IconType.CALENDAR);
      addClickHandler(new ClickHandler() {
        @Override
        public void onClick(final ClickEvent event) {
          // Falls back to the current date when nothing was loaded yet or no loaded teaser has a
          // start date.
          Date selectedDate = _date != null ? _date : new Date();
          CalendarViewDialogBox.showCalendarViewDialogBox(clientFactory, mayAdd, _searchParameters, selectedDate,
              _entityType, false);
        }
      });
      setTitle(_entityConstants.monthViewLink());
    }

    /**
     * Resets the date and then keeps the earliest non-null start date. A null start only replaces
     * a null date, so it is never chosen over a real one. For example, starts on the 12th, 3rd and
     * 20th give 12th, then 3rd (before 12th), and the 20th is not before 3rd, so the result is the
     * 3rd. An empty iterable leaves the date null.
     */
    public void update(@Nonnull final Iterable<EntityTeaser> dataResult) {
      _date = null;
      if (!CollectionUtil.isEmpty(dataResult)) {
        for (EntityTeaser teaser : dataResult) {
          DateWithoutTimezone startAt = teaser.getStartAt();
          if (_date == null || (startAt != null && startAt.before(_date))) {
            _date = startAt;
          }
        }
      }
    }
  }

  /**
   * Supplies the pager with one widget per teaser and with pages of teasers fetched from the
   * children mediator.
   */
  private final class AppointmentPagingWidgetProvider implements PanelPagingWidgetProvider<EntityTeaser> {

    private final ChildEntityTeaserSortType _childEntityTeaserSortOrder;
    private final TeaserType _teaserType;
    private final MonthViewActionIconAnchor _monthViewAction;

    public AppointmentPagingWidgetProvider(
        @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder,
        @Nonnull final MonthViewActionIconAnchor monthViewAction, @Nonnull final TeaserType teaserType) {
      _childEntityTeaserSortOrder = childEntityTeaserSortOrder;
      _teaserType = teaserType;
      _monthViewAction = monthViewAction;
    }

    @Override
    public Widget createItemWidget(final EntityTeaser data, final int index, final boolean firstItemOfPage,
        final boolean lastItemOfPage) {
      // There is at least one item, so the box is shown.
      setVisible(true);
      return EntityWidgetFactory.getTeaser(data, index, firstItemOfPage, lastItemOfPage);
    }

    @Override
    public void getListAndCount(final int offset, final int limit,
        final AsyncCallback<ListAndCount<EntityTeaser>> callback) {
      // Random and default orders both map to ascending time, so teasers come in chronological
      // order. Activity and publication date map to their own sort types.
      SortType sortType = _childEntityTeaserSortOrder.accept(new ChildEntityTeaserSortType.Visitor<SortType>() {

        @Override
        public SortType visitRandom() {
          return SortType.TIME_ASCENDING;
        }

        @Override
        public SortType visitDefault() {
          return SortType.TIME_ASCENDING;
        }

        @Override
        public SortType visitSortByActivity() {
          return SortType.ACTIVITY;
        }

        @Override
        public SortType visitSortByPublicationDate() {
          return SortType.PUBLICATION_DATE;
        }
      });
      // Every page is restricted to future entries. The offset and limit come unchanged from the
      // pager.
      EntityChildrenMediator.getInstance().getChildrenTeasers(_entityType, _parentId, _teaserType, sortType, offset,
          limit, ImmutableSet.of(DateSubFilter.FUTURE), new ErrorHandlingAsyncCallback<ListAndCount<EntityTeaser>>() {

            @Override
            public void handleSuccess(final ListAndCount<EntityTeaser> result) {
              // The pager gets the result first so it can render the page. Only then is the
              // calendar icon updated, from this page's teasers alone, so the month view opens at
              // the earliest date currently shown rather than of all entries.
              callback.onSuccess(result);
              _monthViewAction.update(result);
            }
          });
    }
  }

  /**
   * Pager whose navigation labels follow the sort order: chronological orders read earlier/later,
   * activity and publication date read back/forward.
   */
  private final class AppointmentTeasersPager extends PanelPagingWidget<EntityTeaser> {

    private final ChildEntityTeaserSortType _childEntityTeaserSortOrder;

    private AppointmentTeasersPager(
        @Nonnull final MonthViewActionIconAnchor monthViewAction, @Nonnull final TeaserType teaserType,
        final int itemPerPage, @Nonnull final Panel contentArea,
        @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder) {
      // A new provider is created per pager and shares the calendar icon, so loads made by this
      // pager move the month view's date.
      super(itemPerPage, contentArea, new AppointmentPagingWidgetProvider(childEntityTeaserSortOrder, monthViewAction,
          teaserType));
      _childEntityTeaserSortOrder = childEntityTeaserSortOrder;
      setLeftText(_childEntityTeaserSortOrder.accept(new ChildEntityTeaserSortType.Visitor<String>() {
        @Override
        public String visitRandom() {
          return BASIC.pagerEarlier();
        }

        @Override
        public String visitDefault() {
          return BASIC.pagerEarlier();
        }

        @Override
        public String visitSortByActivity() {
          return BASIC.pagerBack();
        }

        @Override
        public String visitSortByPublicationDate() {
          return BASIC.pagerBack();
        }
      }));
      setRightText(_childEntityTeaserSortOrder.accept(new ChildEntityTeaserSortType.Visitor<String>() {

        @Override
        public String visitRandom() {
          return BASIC.pagerLater();
        }

        @Override
        public String visitDefault() {
          return BASIC.pagerLater();
        }

        @Override
        public String visitSortByActivity() {
          return BASIC.pagerForward();
        }

        @Override
        public String visitSortByPublicationDate() {
          return BASIC.pagerForward();
        }
      }));

      // Only the bottom pager is shown. The call to update() starts loading the first page during
      // construction.
      this.setShowTopPager(false);
      update();
    }
  }

  /**
   * numberOfTeasers is the page size for the pager, or the number of random teasers to fetch.
   * showAddLink controls the add icon, the month view's add permission and the wording of the
   * no-data widget.
   */
  public EntityWithDurationListWidget(@Nonnull final ClientFactory clientFactory, @Nonnull final EntityId parentId,
      final boolean showAddLink, @Nonnull final EntityType childType, final boolean simplePager,
      @Nonnull final TeaserType teaserType, final int numberOfTeasers,
      @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder, @Nullable final String customizedTitle) {
    _entityType = childType;
    _parentId = parentId;
    _entityConstants = I18nMediator.getEntityConstantsByEntityType(_entityType);
    _clientFactory = clientFactory;
    FlowPanel content = new FlowPanel();
    setContent(content);

    SearchContext searchContext = SearchContext.ENTITY;
    // These parameters search the child type's filter in entity context, scoped to the parent,
    // carrying the sort order and the default subfilters. They are shared with the calendar
    // dialog.
    _searchParameters = SearchHandler.parameters(FilterTypes.getByEntityType(_entityType), searchContext, _parentId)
        .withChildEntityTeaserSortType(childEntityTeaserSortOrder)
        .withDefaultSubfilter(ClientSearchConfigurationProvider.INSTANCE);

    // Adds the future subfilter only for the title link, so the link leads to a search of all
    // upcoming entries, not just one page.
    String allUpcomingToken = SearchHandler.tokenFor(_searchParameters.withAdditionalSubfilter(DateSubFilter.FUTURE));
    // A non-null customised title takes precedence over the localised child-entities title. The
    // same text is used as the link and as the box title.
    String labelTitle = customizedTitle == null ? I18nMediator.getEntityConstantsByEntityType(_entityType)
        .childEntities(_entityType) : customizedTitle;
    setLabel(new Hyperlink(labelTitle, allUpcomingToken));
    setTitle(labelTitle);
    if (showAddLink) {
      addActionIcon(JucoIconTypes.ADD, _addHandler, BASIC.add());
    }

    MonthViewActionIconAnchor monthViewAction = new MonthViewActionIconAnchor(clientFactory, showAddLink);
    addAction(monthViewAction);

    // Random order skips paging entirely and fills the content panel directly from a single
    // request.
    if (childEntityTeaserSortOrder != ChildEntityTeaserSortType.RANDOM) {
      AppointmentTeasersPager pager = new AppointmentTeasersPager(monthViewAction, teaserType, numberOfTeasers,
          new FlowPanel(), childEntityTeaserSortOrder);
      pager.setSimplePager(simplePager);
      pager.setNoDataWidget(createNoDataWidget(showAddLink));
      content.add(pager);
    } else {
      EntityChildrenMediator.getInstance().getRandomChildrenTeasers(childType, _parentId, teaserType, numberOfTeasers,
          ImmutableList.of(DateSubFilter.FUTURE, ArchiveSubFilter.NON_ARCHIVED),
          new ErrorHandlingAsyncCallback<List<EntityTeaser>>() {

            @Override
            public void handleSuccess(final List<EntityTeaser> result) {
              for (int i = 0; i < result.size(); ++i) {
                // The first and last flags come from the position. For three results, i=0 is first
                // and i=2 is last, since 2+1 equals 3. A single result is both first and last.
                content.add(EntityWidgetFactory.getTeaser(result.get(i), 1, i == 0, i + 1 == result.size()));
              }
              // With no results, the box shows the same no-data widget the pager would use.
              if (result.isEmpty()) {
                content.add(createNoDataWidget(showAddLink));
              }
              monthViewAction.update(result);
            }
          });
    }
  }

  @Nonnull
  private Widget createNoDataWidget(final boolean mayAdd) {
    FlowPanel result = new FlowPanel();
    if (mayAdd) {
      result.add(WidgetUtil.insertNoHistoryHyperlink(_entityConstants.noChildEntitiesCreateOne(_entityType), _addHandler));
    } else {
      result.add(new Label(_entityConstants.noChildEntities(_entityType)));
    }
    return result;
  }

}
