package com.taldera.mx.util;

import java.util.logging.Level;

/**
 * The shared log of the decoupler. It hands each message on to java.util.logging: debug messages
 * at FINE and errors at SEVERE.
 */
public final class Logger {

    private static final Logger singletonObject = new Logger();

    private final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.taldera.mx");

    private Logger() {
    }

    /**
     * Method getSingletonObject.
     * @return Logger La única instancia del log
     */
    public static Logger getSingletonObject() {
        return singletonObject;
    }

    /**
     * Method sendDebugMessage.
     * @param message String El mensaje de depuración
     */
    public void sendDebugMessage(String message) {
        log.log(Level.FINE, message);
    }

    /**
     * Method sendError.
     * @param message String La descripción del error
     */
    public void sendError(String message) {
        log.log(Level.SEVERE, message);
    }
}
