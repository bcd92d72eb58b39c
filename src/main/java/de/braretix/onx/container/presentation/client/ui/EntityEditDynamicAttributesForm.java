/*
 * Builds a form section of inputs for an entity type's dynamic attributes, loading the attribute
 * configs and then each attribute's messages through nested async calls. Each messages callback
 * creates an EditDynamicAttributePresenter, appends its widget to the input container and
 * registers it in _presenterMap by attribute id. getValues, handleConstraintViolations,
 * clearErrorMessages and valuesChanged all work only on the presenters loaded so far. The form is
 * the change handler of every presenter: on any change it recomputes all values through
 * EntityDynamicAttributeCalculator and pushes them back. The section stays hidden until the first
 * presenter is added.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.EditDynamicAttributePresenter;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributeCalculator;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoValidationNode;
import de.braretix.onx.validation.shared.model.JucoValidationPath;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shared form to create and edit entity dynamic attributes
 */
public class EntityEditDynamicAttributesForm
		extends Composite
		implements EditDynamicAttributePresenter.DynamicAttributesChangedHandler {

	/**
	 * The {@link EntityEditDynamicAttributesForm}'s UiBinder.
	 */
	@UiTemplate("templates/EntityEditDynamicAttributes.ui.xml")
	interface EntityEditDynamicAttributesFormUIBinder extends UiBinder<Section, EntityEditDynamicAttributesForm> {
		// nothing here
	}

	private static final EntityEditDynamicAttributesFormUIBinder UI_BINDER
		= GWT.create(EntityEditDynamicAttributesFormUIBinder.class);

	/**
	 * With provided = true UiBinder takes this field's current value instead of creating one, so
	 * it must be assigned before createAndBindUi runs.
	 */
	@UiField(provided = true)
	final EntityConstants _entityConstants;
	private final ClientFactory _clientFactory;
	private final FlowPanel _inputContainer;
	private final Section _section;
	/**
	 * Filled only from async callbacks, so it is empty right after construction and grows as
	 * attribute messages arrive; a HashMap, so iteration order is unrelated to config order.
	 */
	private final HashMap<DynamicAttributeId, EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel>> _presenterMap = Maps
			.newHashMap();

	/**
	 * View model for {@link EditDynamicAttributePresenter}s of entity dynamic attributes
	 */
	@ParametersAreNonnullByDefault
	private static final class EntityDynamicAttributeConfigViewModel
			implements EditDynamicAttributePresenter.DynamicAttributePresenterConfig {

		/**
		 * Adapts one attribute config plus its messages and start values to the presenter's config
		 * interface.
		 */
		private final DynamicAttributeConfig _config;
		private final DynamicEntityAttributesMessages _messages;
		private final ImmutableList<String> _initialValues;

		private EntityDynamicAttributeConfigViewModel(final DynamicAttributeConfig config,
				final DynamicEntityAttributesMessages messages,
				final ImmutableList<String> initialValues) {
			_config = config;
			_messages = messages;
			_initialValues = initialValues;
		}

		@Override
		public boolean isMandatory() {
			return _config.isMandatory();
		}

		@Override
		public Range getMultiplicity() {
			return _config.getMultiplicity();
		}

		@Override
		public String getLabel() {
			// The label is looked up in the attribute's messages by the config's id rather than
			// stored on the config.
			return _messages.name(_config.getId());
		}

		/**
		 * Not part of the presenter interface; valuesChanged reaches the raw config through this
		 * to feed the calculator.
		 */
		@Nonnull
		public DynamicAttributeConfig getDynamicAttributeConfig() {
			return _config;
		}

		@Override
		public ImmutableList<String> getInitialValues() {
			// Comes from the current-values multimap, which yields an empty list for an attribute
			// with no current value.
			return _initialValues;
		}
	}

	/**
	 * Creating {@link EntityEditDynamicAttributesForm}
	 *
	 * @param entityType entity type
	 * @param currentValues current dynamic attributes values
	 * @param clientFactory client factory
	 * @param embeddedInPopup inserting form embedded in popup
	 */
	public EntityEditDynamicAttributesForm(@Nonnull final EntityType entityType,
			@Nonnull final ImmutableList<EntityDynamicAttributeClientModel> currentValues,
			@Nonnull final ClientFactory clientFactory,
			final boolean embeddedInPopup
			) {
		// Must run before createAndBindUi because the template reads this provided field.
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(entityType);
		_section = UI_BINDER.createAndBindUi(this);
		initWidget(_section);
		_inputContainer = new FlowPanel();
		// Presenter widgets are appended to this panel later, inside the asynchronous callbacks.
		_section.addControlGroupContainer(_inputContainer);

		// Stays null outside a popup; the value is passed on to every attribute input view that is
		// created.
		String personSuggestPopupStyle = null;
		if(embeddedInPopup) {
			_section.setLegendVisible(false);
			_section.addStyleName("small");
			personSuggestPopupStyle = "entity-create-person-select-suggest-popup";
		}
		_clientFactory = clientFactory;
		// Hidden until the first presenter is added, so an entity type without dynamic attributes
		// shows nothing.
		_section.setVisible(false);

		// Values for the same attribute id from several models are concatenated in order, e.g. id
		// A with [x] then A with [y] gives [x, y] for A.
		ImmutableListMultimap.Builder<DynamicAttributeId, String> currentValuesMapBuilder = ImmutableListMultimap.builder();

		for (EntityDynamicAttributeClientModel attr : currentValues) {
			currentValuesMapBuilder.putAll(attr.getAttributeId(),attr.getValues());
		}

		final ImmutableListMultimap<DynamicAttributeId, String> currentValuesMap = currentValuesMapBuilder.build();
		// Effectively final copy so the anonymous callbacks can capture the popup style chosen
		// above.
		final String finalPersonSuggestPopupStyle = personSuggestPopupStyle;

		_clientFactory.entityFactory().entityConfigController().getDynamicAttributesConfigForEntityType(
				entityType,
				new ErrorHandlingAsyncCallback<ImmutableList<DynamicAttributeConfig>>() {
					@Override
					public void handleSuccess(final ImmutableList<DynamicAttributeConfig> result) {
						// An empty config list leaves the section hidden and the presenter map
						// empty.
						if(!result.isEmpty()) {
							for (final DynamicAttributeConfig attr : result) {
								// One messages request per attribute; callbacks may complete in
								// any order, so inputs are appended in arrival order, not config
								// order.
								_clientFactory.entityFactory().withDynamicAttributeMessages(
										entityType,
										attr.getId(),
										new ErrorHandlingAsyncCallback<DynamicEntityAttributesMessages>() {
											@Override
											public void handleSuccess(final DynamicEntityAttributesMessages messages) {
												EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel> presenter = createEditAttributePresenter(
														entityType,
														attr,
														messages,
														currentValuesMap,
														finalPersonSuggestPopupStyle
														);
												presenter.appendToWidget(_inputContainer);
												_presenterMap.put(attr.getId(), presenter);
												// Shows the section as soon as any attribute input
												// exists; repeated calls are harmless.
												_section.setVisible(true);
											}
										}
								);

							}
						}
					}
				}
		);
	}

	/**
	 * Creating {@link EntityEditDynamicAttributesForm}
	 *
	 * @param entityType entity type
	 * @param clientFactory client factory
	 * @param embeddedInPopup inserting form embedded in popup
	 */
	public EntityEditDynamicAttributesForm(@Nonnull final EntityType entityType,
			@Nonnull final ClientFactory clientFactory,
			final boolean embeddedInPopup
			) {
		// Create mode: no current values, so every input starts from an empty initial value list.
		this(entityType,
			 ImmutableList.of(),
			 clientFactory,
			 embeddedInPopup
		);
	}

	@Nonnull
	private EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel> createEditAttributePresenter(
			@Nonnull final EntityType entityType,
			@Nonnull final DynamicAttributeConfig attr,
			@Nonnull final DynamicEntityAttributesMessages messages,
			@Nonnull final ImmutableListMultimap<DynamicAttributeId, String> currentValuesMap,
			@Nullable final String personSuggestPopupStyle
			) {
		// Passes this form as the change handler, which ties each presenter's edits to
		// valuesChanged; the input view is built on demand by the entity factory for this
		// attribute and entity type.
		return new EditDynamicAttributePresenter<>(
				new EntityDynamicAttributeConfigViewModel(attr,
						messages,
						currentValuesMap.get(attr.getId())
						),
				_clientFactory.entityFactory().entityConstants(entityType),
				this,
				new EditDynamicAttributePresenter.InputViewProvider() {
					@Override
					public Optional<DynamicAttributeInputView<String>> createView(final DynamicAttributeInputView.Presenter<String> viewPresenter) {
						// Optional.of always reports a view as present and requires the factory to
						// return a non-null view.
						return Optional.of(_clientFactory.entityFactory().getInputView(
								attr,
								viewPresenter,
								entityType,
								personSuggestPopupStyle
								)
							);
					}
				},
				_clientFactory.commonClientFactory()
				);
	}

	@Nonnull
	public ImmutableList<DynamicAttributeEditModel> getValues() {
		// Produces one edit model per loaded presenter in HashMap order, copying each presenter's
		// current values into an immutable list.
		final ImmutableList.Builder<DynamicAttributeEditModel> builder = ImmutableList.builder();
		for (final Map.Entry<DynamicAttributeId, EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel>> entry
				: _presenterMap.entrySet()) {

			final EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel> presenter = entry.getValue();
			final DynamicAttributeId id = entry.getKey();
			if (id != null && presenter != null) {
				builder.add(new DynamicAttributeEditModel(
						id,
						ImmutableList.copyOf(presenter.getValue())
						));
			}
		}

		return builder.build();
	}

	/**
	 * Routes validation messages to inputs: each path node with both a name and an index is read
	 * as an attribute id plus the index of the value within that attribute, e.g. name "size",
	 * index 1 puts the message on the second value of the "size" presenter.
	 */
	public void handleConstraintViolations(@Nonnull final ImmutableSet<JucoConstraintViolation> violations) {
		for (JucoConstraintViolation violation : violations) {
			final JucoValidationPath path = violation.getPropertyPath();
			for (JucoValidationNode node : path) {
				final String name = node.getName();
				final Integer index = node.getIndex();

				// Nodes without a name or an index cannot address a single value and are skipped.
				if(index != null && name != null) {
					final DynamicAttributeId errorId = new DynamicAttributeId(name);
					EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel> presenter = _presenterMap.get(errorId);

					// Violations for ids that have no loaded presenter are dropped silently.
					if (presenter != null) {
						presenter.setErrorMessage(violation.getMessage(), index);
					}
				}
			}
		}
	}

	/**
	 * Clears the message of every loaded presenter through the single-argument setter.
	 */
	public void clearErrorMessages() {
		for (EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel> presenter : _presenterMap.values()) {
			presenter.setErrorMessage(null);
		}
	}

	/**
	 * Called by any presenter on change; takes a snapshot of all current values and recomputes
	 * each attribute from that snapshot.
	 */
	@Override
	public void valuesChanged() {

		final EntityDynamicAttributeCalculator calculator = new EntityDynamicAttributeCalculator(getValues());
		for (EditDynamicAttributePresenter<EntityDynamicAttributeConfigViewModel> presenter : _presenterMap.values()) {

			final DynamicAttributeEditModel calculatedValue = calculator.calculateDynamicAttributes(presenter.getConfig().getDynamicAttributeConfig());
			// An attribute the calculator returns nothing for is reset to an empty value list.
			presenter.setValues(calculatedValue != null ? calculatedValue.getValues() : ImmutableList.of());
		}
	}
}
