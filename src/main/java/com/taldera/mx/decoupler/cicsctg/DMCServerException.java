/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.taldera.mx.decoupler.cicsctg;

public class DMCServerException extends Exception
{
    public DMCServerException(String message) {
        super (message);
    }
}
