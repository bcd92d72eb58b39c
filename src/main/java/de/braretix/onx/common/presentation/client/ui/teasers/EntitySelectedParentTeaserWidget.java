/*
 * Builds, in code without a template, a row for a chosen parent entity. From left to right it
 * holds an optional trash icon, the logo, and a panel with the entity name and its localized type
 * name. Two inputs pick the name widget. With a selection callback, the name is an anchor whose
 * click reports the teaser to that callback. Without one, the name is a history link to the
 * overview for a visible entity or plain text otherwise. The preview popup is attached to the name
 * in every case except the plain-text one.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionView;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.util.CssClassUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  Teaser widget for a selected parent.
 */
public class EntitySelectedParentTeaserWidget extends Composite {

    /**
     * Root panel; the children are added in a fixed order of delete icon, logo, then name and
     * type, which sets their order in the page.
     */
    private final FlowPanel _container;

    /**
     * @param teaser               teaser that gets rendered in this widget
     * @param parentSelectedCallback the optional {@link ParentEntityListSuggestionView.ParentSelectedCallback} that is called if the teaser is clicked
     * @param deleteHandler        the optional {@link ClickHandler} that is called if the delete button is clicked
     */
    public EntitySelectedParentTeaserWidget(@Nonnull final EntityInfo teaser, @Nullable final ParentEntityListSuggestionView.ParentSelectedCallback parentSelectedCallback, @Nullable final ClickHandler deleteHandler) {
        _container = new FlowPanel();
        // The panel is created here and becomes the root before any style names or children are
        // added.
        initWidget(_container);
        _container.addStyleName("clearfix");
        _container.addStyleName("entityParentTeaser");

        final EntityType type = teaser.getType();
        // Built once from the start-at prefix and the name with highlight tags removed, then used
        // by whichever name widget is chosen below.
        final String name = EntityUtils.getStartAtNamePrefix(teaser) + HTMLUtil.removeHighlightTag(teaser.getName());

        // The trash icon appears only when a delete handler is given, and then as the first child.
        if (deleteHandler != null) {
            final JCIconOnlyAnchor deleteLink = new JCIconOnlyAnchor(IconType.TRASH, deleteHandler);
            deleteLink.setIconSize(IconSize.LARGE);
            _container.add(deleteLink);
        }

        final Widget logo = EntityLogoCreator.DEFAULT.create(teaser, false);
        if (logo != null) {
            // The logo gets the class "logo" in its namespaced form from CssClassUtil; with no
            // logo, nothing is added.
            logo.addStyleName(CssClassUtil.asWellFormedAndNamespaced("logo"));
            _container.add(logo);
        }

        final FlowPanel nameAndTypePanel = new FlowPanel();
        nameAndTypePanel.addStyleName("name-and-type");

        // The callback case wins even for an invisible entity. The anchor has no history token, so
        // a click calls onEntitySelected with the teaser and does not navigate to the overview.
        if (parentSelectedCallback != null) {
            final Anchor entityName = new Anchor(name);
            PreviewPopupUtil.attachEntityPreviewPopup(entityName, teaser.getId());
            final ClickHandler clickHandler = new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    parentSelectedCallback.onEntitySelected(teaser);
                }
            };
            entityName.addClickHandler(clickHandler);
            entityName.addStyleName("entity-name");
            nameAndTypePanel.add(entityName);
        } else {
            final Widget entityName;
            // Without a callback, a visible entity gets an inline link to the overview token plus
            // the preview popup. An invisible one gets an InlineLabel with no popup.
            if (teaser.isVisible()) {
                entityName = new InlineHyperlink(name, EntityOverviewHandler.token(teaser.getId()));
                PreviewPopupUtil.attachEntityPreviewPopup(entityName, teaser.getId());
            } else {
                entityName = new InlineLabel(name);
            }
            entityName.addStyleName("entity-name");
            nameAndTypePanel.add(entityName);
        }

        // The type label comes from the entity constants that I18nMediator returns for this type,
        // asked for the name of the same type.
        final Label typeName = new Label(I18nMediator.getEntityConstantsByEntityType(type).entity(type));
        typeName.addStyleName("type-name");
        nameAndTypePanel.add(typeName);

        _container.add(nameAndTypePanel);
    }
}
