/*
 * Request parameter names for album uploads: target album, parent, parent type, notification flag.
 */
package de.braretix.onx.album.presentation.shared;

public final class UploadParameters {

	public static final String ALBUM_ID = "albumId";

	public static final String PARENT_ID = "parentId";
	public static final String PARENT_TYPE = "parentType";
	public static final String NOTIFY_OTHER_USERS = "notifyOthers";
}
