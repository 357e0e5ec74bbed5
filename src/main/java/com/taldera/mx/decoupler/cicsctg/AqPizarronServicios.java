/*
 * Turns a named service request into a fixed-layout binary request message, sends it through a
 * client stub, and turns the binary reply back into a Message. Service and Structure descriptions
 * are looked up by name in the two maps given to the constructor. A Structure is an ordered list
 * of leaf fields and repeated sub-structures, so a layout is a tree whose leaves fill consecutive
 * body bytes. writeArguments walks the request layout, and readArgumentsToMessage with
 * readArgumentsToGroup walks the reply layout; each walk shares one Cursor whose offset grows by
 * every leaf's length. send validates, builds and writes the outbound message, sends it, adjusts
 * severity for some services, then reads the reply and attaches any error.
 */
package com.taldera.mx.decoupler.cicsctg;

import com.taldera.mx.util.Logger;
import com.taldera.mx.util.Message;
import com.taldera.mx.util.Message.ArgumentGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps no per-request state in fields: each call to send creates its own Cursor objects, so the
 * only state kept across calls is the two lookup maps set by the constructor.
 */
public final class AqPizarronServicios {

    /**
     * Attribute structures.
     * Estructuras de las que se fue creado este pizarron
     */
    private Map structures;
    /**
     * Attribute services.
     * Servicios de donde fue creado este pizarron
     */
    private Map services;
    
    /**
     * A mutable offset handed by reference through the recursive walks, so a nested structure
     * continues where its parent stopped and the parent resumes after it; send starts a fresh one
     * at 0 for each message.
     */
    private static final class Cursor
    {
        public int offset = 0;
    }
    
    /**
     * One leaf field of a structure: type selects an ARG_ code below, defValue is written when the
     * request omits the field, and aux is parsed as an int and passed as the extra parameter of
     * the double read and write calls.
     */
    protected static class Argument
    {
        public String name;
        public int type;
        /**
         * The cursor advances by this amount after every leaf, including the boolean types that
         * write or read a single byte, so it must equal the width the layout reserves.
         */
        public int length;
        public String defValue;
        public String aux;
        
        public static final int ARG_STRING = 0;
        public static final int ARG_NUMBOOLEAN = 1;
        public static final int ARG_LITBOOLEAN = 2;
        public static final int ARG_DOUBLE = 3;
        public static final int ARG_DISPLAY = 4;
        public static final int ARG_COMP3 = 5;
        public static final int ARG_TIME32 = 6;
        
        /**
         * Method toString.
         * @return String regresa la cadena en modo debug
         */
        public String toString()
        {
            return "  Argument\n" +
            "    Name: " + name + "\n" +
            "    Type: " + type + "\n" +
            "    Length: " + length +
            ((defValue != null) ? "\n    Default: " + defValue : "") +
            ((aux != null) ? "\n    Aux: " + aux + "\n":"\n");
        }
    }

    /**
     * A repeated sub-structure: type is the key of its Structure in the structures map, quantity
     * is the fixed number of slots the layout reserves, and required is the minimum number of
     * groups the request must supply.
     */
    protected static class StArgument
    {
        public int quantity;
        public String name;
        public String type;
        /**
         * Nonzero also makes the name itself mandatory in the request map; with zero, a missing
         * name fills every slot from defaults.
         */
        public int required;
        
        /**
         * Method toString.
         * @return String regresa la cadena en modo debug
         */
        public String toString()
        {
            return "  Structured Argument\n" +
            "    Name: " + name + "\n" +
            "    Type: " + type + "\n" +
            "    Quantity: " + quantity + "\n" +
            "    Required: " + required + "\n";
        }
    }

    protected static class Service
    {
        public String name;
        public String server;
        public String transaction;
        public String requestMessage;
        public String responseMessage;
        
        /**
         * Method toString.
         * @return String regresa la cadena en modo debug
         */
        public String toString()
        {
            return "Service\n" +
            "  Name: " + name + "\n" +
            "  Server: " + server + "\n" +
            "  Transaction: " + transaction + "\n" +
            "  Request: " + requestMessage + "\n" +
            "  Response: " + responseMessage + "\n";
        }
    }
    
