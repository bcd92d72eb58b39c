package de.braretix.onx.person.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Person-Class that contains all the settable and interesting fields.
 */
public class DBPerson implements Identifiable<PersonId>, Serializable {

  /* Utility functions */
  public static final Function<DBPerson, String> TO_FULL_NAME = new NullPermeableFunction<DBPerson, String>() {
    @Override
    public String applySafe(DBPerson person) {
      return person.getFullName();
    }
  };

  public static final Function<DBPerson, String> TO_LAST_NAME = new NullPermeableFunction<DBPerson, String>() {
    @Override
    public String applySafe(DBPerson person) {
      return person.getLastName();
    }
  };

  public static final Function<DBPerson, String> TO_EMAIL = new NullPermeableFunction<DBPerson, String>() {
    @Override
    public String applySafe(DBPerson person) {
      return person.getEmail();
    }
  };

  public static final Function<DBPerson, String> TO_SHORTNAME = new NullPermeableFunction<DBPerson, String>() {
    @Override
    public String applySafe(DBPerson person) {
      return person.getShortName();
    }
  };

  public static final Predicate<DBPerson> CAN_LOGIN = new NullIsFalsePredicate<DBPerson>() {

    @Override
    protected boolean applySafe(DBPerson input) {
      // A null person counts as unable to log in.
      return input.canLogin();
    }

  };

  public static final Predicate<? super DBPerson> NOT_DELETED = new NullIsFalsePredicate<DBPerson>() {
    @Override
    protected boolean applySafe(DBPerson input) {
      // A null person is not counted as not deleted, so the predicate rejects it.
      return !input.isDeleted();
    }
  };

  public static final Predicate<? super DBPerson> IS_ACTIVE = new NullIsFalsePredicate<DBPerson>() {
    @Override
    protected boolean applySafe(DBPerson input) {
      return input.isActive();
    }
  };

  public static final Function<DBPerson, String> GET_LANGUAGE = new NullPermeableFunction<DBPerson, String>() {
    @Override
    protected String applySafe(DBPerson input) {
      return input.getLanguageId();
    }
  };

  public static final Ordering<DBPerson> BY_LASTNAME_ASC = new Ordering<DBPerson>() {

    @Override
    public int compare(DBPerson left, DBPerson right) {
      // Uses natural string order, which is case-sensitive. A null last name on either side makes
      // the comparison fail.
      return Ordering.natural().compare(left.getLastName(), right.getLastName());
    }

  };

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1L;
  /** Person id. */
  private PersonId _id;
  /** Global unique identifier. */
  private UUID _uid;
  /** Tenant id. */
  private TenantId _tenantId;
  /** Title of the person. */
  @Field(id = "person.title")
  private String _title;
  /** Fist name of the person. */
  @Field(id = "person.firstname", required = true)
  private String _firstName;
  /** Last name of the person. */
  @Field(id = "person.lastname", required = true)
  private String _lastName;
  /** Login email address for the person. */
  @Field(id = "person.email", required = true)
  private String _email;
  /** New login email address for the person, if changed. */
  private String _newmail;
  /** Birthday of the person. */
  @Field(id = "person.birthday", required = false)
  private DateWithoutTimezone _birthday;
  /** Birthday visibility of the person. */
  private BirthdayVisibility _birthdayVisibility;
  /** The profile image. */
  private String _image;
  /** Language the person speaks. */
  private String _languageId;
  /** TimeZone the person is located in. */
  private TimeZone _timeZone;
  /** Indicates whether the person's account is active. */
  private boolean _active;
  /** Indicates whether the person has alreday accepted the AGB. */
  @Field(id = "person.terms")
  private Boolean _termsAccepted;
  /** XML content of the person free tags object. */
  private String _tags;
  /** The hashed password of the person. */
  private String _passwordHash;
  /** Indicates whether the person is blocked. */
  private boolean _blocked;
  /** The date the user last logged in. */
  private DateWithoutTimezone _lastLoginDate;
  /** Additional title of the person (e.g. university degree). */
  @Field(id = "person.additionalTitle")
  private String _additionalTitle;
  /** The modify date of the object. */
  private Date _modifyDate;
  /** The create date of the object. */
  private Date _createDate;
  /** Indicates whether this person is deleted. */
  private boolean _deleted = false;

