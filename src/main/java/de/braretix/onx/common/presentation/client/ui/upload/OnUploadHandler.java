package de.braretix.onx.common.presentation.client.ui.upload;

import com.google.gwt.json.client.JSONObject;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Interface of a handler to handle upload events.
 */
public interface OnUploadHandler {

    /**
     * Zeigt an, dass ein Upload gestartet wurde
     */
    public void onUploadStarted();

    /**
     * Wird nach dem Upload aufgerufen.
     * 
     * @param success
     *            <code>true</code> wenn die Uploads erfolgreich waren, ansonsten sind
     *            eventuell einige oder alle Uploads fehlgeschlagen.
     * @param serverData
     *            Antwort vom Server
     */
    public void onUpload(boolean success, List<JSONObject> serverData);

    /**
     * Widgets, denen ein {@link OnUploadHandler} gesetzt werden kann.
     */
    public static interface HasOnUploadHandler {

        /**
         * Setzt den Handler fuer das, was nach einem Upload passieren soll.
         * 
         * @param handler
         *            Der Handler der nach dem Upload ausgeführt wird, darf
         *            <code>null</code> sein.
         */
        public void setOnUploadHandler(@Nullable OnUploadHandler handler);

    }

}
