/*
 * Command-line client that loads service definitions from the XML file in args[0], builds a
 * request from args[1] to args[3] and NAME=value pairs, and sends it to CICS through
 * AqPizarronServicios and AqStubClienteCics. It prints the response arguments sorted by name, then
 * any error. Any exception ends the program with exit status 1.
 */
import com.taldera.mx.decoupler.cicsctg.AqInterpreteServicios;
import com.taldera.mx.decoupler.cicsctg.AqPizarronServicios;
import com.taldera.mx.decoupler.cicsctg.AqStubClienteCics;
import com.taldera.mx.util.Message;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * El ejemplo de la biblioteca: envía una petición a CICS a través del CTG e imprime la respuesta.
 * Uso: Ejemplo &lt;archivo de servicios&gt; &lt;SERVICIO&gt; &lt;usuario&gt; &lt;ambiente&gt; NOMBRE=valor ...
 * El gateway se toma de las propiedades ctg.url, ctg.port y ctg.server.
 */
public class Ejemplo {

    public static void main(String[] args) {
        try {
            HashMap structures = new HashMap();
            HashMap services = new HashMap();
            InputStream xml = new FileInputStream(args[0]);
            try {
                AqInterpreteServicios.unmarshallServices(xml, structures, services);
            }
            finally {
                // The close sits in finally so the file is released even when parsing throws.
                xml.close();
            }

            Message request = new Message(args[1], args[2], args[3]);
            for (int i = 4; i < args.length; i++) {
                // The split is at the first '=', so "SALDO=12=3" gives name SALDO and value
                // "12=3". An argument with no '=' makes indexOf return -1, and substring(0, -1)
                // throws, which ends the run through the catch below.
                int igual = args[i].indexOf('=');
                request.putArgument(new Message.Argument(args[i].substring(0, igual), args[i].substring(igual + 1)));
            }

            // Without the system properties, the gateway is localhost:2006. A non-numeric ctg.port
            // makes parseInt throw NumberFormatException.
            AqStubClienteCics stub = new AqStubClienteCics(System.getProperty("ctg.url", "localhost"),
                Integer.parseInt(System.getProperty("ctg.port", "2006")), System.getProperty("ctg.server", "localhost"));
            Message response = new AqPizarronServicios(structures, services).send(request, stub);

            // getMap returns the live HashMap, so it is copied into a TreeMap only to print the
            // keys in sorted order.
            Iterator it = new TreeMap(response.getMap()).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                Object value = me.getValue();
                // Group values are HashMap[], whose toString shows no contents, so they are
                // wrapped in a list to print each group's map.
                System.out.println(me.getKey() + ": " + (value instanceof HashMap[] ? Arrays.asList((HashMap[]) value) : value));
            }
            if (response.getError() != null) {
                System.out.println("Error (severidad " + response.getError().getSeverity() + "): " + response.getError().getDescription());
            }
        }
        catch (Exception e) {
            // Some exceptions carry no message, in which case this prints "null".
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
