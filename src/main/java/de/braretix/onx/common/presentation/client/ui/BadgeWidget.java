package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Badge card bound to one teaser; subclasses decide the type label and the name widget.
 */
public abstract class BadgeWidget<B extends Teaser<? extends LongId, ? extends Type>>
       extends BadgeWidgetBase
{
    protected final B _badge;

    public BadgeWidget(final B badge, final boolean isFirst, final boolean isLast)
    {
        super(isFirst, isLast);
        this._badge = badge;
    }

    /**
     * Add a detail row with a display text and a link widget for the type/name of the badge.
     */
    protected final void addTypeAndName()
    {
        // The third argument is null, so the name cell gets no extra style.
        addDetailsRow(getNameByType(_badge.getType()) + ":", getLinkOrLabelWidget(), null);
    }

    /**
     * Fill the first column with an appropriate string.
     */
    protected abstract String getNameByType(Type type);

    /**
     * Create a widget ({@link Anchor} or {@link Label}) for the {@link Teaser#getDisplayName() display name} of the
     * {@link #_badge badge} for the {@link #addTypeAndName() second column}. The name is link to the actual object if
     * the user has read access to it.
     */
    protected abstract Widget getLinkOrLabelWidget();

    /**
     * Get a list of links and/or labels (depending whether the user has read access) to the given badges.
     * 
     * @param teasers
     *            list of teasers the list of teaser to be linked, may be null
     * @return the widget or null, if teasers is null
     */
    @CheckForNull
    protected IsWidget getLinksOrLabelsWidget(@Nullable final List<EntityInfo> teasers)
    {
        // A null list gives null, while an empty list gives an empty container.
        if (teasers != null)
        {
            final FlowPanel container = new FlowPanel();
            EntityUtils.addEntityNameLinksOrLabels(container, teasers);
            return container;
        }
        else
        {
            return null;
        }
    }

    /**
     * Create a widget with a link to a person profile.
     * 
     * @param profile
     *            profile of the person
     * @return the widget or null, if profile is null
     */
    @CheckForNull
    protected IsWidget getLinksOrLabelsWidget(@Nullable final PersonTeaserModel profile)
    {
        if (profile != null)
        {
            final FlowPanel container = new FlowPanel();
            // The link comes with a popup for the person.
            container.add(PersonUtil.profileLink(profile, ClientFactoryImpl.INSTANCE,
                    PersonUtil.PopupOption.WITH_POPUP));
            return container;
        }
        return null;
    }

}
