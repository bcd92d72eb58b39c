/*
 * Shows a birthday as plain label text, formatted with the date formatter from the shared
 * ClientFactoryImpl instance.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;

import javax.annotation.Nonnull;

public class BirthdayWidget extends Composite {
    private final Label _label = new Label();

    public BirthdayWidget(@Nonnull final Birthday birthday) {
        initWidget(_label);
        _label.setText(birthday.format(ClientFactoryImpl.INSTANCE.dateFormatter()));
    }
}
