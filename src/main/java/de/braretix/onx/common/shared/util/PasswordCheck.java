package de.braretix.onx.common.shared.util;

import de.braretix.onx.common.shared.i18n.BasicConstants;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The password rules: at least {@link #MIN_LENGTH} characters, at least one letter and at least one
 * character that is not a letter (GWT translatable).
 */
public final class PasswordCheck {

    /**
     * The minimum length of a password.
     */
    public static final int MIN_LENGTH = 8;

    private PasswordCheck() {
        // utility class
    }

    /**
     * @return true if the password follows all rules
     */
    public static boolean isSecure(@Nullable final String password) {
        // The checks short-circuit; all are side-effect free, so only speed depends on their
        // order.
        return checkLength(password) && checkAlpha(password) && checkAdditionalChar(password);
    }

    /**
     * @return true if the password is long enough
     */
    public static boolean checkLength(@Nullable final String password) {
        // length counts UTF-16 chars, so a character outside the BMP counts as two.
        return password != null && password.length() >= MIN_LENGTH;
    }

    /**
     * @return true if the password contains a letter
     */
    public static boolean checkAlpha(@Nullable final String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            // isLetter covers all scripts, e.g. "ü" or Cyrillic letters. A surrogate half is not a
            // letter.
            if (Character.isLetter(password.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the password contains a character that is not a letter
     */
    public static boolean checkAdditionalChar(@Nullable final String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            // Digits, punctuation, spaces and surrogate halves all satisfy this rule.
            if (!Character.isLetter(password.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the messages of the broken rules, joined by "&lt;br /&gt;"; empty for a secure password
     */
    @Nonnull
    public static String checkGetMessage(@Nullable final String password, @Nonnull final BasicConstants constants) {
        // An insecure password gets the header line plus one line per broken rule. Null breaks all
        // three; "abcdefgh" breaks only the non-letter rule.
        if (isSecure(password)) {
            return "";
        }
        final StringBuilder result = new StringBuilder(constants.passwdInsecure());
        if (!checkLength(password)) {
            result.append("<br />").append(constants.passwdTooShort());
        }
        if (!checkAlpha(password)) {
            result.append("<br />").append(constants.passwdNoLetter());
        }
        if (!checkAdditionalChar(password)) {
            result.append("<br />").append(constants.passwdOnlyLetters());
        }
        return result.toString();
    }
}
