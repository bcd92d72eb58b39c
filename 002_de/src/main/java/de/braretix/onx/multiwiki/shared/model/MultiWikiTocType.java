package de.braretix.onx.multiwiki.shared.model;

/**
 * The kind of table of contents shown for a multi wiki.
 */
public enum MultiWikiTocType {
    /** No table of contents. */
    NONE,

    /** One entry per section. */
    SECTIONS,

    /** One entry per headline within the sections. */
    HEADLINES
}
