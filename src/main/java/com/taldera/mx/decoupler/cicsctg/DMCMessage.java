package com.taldera.mx.decoupler.cicsctg;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Carries the request metadata and an argument map whose values are Strings or Lists of nested
 * Maps. toString prints only those two kinds of value.
 */
public class DMCMessage {

    private String username;
    private String clientIP;
    private String service;
    private String appId;
    private String sessionId;
    private Map arguments;
    private String environment;
	private int timeout;

    /* tipos de mensaje */
    public static final int MTYPE_REQUEST = 0;
    public static final int MTYPE_RESPONSE = 1;

    /* tipos de error */
    public static final int MERR_NONE = -1;
    public static final int MERR_NOTICE = 0;
    public static final int MERR_WARNING = 1;
    public static final int MERR_RECOVERABLE = 2;
    public static final int MERR_FATAL = 4;
    public static final int MERR_UNKNOWN = 8;

    /** tipo de error **/
    private int errorType;

    /** detalle del error **/
    private String errorDescription;

    /**
     * Constructor DMCMessage.
     * Contruye un mensaje sin argumentos
     * @param clientIP IP del cliente que envía el mensaje
     * @param username Username del usuario del mensaje
     * @param service String El servicio al que se está enviando el mensaje
     * @param appId String El código de aplicación
     * @param sessionId String El id de sesion
     * @param environment String El ambiente que se esta usando
     */
    public DMCMessage(int request, String service,
            String username, String clientIP, String appId, String sessionId, String environment)
    {
        // The default TreeMap keeps keys sorted, so toString lists arguments alphabetically. Keys
        // must be mutually comparable.
        this (request, service, username, clientIP, appId, sessionId, environment, new TreeMap());
    }

    /**
     * Constructor DMCMessage.
     * Contruye un mensaje con mapa de argumentos
     * @param clientIP IP del cliente que envía el mensaje
     * @param username Username del usuario del mensaje
     * @param service String El servicio al que se está enviando el mensaje
     * @param appId String El código de aplicación
     * @param sessionId String El id de sesion
     * @param environment String El ambiente que se esta usando
     * @param arguments Map El mapa de argumentos
     */
    public DMCMessage(int request, String service,
            String username, String clientIP, String appId, String sessionId, String environment, Map arguments)
    {
        super();

        if (service == null || service.length() == 0) {
            throw new IllegalArgumentException("El nombre del servicio no puede ser nulo o vacío");
        }
        if (username == null || username.length() == 0) {
            throw new IllegalArgumentException("El nombre de usuario no puede ser nulo o vacío");
        }
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("El código de aplicación no puede ser nulo o vacío");
        }
        // The environment must be exactly three characters. clientIP and sessionId may be null.
        if (environment == null || environment.length() != 3) {
            throw new IllegalArgumentException("El ambiente especificado es inválido: " + environment);
        }
        if (arguments == null) {
            throw new IllegalArgumentException("El mapa de argumentos no puede ser nulo");
        }

