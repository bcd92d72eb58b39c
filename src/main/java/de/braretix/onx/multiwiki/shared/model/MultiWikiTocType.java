package de.braretix.onx.multiwiki.shared.model;

/**
 * The kind of table of contents shown for a multi wiki (option MULTI_WIKI_TOC of the entity types).
 */
public enum MultiWikiTocType {
    /** No table of contents. */
    NONE,

    /** One entry per section, its headline. */
    SECTION_HEADLINES,

    /** One entry per headline within the texts of the sections. */
    FULL
}
