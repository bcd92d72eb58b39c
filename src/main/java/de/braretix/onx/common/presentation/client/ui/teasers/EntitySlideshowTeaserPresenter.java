/*
 * Drives a slideshow that shows one entity teaser at a time. The presenter keeps a current offset,
 * asks the data provider for a single item at that offset each time the offset changes, and passes
 * the result to the view. Previous and next wrap around between 0 and _maxOffset, which is reset
 * from the count in every successful response. The constructor gets its view from the client
 * factory, passing itself, then fetches the first teaser at once; show puts the view into a
 * parent.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.model.EntityTeaser;

import javax.annotation.Nonnull;

/**
 * Presenter for an entity slideshow.
 *
 */
public class EntitySlideshowTeaserPresenter implements EntitySlideshowTeaserView.Presenter {
    private final PagingWidgetProvider<EntityTeaser> _dataProvider;
    private final EntitySlideshowTeaserView _view;
    /**
     * Position of the shown item, kept between 0 and _maxOffset by the two pager methods.
     */
    private int _currentOffset = 0;
    /**
     * Zero until the first successful response, so a click before that keeps the offset at 0.
     */
    private int _maxOffset = 0;

    public EntitySlideshowTeaserPresenter(@Nonnull final EntityClientFactory clientFactory, @Nonnull final PagingWidgetProvider<EntityTeaser> dataProvider) {
        _dataProvider = dataProvider;
        _view = clientFactory.getEntitySlideshowTeaserView(this);
        fetchAndRenderCurrentTeaser();
    }

    @Override
    public void previousPagerButtonClicked() {
        // Wrap-around example with a count of 5, so _maxOffset is 4: previous at 0 moves to 4, and
        // next at 4 moves back to 0.
        if (_currentOffset <= 0) {
            _currentOffset = _maxOffset;
        } else {
            _currentOffset--;
        }
        fetchAndRenderCurrentTeaser();
    }

    @Override
    public void nextPagerButtonClicked() {
        if (_currentOffset >= _maxOffset) {
            _currentOffset = 0;
        } else {
            _currentOffset++;
        }
        fetchAndRenderCurrentTeaser();
    }

    private void fetchAndRenderCurrentTeaser() {

        // Requests a page of size 1 at the current offset, so each result holds at most the one
        // teaser to show.
        _dataProvider.getListAndCount(_currentOffset, 1, new AsyncCallback<ListAndCount<EntityTeaser>>() {
            @Override
            public void onFailure(final Throwable caught) {
                // On failure, the pager buttons are shown only at offset 0, and the error message
                // replaces the teaser.
                if (_currentOffset == 0) {
                    _view.setPagerButtonVisibility(true);
                }
                _view.renderMessage(caught.getMessage());
            }

            @Override
            public void onSuccess(final ListAndCount<EntityTeaser> result) {
                // Buttons are shown only when more than one item exists and the offset is 0; this
                // presenter never hides them again.
                if (result.getMaxCount() > 1 && _currentOffset == 0) {
                    _view.setPagerButtonVisibility(true);
                }
                final int maxCount = result.getMaxCount();
                // A count of 0 gives 0 rather than -1, so wrapping stays at offset 0.
                _maxOffset = maxCount > 0 ? maxCount - 1 : 0;
                // An empty result leaves the view showing whatever it had before.
                if (!result.isEmpty()) {
                    _view.renderEntityTeaser(result.get(0));
                }
            }
        });
    }

    @Override
    public void show(final HasWidgets parentWidget) {
        parentWidget.add(_view.asWidget());
    }
}
