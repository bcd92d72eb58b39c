/*
 * Provides calendar appointments by running a search. It adds a start/end date subfilter for the
 * requested range to the stored search parameters. It then asks for every hit through the search
 * controller. Each result entry is run through two visitors, and only entity badges whose type has
 * a duration time option other than OFF are kept. The filtered list goes to the caller's callback,
 * and search failures are passed on unchanged.
 */
package de.braretix.onx.calendar.presentation.client;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.StartAndEndDateSubFilter;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The stored parameters give the base query; each getAppointments call only adds the date range to
 * it.
 */
public class SearchAppointmentCalendarDataProvider implements CalendarDataProvider {

  //
  // Fields
  //

  private final ClientFactory _clientFactory;
  private final SearchParameters _parameters;

  //
  // Constructors
  //
  public SearchAppointmentCalendarDataProvider(@Nonnull final ClientFactory clientFactory, @Nonnull final SearchParameters parameters) {
    super();
    _clientFactory = clientFactory;
    _parameters = parameters;
  }

  //
  // Public Methods
  //
  @Override
  public void getAppointments(final Date start, final Date end, final AsyncCallback<Iterable<? extends EntityBadge>> callback) {
    // Builds search parameters whose subfilter set holds only the date range for this request. The
    // _parameters field itself is not reassigned, so later calls start from the same base.
    final SearchParameters searchParameters = _parameters.withSubfilters(ImmutableSet.of(new StartAndEndDateSubFilter(start, end)));
    // Offset 0 and a limit of Integer.MAX_VALUE ask for every hit in the range in one call rather
    // than in pages.
    _clientFactory.searchFactory().controller().search(searchParameters, 0, Integer.MAX_VALUE, null,
      new AsyncCallback<SearchResult<FederatedSearchResultEntry>>() {

        @Override
        public void onFailure(final Throwable throwable) {
          callback.onFailure(throwable);
        }

        @Override
        public void onSuccess(final SearchResult<FederatedSearchResultEntry> result) {
          final List<EntityBadge> entityBadges = Lists.newArrayList();
          // A null result is treated as an empty list, so the caller still gets onSuccess, with no
          // badges.
          final ImmutableList<FederatedSearchResultEntry> results = null != result ? result.getResults() : ImmutableList.<FederatedSearchResultEntry>of();
          for (final FederatedSearchResultEntry badgeModel : results) {
            // invite unwraps the federated entry; the inner visitor then hands the badge to
            // AppointmentBadgeVisitor, which decides whether it counts as an appointment.
            final EntitySearchResultBadgeModel resultBadge = badgeModel.invite(new JucoOnlySearchResultVisitor<EntitySearchResultBadgeModel>() {
              @Override
              public EntitySearchResultBadgeModel visitSearchResultBadgeModel(final SearchResultBadgeModel<?, ?> badge) {
                return badge.visit(AppointmentBadgeVisitor.INSTANCE);
              }
            });
            // A null from the visitors means the badge is not an appointment, so it is skipped
            // rather than added.
            if (null != resultBadge) {
              entityBadges.add(resultBadge);
            }
          }
          // Badges are passed on in the order the search returned them.
          callback.onSuccess(entityBadges);
        }
      }
    );


  }

  //
  // Inner Classes
  //

  private enum AppointmentBadgeVisitor implements SearchResultBadgeVisitor<EntitySearchResultBadgeModel> {
    /**
     * The visitor holds no state, so a single enum constant serves every search.
     */
    INSTANCE;

    @Override
    public EntitySearchResultBadgeModel visitPerson(final PersonSearchResultBadgeModel person) {
      // Each badge kind other than an entity returns null, so only entity badges can reach the
      // calendar.
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitEntity(final EntitySearchResultBadgeModel entity) {
      // Entity types configured with EntityDurationTimeOption.OFF are dropped. For example, an
      // entity whose type config is OFF yields null and never reaches the calendar, while any
      // other option keeps the entity.
      return HostPropertiesMediator.getClientEntityConfig(entity.getType()).getDurationTimeOption() != EntityDurationTimeOption.OFF ? entity : null;
    }

    @Override
    public EntitySearchResultBadgeModel visitWorkstream(final WorkstreamSearchResultBadgeModel workstream) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitNewsPost(final NewsPostSearchResultBadgeModel model) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitNewsChannel(final NewsChannelSearchResultBadgeModel model) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitChat(final ChatSearchResultBadgeModel chat) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitDriveDocument(final DriveDocumentSearchResultBadgeModel driveDocument) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitWiki(final WikiSearchResultBadgeModel wiki) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitChapter(final ChapterSearchResultBadgeModel chapter) {
      return null;
    }

    @Override
    public EntitySearchResultBadgeModel visitArticle(final ArticleSearchResultBadgeModel article) {
      return null;
    }
  }

}
