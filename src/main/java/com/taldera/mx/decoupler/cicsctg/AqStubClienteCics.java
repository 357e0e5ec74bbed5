package com.taldera.mx.decoupler.cicsctg;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;

import java.io.IOException;
import java.util.Arrays;

/** Cliente de CICS a través del CTG (CICS Transaction Gateway de IBM). Cada petición
 * es una llamada ECI síncrona al programa de la transacción del mensaje de ida.<br/>
 */
public class AqStubClienteCics {

    private String url;
    private int port;
    private String server;

    /**
     * Constructor AqStubClienteCics.
     * @param url String La dirección del gateway
     * @param port int El puerto del gateway
     * @param server String El nombre del servidor CICS
     */
    public AqStubClienteCics(String url, int port, String server) {
        this.url = url;
        this.port = port;
        this.server = server;
    }

    /**
     * Opens the gateway, flows the request in a new LUW with no extend and closes the gateway.
     * The COMMAREA is a copy of the request, long enough for the 0x55-byte response header and
     * the response body too.
     * @param request AqMensajeIda El mensaje de ida
     * @return AqMensaje El mensaje de vuelta (AqMensajeVuelta)
     * @throws DMCServerException Si el gateway falla o CICS devuelve un código de error
     */
    public AqMensaje sendRequestToServer(AqMensajeIda request) throws DMCServerException {
        byte[] commarea = Arrays.copyOf(request.getCommonArea(),
            Math.max(request.length(), 0x55 + request.getResponseBodyLength()));
        ECIRequest eci = new ECIRequest(ECIRequest.ECI_SYNC, server,
            request.getCICSUsername(), request.getCICSPassword(), request.getCICSTransaction(), null,
            commarea, commarea.length, ECIRequest.ECI_NO_EXTEND, ECIRequest.ECI_LUW_NEW);

        try {
            JavaGateway gateway = new JavaGateway(url, port);
            try {
                gateway.flow(eci);
            }
            finally {
                gateway.close();
            }
        }
        catch (IOException e) {
            throw new DMCServerException("Error de comunicación con el CTG en " + url + ":" + port + ": " + e.getMessage());
        }
        if (eci.getCicsRc() != ECIRequest.ECI_NO_ERROR) {
            throw new DMCServerException("El programa " + request.getCICSTransaction() + " terminó con el código de CICS " + eci.getCicsRc());
        }

        return new AqMensajeVuelta(commarea, request.getResponseBodyLength());
    }
}
