/*
 * Serves the server-side localized message and constant bundles for one locale string. Each
 * accessor hands a key to one of six ValueOfMap fields, whose create override asks I18nService to
 * build the proxy for that key and this instance's locale. Plain bundles go through getProxy into
 * _cache, keyed by interface class. Entity-type bundles are keyed by Optional so that a null type
 * is still a usable key, and status and workstream-filter bundles are keyed by a string. The same
 * locale string also drives localizedComparator.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.google.common.base.Optional;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.server.i18n.EntityPrintPreviewMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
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

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every field is final, so each instance stays bound to the one locale and I18nService given to
 * its constructor.
 */
final class ServerLocalizedMessagesImpl implements ServerLocalizedMessages {

	/**
	 * Shared by every no-argument accessor through getProxy; the key is the bundle interface
	 * itself and is passed straight to createProxy, so an entry's value is a proxy for its own
	 * key's interface.
	 */
	private final ValueOfMap<Class<? extends DynamicProperty>, DynamicProperty> _cache = new ValueOfMap<Class<? extends DynamicProperty>, DynamicProperty>() {
		@Override
		protected DynamicProperty create(final Class<? extends DynamicProperty> key) {
			// create runs only on lookups, after the constructor body has set _i18nService and
			// _locale; these anonymous maps are built by field initializers, which run before that
			// body while both fields are still null.
			return ServerLocalizedMessagesImpl.this._i18nService.createProxy(key, ServerLocalizedMessagesImpl.this._locale);
		}
	};
	/**
	 * The accessors turn a null EntityType into Optional.absent(), a non-null key, and orNull()
	 * restores the null for I18nService; e.g. entityConstants(null) looks up Optional.absent() and
	 * create calls getEntityConstantsByEntityType(null, _locale).
	 */
	private final ValueOfMap<Optional<EntityType>, EntityConstants> _entityConstants = new ValueOfMap<Optional<EntityType>, EntityConstants>() {
		@Override
		protected EntityConstants create(final Optional<EntityType> key) {
			return ServerLocalizedMessagesImpl.this._i18nService.getEntityConstantsByEntityType(key.orNull(), ServerLocalizedMessagesImpl.this._locale);
		}
	};
	private final ValueOfMap<Optional<EntityType>, EntityMessages> _entityMessages = new ValueOfMap<Optional<EntityType>, EntityMessages>() {
		@Override
		protected EntityMessages create(final Optional<EntityType> key) {
			return ServerLocalizedMessagesImpl.this._i18nService.getEntityMessagesByEntityType(key.orNull(), ServerLocalizedMessagesImpl.this._locale);
		}
	};
	private final ValueOfMap<Optional<EntityType>, NotificationCenterEntityMessages> _notificationCenterEntityMessages = new ValueOfMap<Optional<EntityType>, NotificationCenterEntityMessages>() {
		@Override
		protected NotificationCenterEntityMessages create(final Optional<EntityType> key) {
			return ServerLocalizedMessagesImpl.this._i18nService.getNotificationCenterEntityMessagesByEntityType(key.orNull(), ServerLocalizedMessagesImpl.this._locale);
		}
	};
	/**
	 * The bundle class is fixed here and the caller's string selects which key-specific proxy
	 * createProxy builds.
	 */
	private final ValueOfMap<String, EntityStatusMessages> _entityStatusMessages = new ValueOfMap<String, EntityStatusMessages>() {
		@Override
		protected EntityStatusMessages create(final String key) {
			return ServerLocalizedMessagesImpl.this._i18nService.createProxy(EntityStatusMessages.class, key, ServerLocalizedMessagesImpl.this._locale);
		}
	};

	/**
	 * Keyed by WorkstreamFilterId.getId(), so two filter ids with equal id strings map to the same
	 * entry.
	 */
	private final ValueOfMap<String, WorkstreamFilterMessages> _workstreamFilterMessages = new ValueOfMap<String, WorkstreamFilterMessages>() {
		@Override
		protected WorkstreamFilterMessages create(final String key) {
			return ServerLocalizedMessagesImpl.this._i18nService.createProxy(WorkstreamFilterMessages.class, key, ServerLocalizedMessagesImpl.this._locale);
		}
	};

	private final I18nService _i18nService;

	/**
	 * Passed unchanged to every I18nService call; only localizedComparator parses it, as a BCP 47
	 * language tag.
	 */
	private final String _locale;

	ServerLocalizedMessagesImpl(@Nonnull final I18nService i18nService, @Nonnull final String locale) {
		_i18nService = i18nService;
		_locale = locale;
	}

	/**
	 * Unchecked because _cache holds DynamicProperty; T erases to DynamicProperty, so a proxy not
	 * implementing T would only fail with ClassCastException where the caller uses the result as
	 * T.
	 */
	@SuppressWarnings("unchecked")
	@Nonnull
	private <T extends DynamicProperty> T getProxy(@Nonnull final Class<T> interfaceType) {
		return (T) _cache.get(interfaceType);
	}

