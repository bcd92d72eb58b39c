/*
 * Static factory that turns entity teasers and badges into widgets. `getTeaser` dispatches on the
 * teaser's type through a visitor and passes the position flags on to the list-style widgets. The
 * news types show a large news teaser only for the first item of the first page and a one-line
 * teaser everywhere else. `getBadge` chooses a calendar or picture badge from the entity type's
 * duration option. `getFullscreenTeaser` supports the slideshow teaser alone.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.EntityBadgeWithCalendarWidget;
import de.braretix.onx.common.presentation.client.ui.EntityBadgeWithPictureWidget;
import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityLineWithRoleTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityMemoTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityNarrowTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityNewsTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserPresenter;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityWideTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.TeaserPresenter;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.teasers.TeaserTypeVisitor;

import javax.annotation.Nonnull;

public final class EntityWidgetFactory {

    private EntityWidgetFactory() {
        // static factory methods only
    }

    /**
     * `firstOnPage` and `lastOnPage` let the teaser widgets style the edges of a page;
     * `pageNumber` matters only for the news teaser types.
     */
    @Nonnull
    public static Widget getTeaser(@Nonnull final EntityTeaser teaser,
                                          final int pageNumber,
                                          final boolean firstOnPage,
                                          final boolean lastOnPage) {
        return teaser.getTeaserType().accept(new TeaserTypeVisitor<Widget>() {

            @Override
            public Widget visitIconWithEntityName() {
                return new EntityNarrowTeaserWidget(teaser, firstOnPage , lastOnPage);
            }

            @Override
            public Widget visitIconWithTeaserText() {
                return new EntityWideTeaserWidget(teaser, firstOnPage , lastOnPage);
            }

            @Override
            public Widget visitMemoTeaser(final MemoTeaser memoTeaser) {
                // The memo widget gets the memo data from the visitor but not the position flags.
                return new EntityMemoTeaserWidget(teaser , memoTeaser);
            }

            @Override
            public Widget visitNewsTeaser() {
                // Any page number of 1 or less counts as the first page. Example: `firstOnPage`
                // true with `pageNumber` 1 gives the large news teaser, while `pageNumber` 2 gives
                // the one-line teaser.
                return firstOnPage && pageNumber <= 1 ?
                        new EntityNewsTeaserWidget(teaser , false) :
                        new EntityLineWithRoleTeaserWidget(teaser, firstOnPage , lastOnPage);
            }

            @Override
            public Widget visitNewsTeaserWithTeaserText() {
                // Same choice as the plain news teaser, but the large teaser is created with its
                // teaser-text flag set to true.
                return firstOnPage && pageNumber <= 1 ?
                        new EntityNewsTeaserWidget(teaser , true) :
                        new EntityLineWithRoleTeaserWidget(teaser, firstOnPage , lastOnPage);
            }

            @Override
            public Widget visitOneLineEntityName() {
                return new EntityLineWithRoleTeaserWidget(teaser, firstOnPage , lastOnPage);
            }

            @Override
            public Widget visitSearchResultWithTeaserText() {
                return new EntityLineWithRoleTeaserWidget(teaser, firstOnPage , lastOnPage);
            }

            @Override
            public Widget visitSlideshowTeaser() {
                // Slideshows have no list widget; the exception message names the entity type of
                // the teaser.
                throw new UnsupportedOperationException("SlideshowTeaser for " + teaser.getType() + " not appropriate in this context");
            }
        });
    }


    @Nonnull
    public static Widget getBadge(@Nonnull final EntityBadge badge , final boolean first , final boolean last) {
       // Any duration option other than OFF gives the calendar badge. Example: an entity type with
       // OFF gets the picture badge.
       return HostPropertiesMediator.getClientEntityConfig(badge.getType())
                                    .getDurationTimeOption() != EntityDurationTimeOption.OFF ?
              new EntityBadgeWithCalendarWidget(badge, first, last) :
              new EntityBadgeWithPictureWidget(badge, first, last);
    }


    /**
     * Only the slideshow teaser can be displayed fullscreen; all other teaser types are rejected.
     * */
    @Nonnull
    public static TeaserPresenter getFullscreenTeaser(@Nonnull final EntityClientFactory clientFactory,
                                                             @Nonnull final PagingWidgetProvider<EntityTeaser> dataProvider,
                                                             @Nonnull final TeaserType teaserType) {

        return teaserType.accept(new TeaserTypeVisitor.DefaultTeaserTypeVisitor<TeaserPresenter>() {


            @Override
            public TeaserPresenter visitDefault() {
                throw new UnsupportedOperationException(teaserType + " not appropriate in this context");
            }

            @Override
            public TeaserPresenter visitSlideshowTeaser() {
                // The client factory and data provider are handed unchanged to the slideshow
                // presenter.
                return new EntitySlideshowTeaserPresenter(clientFactory, dataProvider);
            }
        });
    }


}
