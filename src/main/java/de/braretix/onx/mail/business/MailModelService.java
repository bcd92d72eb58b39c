/*
 * Supplies the header, footer and theme models that HTML template mails are rendered with;
 * MailServiceImpl adds them under "header", "footer" and "theme".
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.Nonnull;

/**
 * The parts every HTML mail shares.
 */
public interface MailModelService {

    @Nonnull
    HeaderMailModel getHeaderMailModel();

    @Nonnull
    FooterMailModel getFooterMailModel();

    @Nonnull
    ThemeMailModel getThemeMailModel();
}
