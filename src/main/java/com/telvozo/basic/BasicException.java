/*
 * A checked exception that wraps a cause, so data-layer failures keep the original error through
 * throws clauses.
 */
package com.telvozo.basic;

public class BasicException extends Exception {

    public BasicException(Throwable cause) {
        super(cause);
    }
}
