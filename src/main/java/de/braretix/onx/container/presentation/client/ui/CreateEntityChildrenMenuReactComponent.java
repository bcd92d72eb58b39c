/*
 * Embeds a JavaScript menu component taken from the page window and gives it the locale,
 * permission names, parent id, alignment, tracking context and a callback object. When the user
 * picks an item, the component calls back into showEntityChildContentPopupCreation with an entity
 * id and a type string. That method either pushes a history token, opens the album popup, loads
 * the entity to show the invite presenter, or opens the entity create popup.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.History;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.survey.presentation.client.ui.SurveyCreateOrEditHandler;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CreateEntityChildrenMenuReactComponent extends JavascriptAppWidget {
    /**
     * Built once when the class loads and shared by every menu instance. The single callback it
     * exposes is wrapped in $entry, so calls from JavaScript run inside GWT's entry handling.
     */
    public static final JavaScriptObject CREATE_MENU_GWT_API = getCreateMenuGwtApi();


    public CreateEntityChildrenMenuReactComponent(final EntityId parentId, final ImmutableSet<Action> createPermissions,
                                                  final boolean menuAlignmentRight, final String trackingContext) {
        super(getReactComponent(), createOptions(LocaleInfo.getCurrentLocaleName(),
            toPermissionNames(createPermissions), parentId.asString(), menuAlignmentRight, CREATE_MENU_GWT_API,
            trackingContext));
    }

    /**
     * Dynamic actions are encoded as "name:parameter" and static ones as just the name. For
     * example, a dynamic action named A with parameter 7 becomes "A:7".
     */
    @Nonnull
    private static String[] toPermissionNames(final ImmutableSet<Action> createPermissions) {
        return createPermissions.stream()
                                .map(action -> action instanceof DynamicAction ?
                                    action.getName() + ":" + ((DynamicAction) action).getParameter() :
                                    action.getName())
                                .toArray(String[]::new);
    }

    /**
     * Called from JavaScript through CREATE_MENU_GWT_API; entityId is parsed into an EntityId
     * before the type is dispatched.
     */
    public static void showEntityChildContentPopupCreation(final String entityId, final String type, final
    String trackingContext) {
        final EntityId id = EntityId.parse(entityId);

        switch (type) {
            case "SURVEY":
                // Survey and document choices only navigate, by pushing a history token.
                History.newItem(SurveyCreateOrEditHandler.token(null, id, 0));
                break;
            case "DOCUMENT":
                History.newItem(EntityOverviewHandler.token(id, StaticEntityTab.DOCUMENTS));
                break;
            case "ALBUM":
                AlbumMediator.getInstance().showNewAlbumPopup(id);
                break;
            case "INVITE":
                final ClientFactoryImpl clientFactory = ClientFactoryImpl.INSTANCE;
                // The invite presenter needs the full EntityInfo, so the entity is fetched first
                // and the presenter is shown with an empty set once the call succeeds. Failures go
                // to ErrorHandlingAsyncCallback.
                clientFactory.entityFactory().controller().getInfoById(id, new
                    ErrorHandlingAsyncCallback<EntityInfo>(clientFactory) {
                        @Override
                        public void handleSuccess(final EntityInfo result) {
                            clientFactory.entityRecommendationClientFactory()
                                         .createEntityInvitePresenter(result, null, null)
                                         .show(ImmutableSet.of());
                        }
                    });
                break;
            default:
                // Any other type must carry the ENTITY_ prefix. Types without it yield no entity
                // type, and the method then returns without doing anything.
                final EntityType entityType = getEntityTypeForCreateType(type);
                if (entityType == null) {
                    return;
                }
                EntityCreatePopup.show(ClientFactoryImpl.INSTANCE, entityType, null, trackingContext);
                break;
        }
    }

    @CheckForNull
    private static EntityType getEntityTypeForCreateType(final String type) {
        // Strips the prefix and looks up the rest, so "ENTITY_X" looks up "X". Without the prefix
        // the result is null.
        if (type.startsWith("ENTITY_")) {
            return EntityType.getEntityTypeByName(type.substring("ENTITY_".length()));
        }
        return null;
    }

    /**
     * A plain JavaScript object whose keys are the options handed to the component.
     */
    @Nonnull
    private static native JavaScriptObject createOptions(String locale, String[] permissionNames, String parentId,
                                                         boolean menuAlignmentRight, JavaScriptObject
                                                             createMenuGwtApi,
                                                         String trackingContext) /*-{
        return {
            locale: locale,
            createMenuGwtApi: createMenuGwtApi,
            permissionNames: permissionNames,
            parentId: parentId,
            menuAlignmentRight: menuAlignmentRight,
            trackingContext: trackingContext
        };
    }-*/;

    /**
     * Read from $wnd.onx.components when called, so the script defining the component must already
     * be loaded before a menu is constructed.
     */
    @Nonnull
    public static native JavaScriptObject getReactComponent() /*-{
        return $wnd.onx.components.OnxCreateEntityChildrenMenu;
    }-*/;

    /**
     * show is the only entry the component can call back into Java with.
     */
    @Nonnull
    private static native JavaScriptObject getCreateMenuGwtApi() /*-{
        return {
            show: $entry(@de.braretix.onx.container.presentation.client.ui.CreateEntityChildrenMenuReactComponent::showEntityChildContentPopupCreation(*)),
        };
    }-*/;
}
