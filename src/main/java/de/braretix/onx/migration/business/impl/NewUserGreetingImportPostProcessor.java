/*
 * Sends a greeting email after an import, but only to persons the import newly created; existing
 * persons are skipped. For each new person it builds a FreeMarker configuration and loads the body
 * and subject templates, localized by the person's language id. The data model holds a UserData,
 * produced by a visitor over the concrete import model type, plus the system domain prefix. Both
 * templates are rendered to strings and handed to the mail manager. Template loading and rendering
 * errors are logged for that person and the loop moves on to the next one.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Strings;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.migration.shared.server.model.UserData;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.model.DBPerson;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Sends greeting emails to new users after a person import.
 *
 */
@ParametersAreNonnullByDefault
public class NewUserGreetingImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>> {

    /**
     * Shares the import log, so greeting results appear next to the other import messages.
     */
    private static final Logger LOGGER = PersonImportService.IMPORT_LOG;

    /**
     * Injected service
     */
    private final MailManager _mailManager;

    /**
     * Injected service
     */
    private final ServerUrlUtil _serverUrlUtil;

    /**
     * Injected service
     */
    private final RegistrationService _registrationService;

    private final InternalLinkService _internalLinkService;

    @Autowired
    public NewUserGreetingImportPostProcessor(@Qualifier("mailManager") MailManager mailManager,
            ServerUrlUtil serverUrlUtil,
            RegistrationService registrationService,
            InternalLinkService internalLinkService) {
        _mailManager = mailManager;
        _serverUrlUtil = serverUrlUtil;
        _registrationService = registrationService;
        _internalLinkService = internalLinkService;
    }

    /**
     * A non-static inner class, so createUserData can use the outer instance's link service while
     * the registration service is passed in through the constructor.
     */
    private class UserDataFactory implements PersonImportModelVisitor<UserData> {

        /**
         * Injected service
         */
        private final RegistrationService _service;

        protected UserDataFactory(@Nonnull RegistrationService service) {
            _service = service;
        }

        @Override
        public UserData visitCSVPersonImportModel(CSVPersonImportModel importModel) {
            return createUserData(importModel.getPerson(), importModel.getPlainPassword());
        }

        @Override
        public UserData visitLDAPPersonImportModel(LDAPPersonImportModel importModel) {
            // LDAP models carry no plain password, so the template gets a null password for LDAP
            // users; the CSV, database and generic models pass theirs through.
            return createUserData(importModel.getPerson(), null);
        }

        @Override
        public UserData visitDatabasePersonImportModel(DatabasePersonImportModel importModel) {
            return createUserData(importModel.getPerson(), importModel.getPlainPassword());
        }

        @Override
        public UserData visitGenericPersonImportModel(GenericPersonImportModel importModel) {
            return createUserData(importModel.getPerson(), importModel.getPlainPassword());
        }

        /**
         * The activation link comes from the registration service and is then prefixed with the
         * host and context path, so the mail contains an absolute link.
         */
        @Nonnull
        private UserData createUserData(@Nonnull DBPerson person, @Nullable String password) {
            return new UserData(person.getFullName(),
                    person.getFirstName(),
                    person.getLastName(),
                    person.getTitle(),
                    person.getAdditionalTitle(),
                    person.getEmail(),
                    password,
                    _internalLinkService.addHostWithContextPath(_service.generateActivationLink(person)));

        }
    }

    /**
     * The event collector is not used; each model is handled independently and in list order.
     */
    @Override
    public void process(List<? extends PersonImportModel<?>> importedPerson, ImportUpdateEventCollector collector) {
        for (PersonImportModel<?> personImportModel : importedPerson) {
            processSingleModel(personImportModel);
        }

    }

    private void processSingleModel(PersonImportModel<?> importedPerson) {
        DBPerson person = importedPerson.getPerson();

        // Updated persons already have an account, so only new ones are mailed; each skipped
        // person is logged with their email.
        if (!importedPerson.isNew()) {
            LOGGER.info("Only send emails to newly created persons. Skipping this person {}", person.getEmail());
            return;
        }

        try {
            // A new configuration is built for every person, so templates are loaded again for
            // each mail rather than shared across the batch.
            Configuration cfg = new Configuration();
            cfg.setObjectWrapper(new DefaultObjectWrapper());
            // Templates are looked up as classpath resources under /etc/ through this class's
            // class loader.
            cfg.setClassForTemplateLoading(getClass(), "/etc/");

            // Load the templates
            Template body = createTemplate(cfg, "notification_new_user_body.ftl", person.getLanguageId());
            Template subject = createTemplate(cfg, "notification_new_user_subject.ftl", person.getLanguageId());

            // Replace placeholders in template with appropriate data
            Map<String, Object> root = new HashMap<>();

            // accept dispatches to the visitor method for the model's concrete type, which decides
            // whether a password is included.
            UserData user = importedPerson.accept(new UserDataFactory(_registrationService));
            root.put("user", user);
            // The templates can refer only to the keys "user" and "url"; "url" holds the system
            // domain prefix.
            root.put("url", _serverUrlUtil.getSystemDomainPrefix());

            Writer bodyWriter = new StringWriter();
            // Both templates are rendered with the same root map, so the subject can use the same
            // placeholders as the body.
            body.process(root, bodyWriter);
            Writer subjectWriter = new StringWriter();
            subject.process(root, subjectWriter);

            // Send the e-Mail
            _mailManager.sendMail(person,
                    subjectWriter.toString(),
                    bodyWriter.toString(),
                    MailType.IMPORTED_USER_GREETING);

            // Reached only when sendMail returns without throwing; runtime exceptions from the
            // mail manager are not caught here and end the loop.
            LOGGER.info("Successfully sent email to new user {}", person.getEmail());
        } catch (IOException e) {
            // A missing template for one person is logged and that person gets no mail, while the
            // remaining persons are still processed.
            LOGGER.error("Error loading template file", e);
        } catch (TemplateException e) {
            LOGGER.error("Error processing template", e);
        }

    }

    @Nonnull
    private Template createTemplate(Configuration cfg, String templateName, @Nullable String languageId) throws IOException {
        // For a language id such as "de", the template is requested for Locale("de"), and
        // FreeMarker's localized lookup tries the language-suffixed name before falling back to
        // the plain one.
        if (!Strings.isNullOrEmpty(languageId)) {
            return cfg.getTemplate(templateName, new Locale(languageId));
        }

        // A null or empty language id leaves the locale to the configuration's default.
        return cfg.getTemplate(templateName);
    }
}
