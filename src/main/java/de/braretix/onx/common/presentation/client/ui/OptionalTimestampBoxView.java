/*
 * Contract between the optional-timestamp widget and its presenter: the view shows a date field
 * and a text toggle, and the nested presenter receives user edits and supplies the widget.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.Date;

import javax.annotation.Nonnull;

public interface OptionalTimestampBoxView extends IsWidget
{
	void showDate(boolean enabled);

	void setDate(@Nonnull DateWithoutTimezone date);

	void showText(boolean enabled);

	void setText(@Nonnull String text);

	public interface OptionalTimestampBoxPresenter
	{
		void setDate(@Nonnull Date value);

		@Nonnull
		DateWithoutTimezone getDate();

		boolean isChangeable();

		void setChangeable(boolean changeable);

		public @Nonnull IsWidget getView();
	}
}
