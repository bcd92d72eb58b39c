/*
 * Listens on a Guava event bus for person data changes made by users, and emails a configured
 * recipient when an existing profile changes in any of a configured set of fields. Fields are
 * matched by the id of the @Field annotation on DBPerson's declared fields and read by reflection,
 * both to compare old with new data and to fill the mail's profile data map. Spring sets the
 * recipient and the field list through setters, and afterPropertiesSet then checks that both are
 * present; events should only arrive after that, since the handler reads the field set directly.
 */
package de.braretix.onx.events.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModelImpl;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.model.DBPerson;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Sends an email on a profile change if any of the given fields have changed in
 * the user's profile. The email fields as well as the mail receiver can be
 * configured in the spring configuration.
 * 
 * 
 */
public class SendEmailOnProfileChangedEventHandlerImpl implements ServerEventHandler, InitializingBean
{

    private static final Logger LOG = LoggerFactory
            .getLogger(SendEmailOnProfileChangedEventHandlerImpl.class);

    /**
     * Annotation ids of the DBPerson fields that are compared and copied into the mail; being a
     * set, duplicate ids from the configured list collapse while the order of first occurrence is
     * kept.
     */
    private ImmutableSet<String> _personFieldsForEmail;
    private final MailService _mailService;
    private final Settings _settings;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final InternalLinkService _internalLinkService;

    /**
     * Address passed to MailReceivers.forEmail for every mail this handler builds.
     */
    private String _emailRecipient;

    @Autowired
    @ParametersAreNonnullByDefault
    public SendEmailOnProfileChangedEventHandlerImpl(MailService profileDataMailService, Settings settings,
            PersonImportMappingDAO personImportMappingDAO, InternalLinkService internalLinkService)
    {
        super();
        this._mailService = profileDataMailService;
        this._settings = settings;
        this._personImportMappingDAO = personImportMappingDAO;
        this._internalLinkService = internalLinkService;
    }

    public void setEmailRecipient(@Nonnull String emailRecipient)
    {
        _emailRecipient = emailRecipient;
    }

    String getEmailRecipient()
    {
        return _emailRecipient;
    }

    public void setPersonFieldsForEmail(@Nonnull List<String> personFieldsForEmail)
    {
        // Copies the list, so later changes to the caller's list do not reach the handler; for
        // example ["email", "phone", "email"] becomes {email, phone}.
        _personFieldsForEmail = ImmutableSet.copyOf(personFieldsForEmail);
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Runs after Spring has applied the setters, so a missing property fails bean creation
        // instead of causing a NullPointerException on the first event.
        Assert.notNull(_personFieldsForEmail, "Property 'personFieldsForEmail' is required.");
        Assert.notNull(_emailRecipient, "Property 'emailRecipient' is required.");
    }

