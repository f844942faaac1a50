/*
 * Unchecked exception that names a component class. The triggering RuntimeException is kept in a
 * field rather than as the cause, so getCause returns null and only toString shows it.
 */
package com.cydalin.spotmau.corecomponent.api;

public class NotFoundComponetException extends RuntimeException {
    String componetName;
    private RuntimeException rawException;

    public NotFoundComponetException(String componetName, RuntimeException e) {
        super("Not found Component[" + componetName + "]");
        this.componetName = componetName;
        this.rawException = e;
    }

    @Override
    public String toString() {
        return "Not found Component[" + componetName + "] exception=rawException=" + rawException;
    }
}
