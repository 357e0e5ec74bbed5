/*
 * Wraps a received response header given as a byte array, passing a header length of 0x55 to
 * AqMensaje, and exposes each field as a fixed offset and width. Getters and setters of the same
 * name use the same offsets, so a value written by a setter is read back at that position by its
 * getter.
 */
package com.taldera.mx.decoupler.cicsctg;

/** Representa un mensaje de vuelta a AQ. Aquí no se hacen operaciones sobre el
 * CTG; sólo se construye el mensaje y el encabezado de respuesta.<br/>
 */
public class AqMensajeVuelta extends AqMensaje {
    
    /**
     * responseBodyLength goes straight to the superclass; only the array is checked for null.
     */
    public AqMensajeVuelta(byte[] bytes, int responseBodyLength) {
        super(0x55, responseBodyLength, bytes);
        if (bytes == null) {
            throw new IllegalArgumentException("El contenido de un mensaje de vuelta no puede ser nulo");
        }
    }

    public String getCdaplic() {
    	return readStringFromHeader(0x04, 2);
    }
    
    /**
     * Reads the 4-byte display-digit error code at 0x00, the slot setCderror writes.
     */
    public long getCderror() {
    	return readLongFromHeaderDisplay(0x00, 4);
    }
    
    public String getCdtipoper() {
    	return readStringFromHeader(0x37, 5);
    }
    
    public String getDsarg1() {
    	return readStringFromHeader(0x06, 16);
    }

    public String getDsarg2() {
    	return readStringFromHeader(0x16, 16);
    }
    
    public String getDsarg3() {
    	return readStringFromHeader(0x26, 16);
    }
    
    public String getDuservi() {
    	return readStringFromHeader(0x4b, 10);
    }
    
    public String getFiler() {
    	return readStringFromHeader(0x3f, 12);
    }
    
    /**
     * A space byte (0x40) is reported as 16, which lies outside the 0 to 15 range the mask can
     * give. Any other byte keeps only its low four bits, so the display digit 0xf3 gives 3.
     */
    public int getInseverr() {
    	byte b = readByteFromHeader(0x36);
    	if (b == 0x40) return 16;
    	else return (b & 15); // 0x0f
    }
    
    public String getIntiptrz() {
    	return readStringFromHeader(0x3d, 2);
    }
    
    public boolean getIntraza() {
    	// Only the S code counts as true; N, a space or any other byte gives false.
    	if (readByteFromHeader(0x3c) == (byte) 0xe2) return true; // 0xe2 = "S" (ebcdic)
    	else return false;
    }
    
    public void setCdaplic(String value) { // 04 a 05
    	writeStringToHeader(value, 0x04, 2);
    }
    
    public void setCderror(int value) { // 00 a 03
    	writeLongToHeaderDisplay(value, 0x00, 4);
    }
    
    public void setCdtipoper(String value) { // 37 a 3b
    	writeStringToHeader(value, 0x37, 5);
    }
    
    public void setDsarg1(String value) { // 06 a 15
    	writeStringToHeader(value, 0x06, 16);
    }

    public void setDsarg2(String value) { // 16 a 25
    	writeStringToHeader(value, 0x16, 16);
    }
    
    public void setDsarg3(String value) { // 26 a 35
    	writeStringToHeader(value, 0x26, 16);
    }

    public void setDuservi(String value) { // 4b a 54
    	writeStringToHeader(value, 0x4b, 10);
    }
    
    public void setFiler(String value) { // 3f a 4a
    	writeStringToHeader(value, 0x3f, 12);
    }
    
    public void setInseverr(int value) { // 36
        // Negative values are rejected. The number is written as text into a single byte, so only
        // 0 to 9 fit as one digit.
        if (value < 0) {
            throw new IllegalArgumentException("El parámetro es inválido");
        }
        writeStringToHeader(String.valueOf(value), 0x36, 1);
    }
    
    public void setIntiptrz(String value) { // 3d a 3e
    	writeStringToHeader(value, 0x3d, 2);
    }

    public void setIntraza(boolean value) { // 3c
    	if (value == true) writeByteToHeader((byte)0xe2, 0x3c); // 0xe2 = "S" (ebcdic)
    	else writeByteToHeader((byte)0xd5, 0x3c); // 0xd5 = "N" (ebcdic)
    }
    
}
