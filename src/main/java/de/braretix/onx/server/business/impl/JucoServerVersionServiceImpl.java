/*
 * Runs data update steps at server start for the configured version. checkJucoVersionUpdate asks
 * each processor bean's UpdateBehaviour, through an InfoProvider over the DAO, the host name and
 * the cluster position, which steps apply, and hands them to one daemon thread. runAll goes in
 * rounds over the pending steps, running those whose preconditions hold and sleeping between
 * rounds, and records each success in the DAO under this host. The volatile _allFinished and
 * _thread are shared by the calling thread, the worker and stop, which interrupts the worker on
 * shutdown.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.integration.persistence.JucoVersionUpdateProcessDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Runs the {@link JucoServerVersionUpdateProcessor}s that apply to the current version in a background
 * thread, one after the other. A processor whose preconditions are not met is tried again every
 * {@value #RETRY_MINUTES} minute(s); a processor that fails is not run again until the next start. Each
 * successful run is recorded, so it is not repeated.
 */
@Service
public class JucoServerVersionServiceImpl implements JucoServerVersionService {

    private static final Logger LOG = LoggerFactory.getLogger(JucoServerVersionServiceImpl.class);

    /**
     * Pause between rounds while some processor still waits for its preconditions.
     */
    private static final long RETRY_MINUTES = 1;

    private final String _currentVersion;

    /** Looked up when the check runs: processors depend on services that depend on this one. */
    private final ObjectProvider<JucoServerVersionUpdateProcessor> _processors;

    private final JucoVersionUpdateProcessDAO _dao;

    private final ClusterConfiguration _clusterConfiguration;

    /**
     * Resolved once in the constructor; run records are written and looked up under this name.
     */
    private final String _host;

    /**
     * False while a started run is unfinished and after any failure or interruption; true when
     * nothing applied or every step succeeded.
     */
    private volatile boolean _allFinished;

    /**
     * The last started worker, kept so a second check does not start a parallel run and so stop
     * can interrupt it.
     */
    private volatile Thread _thread;

    @Autowired
    public JucoServerVersionServiceImpl(@Value("${justconnect.version}") @Nonnull final String currentVersion,
            @Nonnull final ObjectProvider<JucoServerVersionUpdateProcessor> processors, @Nonnull final JucoVersionUpdateProcessDAO dao,
            @Nonnull final ClusterConfiguration clusterConfiguration) {
        _currentVersion = currentVersion;
        _processors = processors;
        _dao = dao;
        _clusterConfiguration = clusterConfiguration;
        _host = hostName();
    }

    @Nonnull
    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (final UnknownHostException e) {
            // The fallback name is still used for records and per-host lookups.
            LOG.warn("Could not determine the host name, using 'localhost'", e);
            return "localhost";
        }
    }

    @Nonnull
    @Override
    public String getCurrentVersion() {
        return _currentVersion;
    }

    @Override
    public boolean getAllUpdateProcessesFinished() {
        return _allFinished;
    }

    @Override
    public synchronized void checkJucoVersionUpdate() {
        // While a run is alive the call returns at once without looking at the processors again;
        // synchronized keeps two calls from both starting a thread.
        if (_thread != null && _thread.isAlive()) {
            LOG.info("The version update processes are still running.");
            return;
        }
        final UpdateBehaviour.UpdateProcessInformationProvider infoProvider = new InfoProvider();
        final List<JucoServerVersionUpdateProcessor> toRun = new ArrayList<>();
        // Processors are fetched at call time in the provider's order and copied, so the loop
        // works on a fixed list.
        for (final JucoServerVersionUpdateProcessor processor : ImmutableList.copyOf(_processors.orderedStream().iterator())) {
            // Each behaviour is judged against the records as they are before this run.
            if (processor.getUpdateBehaviour().applyForNewVersion(_currentVersion, infoProvider)) {
                toRun.add(processor);
            }
        }
        // Nothing applies, so the state is finished without starting a thread.
        if (toRun.isEmpty()) {
            _allFinished = true;
            return;
        }
        // Reset before the thread starts, so no caller sees a true left from an earlier check
        // while this run is going.
        _allFinished = false;
        final Thread thread = new Thread(() -> runAll(toRun), "juco-version-update");
        // A daemon thread does not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        _thread = thread;
        thread.start();
    }

    private void runAll(@Nonnull final List<JucoServerVersionUpdateProcessor> processors) {
        final List<JucoServerVersionUpdateProcessor> pending = new ArrayList<>(processors);
        boolean failed = false;
        try {
            while (!pending.isEmpty()) {
                // Loops over a copy because pending shrinks inside the loop; a processor whose
                // preconditions fail stays pending for the next round.
                for (final JucoServerVersionUpdateProcessor processor : new ArrayList<>(pending)) {
                    if (!processor.preconditionsMet()) {
                        LOG.info("The preconditions of update process {} are not met yet.", processor.asVersionString());
                        continue;
                    }
                    pending.remove(processor);
                    // A failure is remembered but does not stop the others, and the failed
                    // processor is already removed, so it is not retried in this run.
                    failed |= !run(processor);
                }
                // Sleeps only when something still waits; with RETRY_MINUTES at 1 each round waits
                // one minute.
                if (!pending.isEmpty()) {
                    TimeUnit.MINUTES.sleep(RETRY_MINUTES);
                }
            }
        } catch (final InterruptedException e) {
            LOG.warn("The version update processes {} were interrupted.", pending);
            // Restores the interrupt flag; returning here leaves _allFinished false.
            Thread.currentThread().interrupt();
            return;
        }
        _allFinished = !failed;
    }

    /**
     * @return whether the process ran successfully
     */
    private boolean run(@Nonnull final JucoServerVersionUpdateProcessor processor) {
        LOG.info("Running update process {} for version {}.", processor.asVersionString(), _currentVersion);
        try {
            // Only RuntimeExceptions are caught; an Error ends the worker thread and leaves
            // _allFinished false.
            processor.process();
        } catch (final RuntimeException e) {
            LOG.error("Update process " + processor.asVersionString() + " failed.", e);
            return false;
        }
        // Written only after success; its processor revision is what
        // ApplyOnceOnAllNodesUpdateBehaviour compares on later starts.
        final DBJucoVersionUpdateProcess record = new DBJucoVersionUpdateProcess();
        record.setProcessType(processor.getProcessType());
        record.setProcessorVersion(processor.getProcessorVersion());
        record.setJucoVersion(_currentVersion);
        record.setHost(_host);
        record.setExecutionDate(new Date());
        // An exception from the insert is not caught here and ends the whole run.
        _dao.insert(record);
        LOG.info("Update process {} finished.", processor.asVersionString());
        return true;
    }

    @PreDestroy
    public void stop() {
        final Thread thread = _thread;
        if (thread != null) {
            // The interrupt wakes a sleeping worker into the InterruptedException path; a
            // processor inside process stops only if it reacts to interruption.
            thread.interrupt();
        }
    }

    /**
     * Gives the behaviours read access to the last run on any host, the last run on this host and
     * the cluster position of this node.
     */
    private final class InfoProvider implements UpdateBehaviour.UpdateProcessInformationProvider {

        @Nonnull
        @Override
        public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(@Nonnull final JucoVersionUpdateProcess processType) {
            return _dao.getLastExecution(processType);
        }

        @Nonnull
        @Override
        public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(@Nonnull final JucoVersionUpdateProcess processType) {
            return _dao.getLastExecutionOnHost(processType, _host);
        }

        @Nonnull
        @Override
        public ClusterPosition getClusterPosition() {
            return _clusterConfiguration.getClusterPosition();
        }
    }
}
