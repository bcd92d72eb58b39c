/*
 * Acts as presenter for the wiki versions view: lists one wiki editor's versions in a pager, lets
 * badge widgets pick two versions, and shows either their diff or a single version's text with a
 * linked headline. Badge widgets write the two selections through the compare setters, and each
 * write refreshes the radio buttons on the current page. The pager's fetch callback reads
 * _wikiEditorId, so it yields an empty list until setWikiEditor has been called. compare() and
 * showVersion() load data asynchronously and fill the view's header, legend and content in their
 * callbacks.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.PagingWidget;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediator;
import de.braretix.onx.wikieditor.presentation.client.WikiVersionsHandler;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class WikiVersionsWidget implements WikiVersionsView.Presenter {

	/**
	 * Page size handed to the pager.
	 */
	private static final int ITEMS_PER_PAGE = 10;

	private static final WikiEditorConstants WIKI_EDITOR = I18nMediator.WIKI_EDITOR;
	private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

	private final WikiVersionsView _view;

	private final Label _header = new Label();

	private WikiEditorId _wikiEditorId = null;

	private WikiEditor _wikiEditor;

	/**
	 * The two versions picked for comparison; null means not yet chosen.
	 */
	private WikiVersionBadge _versionCompare1 = null;

	private WikiVersionBadge _versionCompare2 = null;

	// Pages through the version badges of the current wiki editor
	private final PagingWidget<WikiVersionBadge> _pager = new PagingWidget<WikiVersionBadge>(ITEMS_PER_PAGE, null,
			new PagingWidget.PagingWidgetCreatePage<WikiVersionBadge>() {

				@Override
				public Widget createWidget(final WikiVersionBadge v, final int listIndex) {
					// Passes this presenter so the badge can read and set the compare selections.
					return new WikiVersionBadgeWidget(WikiVersionsWidget.this, v, _clientFactory).asWidget();
				}

				@Override
				public void getListAndCount(final int offset, final int limit,
						final AsyncCallback<ListAndCount<WikiVersionBadge>> callback) {
					// No editor chosen yet: answer with an empty list and skip the server call.
					if (_wikiEditorId == null) {
						callback.onSuccess(new ListAndCount<WikiVersionBadge>());
					} else {
						WikiEditorMediator.getInstance().getWikiVersionBadges(_wikiEditorId, offset, limit, callback);
					}
				}
			});

	private final ClientFactory _clientFactory;

	public WikiVersionsWidget(@Nonnull final ClientFactory clientFactory) {
		this._clientFactory = clientFactory;
		this._view = new WikiVersionsViewImpl(clientFactory.eventManager(), this);
		// Adds the paging controls below the list; the pager is then placed into the view's
		// versions panel.
		_pager.setShowBottomPager(true);
		_view.setVersionsPanel(_pager);
	}

	@Override
	public void compare() {
		// Both selections are required; otherwise a popup asks the user to pick two versions.
		if (_versionCompare1 != null && _versionCompare2 != null) {
			final WikiVersionBadge newVer;
			final WikiVersionBadge oldVer;
			// The higher version number counts as newer, whichever slot holds it. Picks 3 and 7
			// give old 3 and new 7; equal numbers make slot 2 the newer one.
			if (_versionCompare1.getVersion() > _versionCompare2.getVersion()) {
				newVer = _versionCompare1;
				oldVer = _versionCompare2;
			} else {
				newVer = _versionCompare2;
				oldVer = _versionCompare1;
			}

			WikiEditorMediator.getInstance().getWikiVersionDiff(oldVer.getId(), newVer.getId(),
					new ErrorHandlingAsyncCallback<String>() {

						@Override
						public void handleSuccess(final String diff) {
							final DateFormatter dateFormatter = _clientFactory.dateFormatter();
							// Empties the header first so the linked text is not appended to an
							// older headline.
							_view.setHeader(null);
							// Wrapped keys 0 to 3 act as placeholders in the message and are
							// replaced in order by the extra widgets: 0 by the old version link, 1
							// by the old author's profile, 2 by the new version link, 3 by the new
							// author's profile. Dates and times go in as plain text.
							WidgetUtil.i18nLinkedText(WIKI_EDITOR_MSG.viewDiffHeadline(//
									WidgetUtil.getWrappedKey(0), //
									dateFormatter.formatDate(oldVer.getCreateDate()), //
									dateFormatter.formatTime(oldVer.getCreateDate()), //
									WidgetUtil.getWrappedKey(1), //
									WidgetUtil.getWrappedKey(2), //
									dateFormatter.formatDate(newVer.getCreateDate()), //
									dateFormatter.formatTime(newVer.getCreateDate()), //
									WidgetUtil.getWrappedKey(3)//
									), _view.getHeader(), //
									WikiVersionsHandler.linkToVersion(WikiVersionsWidget.this, oldVer), //
									PersonUtil.profileLink(oldVer.getAuthor(), _clientFactory, PersonUtil.PopupOption.WITH_POPUP),//
									WikiVersionsHandler.linkToVersion(WikiVersionsWidget.this, newVer), //
									PersonUtil.profileLink(newVer.getAuthor(), _clientFactory, PersonUtil.PopupOption.WITH_POPUP));
							// The legend is shown only with a diff.
							_view.showLegend(true);
							_view.setDiffContent(diff);
						}
					});
		} else {
			WidgetUtil.showPopUp(1, WIKI_EDITOR.pleaseSelectTwoVersions());
		}
	}

	/**
	 * Drops both selections and empties header and content; the empty content also hides the
	 * view's content box.
	 */
	private void clearAll() {
		_versionCompare1 = null;
		_versionCompare2 = null;
		_header.setText("");
		_view.setHeader(null);
		_view.setDiffContent("");
		_view.showLegend(false);
	}

	public void setWikiEditor(final WikiEditor wikiEditor) {
		// The editor must not be null, since its id is read at once.
		this._wikiEditorId = wikiEditor.getId();
		this._wikiEditor = wikiEditor;
		clearAll();
		// Reloads the pager, which now fetches badges for the new id.
		_pager.updatePagingWidget();
	}

	public WikiEditorId getWikiEditorId() {
		return _wikiEditorId;
	}

	void updateWikiVersionsWidget() {
		// Reloads with the stored editor, so it needs an earlier setWikiEditor and also drops both
		// selections.
		setWikiEditor(_wikiEditor);
	}

	private void updateVersionRadioButtons() {
		// Only widgets on the currently displayed page are refreshed.
		for (IsWidget w : _pager.getWidgetListPanel()) {
			((WikiVersionBadgeWidget) w).updateVersionRadioButtons();
		}
	}

	public void showVersion(final WikiVersionId wikiVersionId) {
		// Null clears the content and header without a server call.
		if (wikiVersionId == null) {
			_view.setDiffContent("");
			_view.setHeader(null);
			return;
		}
		WikiEditorMediator.getInstance().getWikiVersion(wikiVersionId,
				new ErrorHandlingAsyncCallback<WikiVersion>() {

					@Override
					public void handleSuccess(final WikiVersion v) {
						// A null result leaves the view as it was.
						if (v != null) {
							final DateFormatter dateFormatter = _clientFactory.dateFormatter();
							// Keys here must match the names wrapped into the headline message
							// below, so each placeholder is replaced by its widget.
							Map<String, Widget> m = new HashMap<String, Widget>();
							m.put("version", new Label("" + v.getVersion()));
							m.put("date", new Label(dateFormatter.formatDate(v.getCreateDate())));
							m.put("time", new Label(dateFormatter.formatTime(v.getCreateDate())));

							PersonTeaserModel author = v.getAuthor();
							if (author != null) {
								// Links to the author's profile when an author is known, else
								// shows a plain label.
								m.put("author", PersonUtil.profileLink(author, _clientFactory, PersonUtil.PopupOption.WITH_POPUP));
							} else {
								m.put("author", new InlineLabel(I18nMediator.WIKI_EDITOR.unknownAuthor()));
							}

							String msg = WIKI_EDITOR_MSG.viewVersionHeadline(
									WidgetUtil.wrapKey("version"), WidgetUtil.wrapKey("date"),
									WidgetUtil.wrapKey("time"), WidgetUtil.wrapKey("author"));
							_view.setHeader(null);
							// Splits the message on the separator so the wrapped keys become
							// separate parts to look up in the map.
							WidgetUtil.i18nLinkedText(msg.split(WidgetUtil.SEP), m, _view.getHeader());
							// Plain version text gets no diff legend.
							_view.showLegend(false);
							_view.setDiffContent(v.getText());
						}
					}
				});
	}

	public WikiVersionBadge getVersionCompare1() {
		return _versionCompare1;
	}

	public void setVersionCompare1(final WikiVersionBadge versionCompare1) {
		// Each change repaints the radio buttons so the page reflects the new selection.
		this._versionCompare1 = versionCompare1;
		updateVersionRadioButtons();
	}

	public WikiVersionBadge getVersionCompare2() {
		return _versionCompare2;
	}

	public void setVersionCompare2(final WikiVersionBadge versionCompare2) {
		this._versionCompare2 = versionCompare2;
		updateVersionRadioButtons();
	}

	public WikiEditor getWikiEditor() {
		return _wikiEditor;
	}

	@Override
	public WikiVersionsView getView() {
		return _view;
	}
}
