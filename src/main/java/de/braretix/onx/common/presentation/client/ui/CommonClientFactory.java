/*
 * Declares the factory for shared client views, popups, page layouts and the redirect service.
 * Every method is marked as never returning null, and every parameter is non-null by default.
 */
package de.braretix.onx.common.presentation.client.ui;

import de.braretix.gwt.user.client.ui.MessageComposerPopupView;
import de.braretix.gwt.user.client.ui.MessageComposerWidgetView;
import de.braretix.onx.common.presentation.client.ui.form.ControlGroupView;
import de.braretix.onx.common.presentation.shared.RedirectControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CommonClientFactory {

    @Nonnull
    ControlGroupView createControlGroupView();

    @Nonnull
    PopupCloseHelper newPopupCloseHelper();

    @Nonnull
    SmallHeaderView smallHeaderView();

    @Nonnull
    ErrorPageContentView errorPageContentView();

    @Nonnull
    JustBasePage justBasePage();

    @Nonnull
    JustPageExpanded justPageExpanded();

    @Nonnull
    MessageComposerWidgetView messageComposerView(String macroName);

    /**
     * Takes the macro name and the initial subject for the popup variant of the composer.
     */
    @Nonnull
    MessageComposerPopupView messageComposerPopupView(String macroName, String subjectInitial);

    @Nonnull
    DialogBoxView dialogBox();

    @Nonnull
    RedirectControllerAsync redirectController();
}
