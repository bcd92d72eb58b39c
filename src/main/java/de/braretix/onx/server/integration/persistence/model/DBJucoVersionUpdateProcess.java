/*
 * A mutable record of one run of a version update process, filled through setters and read back
 * through getters. It holds a process type, an int processor version that defaults to 0, a version
 * string, a host and an execution date. The date is copied both when it is set and when it is
 * read, so nobody can change a stored record through a Date they hold.
 */
package de.braretix.onx.server.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.io.Serializable;
import java.util.Date;

/**
 * A recorded run of a version update process (table juco_version_update_process): which process in
 * which processor revision ran for which server version on which host when.
 */
public class DBJucoVersionUpdateProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    private JucoVersionUpdateProcess _processType;

    private int _processorVersion;

    private String _jucoVersion;

    private String _host;

    private Date _executionDate;

    public JucoVersionUpdateProcess getProcessType() {
        return _processType;
    }

    public void setProcessType(final JucoVersionUpdateProcess processType) {
        _processType = processType;
    }

    public int getProcessorVersion() {
        return _processorVersion;
    }

    public void setProcessorVersion(final int processorVersion) {
        _processorVersion = processorVersion;
    }

    public String getJucoVersion() {
        return _jucoVersion;
    }

    public void setJucoVersion(final String jucoVersion) {
        _jucoVersion = jucoVersion;
    }

    public String getHost() {
        return _host;
    }

    public void setHost(final String host) {
        _host = host;
    }

    public Date getExecutionDate() {
        // Returns a fresh copy, or null when no date is set; changing the returned Date leaves
        // this record unchanged.
        return _executionDate == null ? null : new Date(_executionDate.getTime());
    }

    public void setExecutionDate(final Date executionDate) {
        // Stores a copy, so later changes to the caller's Date do not reach this record.
        _executionDate = executionDate == null ? null : new Date(executionDate.getTime());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("processType", _processType).add("processorVersion", _processorVersion)
                .add("jucoVersion", _jucoVersion).add("host", _host).add("executionDate", _executionDate).toString();
    }
}
