/*
 * Wraps a fixed-size byte array laid out as a header followed by a body, and reads and writes
 * fields in mainframe formats: cp037 EBCDIC text padded with 0x40, zoned decimal (display), packed
 * decimal (COMP-3), BigDecimal values as COMP-3 with implied decimals, and base-32 numbers as
 * text. Static helpers do the byte conversion; instance methods only turn a field position into an
 * array offset. Body methods add headerLength, and the protected header methods first check that
 * the field fits in the header.
 */
package com.taldera.mx.decoupler.cicsctg;

import com.taldera.mx.util.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Arrays;

public abstract class AqMensaje {
	/**
	 * Packed decimal: longitud bytes hold 2*longitud-1 digits, high nibble first, then a sign in
	 * the last low nibble; (b + 256) % 256 makes the byte unsigned before shifting. Example: 0x12
	 * 0x3C gives 1, 2, 3 and sign C, so +123; 0x12 0x3D gives -123; any other sign nibble gives 0
	 * and a debug log.
	 */
	private static long decodeComp3(byte[] buffer, int offset, int longitud) {
		long valor = 0;
		
		for (int k = 0; k < (longitud << 1) - 1; k++) {
			valor *= 10;
			if (k % 2 == 0) {
				valor += (buffer[offset + k / 2] + 256) % 256 >> 4;
			} else {
				valor += ((buffer[offset + k / 2] + 256) % 256) & 0x0F;
			}
		}
		if (((buffer[offset + longitud - 1]) & 0x0F) == 0x0D) {
			valor = -valor;
		} else if (((buffer[offset + longitud - 1]) & 0x0F) == 0x0C) {
			// positive sign nibble: value stays as decoded
		} else {
			valor = 0;
			Logger.getSingletonObject().sendDebugMessage("La variable de tipo Comp3 en posición " + offset + " no fue correctamente inicializada, contenido difiere de !=0x0C => ret=0");
		}
		
		return valor;
	}
	
	/**
	 * Zoned decimal: each byte adds its low nibble as one digit, and a 0x40 byte anywhere logs an
	 * error and returns 0. The last byte's high nibble D means negative, so F1 F2 D3 decodes to
	 * -123.
	 */
	private static long decodeDisplay(byte[] buffer, int offset, int longitud) {
		long valor = 0;
		
		for (int k = 0; k < longitud; k++) {
			valor *= 10;
			if (buffer[offset + k] != (byte) (0x40)) {
				valor += (buffer[offset + k] & 0x0F);
			} else {
				Logger.getSingletonObject().sendError("La variable de tipo display en la posición " + offset + " no fue correctamente inicializada.");
				valor = 0;
				return valor;
			}
		}
		if ((buffer[offset + longitud - 1] & 0xF0) == 0xD0) {
			valor = -valor;
		}
					
		return valor;
	}
	
