package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.HasRows;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Builder for entity base data. This builder creates the rows with label and value of the entity base data.
 *
 */
@ParametersAreNonnullByDefault
public class EntityBaseDataWidgetBuilder {

	/**
	 * Joins several values of one attribute on a single line.
	 */
	private static final String VALUE_SEPERATOR = ", ";
	/**
	 * Joins text area values so each value starts on its own line.
	 */
	private static final String MULTILINE_VALUE_SEPERATOR = ",\n";
	private final EntityConstants _entityConstants;
	private final ClientFactory _clientFactory;
	private final EntityDetails _entity;
	private final HasRows _rows;
	private final EntityBaseDataClientFactory _widgetFactory;

	public EntityBaseDataWidgetBuilder(
			final ClientFactory clientFactory,
			final EntityConstants entityConstants,
			final EntityDetails entity,
			final HasWidgets.ForIsWidget container) {
		_entityConstants = entityConstants;
		_entity = entity;
		_widgetFactory = clientFactory.entityTabClientFactory().entityBaseDataClientFactory();
		// Rows are added to the given container in the order the add methods are called.
		_rows = _widgetFactory.createRows(container);
		_clientFactory = clientFactory;
	}

	/**
	 * Adds the duration row to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addDurationRow() {
		final DateWithoutTimezone startAt = _entity.getStartAt();
		final DateWithoutTimezone endAt = _entity.getEndAt();

		// Duration needs both ends; with either missing no row is added at all.
		if (startAt != null && endAt != null) {
			final IsWidget duration =
					_widgetFactory.createLabel(
							Dates.formatDuration(_clientFactory.dateFormatter(), startAt, endAt, _entity.getTimeZone()));
			_rows.addLabeledRow(_entityConstants.duration(), duration, _widgetFactory.createIcsExportLink(_entity));
		}
		return this;
	}

	/**
	 * Adds the event rows (duration and, if present, location) to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addEventRow() {
		final DateWithoutTimezone startAt = _entity.getStartAt();
		final DateWithoutTimezone endAt = _entity.getEndAt();

		// The location row is only added alongside a duration, so an entity with a location but no
		// start or end shows no location here.
		if (startAt != null && endAt != null) {
			final ArrayList<IsWidget> widgets = new ArrayList<>();
			widgets.add(
				_widgetFactory.createEventRow(
					IconType.TIME,
					Dates.formatDuration(_clientFactory.dateFormatter(), startAt, endAt, _entity.getTimeZone()),
					_entityConstants.duration()));
			widgets.add(_widgetFactory.createIcsExportLink(_entity));
			_rows.addRow(widgets);
			String location = _entity.getLocation();
			if (ClientStringUtil.hasText(location)) {
				_rows.addRow(ImmutableList.of(_widgetFactory.createEventRow(IconType.MAP_MARKER, location, _entityConstants.location())));
			}
		}

		return this;
	}

	/**
	 * Adds the closing date row to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addClosingDateRow() {
		final Date closingDate = _entity.getClosingDate();
		if (closingDate != null) {
			_rows.addLabeledRow(
					_entityConstants.closingDate(),
					_widgetFactory.createLabel(_clientFactory.dateFormatter().formatDateTime(closingDate)));
		}
		return this;
	}

	/**
	 * Adds the tags row to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addTagRow() {
		// Both conditions are required: tags must have text and tags must be enabled for this
		// entity type.
		if (ClientStringUtil.hasText(_entity.getTags()) && getClientEntityConfig().isTagsEnabled()) {
			_rows.addLabeledRow(
					_entityConstants.tags(),
					_widgetFactory.createTagsWidget(_entity.getTags(), FilterTypes.getByEntityType(_entity.getType())));
		}
		return this;
	}

	@SuppressWarnings("null")
	@Nonnull
	private ClientEntityConfig getClientEntityConfig() {
		return _clientFactory.entityFactory().entityConfig(_entity.getType());
	}

	/**
	 * Adds the assigned entities row to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addAssignedEntitiesRow() {
		final List<EntityInfo> linkedEntities = _entity.getLinkedEntities();
		if (!CollectionUtil.isEmpty(linkedEntities)) {
			_rows.addLabeledRow(
					_entityConstants.assignedToEntites(),
					_widgetFactory.createEntityNameLinksOrLables(linkedEntities));
		}
		return this;
	}

	/**
	 * Adds the location row to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addLocationRow() {
		final String location = _entity.getLocation();
		if (ClientStringUtil.hasText(location)) {
			_rows.addLabeledRow(_entityConstants.location(), _widgetFactory.createLabel(location));
		}
		return this;
	}

	/**
	 * Adds the entity's dynamic attribute rows to the view. Dynamic attribute rows are only added if there is
	 * a config entry for a dynamic attribute (meaning the attribute is enabled) and the attribute has a (non-empty)
	 * value.
	 * @return this widget builder
	 */
	@SuppressWarnings({ "unchecked", "null" })
	@Nonnull
	public EntityBaseDataWidgetBuilder addDynamicAttributes() {
		// Only attributes that also appear in the type's config are shown, and in the config's
		// order, not the entity's.
		final ImmutableList<EntityDynamicAttributeClientModel> attributes =
				_entity.getDBEntity().getDynamicAttributes();
		if (!attributes.isEmpty()) {
			final ImmutableMap<DynamicAttributeId, EntityDynamicAttributeClientModel> valueMap =
					Maps.uniqueIndex(attributes, IEntityDynamicAttribute.TO_ATTRIBUTE_ID);
			final ImmutableList<DynamicAttributeConfig> configList = getClientEntityConfig().getDynamicAttributesConfig();
			for (final DynamicAttributeConfig config : configList) {
				final EntityDynamicAttributeClientModel attribute = valueMap.get(config.getId());
				// Attributes with no values are skipped, so no empty row appears.
				if (attribute != null && !attribute.getValues().isEmpty()) {
					addDynamicAttributeRow(config, attribute);
				}
			}
		}
		return this;
	}

