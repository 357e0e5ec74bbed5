/*
 * Tests how AqMensajeIda and AqMensajeVuelta encode and decode body fields and header values. The
 * fields are EBCDIC strings padded with 0x40, packed (Comp-3) and zoned (display) decimals, scaled
 * decimals, Time32 values and raw bytes.
 */
package com.taldera.mx.decoupler.cicsctg;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

public class AqMensajeTest {

    /**
     * The request body is 20 bytes, so the fields below are laid out without overlap at offsets
     * 0-5, 5-7, 7-10, 10-14 and 19.
     */
    private static AqMensajeIda mensaje() {
        return new AqMensajeIda("t1", 20, 20, "usuario", "clave", "TRAN");
    }

    private static byte[] cuerpo(AqMensaje mensaje, int desde, int hasta) {
        // The request body starts at 0x80 in the COMMAREA, so body offsets are shifted by that
        // amount.
        return Arrays.copyOfRange(mensaje.getCommonArea(), 0x80 + desde, 0x80 + hasta);
    }

    @Test
    public void codificaYDecodificaLosCampos() {
        AqMensajeIda m = mensaje();

        m.writeStringToBody("abc", 0, 5);
        assertArrayEquals(new byte[] {(byte) 0x81, (byte) 0x82, (byte) 0x83, 0x40, 0x40}, cuerpo(m, 0, 5));
        assertEquals("abc", m.readStringFromBody(0, 5));

        m.writeLongToBodyComp3(-123, 5, 2);
        // In packed decimal, -123 becomes digits 1,2,3 followed by sign nibble D (negative); +123
        // ends in C.
        assertArrayEquals(new byte[] {0x12, 0x3D}, cuerpo(m, 5, 7));
        assertEquals(-123, m.readLongFromBodyComp3(5, 2));
        m.writeLongToBodyComp3(123, 5, 2);
        assertArrayEquals(new byte[] {0x12, 0x3C}, cuerpo(m, 5, 7));
        assertEquals(123, m.readLongFromBodyComp3(5, 2));

        // With 2 decimals, 1.235 scales to 123.5 and is stored as 124 (half rounds up), which
        // reads back as 1.24.
        m.writeDoubleToBody(new BigDecimal("1.235"), 7, 3, 2);
        assertEquals(124, m.readLongFromBodyComp3(7, 3));
        assertEquals(0, new BigDecimal("1.24").compareTo(m.readDoubleFromBody(7, 3, 2)));

        m.writeTime32ToBody(1000, 10, 4);
        assertEquals("V8", m.readStringFromBody(10, 4));
        assertEquals(1000, m.readTime32FromBody(10, 4));

        m.writeByteToBody((byte) 0xC5, 19);
        assertEquals((byte) 0xC5, m.readByteFromBody(19));

        try {
            // Three packed bytes hold five digits plus a sign, so 100000 (six digits) must be
            // rejected.
            m.writeLongToBodyComp3(100000, 0, 3);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // Three display bytes hold three digits, so -1000 must be rejected.
            m.writeLongToBodyDisplay(-1000, 0, 3);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void numerosDisplayConSigno() {
        AqMensajeIda m = mensaje();

        m.writeLongToBodyDisplay(-42, 0, 3);
        // In zoned decimal, -42 becomes F0 F4, and the last byte carries zone D for negative (D2).
        assertArrayEquals(new byte[] {(byte) 0xF0, (byte) 0xF4, (byte) 0xD2}, cuerpo(m, 0, 3));
        assertEquals(-42, m.readLongFromBodyDisplay(0, 3));
        m.writeLongToBodyDisplay(42, 0, 3);
        assertEquals(42, m.readLongFromBodyDisplay(0, 3));

        m.writeByteToBody((byte) 0xF1, 3);
        m.writeByteToBody((byte) 0xF2, 4);
        m.writeByteToBody((byte) 0xF3, 5);
        // Bytes with zone F are read as positive digits, so F1 F2 F3 gives 123.
        assertEquals(123, m.readLongFromBodyDisplay(3, 3));
    }

    @Test
    public void encabezadoDeIda() {
        AqMensajeIda m = mensaje();
        assertEquals("0.0.0.0", m.getVerapl());
        assertEquals("", m.getCdsesion());
        assertEquals("", m.getCdaplic());
        assertFalse(m.getSecure());
        assertArrayEquals(new byte[] {(byte) 0xE3, (byte) 0xF1, 0x40}, Arrays.copyOfRange(m.getCommonArea(), 0x37, 0x3a));
        // The constructor is expected to write these fixed bytes into the header.
        assertArrayEquals(new byte[] {0x00, 0x02, 0x0C, 0x00, 0x02, 0x0C}, Arrays.copyOfRange(m.getCommonArea(), 0x6e, 0x74));

        m.setCdsesion("S1");
        assertEquals("S1", m.getCdsesion());
        // A non-empty Cdsesion turns secure on. Setting null reads back as "" and turns it off
        // again.
        assertTrue(m.getSecure());
        m.setCdsesion(null);
        assertEquals("", m.getCdsesion());
        assertFalse(m.getSecure());
    }

    @Test
    public void encabezadoDeVuelta() {
        byte[] blancos = new byte[0x55];
        Arrays.fill(blancos, (byte) 0x40);
        // An all-blank 0x55-byte header with a 10-byte body; Inseverr is expected to read 16
        // before it is set.
        AqMensajeVuelta m = new AqMensajeVuelta(blancos, 10);
        assertEquals(16, m.getInseverr());
        m.setInseverr(7);
        assertEquals(7, m.getInseverr());
    }
}