  /**
   * Creates an empty person instance.
   */
  public DBPerson() {
    // do nothing here
  }

  /**
   * Copies every field except the password hash, which is carried over unchanged. The modify and
   * create dates are cloned, so changing them on the copy leaves the source untouched.
   */
  public DBPerson(@Nonnull DBPerson from) {
    _modifyDate = Dates.clone(from._modifyDate);
    _createDate = Dates.clone(from._createDate);
    _id = from._id;
    _uid = from._uid;
    _tenantId = from._tenantId;
    _timeZone = from._timeZone;
    _firstName = from._firstName;
    _lastName = from._lastName;
    _email = from._email;
    _newmail = from._newmail;
    _birthday = from._birthday;
    _birthdayVisibility = from._birthdayVisibility;
    _image = from._image;
    _languageId = from._languageId;
    _active = from._active;
    _termsAccepted = from._termsAccepted;
    _tags = from._tags;
    _passwordHash = from._passwordHash;
    _blocked = from._blocked;
    _lastLoginDate = from._lastLoginDate;
    _additionalTitle = from._additionalTitle;
    _deleted = from._deleted;
    _title = from._title;
  }

  /**
   * Person id.
   *
   * @return the person id
   */
  @Override
  public final PersonId getId() {
    return _id;
  }

  /**
   * Sets the person id.
   *
   * @param id the person id
   */
  public final void setId(final PersonId id) {
    this._id = id;
  }

  /**
   * Global unique identifier.
   *
   * @return the person global unique identifier
   */
  public final UUID getUid() {
    return _uid;
  }

  /**
   * Person global unique identifier.
   *
   * @param uid the person global unique identifier
   */
  public final void setUid(final UUID uid) {
    this._uid = uid;
  }

  /**
   * The tenant id the person belongs to.
   *
   * @return the tenant id
   */
  @CheckForNull
  public final TenantId getTenantId() {
    return _tenantId;
  }

  /**
   * Sets the tenant id.
   *
   * @param tenantId the tenant id
   */
  public final void setTenantId(final TenantId tenantId) {
    this._tenantId = tenantId;
  }

  /**
   * Title of the person.
   *
   * @return the title of the person
   */
  public final String getTitle() {
    return this._title;
  }

  /**
   * Sets the title of the person.
   *
   * @param title the title of the person
   */
  public final void setTitle(final String title) {
    this._title = title;
  }

  /**
   * First name of the person.
   *
   * @return the first name of the person
   */
  public final String getFirstName() {
    return this._firstName;
  }

  /**
   * Sets the first name of the person.
   *
   * @param firstName the first name of the person
   */
  public final void setFirstName(final String firstName) {
    this._firstName = firstName;
  }

  /**
   * Last name of the person.
   *
   * @return the last name of the person
   */
  public final String getLastName() {
    return this._lastName;
  }

  /**
   * Sets the last name of the person.
   *
   * @param lastName the last name of the person
   */
  public final void setLastName(final String lastName) {
    this._lastName = lastName;
  }

  /**
   * Login email for the person.
   *
   * @return the login email of the person
   */
  public String getEmail() {
    return this._email;
  }

  /**
   * Sets the login email for the person.
   *
   * @param email the login email for the person
   */
  public final void setEmail(final String email) {
    this._email = email;
  }

  /**
   * Birthday of the person.
   *
   * @return the birthday of the person
   */
  @CheckForNull
  public final DateWithoutTimezone getBirthday() {
    // Returns a clone, so callers cannot change the stored birthday through the returned value.
    return Dates.clone(this._birthday);
  }

  /**
   * Sets the birthday of the person.
   *
   * @param birthday the birthday of the person
   */
  public final void setBirthday(@Nullable final DateWithoutTimezone birthday) {
    // The value is cloned on the way in as well, so the caller's object stays separate from this
    // person.
    this._birthday = Dates.clone(birthday);
  }

