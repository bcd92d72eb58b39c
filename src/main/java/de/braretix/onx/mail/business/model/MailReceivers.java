package de.braretix.onx.mail.business.model;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Strings;

import de.braretix.onx.person.model.DBPerson;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates {@link MailReceiver}s.
 */
@ParametersAreNonnullByDefault
public final class MailReceivers {

    private MailReceivers() {
    }

    /**
     * The person, in the person's language (the default language if none is set).
     */
    @Nonnull
    public static MailReceiver forPerson(final DBPerson person, final Settings settings) {
        // A null or empty language falls back to the default language. Only a language is set,
        // never a country: "de" gives the locale "de".
        final String language = person.getLanguageId();
        return new MailReceiver(person.getEmail(), person.getFullName(),
                new Locale(Strings.isNullOrEmpty(language) ? settings.defaultLanguage() : language));
    }

    /**
     * An address, in the default language.
     */
    @Nonnull
    public static MailReceiver forEmail(final String email, final Settings settings) {
        // No name is known for a bare address.
        return new MailReceiver(email, null, new Locale(settings.defaultLanguage()));
    }
}
