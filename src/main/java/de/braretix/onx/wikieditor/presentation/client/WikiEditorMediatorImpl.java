/*
 * Client-side gateway to the wiki editor's remote service. Each method except checkLock forwards
 * its arguments and callback unchanged to an RPC proxy. That proxy is created in an instance
 * initializer and then pointed at the "/wikieditor" path by the constructor, and results and
 * failures reach the caller only through the callback. checkLock instead fetches the backup teaser
 * through the WikiEditorMediator singleton. It then either saves at once or first asks the user to
 * confirm overriding another author's pending backup.
 */
package de.braretix.onx.wikieditor.presentation.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteService;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteServiceAsync;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

public class WikiEditorMediatorImpl implements WikiEditorMediatorInterface {

	/**
	 * Field initializers and the initializer block run before this constructor body wherever they
	 * appear in the class, so _remoteService is already assigned when its URL is set.
	 */
	public WikiEditorMediatorImpl() {
		UrlUtil.setRemoteServiceUrl(_remoteService, "/wikieditor");
	}

	/**
	 * Static shortcuts to the shared i18n bundles; checkLock uses all three for its warning popup.
	 */
	private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;
	private static final WikiEditorConstants WIKI_EDITOR = I18nMediator.WIKI_EDITOR;
	private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

	private final WikiEditorRemoteServiceAsync _remoteService;

	{
		// GWT.create yields the generated proxy for WikiEditorRemoteService, which GWT pairs with
		// its Async interface, hence the cast.
		_remoteService = (WikiEditorRemoteServiceAsync) GWT.create(WikiEditorRemoteService.class);
	}

	@Override
	public void getWikiBackup(final WikiEditorId id, final AsyncCallback<DBWikiBackup> callback) {
		_remoteService.getWikiBackup(id, callback);
	}

	@Override
	public void getWikiBackupTeaser(final WikiEditorId id, final AsyncCallback<WikiBackupTeaser> callback) {
		_remoteService.getWikiBackupTeaser(id, callback);
	}

	@Override
	public void getWikiVersion(final WikiVersionId id, final AsyncCallback<WikiVersion> callback) {
		_remoteService.getWikiVersion(id, callback);
	}

	@Override
	public void getWikiVersionDiff(final WikiVersionId oldId, final WikiVersionId newId, final AsyncCallback<String> callback) {
		_remoteService.getWikiVersionDiff(oldId, newId, callback);
	}

	/**
	 * offset and limit are passed through untouched, so paging bounds are left entirely to the
	 * server.
	 */
	@Override
	public void getWikiVersionBadges(final WikiEditorId id, final int offset, final int limit, final AsyncCallback<ListAndCount<WikiVersionBadge>> callback) {
		_remoteService.getWikiVersionBadges(id, offset, limit, callback);
	}

	@Override
	public void saveWikiBackup(final WikiEditorId id, final String text, final AsyncCallback<Void> callback) {
		_remoteService.saveWikiBackup(id, text, callback);
	}

	@Override
	public void deleteWikiBackup(final WikiEditorId id, final AsyncCallback<Void> callback) {
		_remoteService.deleteWikiBackup(id, callback);
	}

	@Override
	public void deleteWikiVersion(final WikiVersionId id, final AsyncCallback<Void> callback) {
		_remoteService.deleteWikiVersion(id, callback);
	}

	@Override
	public void getCurrentWikiVersion(final WikiEditorId id, final AsyncCallback<WikiVersion> callback) {
		_remoteService.getCurrentWikiVersion(id, callback);
	}

	@Override
	public void restoreVersion(final WikiVersionId id, final AsyncCallback<Void> callback) {
		_remoteService.restoreVersion(id, callback);
	}

	@Override
	public void getWikiEditorById(final WikiEditorId id, final AsyncCallback<WikiEditor> callback) {
		_remoteService.getWikiEditorById(id, callback);
	}

	@Override
	public void saveWikiVersion(final WikiEditorId id, final String text, final boolean sendSubscriberNotification, final AsyncCallback<SaveCKResult> callback) {
		_remoteService.saveWikiVersion(id, text, sendSubscriberNotification, callback);
	}

	/**
	 * Goes through the WikiEditorMediator singleton instead of _remoteService. Failures are left
	 * to ErrorHandlingAsyncCallback's own handling, and onSave is reachable only from
	 * handleSuccess below.
	 */
	@Override
	public void checkLock(final WikiEditorId id, final ClickHandler onSave) {
		WikiEditorMediator.getInstance()
			.getWikiBackupTeaser(id, new ErrorHandlingAsyncCallback<WikiBackupTeaser>() {
				@Override
				public void handleSuccess(final WikiBackupTeaser backup) {
					// With no backup, or a backup authored by the logged-in person, onSave runs
					// immediately with a null event, so onSave must cope with a null ClickEvent.
					if (backup == null || backup.getAuthor().getId().equals(LoginManagerImpl.getInstance().getPersonId())) {
						onSave.onClick(null);
					} else {
						final Panel content = new FlowPanel();
						content.addStyleName("inlinePanel");
						// The lock warning is localized text whose wrapped key 0 is replaced by a
						// profile link to the backup's author.
						WidgetUtil.i18nLinkedText(WIKI_EDITOR_MSG.lockWarning(WidgetUtil.getWrappedKey(0)), content, PersonUtil
							.profileLink(backup.getAuthor(), ClientFactoryImpl.INSTANCE, PersonUtil.PopupOption.WITH_POPUP));

						// onSave is handed to the popup, whose buttons read ignore-lock and
						// cancel, so here the save proceeds only through the popup.
						final ConfirmPopup popup = ConfirmPopup.makeConfirmPopup(content, onSave);
						popup.setButtonTexts(WIKI_EDITOR.wikiIgnoreLock(), BASIC.cancel());
						popup.show();
					}

				}
			});
	}

	@Override
	public void preEditCheck(final WikiEditorId id, final WikiVersionId versionId, final AsyncCallback<WikiPreEditResult> callback) {
		_remoteService.preEditCheck(id, versionId, callback);
	}
}