  /**
   * Profile image of the person.
   *
   * @return the profile image of the person
   */
  @CheckForNull
  public final String getImage() {
    return this._image;
  }

  /**
   * Sets the profile image of the person.
   *
   * @param image the profile image of the person
   */
  public final void setImage(final String image) {
    this._image = image;
  }

  /**
   * The language id.
   *
   * @return the language id
   */
  @CheckForNull
  public final String getLanguageId() {
    return this._languageId;
  }

  /**
   * Sets the language id of the person.
   *
   * @param languageId the language id
   */
  public final void setLanguageId(final String languageId) {
    this._languageId = languageId;
  }

  /**
   * The timezone of the person.
   *
   * @return the timezone
   */
  @CheckForNull
  public final TimeZone getTimeZone() {
    return this._timeZone;
  }

  /**
   * Sets the timezone of the person.
   *
   * @param timeZone the timezone
   */
  public final void setTimeZone(final TimeZone timeZone) {
    this._timeZone = timeZone;
  }

  /**
   * Free tags XML content.
   *
   * @return the free tags XML content
   */
  public final String getTags() {
    return this._tags;
  }

  /**
   * Sets the free tags XML content.
   *
   * @param tags the free tags XML content
   */
  public final void setTags(final String tags) {
    this._tags = tags;
  }

  /**
   * Indicates if the person is active. Users with inactive accounts cannot log
   * into the system.
   *
   * @return {@code true} if the person is active, {@code false} otherwise
   */
  public final boolean isActive() {
    return this._active;
  }

  /**
   * Sets if the person has an active account.
   *
   * @param active {@code true} sets the person active
   */
  public final void setActive(final boolean active) {
    this._active = active;
  }

  /**
   * Returns the status if the person has already accepted the AGB.
   *
   * @return true, if the person has accepted the AGB
   */
  public final Boolean getTermsAccepted() {
    return _termsAccepted;
  }

  /**
   * Sets the status if the user has accepted the AGB.
   *
   * @param termsAccepted user has accepted AGB?
   */
  public final void setTermsAccepted(final Boolean termsAccepted) {
    this._termsAccepted = termsAccepted;
  }

  /**
   * Returns full name.
   *
   * @return full name
   */
  @Nonnull
  public final String getFullName() {
    // The title is included only when it is not blank, and the additional title only when it is
    // not blank. A null first or last name is appended as the text "null". For example, title
    // "Dr", first name "Ann", last name "Lee" and additional title "PhD" give "Dr Ann Lee, PhD".
    // With a blank title, the same person gives "Ann Lee, PhD".
    final StringBuilder result = new StringBuilder();
    if ((this._title != null) && (this._title.trim().length() > 0)) {
      result.append(this._title);
      result.append(" ");
    }
    result.append(this._firstName).append(" ").append(this._lastName);
    if ((this._additionalTitle != null) && (this._additionalTitle.trim().length() > 0)) {
      result.append(", ").append(_additionalTitle);
    }
    return result.toString();
  }

  public final String getShortName() {
    // Unlike the full name, this leaves out both titles. For example, the person above gives "Ann
    // Lee".
    return this._firstName + " " + this._lastName;
  }

  /**
   * Returns birthday visibility.
   *
   * @return birthday visibility
   */
  public final BirthdayVisibility getBirthdayVisibility() {
    return _birthdayVisibility;
  }

  /**
   * Sets the birthday visibility.
   *
   * @param birthdayVisibility birthday visibility
   */
  public final void setBirthdayVisibility(final BirthdayVisibility birthdayVisibility) {
    this._birthdayVisibility = birthdayVisibility;
  }

  /**
   * Returns the hash value of the user's password.
   *
   * @return the hash value of the user's password.
   */
  public final String getPasswordHash() {
    return _passwordHash;
  }

  /**
   * Sets the hash value of the user's password.
   *
   * @param passwordHash the hash value of the user's password.
   */
  public final void setPasswordHash(final String passwordHash) {
    this._passwordHash = passwordHash;
  }

