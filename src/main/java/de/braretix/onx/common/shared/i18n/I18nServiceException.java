package de.braretix.onx.common.shared.i18n;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import javax.annotation.Nonnull;

/**
 * A {@link ServiceException} whose message the client shows to the user in the user's language.
 */
public class I18nServiceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    private I18nMessage _i18nMessage;

    /**
     * For serialization.
     */
    protected I18nServiceException() {
        super();
    }

    public I18nServiceException(@Nonnull final I18nMessage i18nMessage) {
        // The plain message is the string form of the i18n message. String.valueOf turns a null
        // message into "null" instead of failing.
        super(String.valueOf(i18nMessage));
        _i18nMessage = i18nMessage;
    }

    /**
     * @return the message to translate and show
     */
    public I18nMessage getI18nMessage() {
        // Null on an instance made by the no-argument constructor until the field is filled.
        return _i18nMessage;
    }
}
