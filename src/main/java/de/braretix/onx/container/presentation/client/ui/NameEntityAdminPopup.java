package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.BadgeActionResultPopup;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.presentation.client.MultiPersonSelectionMediator;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.PersonDetails;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Popup to make a person admin of an entity, or to make several persons
 * coadmins of it. See {@link AdminOrCoAdmin}
 *
 * The persons are chosen with a person selection and listed below it
 */
public class NameEntityAdminPopup extends PersonSelectPopup {

	private static final NameEntityAdminPopupUIBinder UI_BINDER = GWT.create(NameEntityAdminPopupUIBinder.class);

	/**
	 *
	 * Defines whether to make a single person the admin of the entity, or
	 * whether the selected persons should be made coadmins of the entity
	 */
	public enum AdminOrCoAdmin {
		ADMIN,
		COADMIN
	}

	@UiTemplate("templates/NameEntityAdminPopup.ui.xml")
	interface NameEntityAdminPopupUIBinder extends UiBinder<HTMLPanel, NameEntityAdminPopup> {

	}

	/**
	 * UI Binder fields
	 */

	@UiField
	PersonSelectWidget _personSelectWidget;

	@UiField
	PersonPopupPagingList _selectedPersonList;

	private final AdminOrCoAdmin _role;
	private final EntityInfo _entity;
	private final EntityConstants _entityConstants;
	private final EntityMessages _entityMessages;

	/**
	 * Create Popup to make a person {@link AdminOrCoAdmin} of an entity
	 *
	 * @param role
	 *            whether the selected person should be made admin or whether
	 *            the selected persons should be made coadmins of the entity
	 * @param entity
	 *            the entity the person should be made {@link AdminOrCoAdmin}
	 *            of.
	 */
	public NameEntityAdminPopup(@Nonnull final AdminOrCoAdmin role, @Nonnull final EntityInfo entity) {
		// The popup starts with no selected persons, does not close on an outside click and is
		// modal.
		super(ImmutableSet.of(), false, true);
		_role = role;
		_entity = entity;
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(entity.getType());
		_entityMessages = I18nMediator.getEntityMessagesByEntityType(entity.getType());

		// The template must be bound before the UiField widgets are used below, since the handlers
		// are attached to them.
		setContent(UI_BINDER.createAndBindUi(NameEntityAdminPopup.this));

		// Caption of the popup and of the submit button
		final String caption;
		if (role == AdminOrCoAdmin.ADMIN) {
			caption = _entityConstants.makeAdmin();
		} else {
			caption = _entityConstants.makeCoAdmin();
		}

		setText(caption);

		_personSelectWidget.addOnSuggestionSelectHandler(event -> {
				final PanelPagingWidget<PersonDetails> pager = _selectedPersonList.getPager();

				// In ADMIN mode only one person may be listed, so a new suggestion is ignored once
				// the current page already shows someone. In COADMIN mode any number may be added.
				final boolean mayAddToList =
						_role == AdminOrCoAdmin.COADMIN || pager.getCurrentPageData().size() < 1;

				final PersonSuggest value = _personSelectWidget.getValue();
				// A suggestion without an id cannot be turned into a Person, so it is skipped.
				if (mayAddToList && value != null && value.getId() != null) {
					// The selection is extended first, and then the current page is fetched again
					// at the same offset and page size, so the list shows the new person.
					MultiPersonSelectionMediator.getInstance().getSelectedPersonList(
												addCurrentSelection(ImmutableSet.of(value.getId())),
												pager.getOffset(), pager.getItemPerPage(), new ErrorHandlingAsyncCallback<ListAndCount<PersonDetails>>() {
										@Override
										public void handleSuccess(final ListAndCount<PersonDetails> result) {
											pager.setCurrentPageData(pager.getOffset(), pager.getItemPerPage(), result);
										}
									});
				}
		});

		final JCButton submit = new JCButton(caption);
		submit.addClickHandler(new ClickHandler() {

			@Override
            public void onClick(final ClickEvent event) {
				// The popup hides before the selection is read. The pager and the selection stay
				// on this object and can still be used.
				hide();

				final PanelPagingWidget<PersonDetails> pager = _selectedPersonList.getPager();

				final AsyncCallback<ListAndCount<PersonDetails>> callback =
							new ErrorHandlingAsyncCallback<ListAndCount<PersonDetails>>() {
								@Override
								public void handleSuccess(final ListAndCount<PersonDetails> details) {
									final ImmutableSet<PersonId> personIds =
												ImmutableSet.<PersonId> copyOf(
													Iterables.transform(
														details, new Function<PersonDetails, PersonId>() {
															@Override
                                                            public PersonId apply(final PersonDetails input) {
																// Null entries map to a null id. ImmutableSet.copyOf
																// rejects nulls, so a null entry ends the callback
																// with an exception.
																return input == null ? null : input.getPersonBadge()
																								   .getId();
															}
														}));

									// With nothing selected the submit only closes the popup and
									// no request is sent.
									if (personIds.isEmpty()) {
										return;
									}

									if (_role == AdminOrCoAdmin.ADMIN) {
										// In case of admins, this should only
										// result in one person
										final PersonDetails adminDetails = Iterables.getOnlyElement(details);
										makeAdmin(adminDetails);
									} else {
										makeCoAdmins(personIds);
									}
								}
							};

				// Every selected person is fetched, not only the visible page, by asking for
				// offset 0 up to the pager's max count.
				pager.getWidgetProvider().getListAndCount(0, pager.getMaxCount(), callback);
			}
		});
		addButton(submit);
	}

