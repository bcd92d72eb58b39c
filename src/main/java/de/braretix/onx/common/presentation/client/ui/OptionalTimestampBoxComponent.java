/*
 * A presenter for an optional date: subclasses supply a fixed label, a fallback date and change
 * callbacks, and the component drives an OptionalTimestampWithCheckboxViewWidget it creates
 * itself. setDate and setChangeable both route through updateView, which stores the new state,
 * pushes it to the view and fires dateValueChanged or changeableValueChanged only when that value
 * changed.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class OptionalTimestampBoxComponent implements OptionalTimestampBoxView.OptionalTimestampBoxPresenter
{

	private boolean _changeable;

	private final OptionalTimestampBoxView _view = new OptionalTimestampWithCheckboxViewWidget(this);

	private DateWithoutTimezone _date;

	public OptionalTimestampBoxComponent()
	{
		this(null);
	}

	public OptionalTimestampBoxComponent(final @Nullable DateWithoutTimezone date)
	{
		super();
		// A date given here makes the component changeable; with none it starts showing only the
		// fixed text. getFixedText runs before any subclass field initializers have run.
		_changeable = date != null;
		_view.setText(getFixedText());
		_date = date;
		_view.showDate(_changeable);
		_view.showText(!_changeable);
	}

	private void updateView(
			final boolean changeable,
			final @Nullable DateWithoutTimezone newDate)
	{
		final DateWithoutTimezone currentDate = _date;
		final boolean currentChangeable = _changeable;

		_date = newDate;
		_changeable = changeable;

		_view.setDate(getDate());

		// Null-safe inequality: null to X or X to null counts as a change, while null to null or
		// equal dates does not.
		if ((currentDate != null && !currentDate.equals(_date))
				|| (_date != null && !_date.equals(currentDate)))
		{
			dateValueChanged(currentDate, _date);
		}

		_view.showDate(_changeable);
		_view.showText(!_changeable);

		if (_changeable != currentChangeable)
			changeableValueChanged(currentChangeable, _changeable);
	}

	public abstract @Nonnull String getFixedText();

	public abstract @Nonnull DateWithoutTimezone getDefaultDate();

	public abstract void dateValueChanged(
			@Nullable DateWithoutTimezone oldDate,
			@Nullable DateWithoutTimezone newDate);

	public abstract void changeableValueChanged(boolean oldChangeable,
			boolean newChangeable);

	@Override
	public final IsWidget getView()
	{
		return _view;
	}

	@Override
	public final void setDate(final Date value)
	{
		updateView(isChangeable(), new DateWithoutTimezone(value));
	}

	@Override
	public final DateWithoutTimezone getDate()
	{
		return _date != null ? _date : getDefaultDate();
	}

	@Override
	public final boolean isChangeable()
	{
		return _changeable;
	}

	@Override
	public final void setChangeable(final boolean changeable)
	{

		// Passes getDate(), so a null _date becomes getDefaultDate(), and dateValueChanged fires
		// with old value null.
		updateView(changeable, getDate());
	}

}