	@Override
	public WorkstreamMessages workstreamMessages() {
		return getProxy(WorkstreamMessages.class);
	}

	@Override
	public WorkstreamConstants workstreamConstants() {
		return getProxy(WorkstreamConstants.class);
	}

	@Override
	public ProfileMessages profileMessages() {
		return getProxy(ProfileMessages.class);
	}

	@Override
	public ProfileConstants profileConstants() {
		return getProxy(ProfileConstants.class);
	}

	@Override
	public DocumentMessages documentMessages() {
		return getProxy(DocumentMessages.class);
	}

	@Override
	public DocumentConstants documentConstants() {
		return getProxy(DocumentConstants.class);
	}

	@Override
	public CalendarConstants calendarConstants() {
		return getProxy(CalendarConstants.class);
	}

	@Override
	public BasicConstants basicConstants() {
		return getProxy(BasicConstants.class);
	}

	@Override
	public AlbumMessages albumMessages() {
		return getProxy(AlbumMessages.class);
	}

	@Override
	public AlbumConstants albumConstants() {
		return getProxy(AlbumConstants.class);
	}

	@Override
	public EntityVersionConstants entityVersionConstants() {
		return getProxy(EntityVersionConstants.class);
	}

	@Override
	public BasicMessages basicMessages() {
		return getProxy(BasicMessages.class);
	}

	@Override
	public EntityConstants entityConstants(final EntityType entityType) {
		// A null entityType is allowed and becomes Optional.absent() before the lookup.
		return _entityConstants.get(Optional.fromNullable(entityType));
	}

	@Override
	public EntityMessages entityMessages(final EntityType entityType) {
		return _entityMessages.get(Optional.fromNullable(entityType));
	}

	@Nonnull
	@Override
	public NotificationCenterMessages notificationCenterMessages() { return getProxy(NotificationCenterMessages.class); }

	@Nonnull
	@Override
	public NotificationCenterEntityMessages notificationCenterEntityMessages(@Nullable final EntityType entityType) {
		return _notificationCenterEntityMessages.get(Optional.fromNullable(entityType));
	}

	@Override
	public EntityPrintPreviewMessages entityPrintPreviewMessages() {
		return getProxy(EntityPrintPreviewMessages.class);
	}

	/**
	 * Fully qualified because the imported BasicConstants is the de.braretix type; the two classes
	 * are distinct _cache keys, so this and basicConstants() return separate proxies.
	 */
	@Override
	public com.ellebex.toro.common.shared.i18n.BasicConstants basicConstantsOld() {
		return getProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
	}

	@Override
	public DateAndTimeConstants dateAndTimeConstants() {
		return getProxy(DateAndTimeConstants.class);
	}

	@Override
	public LikeMessages likeMessages() {
		return getProxy(LikeMessages.class);
	}

	@Override
	public SurveyMessages surveyMessages() {
		return getProxy(SurveyMessages.class);
	}

	@Override
	public CommentConstants commentConstants() {
		return getProxy(CommentConstants.class);
	}

	@Override
	public CommentMessages commentMessages() {
		return getProxy(CommentMessages.class);
	}

	@Override
	public WikiEditorConstants wikiEditorConstants() {
		return getProxy(WikiEditorConstants.class);
	}

	@Override
	public WikiEditorMessages wikiEditorMessages() {
		return getProxy(WikiEditorMessages.class);
	}

	@Override
	public MultiWikiMessages multiWikiMessages() {
		return getProxy(MultiWikiMessages.class);
	}

	@Override
	public RawEditorConstants rawEditorConstants() {
		return getProxy(RawEditorConstants.class);
	}

	@Override
	public EntityStatusMessages entityStatusMessages(final String i18nKey) {
		return _entityStatusMessages.get(i18nKey);
	}

	@Override
	public SearchConstants searchConstants() {
		return getProxy(SearchConstants.class);
	}

	@Override
	public AdministrationMessages administration() {
		return getProxy(AdministrationMessages.class);
	}

	@Override
	public CsvExportConstants csvExportConstants() {
		return getProxy(CsvExportConstants.class);
	}

	@Override
	public ThemeI18nMessages themeI18nMessages() {
		return getProxy(ThemeI18nMessages.class);
	}

	@Override
	public ImportMessages importMessages() {
		return getProxy(ImportMessages.class);
	}

	@Override
	public WorkstreamFilterMessages workstreamFilterMessages(final WorkstreamFilterId filterId) {
		// filterId must be non-null, since getId() is called on it before the lookup.
		return _workstreamFilterMessages.get(filterId.getId());
	}

	@Override
	public String getLocale() {
		// Returns the raw string given to the constructor, not a parsed Locale.
		return _locale;
	}

	@Override
	public Comparator<? super String> localizedComparator() {
		// Collator.getInstance returns a new collator on each call, so nothing is shared between
		// callers; it orders by the locale's rules, e.g. for de-DE "ä" sorts beside "a" instead of
		// after "z" as String.compareTo would.
		return Collator.getInstance(Locale.forLanguageTag(_locale));
	}

}