	public void updatePersonPager() {
		_selectedPersonList.getPager().update();
	}

	/**
	 * Creates {@link #_selectedPersonList} for the UI binder, backed by the
	 * selection of this popup
	 */
	@UiFactory
	public PersonPopupPagingList createPersonPopupPagingList() {
		return new PersonPopupPagingList(this);
	}

	/**
	 * Provides the entity constants to the UI binder template
	 */
	@UiFactory
	public EntityConstants getEntityConstants() {
		return _entityConstants;
	}

	/**
	 * Asks for confirmation and then makes the given person admin of the
	 * entity; the current user will become coadmin. On success,
	 * {@link #runOnSuccess()} is called.
	 */
	private void makeAdmin(@Nonnull final PersonDetails adminDetails) {
		final PersonBadgeModel admin = adminDetails.getPersonBadge();

		// The admin change is sent only after the user answers yes in the confirm popup. A no
		// sends nothing.
		final ConfirmPopup confirmPopup =
				ConfirmPopup.makeConfirmPopup(I18nMediator.getEntityMessagesByEntityType(_entity.getType())
																.attentionXWillBecomeAdminAndYouWillBecomeCoAdmin(
																		PersonUtil.fullName(admin)), new ClickHandler() {
							@Override
							public void onClick(final ClickEvent clickEvent) {
								ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService()
														.makeAdmin(
															_entity.getId(), _entity.getType(), admin.getId(),
															new ErrorHandlingAsyncCallback<Void>() {
																@Override
																public void handleSuccess(final Void nothing) {
																	runOnSuccess();
																}
															});
							}
						}, null, ConfirmPopup.ButtonType.YES_NO);

		confirmPopup.show();
	}

	/**
	 * Make the given persons coadmins of the entity
	 *
	 * @param personIds
	 *            list of person ids to make coadmins
	 */
	private void makeCoAdmins(@Nonnull final ImmutableSet<PersonId> personIds) {
		ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService()
								.makeCoAdmins(
									_entity.getId(), _entity.getType(), personIds,
									new ErrorHandlingAsyncCallback<
											FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>>>() {
										@Override
										public void handleSuccess(
												final FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> result) {
											// The success hook runs even when the result is null,
											// and the result popup is then skipped.
											runOnSuccess();
											if (result != null) {
												final BadgeActionResultPopup<?> popup =
														new MakeCoAdminsBadgeActionResultPopup(result, _entity);
												popup.center();
											}
									}
								});
	}

	///////////////////////////////////////
	// Popup that displays the result of making persons coAdmins
	///////////////////////////////////////

	private final class MakeCoAdminsBadgeActionResultPopup
				extends BadgeActionResultPopup<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>>> {
		MakeCoAdminsBadgeActionResultPopup(
				final FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> actions,
				final EntityInfo badge) {
			super(actions, badge);
		}

		@Override
		protected void displaySuccessfulActions() {
			final ImmutableMap<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> items =
					getActions().getDetails();

			for (final Map.Entry<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> entry : items.entrySet()) {
				final Map<MakeCoAdminStatusKey, Integer> value = entry.getValue();
				// Entities with no status counts are skipped, so they show no messages.
				if (value.isEmpty()) {
					continue;
				}

				// A missing key is passed to Numbers.intValue as null.
				final int changedStatus = Numbers.intValue(value.get(MakeCoAdminStatusKey.STATUS_CHANGED));
				final int notChanged = Numbers.intValue(value.get(MakeCoAdminStatusKey.WAS_ADMIN_OR_COADMIN));

				// The singular text is used only for exactly 1. Zero and other counts use the
				// plural text.
				final String changed =
						changedStatus == 1 ? _entityMessages.xPersonsWereAppointedCoAdminSingular(changedStatus)
													: _entityMessages
													   .xPersonsWereAppointedCoAdminPlural(changedStatus);

				final String skipped =
						notChanged == 1 ? _entityMessages.xAdminsAndCoAdminsSkippedSingular(notChanged)
													: _entityMessages.xAdminsAndCoAdminsSkippedPlural(notChanged);

				// For each entity two lines are added: appointed first, then skipped, even when a
				// count is zero.
				for (final String message : ImmutableList.of(changed, skipped)) {
					final FlowPanel container = new FlowPanel();
					container.add(new InlineLabel(message));
					addSuccessfulContent(container);
				}
			}
		}
	}

	/**
	 * Called upon successfully making admins or coadmins. To be overridden in
	 * sub classes
	 */
	protected void runOnSuccess() {
	}

}