    protected static class Structure
    {
        /**
         * Holds Argument and StArgument entries in layout order; the order of this list is the
         * byte order of the body.
         */
        public ArrayList arguments = new ArrayList();
        /**
         * send passes these lengths to AqMensajeIda as the request and response body sizes.
         */
        public int length;
        public String name;
        
        /**
         * Method toString.
         * @return String regresa la cadena en modo debug
         */
        public String toString()
        {
            String out = "Structure\n" +
                "  Name: " + name + "\n" +
                "  Length: " + length + "\n";
            
            int i;
            for (i = 0; i < arguments.size(); i++) {
                out += arguments.get(i);
            }
            
            return out;
        }
    }
    
    /**
     * Counts groups by indexing until an access throws, either past the end of the array or on a
     * null element, and returns that index; for an array of three maps the fourth access fails and
     * 3 is returned, and a null array yields 0.
     */
    private static int countGroups(HashMap[] arr) {
    	int c = 0;
    	int i = 0;
    	try {
    		for (i = 0; i<1000; i++) {
    			// IndexOutOfBounds
    			c = arr[i].size(); 
    		}
    		return c;
    	} catch (Exception e) {
    		return i;
    	}
    }
    
    /* ************** *
     * Mapea los argumentos segun una estructura
     * Es un arbol ordenado por la estructura y sus hijos en donde las hojas son
     * argumentos
     * *************** */
    private void writeArguments (final AqMensajeIda request, final Map arguments,
                                        final Structure struct, Cursor cursor)
    throws DMCParserException
    {
        int i;
        
        // Each entry is either a leaf written at the current offset or a repeated sub-structure
        // written by recursion.
        for (i = 0; i < struct.arguments.size(); i++) {
            if (struct.arguments.get(i) instanceof Argument) {
                Argument arg = (Argument) struct.arguments.get(i);
                String val;
                
                try {
                    // A value present in the request wins; otherwise the default is used, and a
                    // field with neither aborts the whole write.
                    if (arguments.containsKey(arg.name)) {
                        val = (String) arguments.get(arg.name);
                    }
                    else if (arguments.containsKey(arg.name) || arg.defValue != null) {
                        val = arg.defValue;
                    }
                    else {
                        throw new DMCParserException ("El argumento requerido " + arg.name + " no está definido.");
                    }
                    
                    // A request value that is not a String fails the cast above and is reported as
                    // an argument that should have been simple.
                    switch (arg.type) {
                        case Argument.ARG_STRING:
                            request.writeStringToBody(val, cursor.offset, arg.length);
                            break;
                            
                        case Argument.ARG_NUMBOOLEAN:
                            // Only the exact string "true" writes the first byte; any other text,
                            // such as "TRUE" or "1", writes the second.
                            byte b = val.equals("true") ? (byte)0xF1 : (byte)0xF0;
                            request.writeByteToBody (b, cursor.offset);
                            break;
                        case Argument.ARG_LITBOOLEAN:
                            byte l = val.equals("true") ? (byte)0xE2 : (byte)0xD5;
                            request.writeByteToBody (l, cursor.offset);
                            break;
                            
                        case Argument.ARG_DOUBLE:
                            try {
                                // aux is parsed in the same try, so a non-numeric aux is reported
                                // with the same numeric-format message as a bad value.
                                request.writeDoubleToBody (new BigDecimal(val), cursor.offset, arg.length, Integer.parseInt(arg.aux));
                            }
                            catch (NumberFormatException e) {
                                throw new DMCParserException ("Formato del argumento numérico " + 
                                    arg.name + " (Double) incorrecto.");
                            }
                            break;
                        case Argument.ARG_DISPLAY:
                            try {
                                request.writeLongToBodyDisplay (Long.parseLong(val), cursor.offset, arg.length);
                            }
                            catch (NumberFormatException e) {
                                throw new DMCParserException ("Formato del argumento numérico " + 
                                    arg.name + " (Display) incorrecto.");
                            }
                            break;
                        case Argument.ARG_COMP3:
                            try {
                                request.writeLongToBodyComp3 (Long.parseLong(val), cursor.offset, arg.length);
                            }
                            catch (NumberFormatException e) {
                                throw new DMCParserException ("Formato del argumento numérico " + 
                                    arg.name + " (Comp3) incorrecto.");
                            }
                            break;    
                        case Argument.ARG_TIME32:
                            try {
                                request.writeTime32ToBody (Integer.parseInt(val), cursor.offset, arg.length);
                            }
                            catch (NumberFormatException e) {
                                throw new DMCParserException ("Formato del argumento numérico " + 
                                    arg.name + " (Time32) incorrecto.");
                            }
                            break;    
                        default:
                            throw new DMCParserException("El tipo " + arg.type + " no es un tipo de argumento válido");
                    }
                }
                catch (ClassCastException cce) {
                    throw new DMCParserException("Se esperaba que el argumento " + arg.name + " fuera simple.");
                }
                catch (IllegalArgumentException iae) {
                    Logger.getSingletonObject().sendError("Error al mapear el argumento " + arg.name + " de tipo " +
                        arg.type + ":" + iae);
                    throw new DMCParserException ("Valor del argumento " + arg.name + " de tipo " + arg.type + " inválido");
                }
                
                // Not reached when an exception is thrown above, so the offset only stays
                // consistent while the write succeeds.
                cursor.offset += arg.length;
            }
            else if (struct.arguments.get(i) instanceof StArgument) {
                StArgument starg = (StArgument) struct.arguments.get(i);
                try {
                    HashMap[] s_args = null;
                    
                    int qty;
                    if (arguments.containsKey(starg.name)) {
                        // The request must hold an array of HashMap under this name; any other
                        // type fails the cast and is reported as not structured.
                        s_args = (HashMap[]) arguments.get(starg.name);
                        qty = countGroups(s_args);
                    }
                    else if (starg.required != 0 || arguments.containsKey(starg.name)) {
                        throw new DMCParserException ("El argumento estructurado " + starg.name + " no está definido.");
                    }
                    else {
                        qty = 0;
                    }
                    
                    // Example: required 1 and quantity 3 accept one to three groups; zero or four
                    // groups fail.
                    if (qty < starg.required) {
                        throw new DMCParserException ("Se requieren al menos " + starg.required + " argumento(s) de tipo " + starg.name);                                                
                    }
                    else if (qty > starg.quantity) {
                        throw new DMCParserException ("La cantidad de argumentos de tipo " + starg.name + " es mayor que la cantidad máxima (" + starg.quantity + ")");
                    }
                    
                    int j;
                    
                    Structure s = (Structure) structures.get(starg.type);
                    
                    // Supplied groups are written first, then each remaining slot up to quantity
                    // is written from an empty map, so it takes every field's default. Example:
                    // quantity 5 with 2 groups gives 2 real writes and 3 default writes, and the
                    // offset always moves past all 5 slots.
                    for (j = 0; j < qty; j++) {
                        writeArguments (request, s_args[j], s, cursor);
                    }
                    
                    Map empty = new TreeMap();
                    for (j = qty; j < starg.quantity; j++) {
                        writeArguments (request, empty, s, cursor);
                    }                
                }
                catch (DMCParserException pe) {
                    throw new DMCParserException("En la estructura " + starg.name + " " + pe.getMessage());
                }
                catch (ClassCastException cce) {
                    throw new DMCParserException("Se esperaba que el argumento " + starg.name + " fuera estructurado.");
                }
            }
            else {
                // Reached for an entry that is neither a leaf nor a repeated sub-structure.
                throw new DMCParserException ("La descripción de la estructura " + struct.name + " es inválida.");
            }
        }
    }

