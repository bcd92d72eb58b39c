package de.braretix.onx.common.presentation.client.ui.editor;

import de.braretix.onx.logging.client.ClientLogger;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Lock manager allows coordination of exclusive access on resource between multiple registered lock owners. Exactly one
 * lock owner can be assigned to the lock at one time.
 * <p>
 * Usually a lock owner queries for a lock using {@link #requestLock(LockOwner)}. If the lock was granted to that owner,
 * the requestLock method returns true. If the owner was granted the lock previously, repeated request to this
 * owner will also return true. If lock was aquired by another owner, false is returned.
 */

@ParametersAreNonnullByDefault
public class LockManager {

	/** true, if the edit lock was assigned to an owner */
	private boolean _locked = false;

	/** owner who owns the lock */
	private LockOwner _lockOwner;
	private final ClientLogger _logger;

	public LockManager(final ClientLogger logger) {
		_logger = logger;
	}

	/**
	 * Query a lock for the owner. The owner owns the lock, if the returned value is true.
	 *
	 * @param requestingOwner the requesting lock owner
	 * @return Returns true, if requesting owner owns the lock.
	 */
	public synchronized boolean requestLock(final LockOwner requestingOwner) {
		if (!_locked) {
			// The first requester wins; nothing queues the others.
			_logger.info(this, "lock request for " + requestingOwner + " is granted");
			_locked = true;
			_lockOwner = requestingOwner;
			return true;
		}

		// Identity comparison is enough because owners are enum constants. A repeated request by
		// the holder returns true again and does not nest, so one freeLock releases it.
		final boolean res = _lockOwner == requestingOwner;
		_logger.info(this, "lock request for " + requestingOwner + " is" + (res ? " granted" : " not granted because " + _lockOwner + " owns the lock"));
		return res;
	}

	/**
	 * Checks if the passed owner can free the lock. It can free the lock, if it owns the lock. In this case, the lock will be unowned after this call.
	 * @param requestingOwner the requesting lock owner
	 */
	public synchronized void freeLock(final LockOwner requestingOwner) {
		_logger.info(this, "Freeing lock for " + requestingOwner);
		// A free from a non-holder, or when nothing is locked, is ignored; only the holder can
		// release.
		if (_locked && _lockOwner == requestingOwner) {
			_locked = false;
			_lockOwner = null;
		}
	}

	/**
	 * Checks if the current owner is the lock owner
	 *
	 * @param owner checked lock owner
	 */
	public synchronized boolean isAquiredByOwner(final LockOwner owner) {
		// With no holder this returns false for any owner, since owners are never null.
		return _lockOwner == owner;
	}
}
