/*
 * Declares the single source from which editor code gets its views, the lock manager, the
 * preloader and plugin handlers, each marked as returning a non-null object. The inline edit views
 * are typed by the value they hold: strings for entity titles and section headings, PersonSuggest
 * for task assignment, and a multiple-options view for read-only options and section visibilities.
 */
package de.braretix.onx.common.presentation.client.ui.editor;

import de.braretix.onx.common.presentation.client.ui.components.InlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.MultipleOptionsInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditView;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EditorClientFactory {

	@Nonnull
	InlineEditorView getInlineEditorView(InlineEditorView.Presenter presenter, GlobalId parentId, boolean editable, final boolean notificationsOptionEnabled);

	@Nonnull
	EditorPreloader getEditorPreloader();

	@Nonnull
	ButtonBarView getButtonBarView(ButtonBarView.Presenter presenter);

	@Nonnull
	JustEditorPluginHandler getEditorPluginHandler(GlobalId parentId);

	/**
	 * Components that compete for exclusive editing must use the same instance, and the shown
	 * implementation creates one on first call and reuses it.
	 */
	@Nonnull
	LockManager lockManager();

	@Nonnull
	SingleValueInlineEditView<String> getEntityTitleInlineEditView(InlineEditView.Presenter presenter);

	@Nonnull
	SingleValueInlineEditView<String> getReadOnlyView();

	@Nonnull
	MultipleOptionsInlineEditView getMultiOptionsReadOnlyView();

	@Nonnull
	SingleValueInlineEditView<PersonSuggest> getTaskAssignmentView(InlineEditView.Presenter presenter, final String unassignedLabel);

	@Nonnull
	SingleValueInlineEditView<String> getMultiWikiSectionHeadingView(InlineEditView.Presenter presenter);

	@Nonnull
	MultipleOptionsInlineEditView getMultiWikiSectionVisibilitiesView(InlineEditView.Presenter presenter);
}
