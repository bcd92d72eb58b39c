package de.braretix.onx.person.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * user input data for the registration process
 */
public class RegistrationModel {

  /**
   * title
   */
  @Field(id="person.title")
  private String _title;

  /**
   * firstname
   */
  @Field(id="person.firstname", required=true)
  private String _firstname;

  /**
   * lastname
   */
  @Field(id="person.lastname", required=true)
  private String _lastname;

  /**
   * birthday
   */
  @Field(id="person.birthday")
  private DateWithoutTimezone _birthday;

  /**
   * email
   */
  @Field(id="person.email", required=true)
  private String _email;
  
  /**
	 * password
	 */
  @Field(id="person.password", required=true)
  private String _password;

  /**
   * accepted terms
   */
  @Field(id="person.terms")
  private boolean _termsAccepted;

  /**
   * additional terms that can be activated
   */
  @Field(id="person.additionalTerms")
  private boolean _additionalTermsAccepted;

  /**
   * inviter hash secret value
   */
  private String _inviterHash;

  /**
   * entityId
   */
  private EntityId _entityId;

  /**
   * Additional Title (UI will show this instead of the title created from firstname and lastname)
   */
  @Field(id="person.additionalTitle")
  private String _additionalTitle;

  private TenantId _tenantId;
  
  /**
   * Profile attributes
   */
  private ImmutableMap<String, ProfileAttributeBlock> _profileAttributes = ImmutableMap.of();

  /**
   * Returns the firstname
   *
   * @return the firstname
   */
  @CheckForNull
  public String getFirstname() {
    return _firstname;
  }

  /**
   * Sets the firstname
   *
   * @param firstname
   *          the firstname to set
   */
  public void setFirstname(@Nullable final String firstname) {
    _firstname = firstname;
  }

  /**
   * Returns the lastname
   *
   * @return the lastname
   */
  @CheckForNull
  public String getLastname() {
    return _lastname;
  }

  /**
   * Sets the lastname
   *
   * @param lastname
   *          the lastname to set
   */
  public void setLastname(@Nullable final String lastname) {
    _lastname = lastname;
  }

  /**
   * Returns the birthday
   *
   * @return the birthday
   */
  @CheckForNull
  public DateWithoutTimezone getBirthday() {
      return _birthday;
  }

  /**
   * Sets the birthday
   *
   * @param birthday
   *          the birthday to set
   */
  public void setBirthday(@Nullable final DateWithoutTimezone birthday) {
    _birthday = birthday;
  }

  /**
   * Returns the email
   *
   * @return the email
   */
  @CheckForNull
  public String getEmail() {
    return _email;
  }

  /**
   * Sets the email
   *
   * @param email
   *          the email to set
   */
  public void setEmail(@Nullable final String email) {
    _email = email;
  }

  /**
	 * Returns the password
	 *
	 * @return the password
	 */
  @CheckForNull
	public String getPassword() {
		return _password;
	}
  
  /**
   * Sets the password
   *
   * @param password the password to set
   */
  public void setPassword(@Nullable final String password) {
  	_password = password;
  }
  
  /**
   * Returns whether the terms were accepted
   *
   * @return true if the terms were accepted
   */
  public boolean isTermsAccepted() {
    return _termsAccepted;
  }

  /**
   * Sets whether the terms were accepted
   *
   * @param termsAccepted
   *          the termsAccepted to set
   */
  public void setTermsAccepted(final boolean termsAccepted) {
    _termsAccepted = termsAccepted;
  }

  /**
   * Returns whether the additional terms were accepted
   *
   * @return true if the additional terms were accepted
   */
  public boolean isAdditionalTermsAccepted() {
    return _additionalTermsAccepted;
  }

  /**
   * Sets whether the additional terms were accepted
   *
   * @param additionalTermsAccepted
   *          the additionalTermsAccepted to set
   */
  public void setAdditionalTermsAccepted(final boolean additionalTermsAccepted) {
    _additionalTermsAccepted = additionalTermsAccepted;
  }

  /**
   * Returns the inviter hash secret value.
   *
   * @return inviter hash secret value or null
   */
  @CheckForNull
  public String getInviterHash() {
    return _inviterHash;
  }

  /**
   * Sets the inviter hash secret value
   *
   * @param inviterHash
   *          inviter hash secret value
   */
  public void setInviterHash(@Nullable final String inviterHash) {
    _inviterHash = inviterHash;
  }

  /**
   * Returns the entityId
   *
   * @return the entityId
   */
  @CheckForNull
  public EntityId getEntityId() {
    return _entityId;
  }

  /**
   * Sets the entityId
   *
   * @param entityId
   *          the entityId to set
   */
  public void setEntityId(@Nullable final EntityId entityId) {
    _entityId = entityId;
  }

  /**
   * Returns the tenantId
   *
   * @return the tenantId
   */
  @Nonnull
  public TenantId getTenantId() {
    // Returns whatever setTenantId stored. The field has no default, so the value depends on the
    // caller having set it first.
    return _tenantId;
  }

  /**
   * Sets the tenantId
   *
   * @param tenantId
   *          the tenantId to set
   */
  public void setTenantId(final TenantId tenantId) {
    _tenantId = tenantId;
  }

  /**
   * Returns the additionalTitle
   *
   * @return the additionalTitle
   */
  @CheckForNull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  /**
   * Sets the additionalTitle
   *
   * @param additionalTitle
   *          the additionalTitle to set
   */
  public void setAdditionalTitle(@Nullable final String additionalTitle) {
    _additionalTitle = additionalTitle;
  }

  /**
   * Returns the title, which is an informal salutation name including
   * nobility and/or professional title
   *
   * @return the title
   */
  @CheckForNull
  public String getTitle() {
    return _title;
  }

  /**
   * Sets the title
   *
   * @param title
   *          the title to set
   */
  public void setTitle(@Nullable final String title) {
    _title = title;
  }

  /**
   * Never null once constructed: the field starts as an empty map and the setter replaces null
   * with an empty map. Callers can iterate without a null check.
   */
  @Nonnull
  public ImmutableMap<String, ProfileAttributeBlock> getProfileAttributes() {
    return _profileAttributes;
  }

  public void setProfileAttributes(@Nullable final ImmutableMap<String, ProfileAttributeBlock> profileAttributes) {
    if (profileAttributes != null) {
      _profileAttributes = profileAttributes;
    } else {
      _profileAttributes = ImmutableMap.of();
    }
  }

  /**
   * The password is shown only as "***" when set, or null when unset, so the plain value never
   * appears in log output. Profile attributes are reduced to their count; for example, three
   * blocks print as 3.
   */
  @Override
  public String toString() {
    // Every field is listed here, so a new field must be added explicitly if it should show up in
    // logs.
    return MoreObjects.toStringHelper(this)
        .add("title", _title)
        .add("firstname", _firstname)
        .add("lastname", _lastname)
        .add("birthday", _birthday)
        .add("email", _email)
        .add("password", _password == null ? null : "***")
        .add("termsAccepted", _termsAccepted)
        .add("additionalTermsAccepted", _additionalTermsAccepted)
        .add("inviterHash", _inviterHash)
        .add("entityId", _entityId)
        .add("tenantId", _tenantId)
        .add("additionalTitle", _additionalTitle)
        .add("profileAttributes", _profileAttributes == null ? null : _profileAttributes.size())
        .toString();
  }
}
