package de.braretix.onx.person.business.util;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.shared.model.PersonFields;

/**
 * The static (not profile attribute) fields of the registration form.
 */
public final class RegistrationFieldUtil {

    /**
     * The fields every registration needs, in form order.
     */
    public static final ImmutableSet<String> REQUIRED_STATIC_FIELDS = ImmutableSet.of(
            PersonFields.FIELD_ID_EMAIL,
            PersonFields.FIELD_ID_PASSWORD,
            PersonFields.FIELD_ID_FIRSTNAME,
            PersonFields.FIELD_ID_LASTNAME);

    /**
     * All static fields a registration form may have.
     */
    public static final ImmutableSet<String> ALL_STATIC_FIELDS = ImmutableSet.<String> builder()
            .addAll(REQUIRED_STATIC_FIELDS)
            .add(PersonFields.FIELD_ID_TITLE)
            .add(PersonFields.FIELD_ID_ADDITIONAL_TITLE)
            .add(PersonFields.FIELD_ID_BIRTHDAY)
            .add(PersonFields.FIELD_ID_TERMS)
            .add(PersonFields.FIELD_ID_ADDITIONAL_TERMS)
            .build();

    /**
     * This class is not instantiable. Both sets keep their build order, so ALL_STATIC_FIELDS
     * starts with the four required fields.
     */
    private RegistrationFieldUtil() {
    }
}
