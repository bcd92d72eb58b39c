/*
 * Validates entity-version release data and review data, and reports each failure as a
 * bean-validation constraint violation on a named field. Release checks load the version and its
 * entity, then read per-entity-type options from the config service: which version types may be
 * chosen, whether the expiration date and change message are mandatory, visible or hidden, the
 * maximum active days, and the reviewer rules. Date and change-message checks run for every public
 * version, and major versions add the comment-for-reviewer and reviewer-list checks when review is
 * mandatory. Review-data checks reuse the date rules, with limits carried on the data itself, and
 * add decline-message rules.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.server.model.validation.validator.AbstractServerValidator;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityVersionValidationServiceImpl extends AbstractServerValidator implements EntityVersionValidationService {

	/**
	 * Length of one day in milliseconds (86,400,000), used to cut a timestamp back to the start of
	 * its day.
	 */
	private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	/**
	 * Property names that violations attach to, so a message appears next to the matching input of
	 * the validated data.
	 */
	private static final String RELEASE_DATE_FIELD = "releaseDate";
	private static final String EXPIRATION_DATE_FIELD = "expirationDate";
	private static final String REVIEWER_FIELD = "reviewer";
	private static final String DECLINE_MESSAGE_FIELD = "declineMessage";
	private static final String CHANGE_MESSAGE_FIELD = "changeMessage";
	private static final String COMMENT_FOR_REVIEWER_FIELD = "commentForReviewer";

	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private EntityVersionService _entityVersionService;

	@Autowired
	private AuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private PersonService _personService;

	@Autowired
	private Clock _clock;

	@Override
	public boolean isValidReleaseData(final EntityVersionReleaseData releaseData, final ConstraintValidatorContext context) {
		// A null payload fails without adding any field violation, so only the default constraint
		// message is reported.
		if (releaseData == null) {
			return false;
		}
		final EntityVersion version = _entityVersionService.getVersionByIdNonNull(releaseData.getVersionId());
		final DBEntity entity = _entityService.getByIdNotNull(version.getEntityId());

		final EntityVersionType typeToRelease = releaseData.getVersionType();
		final EntityVersionReleaseDataOption versionTypeVisibility = _entityConfigService.getReleaseVersionTypeVisibility(entity.getType());
		// When the version-type choice is hidden, only MAJOR may be released, so MINOR fails here
		// without a field violation. A null type is also rejected here in that mode, but in other
		// modes it reaches the switch, where switching on a null enum throws NullPointerException.
		if (versionTypeVisibility == EntityVersionReleaseDataOption.NOT_VISIBLE && typeToRelease != EntityVersionType.MAJOR) {
			return false;
		}

		switch (typeToRelease) {
		case DRAFT:
			return false;
		case MINOR:
		case MAJOR:
			return validatePublicVersion(releaseData, context);
		}
		// Reached only for enum constants the switch does not list.
		return false;
	}

	@Override
	public boolean isValidReviewData(final EntityVersionReviewData data, final ConstraintValidatorContext context) {
		boolean result = data != null;

		if (result) {
			final EntityVersionConstants validationMessages = getValidationMessages();
			// Both checks are computed before they are combined, so date and decline-message
			// violations are all reported in one pass rather than stopping at the first.
			final boolean datesValid = validateVersionDates(data, context, validationMessages);
			final boolean declineMessageValid = validateDeclineMessageLength(data, validationMessages, context);
			result = result && declineMessageValid && datesValid;
		}

		return result;
	}

	@Override
	public boolean isValidReviewDataForAccept(final EntityVersionReviewData data, final ConstraintValidatorContext context) {
		boolean result = data != null;

		if (result) {
			final EntityVersionConstants validationMessages = getValidationMessages();
			result = validateVersionDates(data, context, validationMessages);
		}

		return result;
	}

	@Override
	public boolean isValidReviewDataForDecline(final EntityVersionReviewData data, final ConstraintValidatorContext context) {
		boolean result = data != null;

		if (result) {
			final EntityVersionConstants validationMessages = getValidationMessages();
			// Both checks run, so a missing message and an over-long one are each reported. A
			// present message must reach 10 trimmed characters here and stay within 250 raw
			// characters below.
			final boolean declineMessagePresent = validateDeclineMessagePresent(data, validationMessages, context);
			final boolean declineMessageValid = validateDeclineMessageLength(data, validationMessages, context);
			result = result && declineMessagePresent && declineMessageValid;
		}
		return result;
	}

	private boolean validatePublicVersion(@Nonnull final EntityVersionReleaseData releaseData, @Nonnull final ConstraintValidatorContext context) {
		// The version and entity are loaded again from the version id rather than passed in from
		// isValidReleaseData.
		final EntityVersion version = _entityVersionService.getVersionByIdNonNull(releaseData.getVersionId());
		final DBEntity entity = _entityService.getByIdNotNull(version.getEntityId());
		final EntityVersionType typeToRelease = releaseData.getVersionType();

		final int maxDaysAsActiveVersion = _entityConfigService.maxDaysAsActiveVersion(entity.getType());
		// The expiration date is required only under MANDATORY; VISIBLE and NOT_VISIBLE both let
		// it be null.
		final boolean releaseExpirationDayMandatory = _entityConfigService.getReleaseExpirationDateVisibility(entity.getType()) == EntityVersionReleaseDataOption.MANDATORY;
		final EntityVersionReleaseDataOption changeMessageConfig = _entityConfigService.getReleaseChangeMessageVisibility(entity.getType());

		final EntityVersionConstants validationMessages = getValidationMessages();

		// validate shared stuff
		boolean isValid = validateVersionDates(releaseData.getReleaseDate(), releaseData.getExpirationDate(), releaseExpirationDayMandatory, maxDaysAsActiveVersion,
				validationMessages, context);
		// The call comes before && isValid so the change message is still checked, and its
		// violation still added, when the dates have already failed.
		isValid = validateChangeMessage(releaseData.getChangeMessage(), changeMessageConfig, validationMessages, context) && isValid;

		// validate type specific validation behaviour and items
		switch (typeToRelease) {
		case DRAFT:
			// drafts are already rejected by isValidReleaseData
			return false;
		case MINOR:
			// Minor versions need no reviewer checks, so the shared result is final.
			return isValid;
		case MAJOR:
			// validateMajorVersion is evaluated first so reviewer violations are collected even
			// when the dates or the change message failed.
			return validateMajorVersion(entity, releaseData, context) && isValid;
		}
		return false;
	}

	/**
	 * Applies the three visibility modes: MANDATORY requires a value within the length limit,
	 * VISIBLE allows null but limits a present value, NOT_VISIBLE requires null. An empty string
	 * counts as present, so it passes MANDATORY and fails NOT_VISIBLE.
	 */
	private boolean validateChangeMessage(
			@Nullable final String changeMessage,
			@Nonnull final EntityVersionReleaseDataOption changeMessageConfig,
			@Nonnull final EntityVersionConstants messages,
			@Nonnull final ConstraintValidatorContext context) {

		if (changeMessageConfig == EntityVersionReleaseDataOption.MANDATORY) {
			if (changeMessage == null) {
				addViolation(CHANGE_MESSAGE_FIELD, messages.changeMessageMandatory(), context);
				return false;
			}
			if (!validateChangeMessageLength(changeMessage, messages, context)) {
				return false;
			}
		}
		if (changeMessageConfig == EntityVersionReleaseDataOption.VISIBLE) {
			if (changeMessage != null && !validateChangeMessageLength(changeMessage, messages, context)) {
				return false;
			}
		}
		if (changeMessageConfig == EntityVersionReleaseDataOption.NOT_VISIBLE) {
			if (changeMessage != null) {
				addViolation(CHANGE_MESSAGE_FIELD, messages.invisibleChangeMessageMustBeNull(), context);
				return false;
			}
		}
		return true;
	}

	private boolean validateChangeMessageLength(
			@Nonnull final String changeMessage,
			@Nonnull final EntityVersionConstants messages, @Nonnull final ConstraintValidatorContext context) {

		// Surrounding whitespace is not counted; a 502-character message that starts and ends with
		// a space trims to 500 and passes.
		final int length = changeMessage.trim().length();
		final boolean result = length <= 500;

		if (!result) {
			addViolation(CHANGE_MESSAGE_FIELD, messages.changeMessageRange(500), context);
		}
		return result;
	}

	/**
	 * Follows the same three-mode pattern as the change message, but with a 250-character limit,
	 * and here the caller adds the size violation because the length helper adds none.
	 */
	private boolean validateCommentForReviewer(@Nullable final String commentForReviewer,
			@Nonnull final EntityVersionReleaseDataOption commentForReviewerConfig,
			@Nonnull final EntityVersionConstants messages,
			@Nonnull final ConstraintValidatorContext context) {

		if (commentForReviewerConfig == EntityVersionReleaseDataOption.MANDATORY) {
			if (commentForReviewer == null) {
				addViolation(COMMENT_FOR_REVIEWER_FIELD, messages.commentForReviewerMandatory(), context);
				return false;
			}
			if (!validateCommentForReviewerLength(commentForReviewer)) {
				addViolation(COMMENT_FOR_REVIEWER_FIELD, messages.commentForReviewerMaxSize(), context);
				return false;
			}
		}
		if (commentForReviewerConfig == EntityVersionReleaseDataOption.VISIBLE) {
			if (commentForReviewer != null && !validateCommentForReviewerLength(commentForReviewer)) {
				addViolation(COMMENT_FOR_REVIEWER_FIELD, messages.commentForReviewerMaxSize(), context);
				return false;
			}
		}
		if (commentForReviewerConfig == EntityVersionReleaseDataOption.NOT_VISIBLE) {
			if (commentForReviewer != null) {
				addViolation(COMMENT_FOR_REVIEWER_FIELD, messages.invisibleCommentForReviewerMustBeNull(), context);
				return false;
			}
		}
		return true;
	}

	private boolean validateCommentForReviewerLength(@Nonnull final String commentForReviewer) {
		// Measured after trimming, so padding does not count toward the 250 limit.
		final int length = commentForReviewer.trim().length();
		final boolean result = length <= 250;
		return result;
	}

	private boolean validateMajorVersion(
			@Nonnull final DBEntity entity,
			@Nonnull final EntityVersionReleaseData releaseData,
			@Nonnull final ConstraintValidatorContext context) {

		// Comment and reviewer checks apply only to entity types that require a review before
		// release.
		final boolean reviewMandatory = _entityConfigService.isReviewMandatoryForRelease(entity.getType());

		if (!reviewMandatory) {
			// without a mandatory review there is nothing more to check
			return true;
		}

		final EntityVersionReleaseDataOption commentForReviewerConfig = _entityConfigService.getReleaseCommentForReviewerVisibility(entity.getType());
		// Fails fast: when the comment is invalid, the reviewer list is not validated and no
		// reviewer violations are added.
		if (!validateCommentForReviewer(releaseData.getCommentForReviewer(), commentForReviewerConfig, getValidationMessages(), context)) {
			return false;
		}

		final List<PersonId> reviewerList = releaseData.getReviewer();
		if (!validateReviewerSelection(reviewerList, entity, context)) {
			// The per-index violations built in validateReviewerSelection do not call
			// addViolation, so the default message is switched off here to leave only the
			// field-specific ones.
			context.disableDefaultConstraintViolation();
			return false;
		}
		return true;
	}

	/**
	 * Treats each list index as a review stage. An empty list, or one longer than a non-null
	 * maximum, fails with a single field violation. Otherwise every entry is checked and
	 * violations are attached to the index of each bad entry, without stopping at the first.
	 */
	private boolean validateReviewerSelection(@Nonnull final List<PersonId> reviewerList, @Nonnull final DBEntity entity,
			@Nonnull final ConstraintValidatorContext context) {

		final EntityVersionConstants messages = getValidationMessages();

		final EntityVersionReviewerConfig reviewerConfig = _entityConfigService.getVersionReleaseReviewerConfig(entity.getType());

		final Range range = reviewerConfig.getReviewerRange();
		// The configured minimum is used only to choose the message for an empty slot.
		final int rangeMin = range.getMin().intValue();
		final Long max = range.getMax();

		boolean result = true;

		if (reviewerList.isEmpty()) {
			addViolation(REVIEWER_FIELD, messages.noReviewerSelected(), context);
			return false;
		}

		// A list longer than the configured maximum fails with a violation on the reviewer field.
		// A null maximum means there is no upper bound.
		if (max != null) {
			final int maxInt = max.intValue();
			if (reviewerList.size() > maxInt) {
				addViolation(REVIEWER_FIELD, messages.reviewerInvalid(), context);
				return false;
			}
		}

		// Tracks ids already seen so that a repeated reviewer is flagged at its later position;
		// for [A, B, A] only index 2 gets the already-assigned violation.
		final Set<PersonId> idSet = new HashSet<PersonId>();
		for (int reviewStage = 0; reviewStage < reviewerList.size(); reviewStage++) {
			final PersonId reviewerId = reviewerList.get(reviewStage);
			if (reviewerId == null) {
				// A null slot below the minimum asks for a selection, and one at or above it asks
				// for removal or selection; with minimum 2 and [null, A, null], index 0 gets the
				// first message and index 2 the second.
				if (reviewStage < rangeMin) {
					context.buildConstraintViolationWithTemplate(messages.selectReviewer())
							.addPropertyNode(REVIEWER_FIELD).addPropertyNode("personId").inIterable().atIndex(reviewStage)
							.addConstraintViolation();
				} else {
					context.buildConstraintViolationWithTemplate(messages.removeOrSelectReviewer())
							.addPropertyNode(REVIEWER_FIELD).addPropertyNode("personId").inIterable().atIndex(reviewStage)
							.addConstraintViolation();
				}
				result = false;
			} else {
				// One entry can collect both an invalid-reviewer and an already-assigned
				// violation, since both checks run.
				final boolean isValidReviewer = isValidReviewerForReviewStage(entity, reviewerId, reviewStage, reviewerConfig);
				if (!isValidReviewer) {
					context.buildConstraintViolationWithTemplate(messages.reviewerInvalid()).addPropertyNode(REVIEWER_FIELD)
							.addPropertyNode("personId").inIterable().atIndex(reviewStage)
							.addConstraintViolation();
					result = false;
				}
				if (!idSet.add(reviewerId)) {
					context.buildConstraintViolationWithTemplate(messages.reviewerIsAlreadyAssigned()).addPropertyNode(REVIEWER_FIELD)
							.addPropertyNode("personId").inIterable().atIndex(reviewStage)
							.addConstraintViolation();
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public boolean isValidReviewerForReviewStage(final DBEntity entity, final PersonId reviewerId, final int reviewStage, final EntityVersionReviewerConfig reviewerConfig) {
		// An absent id or an id with no stored person is rejected before any authorization lookup.
		if (reviewerId == null) {
			return false;
		}
		final DBPerson reviewer = _personService.getPersonById(reviewerId);
		if (reviewer == null) {
			return false;
		}

		final PersonIndependentAuthorizationContext personIndependentAuthorizationContext = _authorizationContextProvider.getPersonIndependentAuthorizationContext();
		// A stage with predefined roles is checked against those roles; otherwise the reviewer
		// needs the become-reviewer permission on the entity.
		if (reviewerConfig.hasPredefinedReviewerRolesForStage(reviewStage)) {
			return validateReviewerByConfiguredRoles(personIndependentAuthorizationContext, entity, reviewer, reviewStage, reviewerConfig);
		}
		return validateReviewerByAuthorization(personIndependentAuthorizationContext, entity, reviewer);
	}

	private static boolean validateReviewerByConfiguredRoles(
			@Nonnull final PersonIndependentAuthorizationContext personIndependentAuthorizationContext,
			@Nonnull final DBEntity entity,
			@Nonnull final DBPerson reviewer,
			final int reviewStage,
			@Nonnull final EntityVersionReviewerConfig reviewerConfig) {

		// dont trust the given stage
		final ImmutableList<ImmutableSet<Role>> reviewerRoles = reviewerConfig.getReviewers();
		// A stage index beyond the configured stage list is rejected instead of causing an index
		// error.
		if (reviewStage >= reviewerRoles.size()) {
			return false;
		}

		final ImmutableSet<Role> stageReviewerRoles = reviewerRoles.get(reviewStage);
		// Passes when the authorization context reports at least one matching authority for the
		// reviewer on the entity among the stage's roles.
		return !personIndependentAuthorizationContext
				.hasAuthorities(new EntityItem(entity), reviewer, BasePersonIndependentAuthorizationContext.NO_ROLES, stageReviewerRoles)
				.isEmpty();
	}

	private static boolean validateReviewerByAuthorization(
			@Nonnull final PersonIndependentAuthorizationContext personIndependentAuthorizationContext,
			@Nonnull final DBEntity entity,
			@Nonnull final DBPerson reviewer) {

		// Checks whether the person may perform the become-version-reviewer action on this entity.
		return personIndependentAuthorizationContext.may(new EntityItem(entity), StaticEntityAction.ENTITY_BECOME_VERSION_REVIEWER, reviewer);
	}

	@Nonnull
	private EntityVersionConstants getValidationMessages() {
		// A message proxy is created on every call, using the language supplied by the inherited
		// validator base.
		return _i18nService.createProxy(EntityVersionConstants.class, getLanguage());
	}

	private boolean validateVersionDates(
			@Nullable final DateWithoutTimezone releaseDate,
			@Nullable final DateWithoutTimezone expirationDate,
			final boolean releaseExpirationDayMandatory,
			final int maxDaysAsActiveVersion,
			@Nonnull final EntityVersionConstants messages,
			@Nonnull final ConstraintValidatorContext context) {

		// Release and expiration checks both run so both violations can appear. The duration check
		// runs only after both pass and an expiration date is given; a null release date passes.
		boolean isValid = validateReleaseDate(releaseDate, messages, context);
		isValid = validateExpirationDate(expirationDate, releaseExpirationDayMandatory, messages, context) && isValid;

		if (isValid && (expirationDate != null)) {
			isValid = validatePublicationDuration(releaseDate, expirationDate, maxDaysAsActiveVersion, messages, context);
		}

		return isValid;
	}

	private boolean validateReleaseDate(
			@Nullable final DateWithoutTimezone releaseDate,
			@Nonnull final EntityVersionConstants messages, @Nonnull final ConstraintValidatorContext context) {

		// A release date up to five minutes before the clock's current time is still accepted;
		// with now at 10:00, 09:56 passes and 09:54 fails.
		if ((releaseDate != null) && releaseDate.before(new DateWithoutTimezone(_clock.now().minusMinutes(5).getMillis()))) {
			addViolation(RELEASE_DATE_FIELD, messages.releaseDateInPast(), context);
			return false;
		}
		return true;
	}

	private boolean validateExpirationDate(
			@Nullable final DateWithoutTimezone expirationDate,
			final boolean mandatory,
			@Nonnull final EntityVersionConstants messages, @Nonnull final ConstraintValidatorContext context) {

		if (mandatory && (expirationDate == null)) {
			addViolation(EXPIRATION_DATE_FIELD, messages.expirationDateMandatory(), context);
			return false;
		}

		return true;
	}

	private boolean validatePublicationDuration(
			@Nullable final DateWithoutTimezone releaseDate,
			@Nonnull final DateWithoutTimezone expirationDate,
			final int maxDays,
			@Nonnull final EntityVersionConstants messages,
			@Nonnull final ConstraintValidatorContext context) {

		// the latest allowed expiration is counted from the start of the release day
		final Date maxExp = new Date();
		// Without a release date, a default-constructed DateWithoutTimezone serves as the start of
		// the allowed window.
		final DateWithoutTimezone assumedReleaseDate = releaseDate != null ? releaseDate : new DateWithoutTimezone();
		final long time = assumedReleaseDate.getTime();
		// The remainder is the offset into the epoch-based day, so subtracting it gives that day's
		// midnight. Adding maxDays + 1 days sets the end; release at 15:00 on day D with maxDays
		// 30 gives midnight at the start of D+31. The int sum is multiplied by a long, so the
		// product is computed in long.
		final long dayDiff = time % ONE_DAY_MILLIS;
		maxExp.setTime(time - dayDiff + ((maxDays + 1) * ONE_DAY_MILLIS));

		// The window is inclusive: an expiration equal to the release date or to the computed
		// limit passes.
		final boolean expInTime = !(expirationDate.before(assumedReleaseDate) || (expirationDate.after(maxExp)));

		if (!expInTime) {
			addViolation(EXPIRATION_DATE_FIELD, messages.expirationDateNotInRange(maxDays), context);
			return false;
		}
		return true;
	}

	private boolean validateDeclineMessagePresent(@Nonnull final EntityVersionReviewData data,
			@Nonnull final EntityVersionConstants messages,
			@Nonnull final ConstraintValidatorContext context) {
		final String declineMessage = data.getDeclineMessage();
		// Null, blank or fewer than 10 characters after trimming all fail with the same mandatory
		// message.
		if ((declineMessage == null) || declineMessage.trim().length() < 10) {
			addViolation(DECLINE_MESSAGE_FIELD, messages.declineMessageMandatoryTooltip(), context);
			return false;
		} else {
			return true;
		}
	}

	private boolean validateDeclineMessageLength(@Nonnull final EntityVersionReviewData data,
			@Nonnull final EntityVersionConstants messages,
			@Nonnull final ConstraintValidatorContext context) {

		final String declineMessage = data.getDeclineMessage();
		// Null passes here; whether a message is required is decided by
		// validateDeclineMessagePresent.
		if (declineMessage == null) {
			return true;
		}
		// Counts raw characters including surrounding whitespace, unlike the trimmed checks
		// elsewhere.
		if (declineMessage.length() > 250) {
			addViolation(DECLINE_MESSAGE_FIELD, messages.declineMessageToLongTooltip(), context);
			return false;
		}
		return true;
	}

	private boolean validateVersionDates(
			@Nonnull final EntityVersionReviewData data,
			@Nonnull final ConstraintValidatorContext context,
			@Nonnull final EntityVersionConstants messages) {
		// For review data, the mandatory flag and the day limit come from the data object rather
		// than from the entity config service.
		return validateVersionDates(data.getReleaseDate(), data.getExpirationDate(), data.getExpirationDateMandatory(), data.getMaxDaysAsActiveVersion(), messages, context);
	}

	private void addViolation(
			@Nonnull final String field,
			@Nonnull final String template,
			@Nonnull final ConstraintValidatorContext context) {
		// Switching off the default violation means only field-specific messages are reported once
		// any field fails.
		context.disableDefaultConstraintViolation();
		// The violation is attached as a node with the given field name, so it is reported against
		// that property.
		context.buildConstraintViolationWithTemplate(template).addNode(field).addConstraintViolation();
	}
}
