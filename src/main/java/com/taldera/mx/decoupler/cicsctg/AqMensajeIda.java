/*
 * Builds the fixed 128-byte header of an outgoing AQ request and keeps the CICS user, password and
 * transaction that go with the CTG call. The constructor starts from the template returned by
 * buildHeader, then overwrites the terminal and the two packed body lengths. The getters and
 * setters read or overwrite fixed offset ranges of that same header through the AqMensaje helpers.
 * setCdsesion also drives the secure-session flag at 0x5d, which getSecure reads back; the
 * template leaves it at N until setCdsesion gets a non-null code.
 */
package com.taldera.mx.decoupler.cicsctg;

/** Representa un mensaje de ida a AQ. Aquí se determina el encabezado en sí y
 * se registran los datos necesarios para la invocación al CTG.<br/>
 */

public class AqMensajeIda extends AqMensaje {

    /**
     * The CICS credentials and transaction are kept apart from the header bytes and are returned
     * only through the protected getters below.
     */
    private String cicsPassword;
    private String cicsTransaction;
    private String cicsUsername;
    /**
     * Also packed into the header at 0x71 to 0x73 by the constructor; this int copy is what
     * getResponseBodyLength returns.
     */
    private int responseBodyLength;
    
    /**
     * The null check on username, password and transaction runs after super has already received
     * the template header, and it throws IllegalArgumentException; terminal is not checked here
     * and is upper-cased into the 8-byte slot at 0x37.
     */
    public AqMensajeIda(String terminal, int requestBodyLength, int responseBodyLength, String cicsUsername, String cicsPassword, String cicsTransaction) {
        // 0x80 is 128, the size of the array buildHeader creates.
        super(0x80, requestBodyLength, buildHeader());
        if ((cicsUsername == null) ||
            (cicsPassword == null) ||
            (cicsTransaction == null)) {
            throw new IllegalArgumentException("Los parámetros para la construcción del mensaje de ida son inválidos");
        }
        this.cicsUsername = cicsUsername;
        this.cicsPassword = cicsPassword;
        this.cicsTransaction = cicsTransaction;
        writeStringToHeader(terminal.toUpperCase(), 0x37, 8); 
        // In COMP-3 (two digits per byte, sign nibble last) a value of 128 takes three bytes as 00
        // 12 8C, the same pattern the template stores at 0x68 to 0x6a.
        writeLongToHeaderComp3(requestBodyLength, 0x6e, 3);
        writeLongToHeaderComp3(responseBodyLength, 0x71, 3);
        this.responseBodyLength = responseBodyLength;
    }
    
