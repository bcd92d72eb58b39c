package de.braretix.onx.workstream.shared.model;

/**
 * A row of the attributes of the workstream messages: key and value of an attribute of a message.
 */
public class DBAttributesType {

    /**
     * Links the row to its message; the getter calls it the number of the message. All three
     * fields start null and nothing here checks them.
     */
    private Long _entryId;

    private String _key;

    private String _value;

    /**
     * @return the number of the message
     */
    public Long getEntryId() {
        return _entryId;
    }

    public void setEntryId(final Long entryId) {
        _entryId = entryId;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(final String key) {
        _key = key;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(final String value) {
        _value = value;
    }
}
