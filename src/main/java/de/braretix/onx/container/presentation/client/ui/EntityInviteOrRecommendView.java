package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The content area of the popup for inviting new persons into an entity or recommending the entity to them.
 */
public interface EntityInviteOrRecommendView extends MultiPersonSelect {

	/**
	 * Sets if the Message area should be displayed
	 *
	 * @param visible
	 *            true if the Message area should be visible.
	 */
	public void setMessageInputVisible(boolean visible);

	/**
	 * Sets the text in the Message link to a given text.
	 *
	 * @param text
	 *            the text that should be displayed
	 */
	public void setMessageLinkText(@Nonnull String text);

	/** clears the text in the Message area */
	public void clearMessageText();

	/**
	 * Returns the text in the Message area.
	 */
	@Nonnull
	public String getMessageText();

	/**
	 * Updates the pager.
	 */
	public void updatePersonPager();

	/**
	 * Hides the view.
	 */
	public void hide();

	/**
	 * Clears the Input Field, remove current selections.
	 */
	public void resetSelectorValues();

	/**
	 * Shows the Entity Selector for the given type
	 *
	 * @param validator
	 *            the validator
	 * @param selectedType
	 *            the entity type to be preselected in the Selector
	 */
	public void showEntitySelector(@Nonnull EntitySelectWidget.EntityTypeAheadSelectValidator validator, @Nonnull EntityType selectedType);

	/**
	 * Shows the Contacts Selector.
	 */
	public void showContactsSelector();

	/**
	 * Shows the Person Selector.
	 */
	public void showPersonSelector();

	/**
	 * @return The PopupSuggestSelectionType of the currently displayed SelectorWidget.
	 */
	@CheckForNull
	public PopupSuggestSelectionType getCurrentSelectionType();

	/**
	 * @return The name of the Entity that last was selected in the selector.
	 */
	@Nonnull
	public String getSelectedEntityName();

	/**
	 * @return The id of the Entity that last was selected in the selector.
	 */
	@CheckForNull
	public EntityId getSelectedEntityId();

	/**
	 * @return The Person that last was selected in the selector.
	 */
	@Nonnull
	public PersonSuggest getSelectedPerson();

	/**
	 * @return The PersonPopupPagingList Widget that contains the invitees.
	 */
	@Nonnull
	public PersonPopupPagingList getPersonListWidget();

	/**
	 * Displays or removes a loading indicator.
	 *
	 * @param doDisplay
	 *            a bool that determines if the Loading indicator is displayed, or removed.
	 */
	public void displayLoadingDialog(boolean doDisplay);

	/** Shows this widget centered. */
	void showCentered();

	/**
	 * Sets the text of the link to show/hide the "add content" selector.
	 *
	 * @param text
	 *            to be displayed.
	 */
	void setAddContentLinkText(final @Nonnull String text);

	/**
	 * Sets visibility of "add content" selector.
	 *
	 * @param visible
	 *            If the selector should be displayed.
	 */
	void setAddContentSelectorVisible(final boolean visible);

	/** Resets all selection lists. */
	void resetAllContentSelectors();

	/** Creates an {@link EntityInviteOrRecommendView} */
	public interface Builder {

		/**
		 * Builds an {@link EntityInviteOrRecommendView} using the specified options.
		 *
		 * @return the new instance of {@link EntityInviteOrRecommendView}
		 */
		@Nonnull
		public EntityInviteOrRecommendView build();

		/**
		 * Initial set of selected persons for persons selection. Will be reflected in {@link PersonPopupPagingList} of {@link EntityInviteOrRecommendView}
		 * .
		 *
		 * @param initialSelectedPersons
		 *            new set of selected persons
		 */
		@Nonnull
		public Builder setInitialSelectedPersons(final @Nonnull ImmutableSet<Person> initialSelectedPersons);

		/**
		 * Enables the persons selection for "My Contacts" for all members of entity.
		 *
		 * @param visible
		 *            If the selector should be enabled.
		 * @param labelText
		 *            Label text of context selector.
		 * @param tooltipText
		 *            Tooltip text of "my contacts" item.
		 */
		@Nonnull
		public Builder setMyContactSelectionEnabled(final boolean visible, @Nonnull String labelText, @Nonnull String tooltipText);

		/**
		 * Labels for the content selector, one per editor component kind.
		 */
		@Nonnull
		public Builder setContentSelectorLabels(final @Nonnull ImmutableMap<EditorComponentOrder, String> labels);

		/**
		 * Whether the selector for picking several wikis is offered.
		 */
		@Nonnull
		public Builder setShowMultiWikiSelector(final boolean showMultiWikiSelector);

		/**
		 * Turns the message area option on or off; the link text is shown while no message has
		 * been written.
		 */
		@Nonnull
		public Builder setShowMessageSelector(final boolean showMessageSelector, final @Nonnull String linkTextNotSet);

		/**
		 * Set the initially selected value.
		 *
		 * @param popupSuggestSelectionType
		 *            {@link PopupSuggestSelectionType} to be preset as selected.
		 */
		@Nonnull
		public Builder setSelectedType(final @Nullable PopupSuggestSelectionType popupSuggestSelectionType);
	}

	/** Presenter connected to the {@link EntityInviteOrRecommendView}. */
	public interface Presenter {

		/**
		 * Opens the popup with the given persons already in the list.
		 */
		public void show(@Nonnull ImmutableSet<Person> persons);

		/**
		 * Shows or hides the message input area.
		 */
		public void toggleMessageVisibility();

		/**
		 * Submits the invitation or recommendation for the selected persons.
		 */
		public void handleSubmit();

		/**
		 * Called when the user switches the kind of suggest selector shown.
		 */
		public void handleSuggestSelectionChange(@Nonnull PopupSuggestSelectionType selectionType);

		/**
		 * Adds the current selection from the selector to the list.
		 */
		public void handleAddClick();

		/**
		 * Shows or hides the "add content" selector.
		 */
		public void toggleContentSelectorVisibility();

		/**
		 * Records whether a content kind was checked or unchecked.
		 */
		public void handleContentSelectionChange(@Nonnull EditorComponentOrder order, @Nonnull Boolean selected);
	}

	/**
	 * Texts that differ between the invite use and the recommend use of this popup.
	 */
	public interface InviteOrRecommendI18nConstants {

		/**
		 * Text for the item that processes the person list.
		 */
		@Nonnull
		public String getProcessPersonListItemText();

		/**
		 * Caption of the submit button.
		 */
		@Nonnull
		public String getSubmitButtonText();

		/**
		 * Headline of the popup.
		 */
		@Nonnull
		public String getHeadlineText();

		/**
		 * Menu item text for processing the members of an entity.
		 */
		@Nonnull
		public String getProcessMembersOfEntityMenuItemText();
	}
}
