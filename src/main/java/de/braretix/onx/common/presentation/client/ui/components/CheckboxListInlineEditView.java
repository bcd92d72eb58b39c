/*
 * Inline edit view whose editor shows a heading label above a list of checkbox rows, one row per
 * option added. setLabel only stores the text that getCurrentLabel returns for label mode. While
 * the editor is shown, a PopupCloseHelper watches for clicks, and a click outside this view's own
 * element calls the presenter's blur. showEditor registers the helper and showLabel or unloading
 * unregisters it, so the watcher is active only while editing.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.InlineLabel;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Strings;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.PopupCloseHelper;
import de.braretix.onx.common.presentation.client.ui.impl.PopupCloseHelperImpl;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CheckboxListInlineEditView extends AbstractInlineEditView implements MultipleOptionsInlineEditView {

	/**
	 * Starts empty, so label mode shows no text until setLabel is called.
	 */
	private String _currentLabel = "";

	private final InlineLabel _editorLabel = new InlineLabel();

	private final FlowPanel _optionsContainer = new FlowPanel();

	private final PopupCloseHelper _closeHelper = new PopupCloseHelperImpl();

	public CheckboxListInlineEditView(final InlineEditView.Presenter presenter, final boolean showInlineEditButtons) {
		super(presenter, showInlineEditButtons);
		addStyleName("inline-edit-checkboxes");

		// Clicks inside this view, such as on a checkbox, must not count as outside clicks that
		// end editing.
		_closeHelper.ignoreElement(asWidget().getElement());
		_closeHelper.setHandler(new PopupCloseHelper.ClosePopupClickHandler() {

			@Override
			public void onClick() {
				_presenter.blur();
			}
		});

		// Runs after the super constructor, which supplies _editPanel; it puts the heading label
		// before the options container.
		initEditorPanel();
	}

	@Override
	public void showLabel() {
		super.showLabel();
		_closeHelper.unregisterHandler();
	}

	@Override
	public void showEditor() {
		super.showEditor();
		_closeHelper.registerHandler();
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Without this the helper could keep calling blur after the view has left the page.
		_closeHelper.unregisterHandler();
	}

	@Override
	public void clearOptions() {
		// Only the option rows are removed; the heading label sits beside the container and is
		// kept.
		_optionsContainer.clear();
	}

	private void initEditorPanel() {
		_editPanel.clear();
		_editPanel.add(_editorLabel);
		_editPanel.add(_optionsContainer);
	}

	@Override
	public void addOption(
			final String label,
			final String value,
			final boolean selected,
			final boolean enabled,
			@Nullable final String infoText,
			final MultipleOptionsInlineEditView.SelectionChangeHandler changeHandler) {

		final FlowPanel panel = new FlowPanel();

		final InlineCheckBox checkbox = new InlineCheckBox(label);
		checkbox.setFormValue(value);
		checkbox.setValue(selected);
		checkbox.setEnabled(enabled);
		// Each checkbox reports only its new checked state, so the changeHandler passed for an
		// option must already know which option it belongs to.
		checkbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(final ValueChangeEvent<Boolean> event) {
				changeHandler.handleSelectionChange(checkbox.getValue());
			}
		});
		panel.add(checkbox);

		// A null or empty infoText adds no info icon to the row.
		if (!Strings.isNullOrEmpty(infoText)) {
			final IsWidget infoLabel = createTooltip(infoText);
			panel.add(infoLabel);
		}

		_optionsContainer.add(panel);
	}

	@Nonnull
	private IsWidget createTooltip(final String infoText) {
		// The large info icon is placed inside the tooltip, so hovering the icon shows infoText.
		final JucoTooltip tooltip = new JucoTooltip(infoText);

		final Icon icon = new Icon(IconType.INFO_SIGN);
		icon.addStyleName("info-icon");
		icon.setIconSize(IconSize.LARGE);

		tooltip.add(icon);

		return tooltip;
	}

	@Override
	public void setLabel(final String label) {
		_currentLabel = label;
	}

	@Override
	public void setEditorLabel(final String label) {
		_editorLabel.setText(label);
	}

	@Override
	protected String getCurrentLabel() {
		return _currentLabel;
	}
}
