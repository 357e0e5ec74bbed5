/*
 * Tests the service XML parser on example/servicios.xml and on one-structure documents built in
 * memory. They check the structure, argument and service objects it builds, and the location and
 * wording of its errors.
 */
package com.taldera.mx.decoupler.cicsctg;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

public class AqInterpreteServiciosTest {

    /**
     * Parses the XML as UTF-8 and returns only the structures; the services map is thrown away.
     */
    private static HashMap leer(String xml) throws DMCParserException {
        HashMap structures = new HashMap();
        AqInterpreteServicios.unmarshallServices(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), structures, new HashMap());
        return structures;
    }

    /**
     * Wraps one Argument element in one Structure so that each error case isolates a single rule.
     * The whole document is on one line.
     */
    private static String estructura(String atributos, String argumento) {
        return "<Servicios><Structure " + atributos + "><Argument>" + argumento + "</Argument></Structure></Servicios>";
    }

    @Test
    public void leeEstructurasYServicios() throws Exception {
        HashMap structures = new HashMap();
        HashMap services = new HashMap();
        AqInterpreteServicios.unmarshallServices(new FileInputStream("example/servicios.xml"), structures, services);

        AqPizarronServicios.Structure cliente = (AqPizarronServicios.Structure) structures.get("CLIENTE");
        // The expected length is the sum that the CLIENTE definition in servicios.xml gives the
        // structure.
        assertEquals(74, cliente.length);
        // String, NumericBoolean, LiteralBoolean, Double, Display, Comp-3 and Time32, in order
        for (int i = 0; i < 7; i++) {
            assertEquals(i, ((AqPizarronServicios.Argument) cliente.arguments.get(i)).type);
        }
        AqPizarronServicios.Argument nombre = (AqPizarronServicios.Argument) cliente.arguments.get(0);
        assertEquals("NOMBRE", nombre.name);
        assertEquals(20, nombre.length);
        assertNull(nombre.defValue);
        // SALDO, the Double at index 3, must keep its XML default "0" and its aux "2" as strings.
        AqPizarronServicios.Argument saldo = (AqPizarronServicios.Argument) cliente.arguments.get(3);
        assertEquals("0", saldo.defValue);
        assertEquals("2", saldo.aux);
        // Index 7 is a nested structure, not a plain argument: its type holds the structure name
        // and its quantity is the maximum repeat count. The nested MOVIMIENTO must also be
        // registered as its own structure.
        AqPizarronServicios.StArgument movimiento = (AqPizarronServicios.StArgument) cliente.arguments.get(7);
        assertEquals("MOVIMIENTO", movimiento.type);
        assertEquals(3, movimiento.quantity);
        assertTrue(structures.containsKey("MOVIMIENTO"));

        AqPizarronServicios.Service servicio = (AqPizarronServicios.Service) services.get("CONSCLIE");
        assertEquals("CONSCLIE", servicio.transaction);
        assertEquals("CLIENTE", servicio.requestMessage);
        assertEquals("CLIENTE", servicio.responseMessage);

        // The structure is declared as "d" but looked up as "D", so names are expected in upper
        // case. A Double with Length 4 and no Aux is expected to get aux "3".
        HashMap doble = leer(estructura("Name=\"d\" Length=\"4\"", "<Name>x</Name><Type>Double</Type><Length>4</Length>"));
        assertEquals("3", ((AqPizarronServicios.Argument) ((AqPizarronServicios.Structure) doble.get("D")).arguments.get(0)).aux);
    }

    @Test
    public void senalaDondeYPorQueFalla() {
        // Each pair is a document and a fragment of its expected message. The cases cover an
        // unknown type, an Aux on a String, a missing Name attribute, a non-numeric Length
        // element, and a Length attribute with a leading space, which must not be trimmed.
        String[][] casos = {
            {estructura("Name=\"a\" Length=\"1\"", "<Type>Binario</Type>"), "Binario no es un tipo de argumento válido"},
            {estructura("Name=\"a\" Length=\"1\"", "<Type>String</Type><Aux>2</Aux>"), "<Aux> no es válido"},
            {estructura("Length=\"1\"", "<Type>String</Type>"), "no define el atributo requerido Name"},
            {estructura("Name=\"a\" Length=\"1\"", "<Length>uno</Length>"), "<Length> es inválido"},
            {estructura("Name=\"a\" Length=\" 1\"", "<Type>String</Type>"), "atributo Length es inválido"},
        };
        for (String[] caso : casos) {
            try {
                leer(caso[0]);
                // fail throws AssertionError, an Error rather than a DMCParserException, so a
                // document that parses cleanly is not swallowed by the catch.
                fail(caso[0]);
            } catch (DMCParserException e) {
                // Each case's document is a single line, and every message must start with the
                // "(1, " location prefix.
                assertTrue(e.getMessage(), e.getMessage().startsWith("(1, ") && e.getMessage().contains(caso[1]));
            }
        }
    }
}
