package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.Toro;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.ellebex.toro.tag.presentation.ui.TagsWidget;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.ICSExportLink;
import de.braretix.onx.common.presentation.client.ui.components.HasRows;
import de.braretix.onx.common.presentation.client.ui.components.Rows;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.shared.model.FilterType;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Default client-side widget factory for the entity base data rows; every widget it returns is
 * built fresh per call.
 */
public class EntityBaseDataClientFactoryImpl implements EntityBaseDataClientFactory {

	/**
	 * Placed between joined widgets when a row lists several entities or persons.
	 */
	private static final String VALUE_SEPERATOR = ", ";

	private final ClientFactory _clientFactory;

	public EntityBaseDataClientFactoryImpl(@Nonnull final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	/**
	 * Creates the tags widget that shows the entity's tags.
	 *
	 * @param tags the entity's tags
	 * @param filterType the filter type matching the entity
	 * @return a new tags widget
	 */
	@Override
	public IsWidget createTagsWidget(final String tags, final FilterType filterType) {
		return new TagsWidget(tags, filterType);
	}

	/**
	 * Creates the linked entity widget.
	 *
	 * @param es the linked entities
	 * @return a widget with the linked entities as links or labels
	 */
	@SuppressWarnings("boxing")
	@Override
	public IsWidget createEntityNameLinksOrLables(final Iterable<? extends EntityInfo> es) {
		final FlowPanel resultPanel = new FlowPanel();
		final ImmutableList.Builder<Widget> widgets = ImmutableList.builder();
		// Order of the widgets follows the iteration order of the given entities; an empty
		// iterable yields an empty panel.
		for (final EntityInfo e : es) {
			widgets.add(
					PreviewPopupUtil.attachEntityPreviewPopup(
							EntityUtils.createEntityNameLinkOrLabel(e, EntityUtils.EntityLinkOptions.create()),
							e.getId()));
		}
		WidgetUtil.join(resultPanel, widgets.build().iterator(), VALUE_SEPERATOR);
		return resultPanel;
	}

	/**
	 * Creates the label for the given text.
	 *
	 * @param text the label's text
	 * @return a new labeled widget
	 */
	@Override
	public IsWidget createLabel(final String text) {
		return new InlineLabel(text);
	}

	/**
	 * Creates the ics export link for entities.
	 *
	 * @param entity the entity to export
	 * @return a new ics export link
	 */
	@Override
	public IsWidget createIcsExportLink(final EntityInfo entity) {
		// Anonymous subclass so the export link shows no text of its own.
		return new ICSExportLink(entity) {

			@Override
			protected String getLinkText(final String entityName) {
				// Empty link text leaves only whatever the export link renders besides its text.
				return "";
			}

		};
	}

	/**
	 * Creates a widget with a list of person names.
	 *
	 * @param personIds Name of persons as id list
	 * @return persons in a (async) data populated widget.
	 */
	@Override
	public IsWidget createPersonListWidget(final ImmutableSet<PersonId> personIds) {
		// Returned at once and filled later when the person lookup answers, so the row shows empty
		// until then and stays empty if the call fails.
		final SpanPanel placeHolder = new SpanPanel();
		_clientFactory.entityFactory().controller().getPersonTeaserModelsForDynamicAttributes(personIds,
				new ErrorHandlingAsyncCallback<Map<PersonId, PersonTeaserModel>>() {

					@SuppressWarnings({ "unchecked" })
					@Override
					public void handleSuccess(final Map<PersonId, PersonTeaserModel> result) {
						// Walks the requested ids rather than the result map, so names keep the
						// order of the id set; ids missing from the result map to null.
						final FluentIterable<PersonTeaserModel> persons = FluentIterable.from(personIds)
								.transform(Functions.forMap(result, null));
						final FluentIterable<Widget> widgets = persons
								.transform(PersonUtil.profileLink(_clientFactory, PersonUtil.PopupOption.WITH_POPUP))
								.filter(Predicates.notNull());
						WidgetUtil.join(placeHolder, widgets.iterator(), VALUE_SEPERATOR);
					}
				});
		return placeHolder;
	}

	@Override
	public IsWidget createEventRow(final IconType type, final String text, final String title) {
		final Panel container = new FlowPanel();
		final Panel iconContainer = new SimplePanel();
		final Icon icon = new Icon(type);
		iconContainer.add(icon);
		iconContainer.addStyleName("event-label-icon");
		container.add(iconContainer);

		final InlineLabel value = new InlineLabel(text);
		value.addStyleName("event-value");
		container.add(value);
		container.setTitle(title);
		return container;
	}

	/**
	 * @return a {@link Rows} instance adding the rows to the given panel
	 */
	@Override
	public HasRows createRows(final HasWidgets.ForIsWidget container) {
		return new Rows(container);
	}

	/**
	 * Creates a widget with urls converted to links
	 * @param text string that might contain urls
	 */
	@Override
	public IsWidget createLabelWithLinks(final String text) {
		// Text is escaped before anchors are added, so only the detected URLs become markup; null
		// text is shown as empty.
		return
			new HTMLPanel(
				UrlDetector.addAnchorTags(SafeHtmlUtils.htmlEscape(text == null ? "" : text), null, UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, Toro.getCurrentDomain(), null, false));
	}

}
