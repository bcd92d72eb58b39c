package com.ellebex.toro.client.mediator;

/**
 * Hook consulted on a history change before it is handled.
 */
public interface HistoryInterceptor{
    /**
     *
     * @param historyItem the new history item
     * @return false means, that the history item is cancelled.
     */
    boolean onHistoryChanged(final String historyItem);
}