    /**
     * Gives every one of the 128 positions a default. Bytes that are never assigned (0x68, 0x6b,
     * 0x6e, 0x6f, 0x71, 0x72) stay zero from the new array, and these zeros are the leading bytes
     * of the packed fields.
     */
    private static byte[] buildHeader() {
        byte[] header = new byte[0x80];
        
        // CDSESION
        header[0x00] = 0x40; // ----------
        header[0x01] = 0x40; // ----------
        header[0x02] = 0x40; // ----------
        header[0x03] = 0x40; // ----------
        header[0x04] = 0x40; // ----------
        header[0x05] = 0x40; // ----------
        header[0x06] = 0x40; // ----------
        header[0x07] = 0x40; // ----------
        header[0x08] = 0x40; // ----------
        header[0x09] = 0x40; // ----------

        // VERAPL
        header[0x0a] = (byte) 0xf0; // 0
        header[0x0b] = 0x4b; // .
        header[0x0c] = (byte) 0xf0; // 0
        header[0x0d] = 0x4b; // .
        header[0x0e] = (byte) 0xf0; // 0
        header[0x0f] = 0x4b; // .
        header[0x10] = (byte) 0xf0; // 0
        header[0x11] = 0x40; // ----------

        header[0x12] = 0x40; // ----------
        header[0x13] = 0x40; // ----------
        header[0x14] = 0x40; // ----------
        header[0x15] = 0x40; // ----------
        header[0x16] = 0x40; // ----------
        header[0x17] = 0x40; // ----------
        header[0x18] = 0x40; // ----------
        header[0x19] = 0x40; // ----------

        // CDENTORN
        header[0x1a] = 0x40; // ----------
        header[0x1b] = 0x40; // ----------
        header[0x1c] = 0x40; // ----------

        // TIPOPE
        header[0x1d] = 0x40; // ----------
        header[0x1e] = 0x40; // ----------
        header[0x1f] = 0x40; // ----------
        header[0x20] = 0x40; // ----------
        header[0x21] = 0x40; // ----------

        // CDUSUARI
        header[0x22] = 0x40; // ----------
        header[0x23] = 0x40; // ----------
        header[0x24] = 0x40; // ----------
        header[0x25] = 0x40; // ----------
        header[0x26] = 0x40; // ----------
        header[0x27] = 0x40; // ----------
        header[0x28] = 0x40; // ----------
        header[0x29] = 0x40; // ----------
        header[0x2a] = 0x40; // ----------
        header[0x2b] = 0x40; // ----------
        
        header[0x2c] = (byte) 0xf0; // 0
        header[0x2d] = (byte) 0xf0; // 0
        header[0x2e] = (byte) 0xf0; // 0
        header[0x2f] = (byte) 0xf1; // 1
        header[0x30] = (byte) 0xc5; // E
        header[0x31] = (byte) 0xe2; // S
        
        // HOTIMEOU
        header[0x32] = (byte) 0xf0; // 0
        header[0x33] = (byte) 0xf0; // 0
        header[0x34] = (byte) 0xf0; // 0
        header[0x35] = (byte) 0xf0; // 0
        header[0x36] = (byte) 0xf0; // 0

        // Terminal
        header[0x37] = 0x40; // ----------
        header[0x38] = 0x40; // ----------
        header[0x39] = 0x40; // ----------
        header[0x3a] = 0x40; // ----------
        header[0x3b] = 0x40; // ----------
        header[0x3c] = 0x40; // ----------
        header[0x3d] = 0x40; // ----------
        header[0x3e] = 0x40; // ----------

        // VADIREIP
        header[0x3f] = (byte) 0xf0; // 0
        header[0x40] = 0x4b; // .
        header[0x41] = (byte) 0xf0; // 0
        header[0x42] = 0x4b; // .
        header[0x43] = (byte) 0xf0; // 0
        header[0x44] = 0x4b; // .
        header[0x45] = (byte) 0xf0; // 0
        header[0x46] = 0x40; // ----------
        header[0x47] = 0x40; // ----------
        header[0x48] = 0x40; // ----------
        header[0x49] = 0x40; // ----------
        header[0x4a] = 0x40; // ----------
        header[0x4b] = 0x40; // ----------
        header[0x4c] = 0x40; // ----------
        header[0x4d] = 0x40; // ----------
        header[0x4e] = 0x40; // ----------
        header[0x4f] = 0x40; // ----------
        header[0x50] = 0x40; // ----------
        header[0x51] = 0x40; // ----------
        header[0x52] = 0x40; // ----------

        header[0x53] = (byte) 0xf0; // 0
        header[0x54] = (byte) 0xf0; // 0
        header[0x55] = (byte) 0xf0; // 0
        header[0x56] = (byte) 0xf0; // 0
        header[0x57] = (byte) 0xf1; // 1
        header[0x58] = (byte) 0xf1; // 1
        header[0x59] = (byte) 0xf1; // 1

        // CDAPLIC
        header[0x5a] = 0x40; // ----------
        header[0x5b] = 0x40; // ----------
        
        header[0x5c] = (byte) 0xf0; // 0

        // Indicador de sesión segura
        header[0x5d] = (byte) 0xd5; // N

        header[0x5e] = 0x40; // ----------
        header[0x5f] = 0x40; // ----------
        header[0x60] = 0x40; // ----------
        header[0x61] = 0x40; // ----------
        header[0x62] = 0x40; // ----------
        header[0x63] = 0x40; // ----------
        header[0x64] = 0x40; // ----------
        header[0x65] = 0x40; // ----------
        header[0x66] = 0x40; // ----------
        header[0x67] = 0x40; // ----------

        // 128 empaquetado (COMP-3), 0x68 a 0x6a
        header[0x69] = 0x12;
        header[0x6a] = (byte) 0x8c;

        // 85 empaquetado (COMP-3), 0x6b a 0x6d
        header[0x6c] = 0x08;
        header[0x6d] = 0x5c;

        // Longitud del cuerpo de ida (COMP-3), 0x6e a 0x70
        header[0x70] = 0x0c;
        
        // Longitud del cuerpo de vuelta (COMP-3), 0x71 a 0x73
        header[0x73] = 0x0c;
        
        header[0x74] = 0x40; // ----------
        header[0x75] = 0x40; // ----------
        header[0x76] = 0x40; // ----------
        header[0x77] = 0x40; // ----------
        header[0x78] = 0x40; // ----------
        header[0x79] = 0x40; // ----------
        header[0x7a] = 0x40; // ----------
        header[0x7b] = 0x40; // ----------
        header[0x7c] = 0x40; // ----------
        header[0x7d] = 0x40; // ----------
        header[0x7e] = 0x40; // ----------
        header[0x7f] = 0x40; // ----------

        return header;
    }
    
