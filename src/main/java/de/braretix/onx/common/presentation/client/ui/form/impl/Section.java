/*
 * Lays out a form section as a fieldset, with a legend header, an optional tooltip and one child
 * container. The collapse control only exists after the first setCollapsed call; each call or
 * click then shows or hides the container and relabels the trigger with the localized hide or show
 * text. The container must be added before setCollapsed is called, because collapsing changes the
 * container's visibility.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.github.gwtbootstrap.client.ui.Fieldset;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.shared.i18n.BasicConstants;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Section for ControlGroupViews
 */
public class Section extends Composite {

	/**
	 * Localized labels for the collapse trigger, read once in the constructor.
	 */
	private final BasicConstants _basicConstants;

	@UiTemplate("templates/Section.ui.xml")
	interface SectionUIBinder extends UiBinder<Fieldset, Section> {
	}

	private static final SectionUIBinder UI_BINDER = GWT.create(SectionUIBinder.class);

	@UiField
	Fieldset _fieldset;
	@UiField
	SpanElement _header;
	@UiField
	JucoTooltip _tooltip;
	@UiField
	Legend _legend;
	/**
	 * Stays null until setCollapsed is first called; while it is null, handleCollapse does
	 * nothing.
	 */
	private Anchor _collapseTrigger;
	private Widget _children;

	public Section() {
		initWidget(UI_BINDER.createAndBindUi(this));

		// The tooltip starts hidden and only becomes visible once setTooltip receives text.
		_tooltip.asWidget().setVisible(false);
		_basicConstants = I18nMediator.BASIC_CONSTANTS;
	}

	public void setHeader(@Nonnull final String header) {
		_header.setInnerText(header);
	}

	public void setTooltip(@Nullable final String text) {
		if (ClientStringUtil.hasText(text)) {
			_tooltip.setTooltipText(text);
			_tooltip.asWidget().setVisible(true);
		} else {
			_tooltip.asWidget().setVisible(false);
		}
	}

	public void setCollapsed(final boolean initialCollapsed) {
		initCollapseTrigger(initialCollapsed);
	}

	private void initCollapseTrigger(final boolean initialCollapsed) {
		// On later calls the existing trigger is reused, so no second anchor or click handler is
		// added.
		if (_collapseTrigger != null) {
			handleCollapse(!initialCollapsed);
		} else {
			_collapseTrigger = new Anchor();
			_collapseTrigger.addStyleName("collapse-trigger");
			_legend.add(_collapseTrigger);

			_collapseTrigger.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					// The toggle is based on the container's current visibility, so a click on a
					// visible container hides it.
					final boolean visible = !_children.isVisible();
					handleCollapse(visible);
				}
			});

			// For example, setCollapsed(true) passes false here, hiding the container and
			// labelling the trigger with the show text.
			handleCollapse(!initialCollapsed);
		}
	}

	private void handleCollapse(final boolean visible) {
		if (_collapseTrigger != null) {
			_children.setVisible(visible);

			final String collapsedText = visible ? _basicConstants.hide() : _basicConstants.show();
			_collapseTrigger.setText(collapsedText);
		}
	}

	/**
	 * The limit means a template may hold at most one container tag, which becomes the part that
	 * collapses.
	 */
	@UiChild(tagname = "controlGroupContainer", limit = 1)
	public void addControlGroupContainer(@Nonnull final Widget child) {
		_children = child;
		_fieldset.add(_children);
	}

	public void insertIntoLegend(@Nonnull final Widget wdgt) {
		// Index 0 puts the widget before every current legend child, including a collapse trigger
		// that was already added.
		_legend.insert(wdgt, _legend.getElement(), 0, true);
	}

	public void setLegendVisible(final boolean visible) {
		_legend.setVisible(visible);
	}

}
