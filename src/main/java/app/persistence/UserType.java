/*
 * User kinds with stable integer codes; fromCode maps 1 and 2 back and turns every other code,
 * including 0, into UNKNOWN.
 */
package app.persistence;

public enum UserType {
    UNKNOWN(0),
    ANONYMOUS(1),
    IDENTIFIED(2);

    private final int code;

    UserType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static UserType fromCode(int code) {
        switch (code) {
            case 1:
                return ANONYMOUS;
            case 2:
                return IDENTIFIED;
        }

        return UNKNOWN;
    }
}
