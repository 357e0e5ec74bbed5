/*
 * Tests that DMCMessage rejects an environment of "DE" while accepting "DES". Also checks the
 * toString layout: arguments print as "-name: value", and each group as "+name(index)" with its
 * children indented below.
 */
package com.taldera.mx.decoupler.cicsctg;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.TreeMap;

import org.junit.Test;

public class DMCMessageTest {

    @Test(expected = IllegalArgumentException.class)
    public void rechazaUnAmbienteInvalido() {
        new DMCMessage(DMCMessage.MTYPE_REQUEST, "SERV", "usuario", null, "AE", null, "DE");
    }

    @Test
    public void imprimeArgumentosYGrupos() {
        DMCMessage m = new DMCMessage(DMCMessage.MTYPE_RESPONSE, "SERV", "usuario", "1.2.3.4", "AE", null, "DES");
        m.put("a", "x");
        m.put("g", Collections.singletonList(new TreeMap(Collections.singletonMap("child", "y"))));
        // The group is a one-element list of one map; its child prints indented under index 0,
        // after the "Sesión: null" header line.
        assertTrue(m.toString().endsWith(" Sesión: null\n -a: x\n +g(0)\n     -child: y\n"));
    }
}