    @Nonnull
    ImmutableSet<String> getPersonFieldsForEmail()
    {
        return _personFieldsForEmail;
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onProfileChangedEvent(@Nonnull PersonDataChangedEventByUser event)
    {
        // Missing old data marks a newly created profile, which never triggers a mail, although
        // hasChangedValues on its own would report it as changed.
        final boolean isNewProfile = event.getOldData() == null;
        final PersonId personId = event.getPersonId();

        if (!isNewProfile && hasChangedValues(_personFieldsForEmail, event.getOldData(), event.getNewData()))
        {
            final ProfileDataMailModel mailModel = createProfileDataMailModel(event.getNewData());
            LOG.info("Profile data has changed for person {}. Email will be sent", personId);
            _mailService.sendProfileData(mailModel);

        }
        else
        {
            LOG.info("No changed profile data exist for profile with id {}. No email sent", personId);
        }

    }

    @Nonnull
    protected ProfileDataMailModel createProfileDataMailModel(@Nonnull DBPerson person)
    {
        final ProfileDataMailModelImpl result = new ProfileDataMailModelImpl();
        result.setEmail(person.getEmail());
        result.setFirstname(person.getFirstName());
        result.setLastname(person.getLastName());
        result.setPersonId(person.getId());
        result.setReceiver(MailReceivers.forEmail(_emailRecipient, _settings));

        // External id and profile URL are looked up for each mail, so every send calls the import
        // mapping DAO and the link service.
        result.setExternalId(_personImportMappingDAO.getExternalId(person.getId()));
        result.setUrl(_internalLinkService.getProfileUrl(person.getId(), InternalLinkService.LinkType.URL));

        final ImmutableMap.Builder<String, String> personDataBuilder = ImmutableMap.builder();
        // Iterates in the set's order, so the map keeps the configured field order; a field that
        // is null or unreadable is left out, so a person with email set and phone null yields only
        // an email entry.
        for (String fieldName : _personFieldsForEmail)
        {
            // Errors are caught per field, so one unreadable field does not stop the mail from
            // being built.
            try
            {
                final Object value = getValueByFieldName(person, fieldName);
                if (value != null)
                {
                    // Keys come from a set, so the builder never sees a duplicate key, which would
                    // make build() throw.
                    personDataBuilder.put(fieldName, value.toString());
                }
            }
            catch (IllegalArgumentException e)
            {
                LOG.error("Wrong arguments to get value for " + fieldName, e);
            }
            catch (IllegalAccessException e)
            {
                LOG.error("Cannot access field name " + fieldName, e);
            }
        }
        result.setProfileData(personDataBuilder.build());

        return result;
    }

    /**
     * Get the content of the person instance with the given field.
     * 
     * @param dbPerson
     *            instance to get the content from
     * @param personFieldName
     *            name of the field as defined in
     *            {@link de.braretix.onx.common.shared.model.Field#id()}
     * @return the content of the person instance with the given field or
     *         <code>null</code> if the field does not exist in {@link DBPerson}
     *         class or person instance does not contain a value for that field.
     */
    @CheckForNull
    static Object getValueByFieldName(@Nonnull DBPerson dbPerson, @Nonnull String personFieldName)
            throws IllegalArgumentException, IllegalAccessException
    {
        // Only fields declared directly on DBPerson are scanned, not inherited ones; the first
        // match by annotation id wins, and the scan is repeated on every call.
        for (Field classField : DBPerson.class.getDeclaredFields())
        {
            if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class))
            {
                // Needed so that get() also works on non-public fields; it is applied to every
                // annotated field visited, whether or not its id matches.
                classField.setAccessible(true);
                final de.braretix.onx.common.shared.model.Field fieldAnnotation = classField
                        .getAnnotation(de.braretix.onx.common.shared.model.Field.class);
                if (fieldAnnotation.id().equals(personFieldName))
                {
                    return classField.get(dbPerson);
                }
            }
        }
        return null;
    }

    private static boolean hasChangedValue(@Nonnull String personFieldName, @Nullable DBPerson oldData,
            @Nonnull DBPerson newData)
    {
        try
        {
            // Guava's Objects.equal is null-safe: two nulls count as equal and null against a
            // value counts as a change. Without old data the result is false.
            return oldData != null
                    && !Objects.equal(getValueByFieldName(oldData, personFieldName),
                            getValueByFieldName(newData, personFieldName));
        }
        catch (IllegalArgumentException e)
        {
            LOG.error("Wrong arguments to access " + personFieldName, e);
        }
        catch (IllegalAccessException e)
        {
            LOG.error("Could not access " + personFieldName, e);
        }
        // A field that cannot be read is logged and reported as unchanged, so on its own it never
        // triggers a mail.
        return false;
    }

    private static boolean hasChangedValues(@Nonnull ImmutableSet<String> personFieldNames, @Nullable DBPerson oldData,
            @Nonnull DBPerson newData)
    {
        // Starts as true without checking any field when there is no old data; otherwise the loop
        // stops at the first changed field, and an empty field set yields false.
        boolean hasChanged = oldData == null;
        final UnmodifiableIterator<String> it = personFieldNames.iterator();

        while (!hasChanged && it.hasNext())
        {
            final String fieldName = it.next();
            hasChanged = hasChangedValue(fieldName, oldData, newData);
        }

        return hasChanged;

    }

}
