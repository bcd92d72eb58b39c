/*
 * Contract for the entity information tab: the presenter fills a base-data container and toggles
 * the edit button, logo, description editor and privacy panels. It also places the visit and
 * follower counters and updates their numbers.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface InformationTabView
    extends
        IsWidget {

    @Nonnull
    HasWidgets.ForIsWidget getBaseDataContainer();


    /**
     * `editToken` is the history token the edit button navigates to.
     */
    void showEditIcon(String editToken);

    void hideEditIcon();

    void setTitle(@Nullable String title);

    /**
     * Unlike `showLogo`, the logo becomes a link to `token`.
     */
    void showEditableLogo(CoreApp app, EntityType entityType, @Nullable final String logo, String token);

    void showLogo(CoreApp app, EntityType entityType, @Nullable final String logo);

    void hideLogo();

    @Nonnull
    HandlerRegistration addAttachHandler(AttachEvent.Handler handler);

    void showDescriptionSaveError(@Nullable String error);

    void setDescriptionEditorView(IsWidget descriptionEditorView);

    void hideDescriptionEditorView();

    void setPrivacySettingsView(IsWidget privacySettingsView);

    void hidePrivacySettingsView();

    /**
     * The presenter places this widget; `updateVisitsWidget` later changes its number.
     */
    @Nonnull
    IsWidget getVisitsWidget();
    void updateVisitsWidget(int visits);

    @Nonnull
    IsWidget getFollowersWidget();
    void updateFollowersWidget(int followers);
}