	/**
	 * Trimming drops the 0x40 padding written by encodeString; if cp037 is unavailable the result
	 * is an empty string.
	 */
	private static String decodeString(byte[] buffer, int offset, int longitud) {
		String valor = "";
		
		try {
			valor = (new String(buffer, offset, longitud, "cp037")).trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return valor;
	}
	
	/**
	 * Accepts magnitudes below 10^(2*longitud-1) and writes the sign first, then digits from the
	 * right. Even steps assign a whole byte and odd steps OR into the high nibble. Example: 123 in
	 * 2 bytes gives 0x0C, 0x3C, then 0x02, 0x12, so 12 3C.
	 */
	private static void encodeComp3(byte[] buffer, long valor, int offset, int longitud) {
		int i = 1;
		long temp;
		
		if (Math.abs(valor) >= Math.pow(10, (longitud << 1) - 1)) {
			throw new IllegalArgumentException("El entero es muy grande para la cantidad de bytes especificada");
		}
		
		buffer[offset + longitud - 1] = valor >= 0 ? (byte) 0x0C : (byte) 0x0D;
		
		temp = Math.abs(valor);
		while(i<(longitud<<1)) {
			if (i % 2 == 0) {
				buffer[offset + longitud - (i/2) - 1] = (byte) (temp % 10 & 0x0F);
			} else {
				buffer[offset + longitud - (i/2) - 1] |= (byte) (temp % 10 & 0x0F) << 4;
			}
			
			temp /= 10;
			i++;
		} 
	}
	
	/**
	 * Accepts magnitudes below 10^longitud; the last byte gets zone C or D plus the units digit,
	 * earlier bytes zone F, so -123 in 3 bytes is F1 F2 D3.
	 */
	private static void encodeDisplay(byte[] buffer, long valor, int offset, int longitud) {
		long temp;
		
		if (longitud <= 0) {
			throw new IllegalArgumentException("La longitud debe ser mayor que 0");
		}
		if (Math.abs(valor) >= Math.pow(10, longitud)) {
			throw new IllegalArgumentException("El entero es muy grande para la cantidad de bytes especificada");
		}
		
		if (valor >= 0) {
			buffer[offset + longitud - 1] = (byte) (0xC0 | (valor % 10));
		} else {
			buffer[offset + longitud - 1] = (byte) (0xD0 | (Math.abs(valor) % 10));
		}
		
		temp = Math.abs(valor) / 10;
		for(int i = longitud - 2; i >= 0; i--) {
			buffer[offset + i] = (byte) (0xF0 | (temp % 10));
			temp /= 10;
        }
	}
	
	/**
	 * cp037 has one byte per character, so the character-count check matches the bytes copied; the
	 * rest up to longitud is set to 0x40.
	 */
	private static void encodeString(byte[] buffer, String valor, int offset, int longitud) {
		if (valor.length() > longitud) {
			throw new IllegalArgumentException("El texto " + valor + " excede la longitud designada: " + longitud);
		}
		
		try {
			final int length = valor.length();
			System.arraycopy(valor.getBytes("cp037"), 0, buffer, offset, length);
			Arrays.fill(buffer, offset + length, offset + longitud, (byte) 0x40);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}			
	}
	
	private byte[] buffer;
	private int headerLength;

	/**
	 * The given buffer, if not null, is copied in up to the new size: a longer one is cut, a
	 * shorter one leaves the rest zero.
	 */
	protected AqMensaje(int headerLength, int messageLength, byte[] buffer) {
		if (headerLength < 0 || messageLength <= 0)
			throw new IllegalArgumentException("La longitud del mensaje o de su cabecera no pueden ser negativas o cero.");
		
		this.buffer = new byte[headerLength + messageLength];
		this.headerLength = headerLength;
		
		if (buffer != null) {
			System.arraycopy(buffer, 0, this.buffer, 0, Math.min(buffer.length, this.buffer.length));
		}
	}
	
	public byte[] getCommonArea() {
		return buffer;
	}
	
	public int length() {
		return buffer.length;
	}
	
	public byte readByteFromBody(int posicion) {
		return buffer[posicion + headerLength];
	}

	protected byte readByteFromHeader(int posicion) {
		if (posicion > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		return buffer[posicion];
	}
	
	/**
	 * Digits 12345 with decimales 2 give 123.45.
	 */
	public BigDecimal readDoubleFromBody(int posicion, int longitud, int decimales) {
		BigDecimal big = new BigDecimal((double) readLongFromBodyComp3(posicion, longitud));
		return big.movePointLeft(decimales);
	}
	
	public long readLongFromBodyComp3(int posicion, int longitud) {
		return decodeComp3(buffer, posicion + headerLength, longitud);
	}
	
	public long readLongFromBodyDisplay(int posicion, int longitud) {
		return decodeDisplay(buffer, posicion + headerLength, longitud);
	}
	
	/**
	 * posicion + longitud may equal headerLength but not exceed it.
	 */
	protected long readLongFromHeaderComp3(int posicion, int longitud) {
		if (posicion + longitud > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		return decodeComp3(buffer, posicion, longitud);
	}
	
	protected long readLongFromHeaderDisplay(int posicion, int longitud) {
		if (posicion + longitud > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		return decodeDisplay(buffer, posicion, longitud);
	}
	
	public String readStringFromBody(int posicion, int length) {
		return decodeString(buffer, posicion + headerLength, length);
	}

	protected String readStringFromHeader(int posicion, int longitud) {
		if (posicion + longitud > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		return decodeString(buffer, posicion, longitud);
	}
	
	/**
	 * 1000 is 31*32 + 8, so it is written as "V8" and padded with spaces to length.
	 */
	public void writeTime32ToBody(int time32, int offset, int length) {
		writeStringToBody(Integer.toString(time32, 32).toUpperCase(), offset, length);
	}
	
	/**
	 * A blank field trims to an empty string, which Integer.parseInt rejects with
	 * NumberFormatException.
	 */
	public int readTime32FromBody(int offset, int length) {
		return Integer.parseInt(readStringFromBody(offset, length), 32);
	}
	
	public void writeByteToBody(byte valor, int posicion) {
		buffer[posicion + headerLength] = valor;
	}
	
	protected void writeByteToHeader(byte valor, int posicion) {
		if (posicion > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		buffer[posicion] = valor;
	}
	
	/**
	 * 12.345 with 2 decimals rounds to 12.35 and is stored as 1235 in COMP-3, subject to
	 * encodeComp3's size check.
	 */
	public void writeDoubleToBody(BigDecimal valor, int posicion, int longitud, int decimales) {
		valor = valor.setScale(decimales, BigDecimal.ROUND_HALF_UP);
		valor = valor.movePointRight(decimales);
		writeLongToBodyComp3(valor.longValue(), posicion, longitud);
	}
	
	public void writeLongToBodyComp3(long valor, int posicion, int longitud) {
		encodeComp3(buffer, valor, posicion + headerLength, longitud);
	}
	
	public void writeLongToBodyDisplay(long valor, int posicion, int longitud) {
		encodeDisplay(buffer, valor, posicion + headerLength, longitud);
	}
	
	protected void writeLongToHeaderComp3(long valor, int posicion, int longitud) {
		if (posicion + longitud > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		encodeComp3(buffer, valor, posicion, longitud);
	}
	
	protected void writeLongToHeaderDisplay(long valor, int posicion, int longitud) {
		if (posicion + longitud > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		encodeDisplay(buffer, valor, posicion, longitud);
	}

	public void writeStringToBody(String valor, int posicion, int longitud) {
		encodeString(buffer, valor, posicion + headerLength, longitud);			
	}
	
	protected void writeStringToHeader(String valor, int posicion, int longitud) {
		if (posicion + longitud > headerLength)
			throw new ArrayIndexOutOfBoundsException("La longitud del contenido sobrepasa los límites del encabezado");
		
		encodeString(buffer, valor, posicion, longitud);			
	}
}