        this.service = service;
        this.username = username;
        this.appId = appId;
        this.clientIP = clientIP;
        this.sessionId = sessionId;
        this.environment = environment;
		this.timeout = 0;
        // The given map is kept, not copied, so later changes by the caller show in this message
        // and the reverse.
        this.arguments = arguments;
        /* tipo de error */
        this.errorType = MERR_NONE;
    }


    /**
     * Method getUsername.
     * @return String el username
     */
    public String getUsername()
    {
        return username;
    }


    /**
     * Method getService.
     * @return String El nombre del servicio
     */
    public String getService()
    {
        return service;
    }
    
    /**
     * Method getClientIP.
     * @return String la IP de cliente que envía el mensaje
     */
    public String getClientIP() {
        return clientIP;
    }

    /**
     * Method setClientIP.
     * @param clientIP La IP de cliente que envía el mensaje
     */
    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * Method getAppId.
     * @return String El código de aplicación
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Method getSessionId.
     * @return String El id de sesion
     */
    public String getSessionId() {
        return sessionId;
    }


    /**
     * Method setSessionId.
     * @param sessionId String El id de sesion
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    /**
     * Method getEnvironment.
     * @return String El ambiente que se esta usando
     */
    public String getEnvironment() {
        return environment;
    }
    
    /**
     * Method containsArgument.
     * Chequea si un arguemento esta dentro de los arguementos de este mensaje
     * @param key String El nombre del argumento
     * @return boolean true si esta el argumento
     */
    public boolean containsArgument (String key) {
		return arguments.containsKey(key);
    }
    
    /**
     * Method setErrorType.
     * @param error int El tipo de error
     */
    public void setErrorType (int error) {
    	this.errorType = error;
    }
  
    /**
     * Method setErrorDescription.
     * @param description String La descripcion del error
     */
    public void setErrorDescription (String description) {
    	this.errorDescription = description;
    }

    /**
     * Method getErrorType.
     * @return int El tipo de error
     */
    public int getErrorType() {
		return this.errorType;
    }
  
    /**
     * Method getErrorDescription.
     * @return String La descripcion del error
     */
    public String getErrorDescription() {
		return this.errorDescription;
    }
    
	/**
	 * Method getArguments.
	 * @return Map The map that has the arguments
	 */
	public Map getArguments() {
		// Returns the live map, not a copy.
		return arguments;
	}

	/**
	 * Method put.
	 * @param key String Llave con el nombre del argumento
	 * @param value Object El Argument a colocar en el mapa
	 */
	public void put(String key,Object value) {
		// Values are not checked. Anything other than a String or a List is stored but left out of
		// toString.
		arguments.put(key,value);
	}

	/**
	 * Method get.
	 * @param key String Llave del elemento a obtener
	 * @return Object arguments.get(key)
	 */
	public Object get(String key) {
		return (arguments.get(key));
	}



    public String toString()
    {
        StringBuffer output = new StringBuffer();

        output.append(" Servicio: ").append(service).append("\n");
        output.append(" Usuario: ").append(username).append("\n");
        output.append(" IP: ").append(clientIP).append("\n");
        output.append(" Aplicación: ").append(appId).append("\n");
        output.append(" Sesión: ").append(sessionId).append("\n");
        
        
        appendArguments(output, arguments, 0);
        
        return output.toString();
    }
    
    private void appendArguments (StringBuffer output, Map map, int depth)
    {
    	// Prints each level with one leading space plus four spaces per depth. A top-level "a"
    	// gives " -a: x", and its first group " +g(0)" followed by "     -child: y".
    	Set set = map.entrySet();
        
    	Iterator it = set.iterator();
    	while (it.hasNext()) {
    	    Map.Entry me = (Map.Entry)it.next();
    	    
    		String key = (String) me.getKey();
    		Object value = me.getValue();
    		
    		// Keys must be Strings and list elements must be Maps, or the casts throw
    		// ClassCastException.
    		if (value instanceof String) {
    		    output.append(' ');
    		    for (int i = 0; i < depth; i++) {
    		        output.append("    ");
    		    }
    		    output.append ("-").append(key);
    			output.append (": ").append(value).append("\n");	    			
    		}
    		else if (value instanceof List) {
    			List list = (List) value;

    			for (int i = 0; i < list.size(); i++) {
    			    output.append(' ');
                    for (int j = 0; j < depth; j++) {
                        output.append("    ");
                    }
                    output.append ("+").append(key).append("(").append(i).append(")");
        			output.append('\n');
        			
        		    Map submap = (Map) list.get(i);

        		    appendArguments(output, submap, depth + 1);	    
    			}
    		}
    	}
    }

	/**
	 * Método getTimeout
	 *
	 * @return int El timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Método setTimeout
	 *
	 * @param aTimeout int El timeout
	 */
	public void setTimeout(int aTimeout) {
		timeout = aTimeout;
	}

}
