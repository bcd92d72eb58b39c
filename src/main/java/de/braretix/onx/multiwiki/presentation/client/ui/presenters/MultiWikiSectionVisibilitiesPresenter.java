/*
 * Handles a section's "visible for roles" setting as an inline edit control, with a label shown
 * when not editing and a multiple-option editor. Only names of available authorities flagged
 * visible count; other selected roles are dropped on load. The presenter keeps the saved roles set
 * by setVisibilities and the current roles changed by option callbacks, and it counts as dirty
 * when the two lists differ. Each change rebuilds the label, updates the view's dirty mark and
 * notifies the shared edit handler.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.ui.components.InlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.MultipleOptionsInlineEditView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiSectionVisibilitiesPresenter implements InlineEditView.Presenter
{
	private final MultipleOptionsInlineEditView _view;
	/**
	 * Changed by the option callbacks. It is compared with _savedSelectedRoles as an ordered list:
	 * if saved is [A, B] and the user unticks A and ticks it again, this becomes [B, A], and
	 * isDirty reports true.
	 */
	private ImmutableList<String> _currentlySelectedRoles = ImmutableList.of();
	private ImmutableList<String> _savedSelectedRoles = ImmutableList.of();
	private final ImmutableList<AuthorityModel> _availableAuthorities;
	/**
	 * Names of the visible authorities, computed once. If empty, showIn places no widget at all.
	 */
	private final ImmutableSet<String> _allowedVisibleRoles;
	private final BasicMessages _basicMessages;
	private final BasicConstants _basicConstants;
	private final PersonRolesClientTranslation _roleTranslations;
	private final MultiWikiEditorPresenter.EditHandler _editHandler;

	public MultiWikiSectionVisibilitiesPresenter(final EditorClientFactory editorFactory, final ImmutableList<String> selectedRoles,
		final boolean mayEdit, final MultiWikiEditorPresenter.EditHandler editHandler,
		final PersonRolesClientTranslation roleTranslations, final BasicMessages basicMessages, final BasicConstants basicConstants,
		final ImmutableList<AuthorityModel> availableAuthorities)
	{
		_editHandler = editHandler;
		// mayEdit is fixed for the presenter's life and picks either the editable view or a
		// read-only view.
		_view = mayEdit ? editorFactory.getMultiWikiSectionVisibilitiesView(this) : editorFactory.<String>getMultiOptionsReadOnlyView();
		_availableAuthorities = availableAuthorities;
		_allowedVisibleRoles = FluentIterable.from(_availableAuthorities).filter(AuthorityModel.IS_VISIBLE).transform(
			AuthorityModel.TO_NAME).toSet();
		_roleTranslations = roleTranslations;
		_basicMessages = basicMessages;
		_basicConstants = basicConstants;
		setVisibilities(selectedRoles);
		_view.showLabel();
	}

	public void showIn(final AcceptsOneWidget parent)
	{
		// Setting a null widget leaves the parent slot empty when no role can be shown.
		parent.setWidget(_allowedVisibleRoles.isEmpty() ? null : _view);
	}

	public void setVisibilities(final ImmutableList<String> selectedRoles)
	{
		// Keeps the input order and drops roles outside the allowed set: selected [A, X] with
		// allowed {A, B} gives [A].
		final ImmutableList<String> visibleRoles =
			FluentIterable.from(selectedRoles).filter(Predicates.in(_allowedVisibleRoles)).toList();
		_savedSelectedRoles = ImmutableList.copyOf(visibleRoles);
		_currentlySelectedRoles = ImmutableList.copyOf(visibleRoles);
		// The options are cleared first because initEditor adds them again; without this, each
		// call would duplicate the options.
		_view.clearOptions();
		initLabel(visibleRoles);
		initEditor(visibleRoles);
		_view.marksAsDirty(false);
		_view.showLabel();
	}

	private void initLabel(final ImmutableList<String> selectedRoles)
	{
		// With no roles the label shows "-". Otherwise the translated role names are joined with
		// ", ".
		final String label = selectedRoles.isEmpty() ? _basicMessages.visibleForRoles("-") : _basicMessages.visibleForRoles(
			Joiner.on(", ").join(Iterables.transform(selectedRoles, _roleTranslations.translate())));
		_view.setLabel(label);
	}

	private void initEditor(final ImmutableList<String> selectedRoles)
	{
		_view.setEditorLabel(_basicMessages.visibleForRoles(""));
		for (final AuthorityModel model : _availableAuthorities)
		{
			if (!model.isVisible())
			{
				continue;
			}
			final String role = model.getAuthority();
			final String label = _roleTranslations.getDisplayName(role);
			// Forced authorities are always shown ticked and cannot be unticked, and they carry an
			// info text. They enter _currentlySelectedRoles only if they were already in the
			// selected list.
			final boolean currentlySelected = model.isForced() || selectedRoles.contains(role);
			final boolean editable = !model.isForced();
			final String infoText = editable ? null : _basicConstants.listItemPanelRemoveNotPossibleText();
			_view.addOption(label, role, currentlySelected, editable, infoText, new MultipleOptionsInlineEditView.SelectionChangeHandler()
			{
				@Override
				public void handleSelectionChange(final boolean selected)
				{
					if (selected)
					{
						// Appends without checking for duplicates. Unticking below removes every
						// equal entry.
						_currentlySelectedRoles = FluentIterable.from(_currentlySelectedRoles).append(role).toList();
					}
					else
					{
						_currentlySelectedRoles =
							FluentIterable.from(_currentlySelectedRoles).filter(Predicates.not(Predicates.equalTo(role))).toList();
					}
					handleChange();
				}
			});
		}
	}

	private void handleChange()
	{
		// The label shows the current selection, not the saved one.
		initLabel(_currentlySelectedRoles);
		_view.marksAsDirty(isDirty());
		_editHandler.onChange();
	}

	@Override
	public void cancel()
	{
		// Restores the saved roles, which also resets the current list, rebuilds the options and
		// clears the dirty mark.
		setVisibilities(_savedSelectedRoles);
		_view.showLabel();
	}

	@Override
	public void edit()
	{
		// The editor opens only if the shared edit handler allows it.
		if (_editHandler.onEdit(null))
		{
			_view.showEditor();
		}
	}

	@Override
	public void save()
	{
		// Does not move the current roles into _savedSelectedRoles, so a change stays dirty until
		// setVisibilities sets a new baseline.
		blur();
	}

	@Override
	public void blur()
	{
		handleChange();
		_view.showLabel();
	}

	@Nonnull
	public ImmutableList<String> getSelectedRoles()
	{
		return _currentlySelectedRoles;
	}

	public boolean isDirty()
	{
		return !Objects.equal(_savedSelectedRoles, _currentlySelectedRoles);
	}
}
