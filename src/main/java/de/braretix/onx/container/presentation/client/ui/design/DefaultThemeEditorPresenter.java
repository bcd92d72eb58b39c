/*
 * Theme editor for the default theme, with no entity type: it builds the view, hides the
 * default-theme switch and relabels the load button. Loading, image refresh and saving all go
 * through the theme controller's default-theme calls, every editable attribute is shown, and the
 * load button swaps every current attribute for the factory default's same-typed one.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import javax.annotation.Nonnull;

public class DefaultThemeEditorPresenter extends AbstractThemeEditorPresenter {

    public DefaultThemeEditorPresenter(@Nonnull final ClientFactory clientFactory) {
        super(null, clientFactory);
        // Requests the controls only after the base constructor has created the view.
        initView();
        _view.showDefaultThemeSwitch(false);
        _view.setLoadDefaultDesignButtonText(
                clientFactory.localizedMessages().themeI18nMessages().loadFactoryDefaults());
    }

    @Override
    protected void saveTheme(final FrontendTheme theme, final AsyncCallback<FrontendTheme> callback) {
        _controller.updateDefaultTheme(theme, callback);

    }

    @Override
    protected void refresh() {
        refresh(false);

    }

    @Override
    protected void refreshImages() {
        refresh(true);
    }

    /**
     * Fetches the default theme again; when only images should be refreshed, non-image attributes
     * keep their unsaved edits.
     */
    private void refresh(final boolean refreshOnlyImages) {
        _controller.getDefaultTheme(new ErrorHandlingAsyncCallback<FrontendTheme>(_clientFactory) {
            @Override
            public void handleSuccess(final FrontendTheme result) {
                if (refreshOnlyImages) {
                    initImages(result);
                } else {
                    init(result);
                }
            }
        });
    }

    @Override
    public ThemeAttributeControl getControlForType(final ThemeAttributeType type) {
        // Uses the shared control factory with no second argument.
        return _clientFactory.themeClientFactory().getControlForType(type, null);
    }

    @Override
    protected String getReturnHistoryToken() {
        return "/homescreen";
    }

    /**
     * The default-theme switch is hidden in this editor, so there is nothing to handle.
     */
    @Override
    public void handleUseDefault(final boolean useDefault) {
        // nothing to do here
    }

    @Override
    protected Predicate<ThemeAttributeType> visibleInEditor() {
        return Predicates.alwaysTrue();
    }

    /**
     * Factory defaults only fill the editor; they are stored only when the user finishes and
     * saves.
     */
    @Override
    public void handleLoadDefault() {
        _controller.getFactoryDefaultTheme(new ErrorHandlingAsyncCallback<FrontendTheme>(_clientFactory) {
            @Override
            public void handleSuccess(final FrontendTheme result) {
                initDefaulTheme(result);
            }
        });

    }

}
