/*
 * Common type for upload forms that a converter visitor handles; implementations route themselves
 * to their matching visit overload.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ConvertibleAttachmentUpload {

    void accept(AttachmentUploadConverterVisitor visitor);

}
