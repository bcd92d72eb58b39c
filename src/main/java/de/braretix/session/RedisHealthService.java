package de.braretix.session;

/**
 * Checks the Redis server that holds the HTTP sessions, when sessions are kept in Redis.
 */
public interface RedisHealthService {

    /**
     * Thrown when Redis does not answer as expected.
     */
    class RedisHealthException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Wraps the failure of the call as cause.
         */
        public RedisHealthException(final String message, final Throwable cause) {
            super(message, cause);
        }

        /**
         * For a wrong answer where no exception is at hand.
         */
        public RedisHealthException(final String message) {
            super(message);
        }
    }

    /**
     * Sends a PING to Redis.
     *
     * @throws RedisHealthException if Redis does not answer with PONG
     */
    void checkHealth() throws RedisHealthException;
}
