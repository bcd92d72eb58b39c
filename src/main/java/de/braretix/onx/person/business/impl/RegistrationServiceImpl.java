/*
 * Registers new persons and answers registration-form queries. The public entry points differ only
 * in the checks they run before the shared registerNewUser. register validates static and profile
 * fields, createProfile needs MANAGE on the caller's tenant plus static fields,
 * createProfileWithoutAuthCheck checks email and password, and
 * createProfileWithoutAuthCheckOrValidation checks nothing. registerNewUser then stores the
 * person, publishes its tenant membership, fires the collected events, saves dynamic profile
 * attributes and picks the account status. Validation failures become a multimap from field name
 * to message keys or codes; backend and unchecked failures are logged and rethrown as
 * TransactionSystemException.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.common.business.BackendException;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityInvitationWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.PersonRegisteredEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.util.RegistrationFieldUtil;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionSystemException;

@Service( "registrationService" )
public class RegistrationServiceImpl implements RegistrationService
{

    /**
     * Added to the current time of _clock to give the reset code's expiry, so a person registered
     * at 10:00 gets a code that expires at 10:00 the next day.
     */
    private static final Duration REGISTRATION_PASSWORD_RESET_CODE_LIFETIME = Duration.ofDays( 1 );
    private static final Logger LOG = LoggerFactory.getLogger( RegistrationServiceImpl.class );
    @Autowired
    private Settings _settings;
    @Autowired
    private PersonService _personService;
    @Autowired
    private VerificationCodeService _verificationCodeService;
    @Autowired
    private EntityService _entityService;
    @Autowired
    private EntityMemberService _entityMemberService;
    @Autowired
    private JCEventBus _eventBus;
    @Autowired
    private EntityMemberWorkflowService _entityMemberWorkflowService;
    @Autowired
    private EntityInvitationWorkflowService _entityInvitationService;
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;
    @Autowired
    private PersonValidator _personValidator;
    @Autowired
    private LanguageService _languageService;
    @Autowired
    private EntityChildrenService _entityChildrenService;
    @Autowired
    private ActivationLinkMailService _activateLinkMailService;
    @Autowired
    private RegistrationMailService _registrationMailService;
    @Autowired
    private PasswordResetCodeGenerator _resetCodeGenerator;
    @Autowired
    private ProfileService _profileService;
    @Autowired
    private PasswordEncoder _passwordEncoder;
    @Autowired
    private ConfigService _configService;
    @Autowired
    private TenantService _tenantService;
    @Autowired
    private Clock _clock;
    @Autowired
    private PasswordResetRequestService _passwordResetRequestService;
    @Autowired
    private EntityDAO _entityDao;
    @Autowired
    private LikeDAO _likeDao;


    @Override
    public RegistrationResult register( final RegistrationModel registrationModel, final String language )
    throws RegistrationValidationException
    {
        // Runs before anything is stored, so invalid input throws RegistrationValidationException
        // without creating a person.
        validate( registrationModel );

        try
        {
            // Passes autoActivated false, so the account stays inactive and gets an activation
            // mail whenever opt-in activation is enabled.
            final RegistrationResult result = registerNewUser( registrationModel, language, false,
                registrationModel.getTenantId() );

            // Posted only after registerNewUser returns, so a failure while saving attributes or
            // setting the status means no PersonRegisteredEvent, even though the person was
            // already saved.
            _eventBus.post( new PersonRegisteredEvent( result.getPersonId().asProfileId(), registrationModel.getTenantId() ) );
            return result;
        }
        catch( final ValidatableException e )
        {
            // Validation problems found while saving, after the up-front checks, are reported in
            // the same field-to-keys form as validate.
            throw toRegistrationValidationException( e );
        }
        catch( final BackendException | RuntimeException e )
        {
            // Backend and unchecked failures, including those after the person was stored, reach
            // the caller as Spring's TransactionSystemException carrying only the message.
            LOG.error( "Backend error occured while inserting new user during registration. Rolling back.", e );
            throw new TransactionSystemException( e.getMessage() );
        }
    }

    /**
     * Flattens each field's ValidationError list into message keys, keeping field order and
     * duplicates; a field with errors whose keys are k1 and k2 yields the entries field→k1 and
     * field→k2.
     */
    @Nonnull
    private RegistrationValidationException toRegistrationValidationException( @Nonnull final ValidatableException e )
    {

        final ImmutableListMultimap.Builder<String, String> errorMessages = ImmutableListMultimap.builder();
        for( final Map.Entry<String, Collection<ValidationError>> errors : e.getErrors().entrySet() )
        {
            final Stream<String> messages = errors.getValue().stream().map( error -> error.getMessage().getKey() );
            // The method reference turns the stream into an Iterable for putAll, which consumes it
            // once.
            errorMessages.putAll( errors.getKey(), messages::iterator );
        }
        return new RegistrationValidationException( errorMessages.build() );
    }

    /**
     * Mails the new person a link to set a password, used after profile creation when the setting
     * asks for it; a person who cannot be loaded is only logged.
     */
    private void sendPasswordResetMail( @Nonnull final PersonId personId )
    {
        final DBPerson person = _personService.getPersonById( personId );
        if( person == null )
        {
            LOG.warn( "Could not resolve person {}. Skipping to send email for registration.", personId );
            return;
        }
        final LocalDateTime resetCodeExpiry = LocalDateTime.now( _clock ).plus( REGISTRATION_PASSWORD_RESET_CODE_LIFETIME );
        final PasswordResetRequest resetRequest = _resetCodeGenerator.generatePasswordResetRequest( personId,
            resetCodeExpiry );
        final boolean mailSentSuccessfully = _registrationMailService.sendSuccessfulRegistrationEmail( person,
            resetRequest.getResetPath() );
        // The reset request is stored only when the mail went out, so a code the person never
        // received is never registered.
        if( mailSentSuccessfully )
        {
            _passwordResetRequestService.registerPasswordResetRequest( resetRequest );
        }
    }

    /**
     * An empty attribute map skips the profile service entirely. Attributes are saved under the
     * new person's own authorization context. A ProfileValidationException is converted with the
     * same code mapping validate uses and copied, because the transformed multimap is only a view.
     */
    private void saveProfileAttributes( //
        @Nonnull final PersonId id, //
        @Nonnull final ImmutableMap<String, ProfileAttributeBlock> profileAttributes )
    throws RegistrationValidationException
    {
        if( !profileAttributes.isEmpty() )
        {
            try
            {
                _profileService.saveProfileAttributeBlocksFromRegistration(//
                    id.asProfileId(), // id
                    profileAttributes, // profileAttributes
                    _authorizationContextProvider.getAuthorizationContextForUser( id ) );
            }
            catch( final ProfileValidationException e )
            {
                throw new RegistrationValidationException(
                    ImmutableListMultimap.copyOf( transformProfileValidationErrors( e.getValidationErrors() ) ) );
            }
        }
    }

    /**
     * Shared by all creation paths. It saves the person, publishes tenant membership, fires
     * events, saves profile attributes, then sets the status, so failures in the later steps
     * happen after the person exists.
     */
    @Nonnull
    private RegistrationResult registerNewUser( //
        @Nonnull final RegistrationModel registrationModel, //
        @Nullable final String language, //
        final boolean autoActivated, //
        TenantId tenantId )
    throws RegistrationValidationException, ValidatableException, BackendException
    {
        // Collects the events savePerson raises so they are fired only after the tenant membership
        // has been published.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        // True when the caller asks for auto-activation, which all profile-creation paths do, or
        // when opt-in activation is off; register with opt-in enabled gives false.
        final boolean setActive = autoActivated || !_settings.isActivationViaOptInEnabled();

        final DBPerson newPerson = saveRegisteredUser( registrationModel, tenantId, language, setActive,
            eventCollector );
        final PersonId personId = newPerson.getId();
        final EntityId entityId = registrationModel.getEntityId();

        // Blocks on waitForOffsets before the collected events are fired, so listeners run only
        // after this wait.
        _personService.publishTenantMembership( personId, tenantId ).waitForOffsets();

        eventCollector.fireEvents( _eventBus );

        // Needs the stored person's id and its authorization context, hence after the save.
        saveProfileAttributes( personId, registrationModel.getProfileAttributes() );

        final RegistrationResult.AccountStatus resultStatus = updateAccountStatus( newPerson, entityId, setActive );

        return new RegistrationResult( personId, resultStatus );

    }


    /**
     * Active accounts end up blocked if the block-after-registration setting is on, else ready for
     * login. Inactive accounts are sent an activation link mail naming the registration entity and
     * reported as inactive.
     */
    @Nonnull
    private RegistrationResult.AccountStatus updateAccountStatus( //
        @Nonnull final DBPerson newPerson, //
        @Nullable final EntityId entityId, //
        final boolean setActive )
    throws ValidatableException
    {
        if( setActive )
        {
            if( _settings.isBlockUserAfterRegistrationEnabled() )
            {
                // Blocking uses EverythingAllowedAuthorizationCheckContext because no caller
                // context is available here.
                _personService.setPersonBlocked( newPerson.getId(), true,
                    EverythingAllowedAuthorizationCheckContext.INSTANCE );
                return RegistrationResult.AccountStatus.ACCOUNT_BLOCKED;
            }
            return RegistrationResult.AccountStatus.READY_FOR_LOGIN;
        }
        else
        {
            final DBEntity entity = _entityService.getById( entityId );
            _activateLinkMailService.sendActivationLinkMail( newPerson, entity,
                generateActivationLink( newPerson ) );

            return RegistrationResult.AccountStatus.ACCOUNT_INACTIVE;
        }
    }

    /**
     * Builds the person and hands it to savePerson inside a command. The events raised by
     * savePerson go to the given collector rather than straight to the bus.
     */
    @Nonnull
    protected DBPerson saveRegisteredUser( @Nonnull final RegistrationModel registrationModel, //
        @Nonnull final TenantId tenantId, //
        @Nullable final String languageCode, //
        final boolean activated, final ServerEventCollector eventCollector )
    throws ValidatableException
    {
        final DBPerson dbPerson = createDBPerson( registrationModel, tenantId, languageCode, activated );
        // The command ignores its argument and always returns the person built above.
        final PersonInsertCommand command = new PersonInsertCommand()
        {
            @Override
            public DBPerson execute( DBPerson object )
            {
                return dbPerson;
            }
        };

        final PersonId savedUserId = _personService.savePerson( null, command,
            PersonService.FeedMessageControl.GENERATE_FEED_MESSAGE, eventCollector );
        // The id returned by savePerson is copied onto the in-memory person, so callers receive it
        // with its id set.
        dbPerson.setId( savedUserId );

        return dbPerson;
    }

    /**
     * Returns a relative path made of the fixed "/activateAccount/" prefix followed by the
     * verification code generated for this person's id.
     */
    @Override
    public String generateActivationLink( final DBPerson person )
    {
        final String code = _verificationCodeService.generateUserActivationCodeForId( person.getId() );
        return "/activateAccount/" + code;
    }

    /**
     * Maps the registration model onto a new, unsaved DBPerson. The email and password are
     * normalised, and the language falls back to the default.
     */
    @Nonnull
    protected DBPerson createDBPerson( @Nonnull final RegistrationModel registrationModel, //
        final TenantId tenantId, //
        @Nullable final String languageCode, //
        final boolean activated )
    {
        final DBPerson result = new DBPerson();
        // Each person gets a fresh random UUID in addition to the id assigned on save.
        result.setUid( UUID.randomUUID() );
        result.setTenantId( tenantId );
        result.setTitle( registrationModel.getTitle() );
        result.setBirthday( registrationModel.getBirthday() );
        result.setFirstName( registrationModel.getFirstname() );
        result.setLastName( registrationModel.getLastname() );
        result.setEmail( Strings.nullToEmpty( registrationModel.getEmail() ).trim().toLowerCase() );
        // The requested language is kept only if it is one of the available codes; null or unknown
        // codes, including the null passed by every profile-creation path, use the default
        // language.
        if( languageCode != null && _languageService.getAvailableLanguageCode().contains( languageCode ) )
        {
            result.setLanguageId( languageCode );
        }
        else
        {
            result.setLanguageId( _settings.defaultLanguage() );
        }
        result.setTermsAccepted( registrationModel.isTermsAccepted() );
        // A null password is hashed as the empty string, so the encoder never receives null.
        result.setPasswordHash( _passwordEncoder.encode( Strings.nullToEmpty( registrationModel.getPassword() ) ) );
        result.setActive( activated );
        result.setAdditionalTitle( registrationModel.getAdditionalTitle() );
        return result;
    }

    /**
     * Runs both the static-field and the profile-attribute validators, so every error is reported
     * in one exception. Static errors become message keys and profile errors become codes, merged
     * into one multimap with static fields first.
     */
    private void validate( @Nonnull final RegistrationModel registrationModel )
    throws RegistrationValidationException
    {
        final ImmutableListMultimap<String, ValidationError> staticValidationErrors = //
                        _personValidator.validateStaticRegistrationFields( registrationModel );

        final ImmutableListMultimap<String, ProfileValidationErrorMessage> profileAttributeValidationErrors = //
                        _profileService
                            .validateRegistrationProfileAttributes( registrationModel.getProfileAttributes() );

        if( staticValidationErrors.isEmpty() && profileAttributeValidationErrors.isEmpty() )
        {
            return;
        }

        final ImmutableListMultimap.Builder<String, String> resultBuilder = ImmutableListMultimap.builder();
        resultBuilder.putAll( Multimaps.transformValues( staticValidationErrors,
            error -> error.getMessage().getKey() ) );
        resultBuilder.putAll( transformProfileValidationErrors( profileAttributeValidationErrors ) );



        throw new RegistrationValidationException( resultBuilder.build() );
    }

    /**
     * Returns a lazy view over the input; callers either copy it or add it to a builder.
     */
    @Nonnull
    private ListMultimap<String, String> transformProfileValidationErrors( //
        @Nonnull final ImmutableListMultimap<String, ProfileValidationErrorMessage> profileAttributeValidationErrors )
    {
        return Multimaps.transformValues( profileAttributeValidationErrors,
            error -> error.getCode().getCode() );
    }

    @Override
    public void requestActivation( final String email )
    {
        // A no-op when opt-in activation is disabled.
        if( !_settings.isActivationViaOptInEnabled() )
        {
            return;
        }

        // An unknown email, an already active person and a blocked person all end silently, so
        // callers learn nothing about the account's state.
        final DBPerson person = _personService.getPersonByEmail( email );
        if( person != null && !person.isActive() && !person.isBlocked() )
        {
            // Uses the overload without an entity, unlike the mail sent right after registration.
            _activateLinkMailService.sendActivationLinkMail( person, generateActivationLink( person ) );
        }
    }

    /**
     * Keeps the configured static fields in their configured order and skips configured dynamic
     * fields that exist. Fields that are neither are only logged, and the result is returned along
     * with the profile sections and the given email. For example, the configured list [email,
     * password, email] yields [password, email].
     */
    @Override
    public RegistrationFields getRegistrationFields( final String email )
    {
        final ProfileAttributesConfiguration profileAttributesCfg = //
                        _profileService.getAttributesConfigurationForRegistration( null );

        // Dynamic fields are configured with the "person.dynamic." prefix, so attribute names are
        // prefixed before they are compared.
        final ImmutableSet<String> allFieldNames = FluentIterable.from( profileAttributesCfg.getAllAttributeNames() )
            .transform( name -> "person.dynamic." + name ).toSet();
        final List<String> staticAttributes = Lists.newArrayList();
        for( final String field : _personValidator.getRegistrationFields() )
        {
            if( RegistrationFieldUtil.ALL_STATIC_FIELDS.contains( field ) )
            {
                // moves an already listed field to the end instead of adding it twice
                staticAttributes.remove( field );
                staticAttributes.add( field );
            }
            else if( !allFieldNames.contains( field ) )
            {
                LOG.warn( "Field '{}' is configured in 'Settings/profile/register/available person fields', "
                                + "but does not exist, ignoring it.", field );
            }
        }
        return new RegistrationFields( createRegistrationStaticAttributes( staticAttributes ),
            profileAttributesCfg.getSections(), email );
    }

    /**
     * Wraps each static field with its required flag and its maximum length from the validator; a
     * field with no entry in the length map gets a null length.
     */
    @Nonnull
    private ImmutableList<StaticRegistrationAttribute> createRegistrationStaticAttributes( //
        @Nonnull final Iterable<String> staticAttributes )
    {
        final ImmutableMap<String, Integer> fieldLengths = //
                        _personValidator.getFieldLengths();
        return FluentIterable.from( staticAttributes )
            .transform( new NullPermeableFunction<String, StaticRegistrationAttribute>()
            {

                @Override
                protected StaticRegistrationAttribute applySafe( final String input )
                {
                    return new StaticRegistrationAttribute( input, //
                        RegistrationFieldUtil.REQUIRED_STATIC_FIELDS.contains( input ), //
                        fieldLengths.get( input ) );
                }
            } ).toList();
    }

    @Override
    public boolean isEmailRegistered( final String email )
    {
        // Registered means the service returned a non-null value for the email exactly as passed;
        // no trimming or lowercasing is done here.
        return _personService.isEmailRegistered( ImmutableSet.of( email ) ).get( email ) != null;
    }

    @Override
    public Profile createProfile( final RegistrationModel registrationModel,
        final AuthorizationCheckContextWithUserId authCtx )
    throws RegistrationValidationException, PermissionDeniedException
    {
        // The tenant comes from the caller's context, not from the model, and MANAGE on it must
        // hold before anything is validated or stored.
        final TenantId tenantId = authCtx.getTenantId();
        authCtx.check( tenantId, StaticPermissionAction.MANAGE );

        final ImmutableListMultimap<String, ValidationError> errors = //
                        _personValidator.validateStaticRegistrationFields( registrationModel );

        if( !errors.isEmpty() )
        {
            // Only static fields are checked up front; profile attribute errors can surface later
            // from saveProfileAttributes, after the person is stored.
            throw toRegistrationValidationException( new ValidatableException( errors ) );
        }

        try
        {
            // Auto-activated with a null language, so no activation mail is sent, the default
            // language is used and no PersonRegisteredEvent is posted.
            final RegistrationResult result = registerNewUser( registrationModel, null, true,
                tenantId );
            // A profile that cannot be read back throws NullPointerException, which the
            // RuntimeException branch below turns into a TransactionSystemException.
            return Objects
                .requireNonNull( _profileService.getProfileById( result.getPersonId().asProfileId(), authCtx ) );
        }
        catch( final ValidatableException e )
        {
            throw toRegistrationValidationException( e );
        }
        catch( final BackendException | RuntimeException e )
        {
            LOG.error( "Backend error occured while creating a profile for new user. Rolling back.", e );
            throw new TransactionSystemException( e.getMessage(), e );
        }
    }

    /**
     * Checks only email and password and skips the permission check; everything else goes to
     * createProfileWithoutAuthCheckOrValidation.
     */
    @Override
    public ProfileId createProfileWithoutAuthCheck( final RegistrationModel registrationModel )
    throws RegistrationValidationException
    {
        final ImmutableListMultimap<String, ValidationError> errors = //
                        _personValidator.validateEmailAndPasswordOnly( registrationModel );

        if( !errors.isEmpty() )
        {
            throw toRegistrationValidationException( new ValidatableException( errors ) );
        }

        return createProfileWithoutAuthCheckOrValidation( registrationModel );
    }

    /**
     * Saves with no validation or permission check, using the tenant from the model. When the
     * setting is on, it then sends the password-reset mail, because the password may not be one
     * the person chose.
     */
    @Override
    public ProfileId createProfileWithoutAuthCheckOrValidation( final RegistrationModel registrationModel )
    throws RegistrationValidationException
    {
        try
        {
            final RegistrationResult result = registerNewUser( registrationModel, null, true,
                registrationModel.getTenantId() );
            if( _settings.sendPasswordResetCodeMailAfterRegistration() )
            {
                sendPasswordResetMail( result.getPersonId() );
            }

            return result.getPersonId().asProfileId();
        }
        catch( final ValidatableException e )
        {
            throw toRegistrationValidationException( e );
        }
        catch( final BackendException | RuntimeException e )
        {
            LOG.error( "Backend error occured while creating a profile for new user. Rolling back.", e );
            throw new TransactionSystemException( e.getMessage(), e );
        }
    }

}
