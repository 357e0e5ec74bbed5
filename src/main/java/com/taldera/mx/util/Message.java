package com.taldera.mx.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A request or a response of the decoupler: the service, the user, the environment, an argument
 * map and an error. In the map, an argument's name holds its String value and a group's name holds
 * a HashMap[] with each group's own map, in the order the groups were put.
 */
public class Message {

    private String service;
    private String username;
    private String environment;
    private ArgumentGroup arguments = new ArgumentGroup(null);
    private Error error;

    /**
     * Constructor Message.
     * Construye una petición sin argumentos
     * @param service String El servicio al que se envía el mensaje
     * @param username String El usuario del mensaje
     * @param environment String El ambiente que se está usando
     */
    public Message(String service, String username, String environment) {
        this.service = service;
        this.username = username;
        this.environment = environment;
    }

    /**
     * Constructor Message.
     * Construye la respuesta a una petición: el mismo servicio, usuario y ambiente, sin
     * argumentos (los de la petición, PASSWORD entre ellos, no se copian).
     * @param request Message La petición
     */
    public Message(Message request) {
        this(request.service, request.username, request.environment);
    }

    public String getService() {
        return service;
    }

    public String getUsername() {
        return username;
    }

    public String getEnvironment() {
        return environment;
    }

    public boolean containsArgument(String name) {
        return arguments.map.containsKey(name);
    }

    /**
     * A name that holds a group throws ClassCastException.
     */
    public Argument getArgument(String name) {
        return new Argument(name, (String) arguments.map.get(name));
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getMap() {
        return arguments.map;
    }

    public void putArgument(Argument argument) {
        arguments.putArgument(argument);
    }

    public void putArgumentGroup(ArgumentGroup group) {
        arguments.putArgumentGroup(group);
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * A named value. Names are kept as given.
     */
    public static class Argument {
        private String name;
        private String value;

        public Argument(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A group of arguments, stored in its own map the same way as the message's top level.
     */
    public static class ArgumentGroup {
        private String name;
        private HashMap map = new HashMap();

        public ArgumentGroup(String name) {
            this.name = name;
        }

        public void putArgument(Argument argument) {
            map.put(argument.getName(), argument.getValue());
        }

        /**
         * Appends the group's map to the HashMap[] kept under the group's name.
         */
        public void putArgumentGroup(ArgumentGroup group) {
            HashMap[] groups = (HashMap[]) map.get(group.name);
            groups = (groups == null) ? new HashMap[1] : Arrays.copyOf(groups, groups.length + 1);
            groups[groups.length - 1] = group.map;
            map.put(group.name, groups);
        }
    }

    /**
     * The error of a response: its severity and its description.
     */
    public static class Error {
        private byte severity;
        private String description;

        public Error(byte severity, String description) {
            this.severity = severity;
            this.description = description;
        }

        public byte getSeverity() {
            return severity;
        }

        public String getDescription() {
            return description;
        }
    }
}
