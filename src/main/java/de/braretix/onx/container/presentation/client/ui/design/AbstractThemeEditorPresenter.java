/*
 * Base presenter for the theme editor: it asks the theme controller which attributes are editable,
 * groups them into editor sections, builds one control per visible attribute and then has the
 * subclass load a theme whose attribute values are pushed into those controls. Controls write user
 * changes straight back into the loaded theme's attribute objects, so the in-memory theme always
 * carries the current edits. Saving hands that theme to the subclass, reloads the saved theme's
 * styles and then navigates to the subclass's return token. `initView` must run before any theme
 * is loaded, because values are only applied to controls already present in `_controlMap`.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasOneWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.client.model.FrontendThemeAttribute;
import de.braretix.onx.design.client.util.WebResourceReloader;
import de.braretix.onx.design.shared.ThemeControllerAsync;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeVariableType;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractThemeEditorPresenter implements ThemeEditorView.Presenter {
    protected final ThemeControllerAsync _controller;
    protected final ClientFactory _clientFactory;
    protected final ThemeEditorView _view;
    private final EventManager _eventManager;
    /**
     * One control per attribute type, filled while sections are built and read when a theme's
     * values are applied; a type seen twice keeps only its last control.
     */
    @SuppressWarnings("CollectionWithoutInitialCapacity")
    private final HashMap<ThemeAttributeType, ThemeAttributeControl> _controlMap = Maps.newHashMap();
    private final ThemeAttributeToThemeEditorSectionVisitor _themeSectionVisitor;

    /**
     * Theme being edited; stays null until a subclass calls `init`, and is the object that control
     * changes are written into.
     */
    private FrontendTheme _theme;

    /**
     * The view is created with this presenter before any subclass field is assigned, so subclasses
     * should call `initView` in their own constructor, as the default-theme presenter does.
     */
    protected AbstractThemeEditorPresenter(@Nullable final EntityType entityType, final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        _controller = _clientFactory.themeClientFactory().getController();
        _eventManager = _clientFactory.eventManager();
        _view = _clientFactory.themeClientFactory().getDefaultThemeEditorView(this, entityType);
        _themeSectionVisitor = new ThemeAttributeToThemeEditorSectionVisitor();
    }

    /**
     * Filter deciding which editable attributes get a control; attributes that fail it are never
     * put into `_controlMap`.
     */
    @Nonnull
    protected abstract Predicate<ThemeAttributeType> visibleInEditor();

    protected void initView() {
        // Asynchronous: controls exist only once this callback succeeds, and `refresh()` is called
        // at its end so the theme is loaded after the controls are in place.
        _controller.getEditableThemeAttributes(new ErrorHandlingAsyncCallback<ImmutableSet<ThemeAttributeType>>(
                _clientFactory) {
            @Override
            public void handleSuccess(final ImmutableSet<ThemeAttributeType> editableAttributes) {
                final ImmutableSetMultimap.Builder<ThemeEditorView.ThemeEditorSection, ThemeAttributeType> sectionMapBuilder =
                        ImmutableSetMultimap.builder();
                for (final ThemeAttributeType editableAttribute : editableAttributes) {
                    // An attribute whose visitor result is absent belongs to no section and gets
                    // no control.
                    final ThemeEditorView.ThemeEditorSection section =
                            editableAttribute.accept(_themeSectionVisitor).orNull();
                    if (section != null) {
                        sectionMapBuilder.put(section, editableAttribute);
                    }
                }
                final ImmutableSetMultimap<ThemeEditorView.ThemeEditorSection, ThemeAttributeType> sectionMap = sectionMapBuilder.build();
                // Only these five sections are filled, in this fixed order, which is also the
                // order the view receives them.
                addControlsToSection(sectionMap.get(ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION),
                        ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
                addControlsToSection(sectionMap.get(ThemeEditorView.ThemeEditorSection.APPS),
                        ThemeEditorView.ThemeEditorSection.APPS);
                addControlsToSection(sectionMap.get(ThemeEditorView.ThemeEditorSection.OTHER),
                        ThemeEditorView.ThemeEditorSection.OTHER);
                addControlsToSection(sectionMap.get(ThemeEditorView.ThemeEditorSection.EMAIL),
                        ThemeEditorView.ThemeEditorSection.EMAIL);
                addControlsToSection(sectionMap.get(ThemeEditorView.ThemeEditorSection.NG_LOGIN),
                        ThemeEditorView.ThemeEditorSection.NG_LOGIN);
                refresh();
            }
        });
    }

    /**
     * Adds one control per visible attribute of a section, sorted by the attributes' natural
     * order, or removes the whole section from the view when none survive the filter.
     */
    private void addControlsToSection(final ImmutableSet<ThemeAttributeType> types, final ThemeEditorView.ThemeEditorSection section) {
        final ImmutableSet<ThemeAttributeType> visibleAttributes = FluentIterable.from(types)
                .filter(visibleInEditor())
                .toSet();
        if (visibleAttributes.isEmpty()) {
            _view.removeControl(section);
        } else {
            final List<ThemeAttributeType> sortedAttributes = Ordering.natural().sortedCopy(visibleAttributes);
            for (final ThemeAttributeType type : sortedAttributes) {
                final ThemeAttributeControl control = initControlForType(type);
                _controlMap.put(type, control);
                // Each control is added on its own, with a null second argument.
                _view.addControls(section, null, ImmutableList.of(control));
            }
        }
    }

    /**
     * Stores the theme as the one being edited and copies each of its attribute values into the
     * matching control; a null theme clears `_theme` and leaves the controls untouched.
     */
    protected void init(@Nullable final FrontendTheme theme) {
        _theme = theme;
        if (theme != null) {
            for (final FrontendThemeAttribute attribute : theme.getThemeAttributes()) {
                updateControlValue(_controlMap, attribute.getAttributeType(), attribute.getValue());
            }
        }
    }

    /**
     * Takes only image attributes from the freshly loaded theme and keeps every other attribute of
     * the current theme, so unsaved edits survive an image upload.
     */
    protected void initImages(@Nullable final FrontendTheme theme) {
        initCopy(theme, new NullIsFalsePredicate<FrontendThemeAttribute>() {

            @Override
            protected boolean applySafe(final FrontendThemeAttribute input) {
                return input.getAttributeType().getElementType() == ThemeVariableType.IMAGE;
            }
        });
    }

    /**
     * Builds a new theme from the current `_theme`: attributes accepted by the predicate are
     * swapped for the same-typed attribute of `theme`, others are kept. It reads `_theme`, so a
     * theme must already have been loaded.
     */
    private void initCopy(@Nullable final FrontendTheme theme,
            final Predicate<? super FrontendThemeAttribute> copyPredicate) {
        // A null source theme resets the editor to no theme instead of copying.
        if (theme == null) {
            init(null);
        } else {
            final List<FrontendThemeAttribute> replacedAttributes = new LinkedList<FrontendThemeAttribute>();
            for (final FrontendThemeAttribute originalAttribute : _theme.getThemeAttributes()) {
                if (copyPredicate.apply(originalAttribute)) {
                    final FrontendThemeAttribute attribute = theme.getAttribute(originalAttribute.getAttributeType());
                    // An accepted attribute missing from the source theme is dropped, e.g. current
                    // attributes A and B with only A in the source yield a copy holding just the
                    // source's A.
                    if (attribute != null) {
                        replacedAttributes.add(attribute);
                    }
                } else {
                    replacedAttributes.add(originalAttribute);
                }
            }
            init(FrontendTheme.copyOf(_theme, replacedAttributes));
        }
    }

    /**
     * Replaces every attribute of the current theme with the source's same-typed attribute,
     * dropping any the source lacks.
     */
    protected void initDefaulTheme(@Nullable final FrontendTheme theme) {
        initCopy(theme, Predicates.<FrontendThemeAttribute>alwaysTrue());
    }

    /**
     * Attribute types without a control, and a null map, are skipped silently.
     */
    private void updateControlValue(@Nullable final Map<ThemeAttributeType, ThemeAttributeControl> controlMap,
            final ThemeAttributeType type, @Nullable final String value) {
        if (controlMap != null) {
            final ThemeAttributeControl control = controlMap.get(type);
            if (control != null) {
                control.setValue(value);
            }
        }
    }

    @Override
    public void show(final HasOneWidget parentWidget) {
        parentWidget.setWidget(_view);
    }

    /**
     * Shows a loading dialog for the whole save-and-reload sequence; it is hidden either after
     * styles reload or when saving fails, then the superclass failure handling runs.
     */
    @Override
    public void handleFinish() {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show();
        saveTheme(_theme, new OnThemeUpdatedCallback(new WebResourceReloader.ResourceReloadedCallback() {
            @Override
            public void onResourcesReloaded() {
                dialog.hide();
                // Navigation happens only after the styles of the saved theme have reloaded.
                History.newItem(getReturnHistoryToken());
            }
        }) {
            @Override
            public void handleFailure(final Throwable cause) {
                dialog.hide();
                super.handleFailure(cause);
            }
        });
    }

    /**
     * Save callback that reloads the saved theme's web resource and then runs the given callback.
     */
    @ParametersAreNonnullByDefault
    private class OnThemeUpdatedCallback extends ErrorHandlingAsyncCallback<FrontendTheme> {

        private final WebResourceReloader.ResourceReloadedCallback _callback;

        public OnThemeUpdatedCallback(final WebResourceReloader.ResourceReloadedCallback resourceReloadedCallback) {
            _callback = resourceReloadedCallback;
        }

        @Override
        public void handleSuccess(final FrontendTheme result) {
            // With no result or no id there is nothing to reload, so the completion callback runs
            // at once.
            final ThemeId themeId = result != null ? result.getId() : null;
            if (themeId != null) {
                _clientFactory.themeClientFactory().getResourceReloader().refreshStyles(
                        ImmutableSet.of(ThemeWebResource.of(themeId)), _callback);
            } else {
                _callback.onResourcesReloaded();
            }
        }
    }

    /**
     * Leaves the editor without saving; edits stay only in the in-memory theme.
     */
    @Override
    public void handleCancel() {
        History.newItem(getReturnHistoryToken());

    }

    @Nonnull
    protected abstract String getReturnHistoryToken();

    /**
     * Persists the edited theme; the callback must receive the saved theme so its styles can be
     * reloaded.
     */
    protected abstract void saveTheme(FrontendTheme theme, AsyncCallback<FrontendTheme> callback);

    /**
     * Loads the theme to edit, normally by passing it to `init`.
     */
    protected abstract void refresh();

    /**
     * Reloads only image attributes after an upload, normally through `initImages`.
     */
    protected abstract void refreshImages();

    /**
     * Gets a control from the subclass and wires it to this presenter, capturing the attribute
     * type for its callbacks.
     */
    @Nonnull
    protected ThemeAttributeControl initControlForType(final ThemeAttributeType type) {
        final ThemeAttributeControl control = getControlForType(type);
        control.setPresenter(new ThemeAttributeControl.Presenter() {

            @Override
            public void handleAttributeChanged(final String value) {
                // A change for a type the current theme does not contain is discarded.
                final FrontendThemeAttribute attribute = _theme.getAttribute(type);
                if (attribute != null) {
                    attribute.setValue(value);
                }
            }

            @Override
            public void handleImageUploaded() {
                refreshImages();
            }
        });
        return control;
    }

    @Nonnull
    protected abstract ThemeAttributeControl getControlForType(final ThemeAttributeType type);
}
