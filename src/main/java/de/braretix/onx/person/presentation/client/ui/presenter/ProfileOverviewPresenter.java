/*
 * Builds the profile overview page for one person and finishes all of it inside the constructor,
 * so getView returns a filled page. A blocked or inactive person first gets lock-icon notice boxes
 * in the bottom-left area. The components that pass the filter are then grouped by their
 * configured position, and each group is sorted by its order value. Only the visible ones are
 * added to their area, each as a placeholder that the client factory's component factory replaces
 * with the profile component widget.
 */
package de.braretix.onx.person.presentation.client.ui.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.BoxedInfoWidget;
import de.braretix.onx.common.presentation.client.ui.OnxPage;
import de.braretix.onx.common.presentation.client.ui.PlaceHolderPanel;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.PersonDetailsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 *
 * Overview-Page of the profile - This page is created if a user clicks into the
 * profile tab.
 *
 */
@ParametersAreNonnullByDefault
public class ProfileOverviewPresenter
{

    /**
     * Created when the field is initialised, before the constructor runs, so the notices and
     * components added in the constructor land in this page.
     */
    private final OnxPage _view = new OnxPage();
    private final ClientFactory _clientFactory;
    private final PersonDetailsModel _person;
    /**
     * Decides which of the person's components reach the page; the two-argument constructor passes
     * an always-true predicate, which keeps every component.
     */
    private final Predicate<ComponentModel> _componentFilter;

    public ProfileOverviewPresenter(final PersonDetailsModel person, final ClientFactory clientFactory)
    {
        this(person, clientFactory, Predicates.<ComponentModel> alwaysTrue());
    }

    public ProfileOverviewPresenter(final PersonDetailsModel person, final ClientFactory clientFactory, final Predicate<ComponentModel> componentFilter)
    {
        _clientFactory = clientFactory;
        _componentFilter = componentFilter;
        _person = person;
        // Notices go into the bottom-left area before addComponents runs, so they come ahead of
        // the bottom-left components; a person who is both blocked and inactive gets two boxes,
        // blocked first.
        if (_person.isBlocked())
        {
            _view.getBottomLeft().add(createBoxedInfoPanel(PROFILE.profileHasBeenBlocked(), ""));
        }
        if (!_person.isActive())
        {
            _view.getBottomLeft().add(createBoxedInfoPanel(PROFILE.profileDeactived(), ""));
        }

        addComponents();
    }

    /**
     * Callers in this class pass an empty string as the text, and the FlowPanel wrapper gives each
     * notice the "component" style.
     */
    @Nonnull
    private FlowPanel createBoxedInfoPanel(final String closeTitle, final String closeText)
    {
        final FlowPanel result = new FlowPanel();
        result.addStyleName("component");
        result.add(new BoxedInfoWidget(closeTitle, closeText, IconType.LOCK));
        return result;
    }

    private void addComponents()
    {
        final List<ComponentModel> topLeft = new ArrayList<>();
        final List<ComponentModel> topRight = new ArrayList<>();
        final List<ComponentModel> center = new ArrayList<>();
        final List<ComponentModel> bottomLeft = new ArrayList<>();
        final List<ComponentModel> bottomRight = new ArrayList<>();

        // Filtering happens before grouping, so a rejected component is never placed, whatever its
        // visibility flag says.
        final ImmutableList<ComponentModel> filteredComponents = FluentIterable.from(_person.getComponents()).filter(_componentFilter).toList();
        for (final ComponentModel c : filteredComponents)
        {
            // The switch has no default, so a component whose position matches none of these five
            // cases is skipped.
            switch (c.getPositionConfig().getPosition())
            {
                case TOP_LEFT:
                    topLeft.add(c);
                    break;
                case TOP_RIGHT:
                    topRight.add(c);
                    break;
                case CENTER:
                    center.add(c);
                    break;
                case BOTTOM_LEFT:
                    bottomLeft.add(c);
                    break;
                case BOTTOM_RIGHT:
                    bottomRight.add(c);
                    break;
            }
        }

        // The bottom-left area already holds any notices, so its components are appended after
        // them.
        addSortedToPanel(_view.getTopLeft(), topLeft);
        addSortedToPanel(_view.getTopRight(), topRight);
        addSortedToPanel(_view.getCenter(), center);
        addSortedToPanel(_view.getBottomLeft(), bottomLeft);
        addSortedToPanel(_view.getBottomRight(), bottomRight);
    }

    private void addSortedToPanel(final Panel p, final List<ComponentModel> cs)
    {
        // Sorts ascending by order value, e.g. orders 3, 1, 2 become 1, 2, 3; Collections.sort is
        // stable, so equal orders keep their filtered sequence.
        Collections.sort(cs, new Comparator<ComponentModel>()
        {
            @Override
            public int compare(final ComponentModel o1, final ComponentModel o2)
            {
                return o1.getPositionConfig().getOrder() - o2.getPositionConfig().getOrder();
		}
		});
        for (final ComponentModel c : cs)
        {
            // Invisible components are sorted along with the rest but get no placeholder.
            if (c.getPositionConfig().isVisible())
            {
                // The placeholder is added to p before the factory call, so it already sits at its
                // sorted place when handed over.
                final PlaceHolderPanel placeholder = new PlaceHolderPanel();
                p.add(placeholder);
                _clientFactory.componentFactory().replacePlaceHolderWithProfileComponentWidget(placeholder, c, _person);
            }
        }
    }

    private static final ProfileConstants PROFILE = I18nMediator.PROFILE;

    @Nonnull
    public OnxPage getView()
    {
        return _view;
    }

}
