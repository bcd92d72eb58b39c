/*
 * Asynchronous counterpart of MultiWikiController that GWT requires for client calls. Each method
 * takes the same arguments plus a trailing AsyncCallback, returns nothing, and passes the server's
 * result or exception to that callback.
 */
package de.braretix.onx.multiwiki.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MultiWikiControllerAsync {

	void loadCurrentWiki(MultiWikiId wikiId, @Nullable String viewAsMemberOfRole,
			AsyncCallback<MultiWikiClientModel> callback);

	/**
	 * existingVersion is sent as the expectedVersion argument of the synchronous call.
	 */
	void saveMultiWiki(MultiWikiId id, MultiWikiVersionId existingVersion, ImmutableList<MultiWikiSectionEditModel> sections,
			AsyncCallback<MultiWikiClientModel> callback);
}
