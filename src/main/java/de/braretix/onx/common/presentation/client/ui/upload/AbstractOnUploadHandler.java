package de.braretix.onx.common.presentation.client.ui.upload;

/**
 * Kann abgeleitet werden um nicht so viele Methoden implementieren zu müssen
 */
public abstract class AbstractOnUploadHandler implements OnUploadHandler {

    /**
     * A no-op by default, so subclasses only have to implement onUpload.
     */
    @Override
    public void onUploadStarted() {
    }
}
