/*
 * Declares the single access point from which client code fetches each localized text and constant
 * bundle, with one getter per feature area such as workstreams, albums, documents, profiles,
 * comments, wiki editing, surveys and administration. Most getters take no argument. Four take a
 * key that selects the bundle: entity-specific constants, messages and status messages, and
 * workstream-filter messages. Every getter is marked non-null, so callers need no null check on
 * the result. A string comparator is supplied alongside the bundles for ordering text.
 */
package de.braretix.onx.common.shared.i18n;

import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.SearchConstants;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LocalizedMessages {
    /**
     * BasicConstants here is the type from this package, not the com.ellebex type of the same
     * simple name returned by basicConstantsOld.
     */
    @Nonnull
    BasicConstants basicConstants();

    @Nonnull
    CalendarConstants calendarConstants();

    @Nonnull
    WorkstreamMessages workstreamMessages();

    @Nonnull
    WorkstreamConstants workstreamConstants();

    @Nonnull
    AlbumMessages albumMessages();

    @Nonnull
    AlbumConstants albumConstants();

    @Nonnull
    DocumentMessages documentMessages();

    @Nonnull
    DocumentConstants documentConstants();

    @Nonnull
    ProfileMessages profileMessages();

    @Nonnull
    ProfileConstants profileConstants();

    @Nonnull
    EntityVersionConstants entityVersionConstants();

    @Nonnull
    BasicMessages basicMessages();

    /**
     * The entity type may be null, yet the result must be non-null, so an implementation needs a
     * fallback bundle for a missing type.
     */
    @Nonnull
    EntityConstants entityConstants(@Nullable EntityType entityType);

    @Nonnull
    EntityMessages entityMessages(@Nullable EntityType entityType);

    @Nonnull
    com.ellebex.toro.common.shared.i18n.BasicConstants basicConstantsOld();

    @Nonnull
    DateAndTimeConstants dateAndTimeConstants();

    @Nonnull
    LikeMessages likeMessages();

    @Nonnull
    SurveyMessages surveyMessages();

    @Nonnull
    CommentMessages commentMessages();

    @Nonnull
    CommentConstants commentConstants();

    @Nonnull
    WikiEditorConstants wikiEditorConstants();

    @Nonnull
    WikiEditorMessages wikiEditorMessages();

    @Nonnull
    MultiWikiMessages multiWikiMessages();

    @Nonnull
    RawEditorConstants rawEditorConstants();

    /**
     * Unlike entityConstants and entityMessages, the entity type comes in as a plain String with
     * no nullness annotation.
     */
    @Nonnull
    EntityStatusMessages entityStatusMessages(String entityType);

    @Nonnull
    SearchConstants searchConstants();

    @Nonnull
    AdministrationMessages administration();

    @Nonnull
    ThemeI18nMessages themeI18nMessages();

    @Nonnull
    ImportMessages importMessages();

    /**
     * The filter id must not be null, and the bundle is chosen per filter id.
     */
    @Nonnull
    WorkstreamFilterMessages workstreamFilterMessages(@Nonnull WorkstreamFilterId workstreamFilterId);

    /**
     * The wildcard lets an implementation return a comparator over any supertype of String, such
     * as Object, and callers can still sort String lists with it.
     */
    @Nonnull
    Comparator<? super String> localizedComparator();
}
