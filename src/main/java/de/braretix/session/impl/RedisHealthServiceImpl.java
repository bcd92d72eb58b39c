/*
 * Checks Redis by opening one connection from the injected factory, sending PING and comparing the
 * reply with PONG. Any other reply is turned into a RedisHealthException whose message quotes that
 * reply.
 */
package de.braretix.session.impl;

import de.braretix.session.RedisHealthService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Service;

/**
 * Pings the Redis server of {@code spring.redis.*}.
 */
@Service
@ParametersAreNonnullByDefault
public class RedisHealthServiceImpl implements RedisHealthService {

    private final RedisConnectionFactory _connectionFactory;

    public RedisHealthServiceImpl(final RedisConnectionFactory connectionFactory) {
        _connectionFactory = connectionFactory;
    }

    @Override
    public void checkHealth() throws RedisHealthException {
        final String answer;
        // Try-with-resources closes the connection before the reply is judged, on the normal and
        // the exceptional path alike.
        try (RedisConnection connection = _connectionFactory.getConnection()) {
            answer = connection.ping();
        }
        // The literal comes first, so a null reply fails the check as well instead of raising
        // NullPointerException.
        if (!"PONG".equals(answer)) {
            throw new RedisHealthException("Redis answered " + answer + " instead of PONG");
        }
    }
}
