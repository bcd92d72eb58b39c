package de.braretix.onx.common.presentation.client.ui.editor;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Wrapper around lock manager.
 */

@ParametersAreNonnullByDefault
public class LockHandler {

	private final LockOwner _owner;
	private final LockManager _manager;

	/**
	 * Both lock manager and owner are fixed for life; several handlers with the same owner count
	 * as one holder.
	 */
	public LockHandler(final LockManager manager, final LockOwner owner) {
		_manager = manager;
		_owner = owner;
	}

	/**
	 * Query a lock for the owner. The owner owns the lock, if {@link LockManager#requestLock(LockOwner)} returns true.
	 *
	 * @return Returns true, if owner owns the lock.
	 */
	public boolean tryLock() {
		// Also true when this owner already held the lock, so repeated calls are harmless.
		return _manager.requestLock(_owner);
	}

	/**
	 * Frees the lock from this owner, such that other owner can aquire the lock.
	 */
	public void freeLock() {
		// Does nothing if another owner holds the lock.
		_manager.freeLock(_owner);
	}

	/**
	 * Checks whether this owner holds the lock or not.
	 *
	 * @return  Returns true, if owner owns the lock.
	 */
	public boolean isLockedByMe() {
		return _manager.isAquiredByOwner(_owner);
	}
}