	private void addDynamicAttributeRow(
			final DynamicAttributeConfig config,
			final EntityDynamicAttributeClientModel attribute) {
		// Each row is added only after its messages arrive, so dynamic rows may end up after rows
		// added later and in a different order from the config.
		_clientFactory.entityFactory().withDynamicAttributeMessages(
				_entity.getType(), attribute.getAttributeId(),
				new ErrorHandlingAsyncCallback<DynamicEntityAttributesMessages>(_clientFactory) {

					@Override
					public void handleSuccess(final DynamicEntityAttributesMessages messages) {
						final IsWidget widget = config.getInput().accept(new Input.InputVisitor<IsWidget>() {

							@Override
							public IsWidget visit(final SelectionInput input) {
								// Selection values are shown through their translation, not the
								// raw stored values.
								return _widgetFactory.createLabel(
										_clientFactory.entityFactory().getDynamicAttributeTranslation(_entity.getType(), attribute));
							}

							@Override
							public IsWidget visit(final TextInput input) {
								return _widgetFactory.createLabelWithLinks(Joiner.on(VALUE_SEPERATOR).join(attribute.getValues()));
							}


							@Override
							public IsWidget visit(final NumberInput input) {
								return _widgetFactory.createLabel(Joiner.on(VALUE_SEPERATOR).join(attribute.getValues()));
							}


							@Override
							public IsWidget visit(final ArithmeticOperationInput input) {
								return _widgetFactory.createLabel(Joiner.on(VALUE_SEPERATOR).join(attribute.getValues()));
							}


							@Override
							public IsWidget visit(final PersonSuggestInput suggestInput) {
								// Values that do not parse to a person id are dropped; duplicates
								// collapse because the result is a set.
								ImmutableSet<PersonId> target = FluentIterable.from(attribute.getValues())
										.transform(PersonId.PARSE)
										.filter(Predicates.notNull())
										.toSet();
								return _widgetFactory.createPersonListWidget(target);
							}

							@Override
							public IsWidget visit(final TextAreaInput textAreaInput) {
								return _widgetFactory.createLabelWithLinks(Joiner.on(MULTILINE_VALUE_SEPERATOR).join(attribute.getValues()));
							}
						});
						_rows.addLabeledRow(messages.name(attribute.getAttributeId()), widget);
					}
				});
	}

	/**
	 * Converts a {@link PersonTeaserModel} into a {@link PersonSuggest}.
	 *
	 * @param personModel the person model to convert
	 * @return the person suggest or null if the model is null
	 */
	@CheckForNull
	private static PersonSuggest toPersonSuggest(@Nullable final PersonTeaserModel personModel) {
		if (personModel == null) {
			return null;
		}
		final PersonSuggest suggestAssignee = new PersonSuggest();
		suggestAssignee.setName(PersonUtil.fullName(personModel));
		suggestAssignee.setId(personModel.getId());
		suggestAssignee.setBlocked(personModel.isBlocked());
		suggestAssignee.setActive(personModel.isActive());
		return suggestAssignee;
	}

	/**
	 * Adds the entity type row to the view.
	 * @return this widget builder
	 */
	@SuppressWarnings("null")
	@Nonnull
	public EntityBaseDataWidgetBuilder addEntityTypeRow() {
		_rows.addLabeledRow(_entityConstants.entityType(), _widgetFactory.createLabel(_entityConstants.entity(_entity.getType())));
		return this;
	}

	/**
	 * Adds the number of visit row to the view.
	 * @return this widget builder
	 */
	@Nonnull
	public EntityBaseDataWidgetBuilder addVisitsRow(final IsWidget widget) {
		_rows.addLabeledRow(_entityConstants.numberOfVisits(), widget);
		return this;
	}

	/**
	 * Adds the number of follower row to the view.
	 * @return this widget builder
	 */
	@Nonnull
	public EntityBaseDataWidgetBuilder addFollowersRow(final IsWidget widget) {
		_rows.addLabeledRow(_entityConstants.numberOfFollowers(), widget);
		return this;
	}

	/**
	 * Adds the admin row to the view.
	 * @return this widget builder
	 */
	@Nonnull
	public EntityBaseDataWidgetBuilder addAdmins(final EntityInformationAdminData.Presenter presenter) {
		// The presenter gets the created row so it can show or hide it itself.
		presenter.handleVisibilityOfAdminRow(_rows.addLabeledRow(_entityConstants.admin(), presenter.getAdminView()));
		return this;
	}

	/**
	 * Adds the co-admin row to the view.
	 * @return this widget builder
	 */
	@Nonnull
	public EntityBaseDataWidgetBuilder addCoAdmins(final EntityInformationAdminData.Presenter presenter) {
		presenter.handleVisibilityOfCoAdminRow(_rows.addLabeledRow(_entityConstants.coAdmins(), presenter.getCoAdminView()));
		return this;
	}

	/**
	 * Adds the inherited co-admin row to the view.
	 * @return this widget builder
	 */
	@Nonnull
	public EntityBaseDataWidgetBuilder addInheritedCoAdmins(final EntityInformationAdminData.Presenter presenter) {
		presenter.handleVisibilityOfInheritedCoAdminRow(
				_rows.addLabeledRow(_entityConstants.inheritedAdmins(), presenter.getInheritedCoAdminView()));
		return this;
	}

}
