/*
 * Carries the outcome of a registration. It holds either a set of validation errors keyed by name,
 * or the created person's id together with its account status.
 */
package de.braretix.connect.api.account.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.RegistrationResult.AccountStatus;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class RegistrationResult {

	private final ImmutableSetMultimap<String, String> _errors;
	private final PersonId _personId;
	private final AccountStatus _accountStatus;

	public RegistrationResult(@Nonnull ImmutableSetMultimap<String, String> errors) {
		_personId = null;
		_accountStatus = null;
		_errors = errors;
	}

	public RegistrationResult(@Nonnull PersonId personId, @Nonnull AccountStatus accountStatus) {
		_personId = personId;
		_accountStatus = accountStatus;
		_errors = ImmutableSetMultimap.of();
	}

	@CheckForNull
	public ImmutableMap<String, Collection<String>> getErrors() {
		// An empty error set is reported as null, so a successful result carries no errors entry;
		// otherwise asMap groups the messages under each key.
		return _errors.isEmpty() ? null : _errors.asMap();
	}

	@CheckForNull
	public AccountStatus getAccountStatus() {
		return _accountStatus;
	}

	@CheckForNull
	public PersonId getPersonId() {
		return _personId;
	}
}
