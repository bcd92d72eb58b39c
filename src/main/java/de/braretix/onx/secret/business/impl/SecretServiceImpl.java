/*
 * Hands out one key per SecretKeyName, caching it in memory and keeping it in the database. On a
 * cache miss the stored Base64 value is read. If no value is stored, a random key of the kind's
 * length is generated and inserted, and a failed insert falls back to reading the row again. The
 * resulting bytes are wrapped as an HMacSecretKey or an AESSecretKey according to the name's kind.
 */
package de.braretix.onx.secret.business.impl;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Keeps the secret keys in the database (namespace "Secret", one Base64 value per name) and in
 * memory. When two nodes create the same key at once, the insert of the second one fails and it
 * uses the stored key.
 */
@Service
@ParametersAreNonnullByDefault
public class SecretServiceImpl implements SecretService {

    private static final Logger LOG = LoggerFactory.getLogger(SecretServiceImpl.class);

    private final IbatisStatementBuilder _statementBuilder;
    private final SecureRandom _random = new SecureRandom();
    /**
     * Cache of built keys: after the first successful lookup, this instance never reads that name
     * from the database again.
     */
    private final Map<SecretKeyName, SecretKey> _keys = new ConcurrentHashMap<>();

    @Autowired
    public SecretServiceImpl(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("Secret");
    }

    @Override
    public SecretKey getSecretKey(final SecretKeyName name) {
        // computeIfAbsent runs loadOrCreate at most once per absent name on this map, so
        // concurrent callers in one node get the same key object. If loadOrCreate throws, the name
        // stays uncached and the next call retries.
        return _keys.computeIfAbsent(name, this::loadOrCreate);
    }

    @Nonnull
    private SecretKey loadOrCreate(final SecretKeyName name) {
        byte[] bytes = load(name);
        if (bytes == null) {
            // The length comes from the kind, which is 32 bytes for both HMAC and AES as
            // SecretKeyName defines them.
            bytes = new byte[name.getKind().getLength()];
            _random.nextBytes(bytes);
            try {
                _statementBuilder.insert("insertSecret").param("name", name.name(), "value", Base64.getEncoder().encodeToString(bytes));
                LOG.info("Created the secret key {}", name);
            } catch (final DataAccessException | de.braretix.onx.common.integration.persistence.DAOException e) {
                // another node created the key meanwhile
                bytes = load(name);
                // If nothing is stored even now, the insert failed for some other reason, so the
                // original exception is rethrown.
                if (bytes == null) {
                    throw e;
                }
            }
        }
        // Any kind other than HMAC becomes an AESSecretKey.
        return name.getKind() == SecretKeyName.Kind.HMAC ? new HMacSecretKey(bytes) : new AESSecretKey(bytes);
    }

    @CheckForNull
    private byte[] load(final SecretKeyName name) {
        final String value = _statementBuilder.select("getSecret").param(name.name()).asObject();
        return value != null ? Base64.getDecoder().decode(value) : null;
    }
}
