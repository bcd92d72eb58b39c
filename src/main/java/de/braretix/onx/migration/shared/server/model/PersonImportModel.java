/*
 * Holds the state of one person during an import: the DBPerson being written, its external id of
 * type T, the raw imported values per field name, per-field parameters, profile attribute blocks
 * by section name, and group memberships to add or remove. Setters for active and blocked update
 * both this model and the wrapped person. Subclasses supply the visitor dispatch in accept. Static
 * helpers turn lists of models into person ids or external ids.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * model class for imported
 * {@link de.braretix.onx.person.model.DBPerson}
 *
 */
@ParametersAreNonnullByDefault
public abstract class PersonImportModel<T>
    implements ImportModel {

  /**
   * Maps a null model to null; otherwise it reads the id from the wrapped person, not from the
   * external id.
   */
  public static final Function<PersonImportModel<?>, PersonId> TO_PERSON_ID = input -> input != null ? input.getPerson().getId() : null;
  /**
   * Tests the wrapped person's active flag, not the _active field, so persons that were already
   * active count even if setActive was never called.
   */
  private static final Predicate<PersonImportModel<?>> ACTIVE_PERSONS = input -> input != null
      && input.getPerson().isActive();
  /**
   * Keeps every value read for a field in arrival order, so one field name can carry several
   * values; the getter hands out this live multimap.
   */
  private final ArrayListMultimap<String, Object> _importedValues = ArrayListMultimap.create();
  private final Set<String> _preProcessedFieldNames = Sets.newHashSet();
  private final Map<String, Properties> _fieldParameter = new HashMap<>();
  private final T _externalId;
  /**
   * Both membership lists start as immutable empty lists; the setters replace the reference rather
   * than add to it, so adding through the getter before a setter call throws
   * UnsupportedOperationException.
   */
  private List<UserGroupId> _addedUserGroupMemberships = List.of();
  private List<UserGroupId> _removedUserGroupMemberships = List.of();
  private final Map<String, ProfileAttributeBlock> _attributeBlocksBySectionName = new HashMap<>();
  private DBPerson _person;
  private String _plainPassword;
  private boolean _new;
  /**
   * Null means setActive was never called on this model, which is how a caller can tell an
   * explicit choice from the person's stored state.
   */
  private Boolean _active = null;
  private Boolean _blocked = null;
  private TenantId _tenantId = null;

  /**
   * @param person
   *          the person, which shall be imported
   * @param externalId
   *          external id of the imported user
   */
  public PersonImportModel(DBPerson person, T externalId) {
    _person = person;
    _externalId = externalId;
  }

  /**
   * Keeps active persons, maps to external ids, drops null ids and collects into a set, so
   * duplicates collapse; active models with ids A, A and null yield {A}.
   */
  @Nonnull
  public static <I> Set<I> toExternalIdsOfActiveUsers(List<? extends PersonImportModel<I>> importedPersons) {
    return importedPersons.stream().filter(ACTIVE_PERSONS).map(PersonImportModel::getExternalId)
        .filter(Objects::nonNull).collect(Collectors.toSet());
  }

  public void setPerson(DBPerson person) {
    _person = person;
  }

  @Nonnull
  public ListMultimap<String, Object> getImportedValues() { return _importedValues; }

  /**
   * A second call for the same field replaces the earlier properties rather than merging them.
   */
  public void addFieldParameters(final String juCoFieldName, final Properties properties) {
    _fieldParameter.put(juCoFieldName, properties);
  }

  /**
   * Returns null both when the field has no properties and when the named property is absent from
   * them.
   */
  @CheckForNull
  public String getFieldParameter(final String juCoFieldName, final String parameterName) {
    final var parameters = _fieldParameter.get(juCoFieldName);
    return parameters == null ? null : parameters.getProperty(parameterName);
  }

  @Nonnull
  public DBPerson getPerson() {
    return _person;
  }

  @Nonnull
  public Map<String, ProfileAttributeBlock> getProfileAttributeBlocks() {
    return _attributeBlocksBySectionName;
  }

  public void addProfileAttributeBlock(String sectionName, ProfileAttributeBlock block) {
    _attributeBlocksBySectionName.put(sectionName, block);
  }

  public boolean isNew() {
    return _new;
  }

  public void setNew(final boolean isNewUser) {
    _new = isNewUser;
  }

  @CheckForNull
  public String getPlainPassword() {
    return _plainPassword;
  }

  public void setPlainPassword(String plainPassword) {
    _plainPassword = plainPassword;
  }

  @Nonnull
  public T getExternalId() {
    return _externalId;
  }

  /**
   * Returns null here; this method is not final, so a subclass may supply a second id.
   */
  @CheckForNull
  public T getFallbackExternalId() {
    return null;
  }

  @CheckForNull
  public abstract <R> R accept(PersonImportModelVisitor<R> visitor);

  /**
   * Takes the first value stored under "person.email", or null when there is none; a non-String
   * value there makes the cast fail.
   */
  @CheckForNull
  public String getImportedEmail() {
    return (String) Iterables.getFirst(_importedValues.get("person.email"), null);
  }

  public void addPreProcessedFieldName(String fieldName) {
    _preProcessedFieldNames.add(fieldName);
  }

  @Nonnull
  public Set<String> getPreProcessedFieldNames() {
    return _preProcessedFieldNames;
  }

  /**
   * Null-tolerant mapper from a model to its external id, typed by the id class I.
   */
  @Nonnull
  public static <I> Function<PersonImportModel<I>, I> toExternalId() {
    return input -> input != null ? input.getExternalId() : null;
  }

  /**
   * Sets both the tracked flag and the person, so isActive afterwards returns this value instead
   * of null.
   */
  public void setActive(boolean active) {
    _active = active;
    _person.setActive(active);
  }

  public void setBlocked(boolean blocked) {
    _blocked = blocked;
    _person.setBlocked(blocked);
  }

  @CheckForNull
  public Boolean isActive() { return _active; }

  @CheckForNull
  public Boolean isBlocked() { return _blocked; }

  @Nonnull
  public List<UserGroupId> getAddedUserGroupMemberships() {
    return _addedUserGroupMemberships;
  }

  public void setAddedUserGroupMemberships(List<UserGroupId> userGroupMemberships) {
    _addedUserGroupMemberships = userGroupMemberships;
  }

  @Nonnull
  public List<UserGroupId> getRemovedUserGroupMemberships() {
    return _removedUserGroupMemberships;
  }

  public void setRemovedUserGroupMemberships(List<UserGroupId> userGroupMemberships) {
    _removedUserGroupMemberships = userGroupMemberships;
  }

  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

  public void setTenantId(final TenantId tenantId) {
    _tenantId = tenantId;
  }

  /**
   * The password is masked, and field parameters and membership lists are shown as sizes only.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("person", _person)
        .add("importedValues", _importedValues)
        .add("preProcessedFieldNames", _preProcessedFieldNames)
        .add("fieldParameter", _fieldParameter.size())
        .add("externalId", _externalId)
        .add("plainPassword", "********")
        .add("new", _new)
        .add("addedUserGroupMemberships", _addedUserGroupMemberships.size())
        .add("removedUserGroupMemberships", _removedUserGroupMemberships.size())
        .add("tenantId", _tenantId)
        .toString();
  }
}
