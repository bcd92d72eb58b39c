package de.braretix.onx.common.business.configfile;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thrown when the configuration file cannot be read or is not valid; the message starts with the
 * position of the problem.
 */
public class LoadConfigFileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    @Nullable
    private final ConfFilePosition _pos;

    public LoadConfigFileException(@Nullable final ConfFilePosition pos, @Nonnull final String message) {
        // The prefix is built by a static method because super(...) must be the first statement.
        // With a null pos the message is unchanged.
        super(prefix(pos) + message);
        _pos = pos;
    }

    public LoadConfigFileException(@Nullable final ConfFilePosition pos, @Nonnull final Throwable cause) {
        // The message is the cause's toString after the position prefix.
        super(prefix(pos) + cause, cause);
        _pos = pos;
    }

    public LoadConfigFileException(@Nullable final ConfFilePosition pos, @Nonnull final String message, @Nonnull final Throwable cause) {
        super(prefix(pos) + message, cause);
        _pos = pos;
    }

    /**
     * @return the position of the problem, null if unknown
     */
    @CheckForNull
    public ConfFilePosition getPos() {
        return _pos;
    }

    @Nonnull
    private static String prefix(@Nullable final ConfFilePosition pos) {
        // This must be static because it runs before super(...) has finished, when no instance
        // fields exist yet.
        return pos == null ? "" : pos + " - ";
    }
}
