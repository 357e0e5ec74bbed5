/*
 * Stand-in for IBM's CICS Transaction Gateway client (ctgclient.jar), which no registry serves.
 * It holds only the members that AqStubClienteCics calls and opens no connection: flow() hands
 * the request to ECIRequest, which plays the CICS region. It is not packaged in the project's
 * jar; a deployment puts IBM's ctgclient.jar on its classpath instead.
 */
package com.ibm.ctg.client;

import java.io.IOException;

public class JavaGateway {

    /** Opens the gateway at the given address and port; the stand-in has nothing to open. */
    public JavaGateway(String url, int port) throws IOException {
    }

    /** Runs the request synchronously and returns its return code. */
    public int flow(ECIRequest request) throws IOException {
        return request.run();
    }

    public void close() throws IOException {
    }
}
