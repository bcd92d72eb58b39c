/*
 * Declares validation of whole persons, account settings and name settings against their old
 * values, of registration input and of passwords. It also exposes field length limits, the
 * registration field names and a check whether an account exists for an email. Most results key
 * their errors by a string and return them instead of throwing.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.NameSettings;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Validates person data: names, email addresses, passwords and registration fields.
 */
public interface PersonValidator {

    ImmutableMap<String, Integer> getFieldLengths();

    /**
     * Takes the new and the old person so checks can compare them; the account-settings overload
     * below returns a multimap instead of a map.
     */
    Map<String, Collection<ValidationError>> validate( DBPerson newPerson, DBPerson oldPerson);

    ImmutableListMultimap<String, ValidationError> validate( DBAccountSettings newSettings, DBAccountSettings oldSettings);

    Map<String, Collection<ValidationError>> validate( PersonId userId, NameSettings newSettings, NameSettings oldSettings);

    boolean accountExists(String email);

    ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields( RegistrationModel registrationModel);

    ImmutableListMultimap<String, ValidationError> validateEmailAndPasswordOnly( RegistrationModel registrationModel);

    List<ValidationResult> validatePassword(String password);

    ImmutableList<String> getRegistrationFields();
}
