/*
 * Immutable holder for eight user text values (names, email, password and activation URL). Each
 * getter turns a stored null into an empty string, while toString shows the stored values and
 * masks the password.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

/**
 * Container class for user data.
 */
public class UserData {

  private final String _fullName;
  private final String _firstName;
  private final String _lastName;
  private final String _prefix;
  private final String _suffix;
  private final String _email;
  private final String _password;
  private final String _activationUrl;

  /**
   * Any argument may be null; values are stored as given and only normalized when read.
   */
  public UserData(String fullName, String firstName, String lastName, String prefix, String suffix, String email,
      String password, final String activationUrl) {
    _fullName = fullName;
    _firstName = firstName;
    _lastName = lastName;
    _prefix = prefix;
    _suffix = suffix;
    _email = email;
    _password = password;
    _activationUrl = activationUrl;
  }

  /**
   * Returns "" instead of null, so a person created without a full name yields an empty string
   * here.
   */
  public String getFullName() {
    return Strings.nullToEmpty(_fullName);
  }

  public String getFirstName() {
    return Strings.nullToEmpty(_firstName);
  }

  public String getLastName() {
    return Strings.nullToEmpty(_lastName);
  }

  public String getPrefix() {
    return Strings.nullToEmpty(_prefix);
  }

  public String getSuffix() {
    return Strings.nullToEmpty(_suffix);
  }

  public String getEmail() {
    return Strings.nullToEmpty(_email);
  }

  public String getPassword() {
    return Strings.nullToEmpty(_password);
  }

  public String getActivationUrl() {
    return Strings.nullToEmpty(_activationUrl);
  }

  /**
   * Uses the raw fields, so an absent value prints as null here though its getter returns "".
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("fullName", _fullName)
        .add("firstName", _firstName)
        .add("lastName", _lastName)
        .add("prefix", _prefix)
        .add("suffix", _suffix)
        .add("email", _email)
        .add("password", "********")
        .add("activationUrl", _activationUrl)
        .toString();
  }
}
