package de.braretix.onx.person.shared.model.startpage;

/**
 * The configurations of the start page components that need no settings.
 */
public enum StaticStartpageComponentConf implements StartpageComponentConf {
    /**
     * One constant per kind that needs no settings; ENTITY_TEASER has none here, as it needs
     * EntityTeaserStartpageComponentConf.
     */
    WORKSTREAM(StartpageComponentType.WORKSTREAM),
    BIRTHDAYS(StartpageComponentType.BIRTHDAYS),
    TOP_NEWS(StartpageComponentType.TOP_NEWS);

    private final StartpageComponentType _type;

    StaticStartpageComponentConf(final StartpageComponentType type) {
        _type = type;
    }

    @Override
    public StartpageComponentType getType() {
        return _type;
    }
}
