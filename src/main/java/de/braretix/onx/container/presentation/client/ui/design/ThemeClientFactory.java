/*
 * Supplies the theme editor's collaborators: the editor view, a control chosen by attribute type
 * and optional entity, the asynchronous theme service proxy and the web resource reloader. A null
 * entity id makes image controls upload to the default theme rather than to an entity.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.util.WebResourceReloader;
import de.braretix.onx.design.shared.ThemeControllerAsync;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeClientFactory {

   @Nonnull
   ThemeEditorView getDefaultThemeEditorView(final ThemeEditorView.Presenter presenter, @Nullable EntityType entityType);

   @Nonnull
   ThemeAttributeControl getControlForType(ThemeAttributeType type, @Nullable EntityId entityId);

   @Nonnull
   ThemeControllerAsync getController();

   @Nonnull
   WebResourceReloader getResourceReloader();
}
