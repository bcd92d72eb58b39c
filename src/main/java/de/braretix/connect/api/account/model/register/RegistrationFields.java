/*
 * Root of the registration form model: an immutable list of tabs, each holding sections of fields.
 * The class annotation makes parameters non-null by default.
 */
package de.braretix.connect.api.account.model.register;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RegistrationFields {

	private final ImmutableList<RegisterPersonTab> _tabs;

	public RegistrationFields(ImmutableList<RegisterPersonTab> tabs) {
		_tabs = tabs;
	}

	@Nonnull
	public ImmutableList<RegisterPersonTab> getTabs() {
		return _tabs;
	}

}
