/*
 * The UiBinder view for the optional timestamp: a date box plus a checkbox whose label carries the
 * fixed text. User edits in either control go straight to the presenter, which in turn calls
 * showDate, setDate and showText to update the controls.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;

import javax.annotation.Nonnull;

public class OptionalTimestampWithCheckboxViewWidget extends Composite
		implements OptionalTimestampBoxView
{
	@UiTemplate("templates/OptionalTimestampWithCheckboxViewWidget.ui.xml")
	interface Binder extends UiBinder<FlowPanel, OptionalTimestampWithCheckboxViewWidget>
	{
	}

	private static final Binder UI_BINDER = GWT.create(Binder.class);

	@UiField
	TimestampBox _dateBox;

	@UiField
	CheckBox _checkBox;
	
	private final OptionalTimestampBoxPresenter _presenter;

	public OptionalTimestampWithCheckboxViewWidget(
			final @Nonnull OptionalTimestampBoxPresenter presenter)
	{
		_presenter = presenter;

		initWidget(UI_BINDER.createAndBindUi(this));
		
		_dateBox.addValueChangeHandler(new ValueChangeHandler<Date>()
		{

			@Override
			public void onValueChange(final ValueChangeEvent<Date> event)
			{
				_presenter.setDate(event.getValue());
			}
		});
		
		_checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
		{

			@Override
			public void onValueChange(final ValueChangeEvent<Boolean> event)
			{
				// A ticked checkbox means the fixed text applies, so changeable is its inverse; a
				// null value counts as unticked and makes the component changeable.
				_presenter.setChangeable(!Boolean.TRUE.equals(event.getValue()));
			}
		});
	}

	@Override
	public Widget asWidget()
	{
		return this;
	}

	@Override
	public void showDate(final boolean visible)
	{
		_dateBox.setEnabled(visible);

		// Disabling the date box also clears it, so a non-changeable component displays no date
		// even though the presenter's getDate still returns one.
		if (!visible)
			_dateBox.setValue(null);
	}
	
	@Override
	public void setDate(final DateWithoutTimezone date)
	{
		_dateBox.setValue(date);
	}

	@Override
	public void showText(final boolean visible)
	{
		// The checkbox mirrors the text flag, which the presenter passes as !changeable.
		_checkBox.setValue(visible);
	}

	@Override
	public void setText(final String text)
	{
		_checkBox.setText(text);
	}
}