  /**
   * Getter for newmail. The newmail property holds the new email address used
   * to confirm email address change.
   *
   * @return the newmail
   */
  public final String getNewmail() {
    return _newmail;
  }

  /**
   * Setter for newmail. The newmail property holds the new email address used
   * to confirm email address change.
   *
   * @param newmail the newmail to set
   */
  public final void setNewmail(final String newmail) {
    this._newmail = newmail;
  }

  /**
   * Getter for blocked flag. Blocked users cannot login.
   *
   * @return true if the user is blocked, false otherwise
   */
  public final boolean isBlocked() {
    return _blocked;
  }

  /**
   * Setter for blocked. Blocked users cannot login. This applies regardless of
   * the active flag. A user must be active and not blocked to sucessfully
   * login.
   *
   * @param blocked blocked user?
   */
  public final void setBlocked(final boolean blocked) {
    this._blocked = blocked;
  }

  /**
   * Getter for lastLoginDate.
   *
   * @return the date of last successful login
   */
  public final DateWithoutTimezone getLastLoginDate() {
    return _lastLoginDate;
  }

  /**
   * Setter for last login date.
   *
   * @param lastLoginDate date of last successful login
   */
  public final void setLastLoginDate(final DateWithoutTimezone lastLoginDate) {
    this._lastLoginDate = lastLoginDate;
  }

  /**
   * Getter for additionalTitle.
   *
   * @return the additionalTitle
   */
  public final String getAdditionalTitle() {
    return _additionalTitle;
  }

  /**
   * Setter for additionalTitle.
   *
   * @param additionalTitle the additionalTitle to set
   */
  public final void setAdditionalTitle(final String additionalTitle) {
    this._additionalTitle = additionalTitle;
  }

  /**
   * The date the object was last modified.
   *
   * @return modification date
   */
  public final Date getModifyDate() {
    // The date is cloned both here and in the setter, so the stored date can only change through
    // setModifyDate.
    return Dates.clone(this._modifyDate);
  }

  /**
   * Sets the modification date.
   *
   * @param modifyDate the modification date
   */
  public final void setModifyDate(final Date modifyDate) {
    this._modifyDate = Dates.clone(modifyDate);
  }

  /**
   * The date the object was created.
   *
   * @return create date
   */
  public final Date getCreateDate() {
    return Dates.clone(this._createDate);
  }

  /**
   * Sets create date
   *
   * @param createDate the create date
   */
  public final void setCreateDate(final Date createDate) {
    this._createDate = Dates.clone(createDate);
  }

  /**
   * Returns if the person is deleted.
   *
   * @return deleted flag
   */
  public final boolean isDeleted() {
    return _deleted;
  }

  /**
   * Sets if the person is deleted.
   *
   * @param deleted deleted flag
   */
  public final void setDeleted(final boolean deleted) {
    this._deleted = deleted;
  }

  public boolean canLogin() {
    // A person can log in only when active, not blocked and not deleted. Any one of these flags
    // alone is enough to deny login.
    return _active && !_blocked && !_deleted;
  }

  @Override
  public String toString() {
    // The password hash is left out of this output, while the email and the other fields are
    // printed.
    return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("uid", _uid)
            .add("tenantId", _tenantId)
            .add("title", _title)
            .add("firstName", _firstName)
            .add("lastName", _lastName)
            .add("email", _email)
            .add("newmail", _newmail)
            .add("birthday", _birthday)
            .add("birthdayVisibility", _birthdayVisibility)
            .add("image", _image)
            .add("languageId", _languageId)
            .add("timeZone", _timeZone)
            .add("active", _active)
            .add("termsAccepted", _termsAccepted)
            .add("tags", _tags)
            .add("blocked", _blocked)
            .add("lastLoginDate", _lastLoginDate)
            .add("additionalTitle", _additionalTitle)
            .add("modifyDate", _modifyDate)
            .add("createDate", _createDate)
            .add("deleted", isDeleted())
            .toString();
  }

}