    /**
     * Method escapeXml.
     * Escapa los caracteres problematicos de XML
     * @param orig La cadena original
     * @return El equivalente para XML
     */
    private static String escapeXml(String orig)
    {
        StringBuffer buf = new StringBuffer ();
        
        for (int i = 0; i < orig.length(); i++) {
            // Only ampersand and angle brackets are replaced; quotes and apostrophes pass through.
            // Example: "a<b&c" becomes "a&lt;b&amp;c".
            switch (orig.charAt(i)) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                default:
                    buf.append (orig.charAt(i));
                    break;
            }
        }
        
        return buf.toString();
    }
    
    /**
     * Method readArgumentsToMessage.
     * Mapea los argumentos segun una estructura
     * Es un arbol ordenado por la estructura y sus hijos en donde las hojas son
     * argumentos
     * @param response AqMensajeVuelta La respuesta de la peticion
     * @param arguments Message El mensaje en el que se almacenaran los argumentos
     * @param struct Structure Estructura del argumento o indice actual
     * @param cursor Cursor La posicion del argumento (real)
     * @throws DMCParserException Si hay algun error
     */
    private void readArgumentsToMessage (final AqMensajeVuelta response, 
                                        Message arguments, final Structure struct, Cursor cursor)
    throws DMCParserException
    {
        try {
        	// Header values of the reply are added under fixed names before the body is read;
        	// Intraza is numeric and is converted to text.
        	arguments.putArgument (new Message.Argument("Cdaplic", response.getCdaplic()));
        	arguments.putArgument (new Message.Argument("Cdtipoper", response.getCdtipoper()));
        	arguments.putArgument (new Message.Argument("Dsarg1", response.getDsarg1()));
        	arguments.putArgument (new Message.Argument("Dsarg2", response.getDsarg2()));
        	arguments.putArgument (new Message.Argument("Dsarg3", response.getDsarg3()));
        	arguments.putArgument (new Message.Argument("Duservi", response.getDuservi()));
        	arguments.putArgument (new Message.Argument("Filer", response.getFiler()));
        	arguments.putArgument (new Message.Argument("Intiptrz", response.getIntiptrz()));
        	arguments.putArgument (new Message.Argument("Intraza", String.valueOf(response.getIntraza())));
        	
            // Fields are read at the same offsets the layout assigns on the write side, so the
            // response structure must describe the reply body byte for byte.
            for (int i = 0; i < struct.arguments.size(); i++) {
                if (struct.arguments.get(i) instanceof Argument) {
                    Argument arg = (Argument) struct.arguments.get(i);
                    
                    switch (arg.type) {
                        case Argument.ARG_STRING:
                        	// String fields are XML-escaped before storage; the other types are
                        	// stored as the reader returns them.
                        	arguments.putArgument (new Message.Argument(arg.name, escapeXml
                                (response.readStringFromBody(cursor.offset, arg.length))));
                            break;
                        case Argument.ARG_NUMBOOLEAN:
                        	arguments.putArgument (new Message.Argument(arg.name,
                                response.readByteFromBody(cursor.offset) == (byte)0xF1 ? "true":"false"));
                            break;
                        case Argument.ARG_LITBOOLEAN:
                        	arguments.putArgument (new Message.Argument(arg.name,
                                response.readByteFromBody(cursor.offset) == (byte)0xE2 ? "true":"false"));
                            break;
                        case Argument.ARG_DOUBLE:
                        	arguments.putArgument (new Message.Argument(arg.name,
                                String.valueOf(response.readDoubleFromBody (cursor.offset, arg.length, Integer.parseInt(arg.aux)))));
                            break;
                        case Argument.ARG_DISPLAY:
                        	arguments.putArgument (new Message.Argument(arg.name,
                                String.valueOf(response.readLongFromBodyDisplay (cursor.offset, arg.length))));
                            break;
                        case Argument.ARG_COMP3:
                        	arguments.putArgument (new Message.Argument(arg.name,
                                String.valueOf(response.readLongFromBodyComp3(cursor.offset, arg.length))));
                            break;
                        case Argument.ARG_TIME32:
                        	// Left-pads the time value with zeros to six characters: a read of
                        	// 93015 becomes "093015" and 0 becomes "000000".
                        	char[] pad6 = new char[6];
                        	Arrays.fill(pad6, '0');
                        	String v = String.valueOf (response.readTime32FromBody(cursor.offset, arg.length));
                        	System.arraycopy(v.toCharArray(), 0, pad6, 6 - v.length(), v.length());    
                        	arguments.putArgument (new Message.Argument(arg.name, new String(pad6)));
                            break;
                        default:
                            throw new DMCParserException ("Argumento de tipo " + arg.type + " desconocido");
                    }
                    
                    cursor.offset += arg.length;
                }
                else {
                    // Every non-leaf entry is treated as a repeated sub-structure; unlike the
                    // write side, no type check is made first.
                    StArgument starg = (StArgument) struct.arguments.get(i);
            
                    int j;
                    
                    Structure s = (Structure) structures.get (starg.type);
                    
                    // Always reads the full quantity of groups because the layout reserves every
                    // slot, so slots filled with defaults also appear as groups in the reply.
                    for (j = 0; j < starg.quantity; j++) {
                        ArgumentGroup group = new ArgumentGroup (starg.name);
                        readArgumentsToGroup (response, group, s, cursor);
                        arguments.putArgumentGroup (group);
                    }
                }
            }
        }
        catch (IllegalArgumentException iae) {
            throw new DMCParserException (iae.getMessage());
        }
    }
    
    /**
     * Same walk as readArgumentsToMessage without the header fields, storing into a group; it runs
     * once per slot of a repeated sub-structure and recurses for deeper levels on the same cursor.
     */
    private void readArgumentsToGroup (final AqMensajeVuelta response, 
										      ArgumentGroup group, 
										      final Structure struct, 
										      Cursor cursor) throws DMCParserException {
    	try {
            for (int i = 0; i < struct.arguments.size(); i++) {
                if (struct.arguments.get(i) instanceof Argument) {
                    Argument arg = (Argument) struct.arguments.get(i);
                    
                    switch (arg.type) {
                        case Argument.ARG_STRING:
                        	group.putArgument (new Message.Argument(arg.name, escapeXml
                                (response.readStringFromBody(cursor.offset, arg.length))));
                            break;
                        case Argument.ARG_NUMBOOLEAN:
                        	group.putArgument (new Message.Argument(arg.name,
                                response.readByteFromBody(cursor.offset) == (byte)0xF1 ? "true":"false"));
                            break;
                        case Argument.ARG_LITBOOLEAN:
                        	group.putArgument (new Message.Argument(arg.name,
                                response.readByteFromBody(cursor.offset) == (byte)0xE2 ? "true":"false"));
                            break;
                        case Argument.ARG_DOUBLE:
                        	group.putArgument (new Message.Argument(arg.name,
                                String.valueOf(response.readDoubleFromBody (cursor.offset, arg.length, Integer.parseInt(arg.aux)))));
                            break;
                        case Argument.ARG_DISPLAY:
                        	group.putArgument (new Message.Argument(arg.name,
                                String.valueOf(response.readLongFromBodyDisplay (cursor.offset, arg.length))));
                            break;
                        case Argument.ARG_COMP3:
                        	group.putArgument (new Message.Argument(arg.name,
                                String.valueOf(response.readLongFromBodyComp3(cursor.offset, arg.length))));
                            break;
                        case Argument.ARG_TIME32:
                        	char[] pad6 = new char[6];
                        	Arrays.fill(pad6, '0');
                        	String v = String.valueOf (response.readTime32FromBody(cursor.offset, arg.length));
                        	System.arraycopy(v.toCharArray(), 0, pad6, 6 - v.length(), v.length());    
                        	group.putArgument (new Message.Argument(arg.name, new String(pad6)));
                            break;
                        default:
                            throw new DMCParserException ("Argumento de tipo " + arg.type + " desconocido");
                    }
                    
                    cursor.offset += arg.length;
                }
                else {
                    StArgument starg = (StArgument) struct.arguments.get(i);
            
                    int j;
                    
                    Structure s = (Structure) structures.get(starg.type);
                    
                    // Nested groups are added to their parent group, not to the top-level message,
                    // so the reply keeps the tree shape of the layout.
                    for (j = 0; j < starg.quantity; j++) {
                    	ArgumentGroup subgroup = new ArgumentGroup (starg.name);
                        readArgumentsToGroup (response, subgroup, s, cursor);
                        group.putArgumentGroup (subgroup);
                    }
                }
            }
        }
        catch (IllegalArgumentException iae) {
            throw new DMCParserException (iae.getMessage());
        }
    }
    
    
    /**
     * Constructor de esta clase.
     * @param structures HashMap El mapa de estructuras
     * @param services HashMap El mapa de servicios
     */
    public AqPizarronServicios(HashMap structures, HashMap services) {
        super();
        this.structures = structures;
        this.services = services;
    }

    /**
     * Method send.
     * Realiza todo el trabajo.
     * Dado un request, realiza la operacion correspondiente mapeando los argumentos a estructura(s)
     * y envia el resultado al aplicativo del mainframe
     * @param request Message El mensaje de peticion
     * @param stub AqStubClienteCics El cliente por el que se envia la peticion
     * @return Message El mensaje de respuesta
     * @throws Exception Si hay cualquier otro error
     */
    public final Message send (Message request, AqStubClienteCics stub)
        throws Exception
    {
        // The reply message is built from the request up front; the reader later adds the reply's
        // values to it.
        Message response = new Message(request);
        Map arguments = new TreeMap();

        // Checks run in this order: service, PASSWORD presence, request layout, then response
        // layout; each failure throws before anything is sent.
        Service service = (Service) services.get(request.getService());
        
        if (service == null) {
            throw new Exception ("El servicio solicitado (" + request.getService() + ") no está definido");
        }
        
        if (!request.containsArgument("PASSWORD")) {
            throw new Exception ("La conexión a través de CTG requiere que se defina el parámetro PASSWORD");
        }

        Structure request_structure = (Structure) structures.get(service.requestMessage);
        if (request_structure == null) {
            throw new Exception ("El mensaje de ida " + service.requestMessage + " no está definido");
        }

        Structure response_structure = (Structure) structures.get(service.responseMessage);
        if (response_structure == null) {
            throw new Exception ("El mensaje de vuelta " + service.responseMessage + " no está definido.");
        }

        AqMensajeIda interfaceIda;
        try {
            // The body lengths come from the two structures, and the password comes from the
            // PASSWORD argument checked above.
            interfaceIda = new AqMensajeIda(request.getService(), request_structure.
                length, response_structure.length,
                request.getUsername(), request.getArgument("PASSWORD").getValue(), service.transaction);
            interfaceIda.setCdusuari(request.getUsername());
            // The application code and IP written here are fixed and go in every outbound header.
            interfaceIda.setCdaplic("AE");
            interfaceIda.setCdentorn(request.getEnvironment());
            interfaceIda.setVadireip("0.0.0.0");

            // A missing Timeout sends 0; the value is trimmed first, so " 30 " gives 30, while
            // non-numeric text throws NumberFormatException, caught below as an
            // IllegalArgumentException and rethrown as an initialization error.
            int timeout = 0;
            if (request.containsArgument ("Timeout"))
            	timeout = Integer.parseInt(request.getArgument("Timeout").getValue().trim());
            interfaceIda.setHotimeou(timeout);
        }
        catch (IllegalArgumentException ise) {
            throw new Exception ("Error al inicializar el mensaje de ida " + ise.getMessage());
        }
        
        try {
            // Writing starts at offset 0 of the body and takes values from the request's argument
            // map.
            writeArguments(interfaceIda, request.getMap(), request_structure, new Cursor());
        }
        catch (DMCParserException pe) {
            throw new Exception ("Error al mapear argumentos al mensaje de ida: " + pe.getMessage());
        }

        // Any exception from the stub leaves send unchanged, and the result is cast to the reply
        // type.
        AqMensajeVuelta interfaceVuelta = (AqMensajeVuelta) stub.sendRequestToServer(interfaceIda);
        
        // Hay que hacer ajustes de apoyo
        if (interfaceVuelta.getCderror() == 7572L && 
        	request.getService().equals("KTOLMLAI")) {
        	interfaceVuelta.setInseverr(1);
        }
        else if (request.getService().equals("KPELMMPE")) {
            long cdError = interfaceVuelta.getCderror();
            if (cdError == 1058L || cdError == 1097L || 
                    (cdError >= 1116L && cdError <= 1119L) ||
                    (cdError >= 9907L && cdError <= 9909L)
                ) {
					// Because Filer is set before the body is read, the Filer argument of the
					// reply message carries the error code.
					interfaceVuelta.setFiler(String.valueOf(cdError));
					interfaceVuelta.setInseverr(1);
            }
        }

        // Severities 2 and 4, the same numbers DMCMessage uses for MERR_RECOVERABLE and
        // MERR_FATAL, skip parsing entirely, so the reply then carries neither header nor body
        // arguments.
        if (interfaceVuelta.getInseverr() != 2
            && interfaceVuelta.getInseverr() != 4) {
            try {
                readArgumentsToMessage(interfaceVuelta, response, response_structure, new Cursor());
            }
            catch (DMCParserException pe) {
                throw new Exception ("Error al mapear argumentos al mensaje de vuelta: " + pe.getMessage());
            }
        }
        // A nonzero code is attached whether or not the body was read; the severity is narrowed to
        // a byte, and code 1058 gives the text "Info devolvió el error 1058".
        if ( interfaceVuelta.getCderror() != 0L) {
            response.setError (new Message.Error((byte)interfaceVuelta.getInseverr(),
                "Info devolvió el error " + interfaceVuelta.getCderror()));
        }
        
        return response;
    }
}
