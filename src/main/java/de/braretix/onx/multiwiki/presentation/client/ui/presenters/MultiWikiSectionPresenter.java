/*
 * Drives the UI of one wiki section. It builds a section view, puts a text editor presenter and
 * headline and visibility child presenters into the view's containers, and keeps them in step with
 * the current section model. Folding switches the content area and chevron icon. setSection and
 * cancelEditing push the model's text, headline and roles down into the children. Move and delete
 * clicks from the view go to an optional section edit handler. getEditModel collects the
 * children's values into a changed or unchanged edit model, and TO_EDIT_MODEL applies that to each
 * presenter of a list.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiComponentFactory;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiSectionView;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionChangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionUnchangedEditModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiSectionPresenter implements MultiWikiSectionView.Presenter
{
	/**
	 * Receives the list-level actions for this section. It is set through setSectionEditHandler
	 * and may stay unset, in which case the view's move and delete clicks have no effect.
	 */
	@ParametersAreNonnullByDefault
	public interface MultiWikiSectionEditHandler
	{
		void onMoveUp();

		void onMoveDown();

		void onDelete();
	}

	private final MultiWikiComponentFactory _componentFactory;
	private final MultiWikiSectionView _view;
	private final MultiWikiEditorPresenter _editorPresenter;
	private final EditorClientFactory _editorFactory;
	private final MultiWikiEditorPresenter.EditHandler _editHandler;
	/**
	 * Current edit mode. setEditable compares against it so that the child presenters are rebuilt
	 * only on a real change.
	 */
	private boolean _editable;
	/**
	 * Not final because initializeChildPresenters replaces this presenter and the visibility
	 * presenter each time it runs.
	 */
	private MultiWikiSectionHeadlinePresenter _headingPresenter;
	private MultiWikiSectionVisibilitiesPresenter _visibilitiesPresenter;
	private MultiWikiSectionEditHandler _multiWikiSectionEditHandler;
	private MultiWikiSectionClientModel _section;
	/**
	 * Null until showIn is called; removeFromParent relies on that to do nothing for a section
	 * that was never shown.
	 */
	private HasWidgets.ForIsWidget _container;
	private boolean _folded;
	private final ImmutableList<AuthorityModel> _availableRoles;

	public MultiWikiSectionPresenter(final MultiWikiComponentFactory componentFactory,
		final MultiWikiId multiWikiId, final EditorClientFactory editorFactory,
		final MultiWikiSectionClientModel section, final String editorToolbar, final MultiWikiEditorPresenter.EditHandler editHandler,
		final boolean mayEdit, final boolean folded, final ImmutableList<AuthorityModel> availableRoles)
	{
		_componentFactory = componentFactory;
		_availableRoles = availableRoles;
		_editHandler = editHandler;
		_editorFactory = editorFactory;
		_section = section;
		_editable = mayEdit;
		// The view must exist before setFolded, which writes to it, and before the editor is
		// placed into its editor container.
		_view = _componentFactory.sectionView(this);
		setFolded(folded);
		_editorPresenter = componentFactory.editorPresenter(editorFactory, multiWikiId, section.getText(), editorToolbar,
			editHandler, _editable);
		_editorPresenter.showIn(_view.getEditorContainer());

		// Runs after _section and _editable are assigned, because the child presenters are built
		// from both.
		initializeChildPresenters();

		setSection(section);
	}

	private void initializeChildPresenters()
	{
		// Creates fresh headline and visibility presenters from the stored _section and the
		// current _editable, and shows them in the view's containers in place of the previous
		// ones. Values come from _section, so unsaved headline or role changes held by the
		// replaced presenters are not carried over.
		_headingPresenter = _componentFactory.sectionHeadlinePresenter(_editorFactory, _section.getHeadline(), _editable, _editHandler);
		_headingPresenter.showIn(_view.getHeadlineContainer());
		_visibilitiesPresenter = _componentFactory.sectionVisibilityPresenter(_editorFactory, _section.getSelectedRolesAllowedToRead(),
			_editable, _editHandler, _availableRoles);
		_visibilitiesPresenter.showIn(_view.getVisibilityContainer());
	}

	public void setSectionEditHandler(final MultiWikiSectionEditHandler multiWikiSectionEditHandler)
	{
		_multiWikiSectionEditHandler = multiWikiSectionEditHandler;
	}

	public void showIn(final HasWidgets.ForIsWidget container)
	{
		_container = container;
		_container.add(_view);
	}

	@Override
	public void onFold()
	{
		// Each call flips the state: folded becomes open and open becomes folded.
		setFolded(!_folded);
	}

	private void setFolded(final boolean fold)
	{
		_folded = fold;
		// A folded section shows a right chevron and hides its content; an open section shows a
		// down chevron and its content.
		_view.setFoldIconType(_folded ? IconType.CHEVRON_RIGHT : IconType.CHEVRON_DOWN);
		_view.setContentVisible(!_folded);
	}

	public void cancelEditing()
	{
		// The editor and headline revert through their own cancel methods, while the roles are
		// reloaded from the stored section model.
		_editorPresenter.onCancel();
		_headingPresenter.cancel();
		_visibilitiesPresenter.setVisibilities(_section.getSelectedRolesAllowedToRead());
	}

	public void setSection(final MultiWikiSectionClientModel newSection)
	{
		// The visibility presenter also takes these roles as its saved baseline, so its isDirty is
		// false right after this call.
		_section = newSection;
		_editorPresenter.setContent(_section.getText());
		_headingPresenter.setHeadline(_section.getHeadline());
		_visibilitiesPresenter.setVisibilities(_section.getSelectedRolesAllowedToRead());
	}

	public void startEditing()
	{
		// open the section before editing
		setFolded(false);
		_headingPresenter.edit();
	}

	public boolean isDirty()
	{
		// A section without an id counts as dirty even when none of its children changed. A newly
		// added, untouched section therefore still produces a changed edit model.
		return (_section.getId() == null) || _editorPresenter.isDirty() || _headingPresenter.isDirty()
			|| _visibilitiesPresenter.isDirty();
	}

	@Nonnull
	public MultiWikiSectionEditModel getEditModel()
	{
		final boolean dirty = isDirty();
		if (dirty)
		{
			// The changed model carries the id, which can be null for a new section, the current
			// headline and editor content, and a copy of the selected roles.
			return new MultiWikiSectionChangedEditModel(_section.getId(), _headingPresenter.getValue(), _editorPresenter.getContent(),
				ImmutableList.copyOf(_visibilitiesPresenter.getSelectedRoles()));
		}
		// An unchanged section is sent as its id alone, without text, headline or roles.
		return new MultiWikiSectionUnchangedEditModel(_section.getId());
	}

	@Nonnull
	public MultiWikiSectionClientModel getSection()
	{
		return _section;
	}

	@Nonnull
	public MultiWikiSectionId getId()
	{
		return _section.getId();
	}

	public void removeFromParent()
	{
		// Does nothing if showIn was never called.
		if (_container == null)
		{
			return;
		}

		_container.remove(_view);
	}

	@Override
	public void onMoveUp()
	{
		if (_multiWikiSectionEditHandler != null)
		{
			_multiWikiSectionEditHandler.onMoveUp();
		}
	}

	@Override
	public void onMoveDown()
	{
		if (_multiWikiSectionEditHandler != null)
		{
			_multiWikiSectionEditHandler.onMoveDown();
		}
	}

	@Override
	public void onDelete()
	{
		if (_multiWikiSectionEditHandler != null)
		{
			_multiWikiSectionEditHandler.onDelete();
		}
	}

	public void setEditable(final boolean editable)
	{
		// Returns early on an unchanged mode so that the child presenters are not rebuilt
		// needlessly.
		if (_editable == editable)
		{
			return;
		}
		_editable = editable;
		_editorPresenter.setEditable(editable);
		// The children must be recreated because the visibility presenter chooses its editable or
		// read-only view once, in its constructor.
		initializeChildPresenters();
	}

	public void setMoveUpEnabled(final boolean enabled)
	{
		_view.setMoveUpEnabled(enabled);
	}

	public void setMoveDownEnabled(final boolean enabled)
	{
		_view.setMoveDownEnabled(enabled);
	}

	public void setMoveActionsVisible(final boolean visible)
	{
		_view.setMoveActionsVisible(visible);
	}

	public void setDeleteEnabled(final boolean enabled)
	{
		_view.setDeleteEnabled(enabled);
	}

	public void setDeleteActionVisible(final boolean visible)
	{
		_view.setDeleteActionVisible(visible);
	}

	public void scrollTo()
	{
		setFolded(false);
		// Scrolls to the section itself, with no heading element, after unfolding it so that the
		// target is visible.
		_view.openParentsAndScrollTo(null);
		GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(0);
	}

	public void scrollTo(final int headingPosition)
	{
		setFolded(false);
		// The heading position is an index into the section's headings. If the view finds no
		// element, the section is still unfolded but no scroll or event is fired.
		final Element headingElement = _view.getHeadingElement(headingPosition);
		if (headingElement != null)
		{
			_view.openParentsAndScrollTo(headingElement);
			GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(0);
		}
	}

	@Override
	public void openSection()
	{
		setFolded(false);
	}

	public void editContent(@Nullable final Runnable callback)
	{
		_editorPresenter.startEditing(callback);
	}


	public void focus()
	{
		_editorPresenter.focus();
	}

	/**
	 * Guava function that maps a presenter to its edit model. It lets a list of section presenters
	 * be turned into edit models, for example with FluentIterable.transform.
	 */
	public static final Function<MultiWikiSectionPresenter, MultiWikiSectionEditModel> TO_EDIT_MODEL =
		new Function<MultiWikiSectionPresenter, MultiWikiSectionEditModel>()
		{
			@Override
			public MultiWikiSectionEditModel apply(final MultiWikiSectionPresenter input)
			{
				return input.getEditModel();
			}
		};
}
