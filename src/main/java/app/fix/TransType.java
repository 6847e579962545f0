/*
 * Kinds of transmission, each carrying its string code in value.
 */
package app.fix;

public enum TransType {
    TRANS_TYPE_UNKOWN("0"),
    TRANS_TYPE_CLOUD_CONF("1"),
    TRANS_TYPE_EVENT("2");

    public final String value;

    TransType(String value) {
        this.value = value;
    }
}
