/*
 * Client-side RelativeDateUtil singleton. It gives the base class the shared I18nMediator messages
 * and formats absolute dates with JCDateTimeFormat.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.shared.util.RelativeDateUtil;

import java.util.Date;

public final class ClientRelativeDateUtil extends RelativeDateUtil {

    public static final RelativeDateUtil INSTANCE = new ClientRelativeDateUtil();

    private ClientRelativeDateUtil() {
        super(I18nMediator.LOCALIZED_MESSAGES);
    }

    /**
     * JCDateTimeFormat.forPattern caches one formatter per pattern string, so repeated formats
     * reuse it.
     */
    protected String formatAbsolute(final String format, final Date date) {
        return JCDateTimeFormat.forPattern(format).format(date);
    }

}
