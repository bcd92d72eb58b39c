package de.braretix.onx.translation.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Translates texts with DeepL, using the key of the tenant.
 */
@ParametersAreNonnullByDefault
public interface TranslationService {

    /**
     * @return whether texts can be translated for the tenant, i.e. it has a DeepL key
     */
    boolean isEnabled(TenantId tenantId);

    /**
     * Translates the texts and stores the target language as the person's preferred one.
     *
     * @return the translated texts, in the order of the given texts
     * @throws de.braretix.onx.translation.business.impl.DeepLException
     *           if the translation fails
     */
    @Nonnull
    List<String> translate(TenantId tenantId, PersonId personId, List<Translation> texts, TranslationLanguage targetLanguage);

    /**
     * @return the language the person translated into last, if any
     */
    @Nonnull
    Optional<TranslationLanguage> preferredTranslationLanguage(PersonId personId);
}
