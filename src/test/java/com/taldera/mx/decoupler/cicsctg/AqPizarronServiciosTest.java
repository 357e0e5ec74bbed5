/*
 * Tests AqPizarronServicios against the definitions in example/servicios.xml over a full round
 * trip. The ECIRequest shown here echoes the request body into the response body and copies
 * Cdaplic, so values sent must come back unchanged. StubConError then overwrites the error code
 * and severity to test error handling.
 */
package com.taldera.mx.decoupler.cicsctg;

import static org.junit.Assert.*;

import com.taldera.mx.util.Message;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AqPizarronServiciosTest {

    /** Answers through the stand-in, then sets the response header's error and severity. */
    private static class StubConError extends AqStubClienteCics {
        private int error;
        private int severidad;

        StubConError(int error, int severidad) {
            super("localhost", 2006, "CICSA");
            this.error = error;
            this.severidad = severidad;
        }

        public AqMensaje sendRequestToServer(AqMensajeIda request) throws DMCServerException {
            // The echo runs first; only after it are Cderror and Inseverr overwritten in the
            // returned header.
            AqMensajeVuelta vuelta = (AqMensajeVuelta) super.sendRequestToServer(request);
            vuelta.setCderror(error);
            vuelta.setInseverr(severidad);
            return vuelta;
        }
    }

    private AqPizarronServicios pizarron;

    @Before
    public void leerServicios() throws Exception {
        HashMap structures = new HashMap();
        HashMap services = new HashMap();
        AqInterpreteServicios.unmarshallServices(new FileInputStream("example/servicios.xml"), structures, services);
        // KTOLMLAI and KPELMMPE reuse the CONSCLIE definition under other names, so that behaviour
        // keyed on the service name can be tested with the same layout.
        services.put("KTOLMLAI", services.get("CONSCLIE"));
        services.put("KPELMMPE", services.get("CONSCLIE"));
        pizarron = new AqPizarronServicios(structures, services);
    }

    private static Message peticion(String servicio, int grupos) {
        Message m = new Message(servicio, "jperez", "DES");
        // PASSWORD is a required parameter of every request; rechazaPeticionesInvalidas checks
        // this.
        m.putArgument(new Message.Argument("PASSWORD", "secreto"));
        m.putArgument(new Message.Argument("NOMBRE", "Juan"));
        for (int i = 0; i < grupos; i++) {
            Message.ArgumentGroup g = new Message.ArgumentGroup("MOVIMIENTO");
            g.putArgument(new Message.Argument("CONCEPTO", "PAGO" + i));
            // The amounts are "-0", "-1" and so on, so negative values in a group also make the
            // round trip.
            g.putArgument(new Message.Argument("IMPORTE", "-" + i));
            m.putArgumentGroup(g);
        }
        return m;
    }

    private void fallaCon(Message peticion, String mensaje) {
        try {
            pizarron.send(peticion, new AqStubClienteCics("localhost", 2006, "CICSA"));
            // fail's AssertionError is an Error, not an Exception, so it escapes the catch and a
            // request that is accepted still fails the test.
            fail(mensaje);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(mensaje));
        }
    }

    @Test
    public void enviaYRecibeLaRespuesta() throws Exception {
        // Two groups are sent although the structure allows three, to check how missing groups are
        // filled.
        Message peticion = peticion("CONSCLIE", 2);
        String[][] valores = {{"ACTIVO", "true"}, {"PREFERENTE", "true"}, {"SALDO", "1234.57"},
            {"EDAD", "-42"}, {"SUCURSAL", "-15"}, {"HORA", "093005"}};
        for (String[] v : valores) {
            peticion.putArgument(new Message.Argument(v[0], v[1]));
        }
        new AqPizarronServicios(new HashMap(), new HashMap()); // otro pizarron no cambia este
        Message respuesta = pizarron.send(peticion, new AqStubClienteCics("localhost", 2006, "CICSA"));

        Map mapa = respuesta.getMap();
        assertEquals("Juan", mapa.get("NOMBRE"));
        for (String[] v : valores) {
            assertEquals(v[0], v[1], mapa.get(v[0]));
        }
        // Cdaplic comes from the request header, copied by the echo into the response header.
        assertEquals("AE", mapa.get("Cdaplic"));
        assertFalse(respuesta.containsArgument("PASSWORD"));
        HashMap[] movimientos = (HashMap[]) mapa.get("MOVIMIENTO");
        // Three groups come back: the two sent, plus a third holding the XML defaults "NINGUNO"
        // and "0".
        assertEquals(3, movimientos.length);
        assertEquals("PAGO1", movimientos[1].get("CONCEPTO"));
        assertEquals("-1", movimientos[1].get("IMPORTE"));
        assertEquals("NINGUNO", movimientos[2].get("CONCEPTO"));
        assertEquals("0", movimientos[2].get("IMPORTE"));
        assertNull(respuesta.getError());
    }

    @Test
    public void rechazaPeticionesInvalidas() {
        fallaCon(peticion("NOEXISTE", 0), "(NOEXISTE) no está definido");
        Message sinClave = new Message("CONSCLIE", "jperez", "DES");
        sinClave.putArgument(new Message.Argument("NOMBRE", "Juan"));
        fallaCon(sinClave, "requiere que se defina el parámetro PASSWORD");
        Message sinNombre = peticion("CONSCLIE", 0);
        // getMap returns the live map, so removing NOMBRE here changes the request itself.
        sinNombre.getMap().remove("NOMBRE");
        fallaCon(sinNombre, "El argumento requerido NOMBRE no está definido");
        // Four groups exceed MOVIMIENTO's maximum quantity of 3.
        fallaCon(peticion("CONSCLIE", 4), "mayor que la cantidad máxima (3)");
    }

    @Test
    public void atiendeLaSeveridadYLosErroresDeLaRespuesta() throws Exception {
        for (int severidad : new int[] {2, 4}) {
            Message r = pizarron.send(peticion("CONSCLIE", 0), new StubConError(1234, severidad));
            // With severity 2 or 4 on CONSCLIE, the response must have no arguments and must carry
            // the error with the same severity.
            assertTrue(r.getMap().isEmpty());
            assertEquals(severidad, r.getError().getSeverity());
            assertEquals("Info devolvió el error 1234", r.getError().getDescription());
        }

        // Under KTOLMLAI, error 7572 at severity 4 must keep the data and lower the severity to 1.
        Message r = pizarron.send(peticion("KTOLMLAI", 0), new StubConError(7572, 4));
        assertEquals("Juan", r.getMap().get("NOMBRE"));
        assertEquals(1, r.getError().getSeverity());

        r = pizarron.send(peticion("KPELMMPE", 0), new StubConError(1058, 4));
        // Under KPELMMPE, error 1058 must also keep the data, lower the severity to 1, and expose
        // the code as the Filer argument.
        assertEquals("1058", r.getMap().get("Filer"));
        assertEquals("Juan", r.getMap().get("NOMBRE"));
        assertEquals(1, r.getError().getSeverity());
    }
}
