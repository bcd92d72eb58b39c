/*
 * Serializable reply of the raw editor save, holding the HTML that was stored after scanning and a
 * SaveCKResult that tells whether the scan reported errors.
 */
package de.braretix.onx.raweditor.presentation.shared;

import de.braretix.onx.common.shared.model.SaveCKResult;

import java.io.Serializable;

public class RawInsertVersionResult implements Serializable {

    private static final long serialVersionUID = 3853859317323989747L;

    private String _cleanedHtml;

    private SaveCKResult _saveFCKResult;

    /**
     * The no-argument constructor and the setters let GWT RPC serialization rebuild the object on
     * the client side.
     */
    public RawInsertVersionResult() {

    }

    public RawInsertVersionResult(final String cleanedHtml, final SaveCKResult saveFCKResult) {
        super();
        this._cleanedHtml = cleanedHtml;
        this._saveFCKResult = saveFCKResult;
    }

    public String getCleanedHtml() {
        return _cleanedHtml;
    }

    public void setCleanedHtml(final String cleanedHtml) {
        this._cleanedHtml = cleanedHtml;
    }

    public SaveCKResult getSaveFCKResult() {
        return _saveFCKResult;
    }

    public void setSaveFCKResult(final SaveCKResult saveFCKResult) {
        this._saveFCKResult = saveFCKResult;
    }

}
