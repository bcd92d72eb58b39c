/*
 * Mutable, serializable holder for an account's settings: person id, current and new e-mail,
 * title, first and last name, additional title, and old and new password, each read and written
 * through plain getters and setters with no checks. The name getters implement NameSettings, so an
 * instance can be passed to ProfileService.updateProfileNameSettings. Most fields carry a Field id
 * taken from PersonFields; _personId, _email and _oldPassword carry none.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * Settings of an account
 *
 */
public class DBAccountSettings implements NameSettings, Serializable {
	/**
	 * Kept at 1 so serialized instances stay readable after compatible class changes; raise it
	 * when older serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private PersonId _personId;

	/**
	 * _email has no Field id, while the new address in _newmail is tied to FIELD_ID_NEW_EMAIL, not
	 * FIELD_ID_EMAIL.
	 */
	private String _email;

	@Field(id = PersonFields.FIELD_ID_NEW_EMAIL)
	private String _newmail;

	@Field(id = PersonFields.FIELD_ID_TITLE)
	private String _title;

	/**
	 * First and last name are the only fields whose Field annotation sets required = true.
	 */
	@Field(id = PersonFields.FIELD_ID_FIRSTNAME, required = true)
	private String _firstName;

	@Field(id = PersonFields.FIELD_ID_LASTNAME, required = true)
	private String _lastName;

	/**
	 * No Field id here; of the two passwords, only _newPassword is tied to FIELD_ID_PASSWORD.
	 */
	private String _oldPassword;

	@Field(id = PersonFields.FIELD_ID_PASSWORD)
	private String _newPassword;

	@Field(id = PersonFields.FIELD_ID_ADDITIONAL_TITLE)
	private String _additionalTitle;

	public PersonId getPersonId() {
		return _personId;
	}

	public void setPersonId(final PersonId personId) {
		_personId = personId;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(final String email) {
		_email = email;
	}

	public String getNewmail() {
		return _newmail;
	}

	public void setNewmail(final String newmail) {
		_newmail = newmail;
	}

	@Override
	public String getTitle() {
		return _title;
	}

	public void setTitle(final String title) {
		_title = title;
	}

	@Override
	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(final String firstName) {
		_firstName = firstName;
	}

	@Override
	public String getLastName() {
		return _lastName;
	}

	public void setLastName(final String lastName) {
		_lastName = lastName;
	}

	public String getOldPassword() {
		return _oldPassword;
	}

	public void setOldPassword(final String oldPassword) {
		_oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return _newPassword;
	}

	public void setNewPassword(final String newPassword) {
		_newPassword = newPassword;
	}

	@Override
	public String getAdditionalTitle() {
		return _additionalTitle;
	}

	public void setAdditionalTitle(final String additionalTitle) {
		_additionalTitle = additionalTitle;
	}

	/**
	 * Lists every field except _oldPassword and _newPassword, so neither password appears in the
	 * returned text; a newly added field shows up here only if it is added to this chain by hand.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("personId", _personId)
				.add("email", _email)
				.add("newmail", _newmail)
				.add("title", _title)
				.add("firstName", _firstName)
				.add("lastName", _lastName)
				.add("additionalTitle", _additionalTitle)
				.toString();
	}
}
