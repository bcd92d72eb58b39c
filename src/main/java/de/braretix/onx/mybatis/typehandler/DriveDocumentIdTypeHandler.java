package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

/**
 * Maps {@link DriveDocumentId} to its raw string id.
 */
public class DriveDocumentIdTypeHandler extends StringBasedTypeHandler<DriveDocumentId> {

    public DriveDocumentIdTypeHandler() {
        // Builds ids from the column string and writes back their raw string id.
        super(DriveDocumentId::new, DriveDocumentId::getId);
    }
}
