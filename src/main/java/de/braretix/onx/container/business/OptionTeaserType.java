package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.container.business.OptionType.OptionTypeException;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The teaser types as the configuration names them ("TYPE"); the memo teaser takes its settings
 * from the same map.
 */
public enum OptionTeaserType {

    ICON_WITH_ENTITY_NAME,

    ICON_WITH_TEASER_TEXT,

    NEWS_TEASER,

    NEWS_TEASER_WITH_TEASER_TEXT,

    ONE_LINE_ENTITY_NAME,

    SEARCH_RESULT_WITH_TEASER_TEXT,

    SLIDESHOW_TEASER,

    /**
     * Needs the settings "COLOR", "ICON" and "COLLAPSED_DESCRIPTION_LENGTH".
     */
    MEMO_TEASER {
        @Override
        @Nonnull
        public TeaserType createTeaserType(@Nullable final ConfFilePosition pos, @Nullable final MapNode settings)
                throws OptionTypeException {
            // This is reached when the type was written as a bare string, because the string form
            // passes null settings.
            if (settings == null) {
                throw new OptionTypeException(pos, "The teaser type " + name() + " needs its settings in a map");
            }
            // COLLAPSED_DESCRIPTION_LENGTH is read with INT_TYPE, so a fractional value is
            // truncated.
            return new MemoTeaser(OptionType.readRequiredFromMap("COLOR", OptionType.STRING_TYPE, settings),
                    OptionType.readRequiredFromMap("ICON", OptionType.STRING_TYPE, settings),
                    OptionType.readRequiredFromMap("COLLAPSED_DESCRIPTION_LENGTH", OptionType.INT_TYPE, settings).intValue());
        }
    };

    /**
     * @param pos where the option is in the configuration
     * @param settings the map of the option, or null if it was given as a plain name
     * @return the teaser type of this name and settings
     */
    @Nonnull
    public TeaserType createTeaserType(@Nullable final ConfFilePosition pos, @Nullable final MapNode settings)
            throws OptionTypeException {
        // The default looks up the constant by its own name, so every constant that does not
        // override this needs a StaticTeaser constant of the same name, or valueOf throws
        // IllegalArgumentException. The settings map is ignored here.
        return StaticTeaser.valueOf(name());
    }
}
