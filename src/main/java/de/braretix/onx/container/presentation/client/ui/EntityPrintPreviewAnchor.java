/*
 * A composite that shows either an icon anchor or a text link, both pointing to the same print
 * preview URL and opening in a new window. The URL is built from the entity id, the current
 * locale, an optional view-as role and the current layout id. While attached, the widget listens
 * for role selection events and rebuilds the URL, and it drops its listeners on unload;
 * setEntityId clears the role.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiRoleSelectedEvent;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Displays an anchor for creating a print preview of an entity. It can also watch for role changes
 * to recreate the correct link.
 */
@ParametersAreNonnullByDefault
public class EntityPrintPreviewAnchor extends Composite {

   /**
    * The different modes to view the anchor
    */
   public enum ViewMode {
      ICON, LINK
   }

   /**
    * Keeps track of the listeners registered through the event manager so onUnload can remove
    * them.
    */
   private final EventManager.EventManagerHelper _eventManagerHelper;


   private final SimplePanel _container;
   private final JCIconOnlyAnchor _iconAnchor;
   private final Anchor _anchor;

   private EntityId _entityId;
   /**
    * Role from the last role selection event; null means the URL carries no viewAsRole parameter.
    */
   private String _viewAsRole;

   public EntityPrintPreviewAnchor(final EntityId entityId, final EventManager eventManager, final ViewMode viewMode,
         @Nullable final String classnames) {
      _entityId = entityId;
      _viewAsRole = null;
      _eventManagerHelper = new EventManager.EventManagerHelper(eventManager);

      _container = new SimplePanel();

      _iconAnchor = new JCIconOnlyAnchor();
      _anchor = new Anchor();

      _container.addStyleName("just-breadcrumb-icon");
      Roles.getNavigationRole().set(_container.getElement());

      initAnchors(classnames);
      setViewMode(viewMode);
      initWidget(_container);
   }

   /**
    * Display the anchor in another view mode.
    *
    * @param viewMode the mode
    */
   public void setViewMode(final ViewMode viewMode) {
      // Clearing first means exactly one anchor is shown; both always keep the same href, so
      // switching modes needs no URL rebuild.
      _container.clear();
      if (viewMode == ViewMode.ICON) {
         _container.add(_iconAnchor);
      } else {
         _container.add(_anchor);
      }

   }

   private void initAnchors(@Nullable final String classnames) {
      final String text = I18nMediator.BASIC_CONSTANTS.openPrintPreview();
      final String target = "_blank";
      _iconAnchor.setIcon(IconType.PRINT);
      _iconAnchor.setTarget(target);
      _iconAnchor.setTitle(text);
      _anchor.setTarget(target);
      _anchor.setText(text);
      _anchor.setTitle(text);
      // Extra classes go on both anchors, and only when the string is not blank.
      if (!StringUtil.isBlank(classnames)) {
         _iconAnchor.addStyleName(classnames);
         _anchor.addStyleName(classnames);
      }
      updateIconAnchorHref();
   }

   private void updateIconAnchorHref() {
      // For locale de, role editor and no current layout this gives
      // "?locale=de&viewAsRole=editor"; only the role is query-encoded, while locale and layout id
      // are appended as they are.
      String params = "?locale=" + LocaleInfo.getCurrentLocaleName();

      if (_viewAsRole != null) {
         params = params + "&viewAsRole=" + URL.encodeQueryString(_viewAsRole);
      }

      // The layout id is read at each rebuild, so the link reflects the layout current at the last
      // update, not at click time.
      final EntityId currentLayoutEntityId = EntityMediator.getInstance().getCurrentLayoutEntityId();
      if (currentLayoutEntityId != null) {
         params = params + "&layoutId=" + currentLayoutEntityId.asString();
      }
      final String url = "/toro/printPreview/" + _entityId.asString()
            + params;
      _iconAnchor.setHref(url);
      _anchor.setHref(url);
   }

   public void setEntityId(final EntityId entityId) {
      _entityId = entityId;
      // A new entity drops any role chosen earlier until the next role event arrives.
      _viewAsRole = null;
      updateIconAnchorHref();
   }

   @Override
   protected void onLoad() {
      super.onLoad();

      // Registered when attached and removed in onUnload, so role events only change the link
      // while the widget is on screen.
      _eventManagerHelper.registerListener(MultiWikiRoleSelectedEvent.class,
            new EventListener<MultiWikiRoleSelectedEvent>() {
               @Override
               public void handleEvent(final MultiWikiRoleSelectedEvent event) {
                  _viewAsRole = event.getRole();
                  updateIconAnchorHref();
               }
            });
   }

   @Override
   protected void onUnload() {
      super.onUnload();

      _eventManagerHelper.onUnloadRemoveHandlersFromManager();
   }

}
