/*
 * Synchronous GWT RPC contract for loading and saving a multi-wiki; clients reach it through
 * MultiWikiControllerAsync, and the server implements it.
 */
package de.braretix.onx.multiwiki.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@RemoteServiceRelativePath(MultiWikiController.URL)
public interface MultiWikiController extends RemoteService {

	/**
	 * GWT resolves this against the module base URL, so the servlet serving the controller must be
	 * mapped there.
	 */
	public static final String URL = "/multiwiki";

	/**
	 * Saves the given sections against the version the client edited and returns the wiki model as
	 * it is after the save.
	 */
	@Nonnull
	public MultiWikiClientModel saveMultiWiki(@Nonnull MultiWikiId id, @Nonnull MultiWikiVersionId expectedVersion,
			@Nonnull ImmutableList<MultiWikiSectionEditModel> sections) throws ServiceException;

	@Nonnull
	public MultiWikiClientModel loadCurrentWiki(@Nullable MultiWikiId wikiId, @Nullable String viewAsMemberOfRole)
			throws ServiceException;
}