    /**
     * Each string getter reads the same offset and width that its setter writes, and these match
     * the field layout set up in buildHeader.
     */
    public String getCdaplic() {
    	return readStringFromHeader(0x5a, 2);
    }

    public String getCdentorn() {
    	return readStringFromHeader(0x1a, 3);
    }
    
    public String getCdsesion() {
    	return readStringFromHeader(0x00, 10);
    }
    
    public String getCdusuari() {
    	return readStringFromHeader(0x22, 10);
    }

    protected String getCICSPassword() {
        return cicsPassword;
    }

    protected String getCICSTransaction() {
        return cicsTransaction;
    }
    
    protected String getCICSUsername() {
        return cicsUsername;
    }
    
    protected int getResponseBodyLength() {
        return responseBodyLength;
    }
    
    /**
     * Any byte other than the S code, including the template's N, reads as false.
     */
    public boolean getSecure() {
    	if (readByteFromHeader(0x5d) == (byte) 0xe2) return true; // 0xe2 = 'S' (ebcdic)
    	return false;
    }
    
    public String getTipope() {
       return readStringFromHeader(0x1d, 5);
    }

    public String getVadireip() {
    	return readStringFromHeader(0x3f, 20);
    }

    public String getVerapl() {
    	return readStringFromHeader(0x0a, 8);
    }
    
    public void setCdaplic(String value) {
        // A null value throws NullPointerException at length() before anything is written; a value
        // of up to 2 characters is accepted.
        if (value.length() > 2) {
            throw new IllegalArgumentException("La longitud del código de aplicación es inválida");
        }
        writeStringToHeader(value, 0x5a, 2);
    }

    public void setCdentorn(String value) {
        if (value.length() > 3) {
            throw new IllegalArgumentException("La longitud del código de entorno es inválida");
        }
        writeStringToHeader(value, 0x1a, 3);
    }

    /**
     * A non-null session code marks the session secure. Null instead writes an empty string into
     * the 10-byte slot and sets the flag back to N.
     */
    public void setCdsesion(String value) { // 00 a 09
        if (value != null) {
            writeStringToHeader(value, 0x00, 10);
            writeSecureFlag(true);
        }
        else {
            writeStringToHeader("", 0x00, 10);
            writeSecureFlag(false);                
        }
    }

    public void setCdusuari(String value) { // 22 a 2b
        // The value is upper-cased the same way the constructor treats the terminal; a null value
        // throws NullPointerException here.
        writeStringToHeader(value.toUpperCase(), 0x22, 10);
    }

    private void writeSecureFlag(boolean value) {
        if (value == true) writeByteToHeader((byte)0xe2, 0x5d); // 0xe2 = "S" (ebcdic)
        else writeByteToHeader((byte)0xd5, 0x5d); // 0xd5 = "N" (ebcdic)
    }
    
    public void setTipope(String value) { // 1d a 21
        writeStringToHeader(value, 0x1d, 5);
    }

    public void setVadireip(String value) {
        // The 20-byte slot covers 0x3f to 0x52, which takes in both the dotted default and the
        // spaces after it.
        writeStringToHeader(value, 0x3f, 20);        
    }

    public void setVerapl(String value) { // 0a a 11
        writeStringToHeader(value, 0x0a, 8);
    }
    
    public void setHotimeou(int value) {
    	// The value is written as display digits, not packed, into the 5-byte slot at 0x32, whose
    	// template default is five zero digits.
    	writeLongToHeaderDisplay(value, 0x32, 5);
    }
    
}
