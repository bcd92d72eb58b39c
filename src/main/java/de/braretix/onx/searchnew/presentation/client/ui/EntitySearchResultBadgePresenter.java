/*
 * Fills a search-result badge view for one entity. In order it sets the title with a preview
 * popup, either the parents or a disabled parent area, the last change date, the action menu, the
 * logo and the "found in" field names. All of this happens in the constructor, against the view
 * held by the base class. The nested resolver turns the names of the fields where the search hit
 * was found into localized labels.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.presentation.client.ui.JCEntityBadgeActionPopupPanel;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntitySearchResultBadgePresenter extends BaseSearchResultBadgePresenter {

    public EntitySearchResultBadgePresenter(@Nonnull final ClientFactory clientFactory,
            @Nonnull final EntitySearchResultBadgeModel model, final boolean displayParents,
            final boolean withContextSwitch,
            @Nullable final SearchTrackingInfo searchTrackingInfo,
            @Nullable final String additionalOverlayStyleName) {
        // The model id is cast to SearchableId, which throws ClassCastException if the id is of
        // another type.
        super(clientFactory, withContextSwitch, (SearchableId) model.getId(), searchTrackingInfo,
                additionalOverlayStyleName);

        // The entity name is shown as a link or label, wrapped with a preview popup for the entity
        // id; the same widget is passed as both title arguments.
        final Widget title = PreviewPopupUtil
            .attachEntityPreviewPopup(EntityUtils.createBadgeEntityNameLinkOrLabel(
                    model,
                    null,
                    true), model.getId());
        _view.setTitleWidget(title, title);
        // When parents are not displayed, the parent area is disabled instead of being filled.
        if (displayParents) {
            setParent(null, model.getLinkedEntities());
        } else {
            _view.setParentEnabled(false);
        }
        setLastChangeDate(model.getModifyDate());

        _view.setOptionIcon(new JCEntityBadgeActionPopupPanel(model, clientFactory)
            .getActionPanel());

        setImage(model);

        // Fields are collected into a map keyed by name, and only its values are shown; HashMap
        // defines no order for them.
        final HashMap<String, BadgeField> foundInByName = mapBadgeFieldByName(model
            .getFoundInFields());

        // The resolver is bound to the entity's type, so type-specific labels and dynamic
        // attribute messages come from that type.
        _view.addFoundIn(foundInByName.values(),
                new EntityFieldNameResolver(model.getType(), clientFactory));
    }

    protected void setImage(@Nonnull final EntitySearchResultBadgeModel model) {
        // The wrapper turns the logo image into a link to the entity's overview page through its
        // history token.
        final Widget logo = new EntityLogoCreator() {

            @Override
            protected Widget wrap(final Widget image) {
                AnchorPanel anchorPanel = new AnchorPanel();
                anchorPanel.setTargetHistoryToken(EntityOverviewHandler.token(model.getId()));
                anchorPanel.add(image);
                _view.setIconWidget(anchorPanel);
                return anchorPanel;
            }

        }.create(model, false);

        final EntityType type = model.getType();
        // The tooltip naming the entity type is set only when the model carries a type.
        if (type != null) {
            EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(type);
            logo.setTitle(entityConstants.entity(type));
        }

        _view.setIconWidget(logo);
    }

    @Override
    public SearchResultBadgeView getView() {
        return _view;
    }

    private static final class EntityFieldNameResolver implements FieldNameResolver {

        private final EntityType _entityType;
        private final ClientFactory _clientFactory;

        private EntityFieldNameResolver(@Nonnull final EntityType type,
                @Nonnull final ClientFactory clientFactory) {
            _entityType = type;
            _clientFactory = clientFactory;
        }

        @Override
        public String resolveFieldName(final BadgeField field) {
            // Fixed field names map to fixed labels, and the match is case-sensitive; for example
            // only "Multiwiki" resolves to the multi-wiki label.
            if ("description".equals(field.getName())) {
                return I18nMediator.getEntityConstantsByEntityType(_entityType).infoWidgetComponent();
            }
            if ("tags".equals(field.getName())) {
                return I18nMediator.getEntityConstantsByEntityType(_entityType).tags();
            }
            if ("content".equals(field.getName())) {
                return I18nMediator.WIKI_EDITOR.wikiEditor();
            }
            if ("location".equals(field.getName())) {
                return I18nMediator.getEntityConstantsByEntityType(_entityType).location();
            }
            if ("Multiwiki".equals(field.getName())) {
                return I18nMediator.MULTI_WIKI.multiWiki();
            }
            // A dynamic attribute field is resolved by taking the attribute id from the field name
            // and looking up that attribute's localized name for the entity type.
            if (EntityDynamicAttributesUtil.isEntityDynamicAttribute(field.getName())) {
                DynamicAttributeId attributeId = EntityDynamicAttributesUtil
                    .getAttributeIdFromFieldName(field.getName(), _entityType);
                DynamicEntityAttributesMessages messages = _clientFactory
                    .entityFactory()
                    .getDynamicAttributeMessages(_entityType, attributeId);
                return messages.name(attributeId);
            } else {
                // Unrecognized fields get an empty label rather than null.
                return "";
            }
        }

    }
}
