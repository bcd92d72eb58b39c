/*
 * Base for dialogs that invite or recommend people for an entity. createAndShowView first loads
 * setup data for the entity asynchronously; only in the success handler is the view built, so the
 * view field stays unset until that reply arrives. The handler collects labels for the entity's
 * editor components, configures the builder from the setup flags and the subclass texts, and picks
 * an initial suggest selection type. It then hides the loading dialog, shows the view and
 * refreshes its person pager. Subclasses supply the three texts through the abstract getters.
 */
package de.braretix.onx.container.presentation.client.presenter.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInviteOrRecommendSetupData;

import java.util.Iterator;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Present a dialog for a user to invite or recommend people for an entity.
 */
public abstract class AbstractEntityInviteOrRecommendBasePresenter extends AbstractSelectPersonPresenter {
	protected final EntityRecommendationClientFactory _clientFactory;
	/**
	 * Keyed by an enum, so the TreeMap orders labels by the declaration order of
	 * EditorComponentOrder, not by the order components arrive. Re-adding a key overwrites its
	 * label instead of duplicating it.
	 */
	private final TreeMap<EditorComponentOrder, String> _editorComponentLabels = new TreeMap<EditorComponentOrder, String>();
	/**
	 * May be null; it is handed to the view builder unchanged.
	 */
	private final PopupSuggestSelectionType _selectedType;

	public AbstractEntityInviteOrRecommendBasePresenter(@Nonnull final EntityRecommendationClientFactory clientFactory,
			@Nonnull final EntityInfo entity, @Nullable final OnActionPerformedHandler actionPerformedHandler,
			@Nullable final PopupSuggestSelectionType selectedType) {
		super(entity, actionPerformedHandler);
		_clientFactory = clientFactory;
		_selectedType = selectedType;
	}

	@Override
	public void createAndShowView(final ImmutableSet<Person> initialSelectedPersons) {
		_clientFactory.controller().getInviteOrRecommendSetupData(_entity.getId(),
				new ErrorHandlingAsyncCallback<EntityInviteOrRecommendSetupData>() {

					@Override
					public void handleSuccess(final EntityInviteOrRecommendSetupData result) {
						final boolean showProcessAllMyContacts = result.isHasContacts();
						final boolean maySelectMultiWiki = result.isMaySelectMultiWiki();
						final EntityDetails entityDetails = result.getEntityDetails();

						// Labels are collected only when HTML content may be selected and details
						// came back; otherwise the map stays empty and the content selector gets
						// no labels.
						if (result.isMaySelectHtmlContent() && entityDetails != null) {
							createEditorComponentLabels(entityDetails.getComponents());
						}

						_view = _clientFactory.viewBuilder(AbstractEntityInviteOrRecommendBasePresenter.this, _entityConstants, AbstractEntityInviteOrRecommendBasePresenter.this)
							.setInitialSelectedPersons(initialSelectedPersons)
							.setMyContactSelectionEnabled(showProcessAllMyContacts, getProcessMyContactsButtonText(), getProcessMyContactsListItemText())
							.setShowMessageSelector(true, getMessageLabelText())
							.setContentSelectorLabels(ImmutableMap.copyOf(_editorComponentLabels))
							.setShowMultiWikiSelector(maySelectMultiWiki)
							.setSelectedType(_selectedType)
							.build();

						final PopupSuggestSelectionType selection = _view.getCurrentSelectionType();
						// The view may report no current type, in which case PERSON is used for
						// the initial suggestion handling.
						handleSuggestSelectionChange(MoreObjects.firstNonNull(selection, PopupSuggestSelectionType.PERSON));

						// The loading dialog is hidden only once the view exists, just before it
						// is shown.
						_preViewCreationLoadingDialog.hide();
						_view.showCentered();
						_view.updatePersonPager();
					}
				});
	}

	private void createEditorComponentLabels(@Nonnull final ImmutableMap<ComponentType, ComponentModel> components) {
		// Each visit method records one label and returns the visitor only because a value is
		// required; visitDefault records nothing, so other component types get no entry.
		final DefaultComponentTypeVisitor<Object> moduleDataVisitor = new DefaultComponentTypeVisitor<Object>() {
			@Override
			public Object visitInfoWidget() {
				_editorComponentLabels.put(EditorComponentOrder.ENTITY_INFO, _entityConstants.infoWidgetComponent());
				return this;
			}

			@Override
			public Object visitWikiEditor() {
				_editorComponentLabels.put(EditorComponentOrder.WIKI_EDITOR, I18nMediator.WIKI_EDITOR.wikiEditor());
				return this;
			}

			@Override
			public Object visitMultiWiki() {
				_editorComponentLabels.put(EditorComponentOrder.MULTI_WIKI, I18nMediator.MULTI_WIKI.multiWiki());
				return this;
			}

			@Override
			public Object visitRawEditor1() {
				_editorComponentLabels.put(EditorComponentOrder.RAW_EDITOR1, I18nMediator.RAW_EDITOR.rawEditor1());
				return this;
			}

			@Override
			public Object visitRawEditor2() {
				_editorComponentLabels.put(EditorComponentOrder.RAW_EDITOR2, I18nMediator.RAW_EDITOR.rawEditor2());
				return this;
			}

			@Override
			public Object visitRawEditor3() {
				_editorComponentLabels.put(EditorComponentOrder.RAW_EDITOR3, I18nMediator.RAW_EDITOR.rawEditor3());
				return this;
			}

			@Override
			public Object visitRawEditor4() {
				_editorComponentLabels.put(EditorComponentOrder.RAW_EDITOR4, I18nMediator.RAW_EDITOR.rawEditor4());
				return this;
			}

			@Override
			protected Object visitDefault() {
				return this;
			}
		};
		// Only the map's keys matter here; the component models themselves are not read. For
		// example, keys WIKI_EDITOR and RAW_EDITOR2 produce exactly two labels, ordered by the
		// enum.
		final Iterator<ComponentType> typeIterator = components.keySet().iterator();
		while (typeIterator.hasNext()) {
			final ComponentType component = typeIterator.next();
			component.accept(moduleDataVisitor);
		}
	}

	/**
	 * Text for the list entry that selects all of the user's contacts.
	 */
	@Nonnull
	protected abstract String getProcessMyContactsListItemText();

	@Nonnull
	protected abstract String getProcessMyContactsButtonText();

	@Nonnull
	protected abstract String getMessageLabelText();
}
