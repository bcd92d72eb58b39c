/*
 * GWT emulation (super-source of the module de.braretix.gwt.BraretixGwt) of java.util.UUID, which
 * GWT does not emulate: the shared ids (AbstractUUIDBasedId, ItemId) use it on the client. Sent over
 * GWT-RPC by com.google.gwt.user.client.rpc.core.java.util.UUID_CustomFieldSerializer as its
 * string form. Not compiled by javac (it lives in the resources).
 */
package java.util;

import java.io.Serializable;

public final class UUID implements Serializable, Comparable<UUID> {

    /**
     * The lowercase digits indexed by nibble value: index 10 gives 'a'.
     */
    private static final String HEX = "0123456789abcdef";

    /**
     * The 128 bits are held as two signed longs; the upper one holds the first three groups of the
     * string form.
     */
    private final long mostSigBits;
    private final long leastSigBits;

    public UUID(long mostSigBits, long leastSigBits) {
        this.mostSigBits = mostSigBits;
        this.leastSigBits = leastSigBits;
    }

    /** A version 4 (random) UUID. */
    public static UUID randomUUID() {
        // Each half comes from four 16-bit pieces of Math.random, which is not a cryptographic
        // source.
        long most = randomLong();
        long least = randomLong();
        // Clears bits 12 to 15 of the upper half and writes 4 there, so version() returns 4.
        most = (most & 0xffffffffffff0fffL) | 0x0000000000004000L;
        // Clears the top two bits of the lower half and writes binary 10 there, which marks the
        // RFC 4122 variant.
        least = (least & 0x3fffffffffffffffL) | 0x8000000000000000L;
        return new UUID(most, least);
    }

    private static long randomLong() {
        long result = 0;
        for (int i = 0; i < 4; i++) {
            // Math.random()*65536 gives an integer in 0..65535 after truncation, so each of the
            // four steps fills exactly 16 bits.
            result = (result << 16) | (long) (Math.random() * 65536);
        }
        return result;
    }

    /** Parses the standard form xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx. */
    public static UUID fromString(String name) {
        // split drops trailing empty strings, so "a-b-c-d-" yields four parts and is rejected; a
        // leading dash yields an empty first part, which parse rejects.
        String[] parts = name.split("-");
        if (parts.length != 5) {
            throw new IllegalArgumentException("Invalid UUID string: " + name);
        }
        // The groups are joined by fixed shifts: the first group is shifted by 32 in total and the
        // second by 16, and in the lower half the fourth group is shifted by 48.
        long most = parse(parts[0], name);
        most = (most << 16) | parse(parts[1], name);
        most = (most << 16) | parse(parts[2], name);
        long least = parse(parts[3], name);
        least = (least << 48) | parse(parts[4], name);
        return new UUID(most, least);
    }

    private static long parse(String hex, String name) {
        // Up to 12 digits (48 bits) fit into a long without overflow; the group lengths are not
        // checked against 8-4-4-4-12.
        if (hex.isEmpty() || hex.length() > 12) {
            throw new IllegalArgumentException("Invalid UUID string: " + name);
        }
        long result = 0;
        for (int i = 0; i < hex.length(); i++) {
            // Character.digit also accepts uppercase letters, so "ABC" and "abc" parse to the same
            // value.
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                throw new IllegalArgumentException("Invalid UUID string: " + name);
            }
            result = (result << 4) | digit;
        }
        return result;
    }

    public long getMostSignificantBits() {
        return mostSigBits;
    }

    public long getLeastSignificantBits() {
        return leastSigBits;
    }

    public int version() {
        // Reads bits 12 to 15 of the upper half; for a UUID made by randomUUID the result is 4.
        return (int) ((mostSigBits >> 12) & 0x0f);
    }

    @Override
    public String toString() {
        // Each group is the lowest 8, 4 or 12 nibbles of a shifted half; digits ignores the higher
        // bits, so the arithmetic shift of a negative value does no harm.
        return digits(mostSigBits >> 32, 8) + "-" + digits(mostSigBits >> 16, 4) + "-" + digits(mostSigBits, 4) + "-"
                + digits(leastSigBits >> 48, 4) + "-" + digits(leastSigBits, 12);
    }

    private static String digits(long value, int count) {
        char[] chars = new char[count];
        for (int i = count - 1; i >= 0; i--) {
            // Fills from the right, one nibble at a time: digits(0x1a2b, 4) gives "1a2b".
            chars[i] = HEX.charAt((int) (value & 0x0f));
            value >>= 4;
        }
        return new String(chars);
    }

    @Override
    public int hashCode() {
        // Folds all 128 bits into 32 by XOR-ing the two halves and then the two 32-bit halves of
        // that result.
        long hilo = mostSigBits ^ leastSigBits;
        return ((int) (hilo >> 32)) ^ (int) hilo;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UUID)) {
            return false;
        }
        UUID other = (UUID) obj;
        return mostSigBits == other.mostSigBits && leastSigBits == other.leastSigBits;
    }

    @Override
    public int compareTo(UUID other) {
        // Compares the halves as signed longs, upper half first.
        if (mostSigBits != other.mostSigBits) {
            return mostSigBits < other.mostSigBits ? -1 : 1;
        }
        if (leastSigBits != other.leastSigBits) {
            return leastSigBits < other.leastSigBits ? -1 : 1;
        }
        return 0;
    }
}
