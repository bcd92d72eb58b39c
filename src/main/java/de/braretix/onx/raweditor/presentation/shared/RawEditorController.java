/*
 * GWT remote service contract for the raw editor, reachable under the relative path held in URL;
 * its one call stores new text for a raw editor id and returns what was stored.
 * RAW_EDITOR_COMPONENTS lists the four component types that belong to the raw editor.
 */
package de.braretix.onx.raweditor.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.raweditor.shared.model.RawEditorId;

@RemoteServiceRelativePath(RawEditorController.URL)
public interface RawEditorController extends RemoteService {

    ImmutableList<? extends ComponentType> RAW_EDITOR_COMPONENTS = ImmutableList.of(StaticComponentType.RAW_EDITOR1,
        StaticComponentType.RAW_EDITOR2, StaticComponentType.RAW_EDITOR3, StaticComponentType.RAW_EDITOR4);

    String URL = "/raweditor";

    RawInsertVersionResult insertVersion(RawEditorId id, String newText);
}
