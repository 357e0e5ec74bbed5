/*
 * Checked exception raised when arguments cannot be mapped to or from a message body.
 */
package com.taldera.mx.decoupler.cicsctg;

public class DMCParserException extends Exception
{
    public DMCParserException(String message) {
        super (message);
    }
}
