package de.braretix.onx.container.presentation.client.ui;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntityLink;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNullableByDefault;

/**
 * Parameters may be null unless marked otherwise; getters marked CheckForNull return null when the
 * field holds no value.
 */
@ParametersAreNullableByDefault
public interface EntityCreateOrEditBaseDataView extends IsWidget {

	/**
	 * Sets the location field visibility
	 *
	 * @param visible true to set the field visible, false to hide it
	 */
	void setLocationVisibility(boolean visible);

	/**
	 * Sets the closing date field visibility
	 *
	 * @param visible true to set the field visible, false to hide it
	 */
	void setClosingDateVisibility(boolean visible);

	/**
	 * Sets the time zone field visibility
	 *
	 * @param visible true to set the field visible, false to hide it
	 */
	void setTimeZoneVisibility(boolean visible);

	/**
	 * Sets the duration field visibility
	 *
	 * @param visible true to set the field visible, false to hide it
	 */
	void setDurationVisibility(boolean visible);

	/**
	 * Sets the parent entity field visibility
	 *
	 * @param visible true to set the field visible, false to hide it
	 */
	void setParentSelectionVisibility(boolean visible);

    /**
     * Sets the entity name field enabled or disabled.
     *
     * @param enabled true if the field should be enabled, false otherwise
     */
    void setNameEnabled(boolean enabled);

    /**
     * Sets the name of the entity
     *
     * @param name the name entered by the user
     */
	void setName(String name);

	/**
	 * Sets the duration of the entity
	 *
	 * @param duration the entered duration
	 */
	void setDuration(TimePeriod duration);
	/**
	 * Sets the tags.
	 *
	 * @param tags the entered tags as string
	 */
	void setTags(String tags);

	/**
	 * Sets the closingDate.
	 *
	 * @param closingDate the entered closing date
	 */
	void setClosingDate(Date closingDate);

	/**
	 * Sets the time zone.
	 *
	 * @param timeZone the entered time zone
	 */
	void setTimeZone(TimeZone timeZone);

	/**
	 * Sets the location; null is allowed by the interface default.
	 */
	void setLocation(String location);

	@CheckForNull
	String getName();

	@CheckForNull
	TimePeriod getDuration();

	@CheckForNull
	String getTags();

	@CheckForNull
	Date getClosingDate();

	/**
	 * @return the entity's time zone or null if there is no time zone selected
	 */
	@CheckForNull
	TimeZone getTimeZone();

	/**
	 * Returns null when no location is entered.
	 */
	@CheckForNull
	String getLocation();

	/**
	 * Returns the selected parents of the new entity
	 *
	 * @return the links to the parents of the entity
	 */
	@Nonnull List<DBEntityLink> getSelectedParentsAsLinks();

	/**
	 * Initializes the parents config.
	 *
	 * @param childType
	 *            the type of the child to create
	 * @return the types of parents for the given child type
	 */
	@Nonnull ImmutableSet<EntityType> initEntityParentAllowedTypes(
			EntityId loggedInPerson,
			@Nonnull EntityType childType,
			@Nonnull Predicate<EntityType> currentUserPermissionsAllowedTypes);

	/**
	 * Adds parents to the view
	 *
	 * @param parents
	 *            the allowed parents to choose from
	 */
	void setEntityParents(@Nonnull List<EntityParent> parents, @Nonnull ImmutableSet<Action> actions);

	/**
	 * Marks the given selected parents as invalid with the message; ids not among the selected
	 * parents have nothing to mark.
	 */
	void displayErrorOnSelectedParentEntityIds(@Nonnull final Set<EntityId> entityIds, @Nonnull final String message);

	/**
	 * Removes marks left by earlier validation, for example before validating again.
	 */
	void clearValidationErrors();

	/**
	 * Shows an inline feedback and hides it automatically after a period of time
	 *
	 * @param type
	 *            the inline type indicating how the message is styled
	 * @param message
	 *            the message to display
	 */
	void showFeedbackMessageAndHideAfterDelay(@Nonnull InlineFeedbackWidget.InlineType type, @Nonnull String message);

	/**
	 * Performs asynchronous validation.
	 *
	 * @param callback
	 *            called when done
	 */
	void validate(@Nonnull AsyncCallback<Boolean> callback);

	void setTagsVisibility(boolean visible);

	void setDynamicAttributesVisible(boolean visible);

	@Nonnull PlaceHolder getDynamicAttributesPlaceholder();

	void setCheckEntityDuplicateName(boolean checkDuplicateName);

	void setHasParticipantCapacity(boolean hasParticipantCapacity);

	/**
	 * @param limit the participant limit
	 */
	void setParticipantLimit(int limit);

	/**
	 * @return the participant limit or null for no limit
	 */
	@CheckForNull Integer getParticipantLimit();

	/**
	 * Whether a participant limit is in effect at all; check this before reading the limit.
	 */
	boolean isHasParticipantLimit();

	boolean isHasManualWaitinglist();

	/**
	 * Sets the allowed range for the participant limit.
	 */
	void setParticipantCountRange(int min, int max);

	/**
	 * View that accepts the Widget that handles the JoiningRule input.
	 */
	@Nonnull HasWidgets.ForIsWidget getJoiningRuleView();

	/**
	 * Wrapper that allows to hide and show.
	 */
	@Nonnull HasVisibility getJoiningRuleSection();

	/**
	 * View that accepts the Widget that handles the VisibilityRule input.
	 */
	@Nonnull HasWidgets.ForIsWidget getVisibilityRuleView();

	/**
	 * Wrapper that allows to hide and show the visibility rule input.
	 */
	@Nonnull HasVisibility getVisibilityRuleSection();

	/**
	 * View that accepts the Widget that handles the SendJoinRequestRule input.
	 */
	@Nonnull HasWidgets.ForIsWidget getSendJoinRequestRuleView();

	/**
	 * Wrapper that allows to hide and show.
	 */
	@Nonnull HasVisibility getSendJoinRequestRuleSection();

	/**
	 * View that accepts the Widget that handles the ModifyTitleRule input.
	 */
	@Nonnull HasWidgets.ForIsWidget getModifyTitleRuleView();

	/**
	 * Wrapper that allows to hide and show.
	 */
	@Nonnull HasVisibility getModifyTitleRuleSection();

	/**
	 * View that accepts the Widget that handles the EditEntityRule input.
	 */
	@Nonnull HasWidgets.ForIsWidget getEditEntityRuleView();

	/**
	 * Wrapper that allows to hide and show the edit entity rule input.
	 */
	@Nonnull HasVisibility getEditEntityRuleSection();

	/**
	 * The function gives the label for each tab; the list order is the order offered.
	 */
	void setAvailableEntityTabs(@Nonnull ImmutableList<EntityTab> tabs, @Nonnull Function<EntityTab, String>  toWidget);

	/**
	 * The tab should be one of those passed to setAvailableEntityTabs.
	 */
	void setSelectedEntityTab(@Nonnull EntityTab tab);

	/**
	 * Returns null when no tab is selected.
	 */
	@CheckForNull EntityTab getSelectedEntityTab();

	void showTabSettingsSection();

	void focusName();

}
