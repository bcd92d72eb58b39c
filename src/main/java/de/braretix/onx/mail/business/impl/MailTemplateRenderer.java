package de.braretix.onx.mail.business.impl;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Component;

/**
 * Renders the FreeMarker mail templates found below {@code /mail/} on the class path (UTF-8); the
 * locale picks localized variants ("name_de.ftl").
 */
@Component
@ParametersAreNonnullByDefault
public class MailTemplateRenderer {

    static final String TEMPLATE_PATH = "/mail/";
    private static final String SUFFIX = ".ftl";

    private final Configuration _configuration;

    public MailTemplateRenderer() {
        // This version fixes FreeMarker's incompatible-improvements level. Changing it can change
        // the output of existing templates.
        _configuration = new Configuration(Configuration.VERSION_2_3_32);
        // Lookup example: "profile_data.html" loads "/mail/profile_data.html.ftl" from the class
        // path.
        _configuration.setClassForTemplateLoading(MailTemplateRenderer.class, TEMPLATE_PATH);
        _configuration.setDefaultEncoding(StandardCharsets.UTF_8.name());
    }

    /**
     * Renders the first of the templates that exists.
     *
     * @param templateNames template names without ".ftl", most specific first
     * @throws IOException if none of the templates exists or cannot be read
     * @throws TemplateException if rendering fails
     */
    @Nonnull
    public String render(final Iterable<String> templateNames, @Nullable final Locale locale,
            final Map<String, ?> model) throws IOException, TemplateException {
        // The last not-found error is kept, so the thrown error names the last candidate, which is
        // the most generic one.
        TemplateNotFoundException notFound = null;
        for (final String templateName : templateNames) {
            final Template template;
            try {
                // With a null locale, the configuration's default locale drives the localized
                // lookup.
                template = locale == null ? _configuration.getTemplate(templateName + SUFFIX)
                        : _configuration.getTemplate(templateName + SUFFIX, locale);
            } catch (final TemplateNotFoundException e) {
                notFound = e;
                continue;
            }
            final StringWriter writer = new StringWriter();
            // Errors while processing are thrown at once. Only a missing template moves on to the
            // next candidate.
            template.process(model, writer);
            return writer.toString();
        }
        // An empty name list ends in a plain IOException rather than a not-found error.
        throw notFound != null ? notFound : new IOException("No mail template given");
    }
}
