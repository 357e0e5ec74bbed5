/*
 * Reads an XML configuration stream with an XmlPull parser and fills two caller-supplied maps, one
 * of structure definitions and one of service definitions, each keyed by its trimmed, upper-cased
 * Name attribute. unmarshallServices walks the document. On a Structure start tag it reads the
 * Name and Length attributes and passes each Argument or StructuredArgument child to a helper;
 * each Service start tag goes to parseService. All helpers share the one parser and consume events
 * up to their own closing tag, so the caller's loop resumes at the next sibling. Bad elements,
 * numbers, attributes and parser or I/O failures all surface as DMCParserException, and the
 * messages built here carry the parser's line and column.
 */
package com.taldera.mx.decoupler.cicsctg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final public class AqInterpreteServicios {
	/**
	 * Called with the parser on an Argument start tag; reads its leaf children until the matching
	 * </Argument> or end of document, then appends the result to structure.arguments. nextText
	 * leaves the parser on each leaf's own end tag, so the END_TAG case only meets the Argument's
	 * closing tag. A field with no element keeps the Argument's initial value.
	 */
	private static void parseArgument(XmlPullParser parser, AqPizarronServicios.Structure structure) throws DMCParserException {		
		boolean srv_parsing = true;
		
		AqPizarronServicios.Argument argument = new AqPizarronServicios.Argument();

		try {
			while (srv_parsing) {
				switch (parser.next()) {
					case XmlPullParser.DOCDECL:
						break;
					case XmlPullParser.START_TAG:
						String str;
						if ((str = parser.getName()).equals("Name")){
							argument.name = parser.nextText().trim().toUpperCase();
						} else if (str.equals("Type")) {
							str = parser.nextText().trim();
							if (str.equals("String")) {
								argument.type = AqPizarronServicios.Argument.ARG_STRING;
							} else if (str.equals("Display")) {
								argument.type = AqPizarronServicios.Argument.ARG_DISPLAY;
							} else if (str.equals("Comp-3")) {
								argument.type = AqPizarronServicios.Argument.ARG_COMP3;
							} else if (str.equals("NumericBoolean")) {
								argument.type = AqPizarronServicios.Argument.ARG_NUMBOOLEAN;
							} else if (str.equals("LiteralBoolean")) {
								argument.type = AqPizarronServicios.Argument.ARG_LITBOOLEAN;
							} else if (str.equals("Double")) {
								argument.type = AqPizarronServicios.Argument.ARG_DOUBLE;
								
								// Double starts with "3" decimals in aux; a later <Aux> element
								// replaces it.
								argument.aux = "3";
							} else if (str.equals("Time32")) {
								argument.type = AqPizarronServicios.Argument.ARG_TIME32;
							} else {
								throw new DMCParserException("(" + parser.getLineNumber() + ", " 
										+ parser.getColumnNumber() 
										+ "): El tipo de argumento " + str 
										+ " no es un tipo de argumento válido");
							}
						} else if (str.equals("Length")) {
							try {
								// Any int is accepted here, including zero or negative values;
								// text such as "10a" is rejected with the parser position.
								argument.length = Integer.parseInt(parser.nextText().trim());
							} catch (NumberFormatException e) {
								throw new DMCParserException("(" + parser.getLineNumber() + ", " 
										+ parser.getColumnNumber() + "): el valor del campo <Length> es inválido");
							}
						} else if (str.equals("Default")) {
							argument.defValue = parser.nextText().trim();
						} else if (str.equals("Aux")) {
							str = parser.nextText();
							// Aux is checked against the type read so far, so element order
							// matters: an <Aux> placed before <Type>Double</Type> is judged by the
							// argument's initial type, and every type other than Double rejects
							// it.
							switch (argument.type) {
								// Double: Aux holds the number of decimals
								case AqPizarronServicios.Argument.ARG_DOUBLE:
									try {
										// Double.parseDouble only checks that the text is numeric;
										// aux keeps the text as read, not the parsed number.
										Double.parseDouble(str);
										argument.aux = str;
									} catch (NumberFormatException e) {
										throw new DMCParserException("(" + parser.getLineNumber() + ", " 
												+ parser.getColumnNumber() + "): El campo <Aux> de la variable " 
												+ argument.name + " de tipo Double no define un número de decimales válido");
									}										
									break;
								default:
									throw new DMCParserException("(" + parser.getLineNumber() + ", " 
											+ parser.getColumnNumber() + "): el campo <Aux> no es válido para este tipo de argumento");										
							}
						} else {
							throw new DMCParserException("(" + parser.getLineNumber() + ", " 
									+ parser.getColumnNumber() 
									+ ") Campo inesperado: <" + str + ">");
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("Argument")){
							srv_parsing = false;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						srv_parsing = false;
						break;
					default:
						break;
				}
			}
		} catch (XmlPullParserException e) {
			// Parser errors keep only their message; the IOException branch below replaces the
			// cause with a fixed message.
			throw new DMCParserException(e.getMessage());
		} catch (IOException e) {
			throw new DMCParserException("Error leyendo el archivo de configuración");
		}
		
		// Also reached when the loop stopped at end of document without </Argument>, so a
		// truncated element still adds a partly filled argument.
		structure.arguments.add(argument);
	}
	
	/**
	 * Called with the parser still on the <Service> start tag, which is why the Name attribute is
	 * read before the first next(). Server text is only trimmed, while Transaction, RequestMessage
	 * and ResponseMessage are also upper-cased.
	 */
	private static void parseService(XmlPullParser parser, Map SERVICE) throws DMCParserException {
		boolean srv_parsing = true;
		
		AqPizarronServicios.Service service = new AqPizarronServicios.Service();
		
		String str;
		if ((str = parser.getAttributeValue(null, "Name")) == null){
			throw new DMCParserException("(" + parser.getLineNumber() + ", " 
					+ parser.getColumnNumber() 
					+ "): El servicio no define el atributo requerido Name");
		}
		service.name = str.trim().toUpperCase();
		
		try {
			while (srv_parsing) {
				switch (parser.next()) {
					case XmlPullParser.DOCDECL:
						break;
					case XmlPullParser.START_TAG:
						if ((str = parser.getName()).equals("Server")){
							service.server = parser.nextText().trim();
						} else if (str.equals("Transaction")) {
							service.transaction = parser.nextText().trim().toUpperCase();
						} else if (str.equals("RequestMessage")) {
							service.requestMessage = parser.nextText().trim().toUpperCase();
						} else if (str.equals("ResponseMessage")) {
							service.responseMessage = parser.nextText().trim().toUpperCase();
						} else {
							throw new DMCParserException("(" + parser.getLineNumber() + ", " 
									+ parser.getColumnNumber() 
									+ ") Campo inesperado: <" + str + ">");
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("Service")){
							srv_parsing = false;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						srv_parsing = false;
						break;
					default:
						break;
				}
			}
		} catch (XmlPullParserException e) {
			throw new DMCParserException(e.getMessage());
		} catch (IOException e) {
			throw new DMCParserException("Error leyendo el archivo de configuración");
		}

		// Map.put replaces any service already stored under the same upper-cased name, so a later
		// duplicate wins.
		SERVICE.put(service.name, service);
	}
	
	/**
	 * Entry point: makes a fresh parser for each call, reading the stream as UTF-8, and adds to
	 * STRUCTURES and SERVICES in place without clearing them first. Start tags other than
	 * Structure and Service are passed over at this level, but their children are still scanned,
	 * so a Structure nested inside another element is still found.
	 */
	static public void unmarshallServices(InputStream isXML, Map STRUCTURES, Map SERVICES) throws DMCParserException {
		XmlPullParser xsr;
		XmlPullParserFactory xspf;
		
		try {
			xspf = XmlPullParserFactory.newInstance();
			xsr = xspf.newPullParser();
			xsr.setInput(isXML,"UTF-8");
			
			int next;
			do {
				if ((next = xsr.next()) == XmlPullParser.START_TAG){
					String tag = xsr.getName();
					if (tag.equals("Structure")) {
						boolean srv_parsing = true;
						
						AqPizarronServicios.Structure structure = new AqPizarronServicios.Structure();

						String str;
						if ((str = xsr.getAttributeValue(null, "Name")) == null){
							throw new DMCParserException("(" + xsr.getLineNumber() + ", " 
									+ xsr.getColumnNumber() + "): La estructura no define el atributo requerido Name");
						}
						structure.name = str.trim().toUpperCase();
						if ((str = xsr.getAttributeValue(null, "Length")) == null){
							throw new DMCParserException("(" + xsr.getLineNumber() + ", " 
									+ xsr.getColumnNumber() + "): El servicio no contiene el atributo requerido Length");
						} 
						try {
							// Unlike Name, Length is not trimmed before parsing, so a value such
							// as " 10" is rejected.
							structure.length = Integer.parseInt(str);
						} catch (NumberFormatException e) {
							throw new DMCParserException("(" + xsr.getLineNumber() + ", " 
									+ xsr.getColumnNumber() + "): El valor del atributo Length es inválido");
						}

						try {
							while (srv_parsing) {
								switch (xsr.next()) {
									case XmlPullParser.DOCDECL:
										break;
									case XmlPullParser.START_TAG:
										String tag2;
										// Each helper returns after consuming the child's closing
										// tag, so this loop continues with the next sibling; text
										// between children falls into the TEXT case and is
										// ignored.
										if ((tag2 = xsr.getName()).equals("Argument")) {
											parseArgument(xsr, structure);															
										} else if (tag2.equals("StructuredArgument")) {
											parseStructuredArgument(xsr, structure);
										} else {
											throw new DMCParserException("(" + xsr.getLineNumber() + ", " 
													+ xsr.getColumnNumber() 
													+ "): Elemento inesperado: " + tag2);
										}
										break;
									case XmlPullParser.TEXT:
										break;
									case XmlPullParser.END_TAG:
										if (xsr.getName().equals("Structure")) {
											srv_parsing = false;
										}
										break;
									case XmlPullParser.END_DOCUMENT:
										srv_parsing = false;
										break;
									default:
										break;
								}
							}
						} catch (XmlPullParserException e) {
							throw new DMCParserException(e.getMessage());
						} catch (IOException e) {
							throw new DMCParserException("Error leyendo el archivo de configuración");
						}						

						// Stored only after </Structure>; a structure with the same upper-cased
						// name as an earlier one replaces it.
						STRUCTURES.put(structure.name, structure);
					} else if (tag.equals("Service")) {
						parseService(xsr, SERVICES);
					}
				}
			} while (next != XmlPullParser.END_DOCUMENT);
		} catch (IOException e) {
			throw new DMCParserException("Error de I/O");
		} catch (XmlPullParserException e) {
			throw new DMCParserException(e.getMessage());
		}
	}
	
	/**
	 * Same loop shape as parseArgument, but for a StArgument: Type is kept as upper-cased free
	 * text instead of being mapped to a fixed set, and Quantity and Required must be integers. It
	 * goes into the same structure.arguments list, so plain and structured arguments stay in
	 * document order.
	 */
	private static void parseStructuredArgument(XmlPullParser parser, AqPizarronServicios.Structure structure) throws DMCParserException {		
		boolean srv_parsing = true;
		
		AqPizarronServicios.StArgument argument = new AqPizarronServicios.StArgument();

		try {
			while (srv_parsing) {
				switch (parser.next()) {
					case XmlPullParser.DOCDECL:
						break;
					case XmlPullParser.START_TAG:
						String str;
						if ((str = parser.getName()).equals("Name")){
							argument.name = parser.nextText().trim().toUpperCase();
						} else if (str.equals("Type")) {
							argument.type = parser.nextText().trim().toUpperCase();
						} else if (str.equals("Quantity")) { 
							try {
								argument.quantity = Integer.parseInt(parser.nextText().trim());
							} catch (NumberFormatException e) {
								throw new DMCParserException("(" + parser.getLineNumber() + ", " 
										+ parser.getColumnNumber() + ") El valor del campo <Length> es inválido");
							}
						} else if (str.equals("Required")) { 
							try {
								argument.required = Integer.parseInt(parser.nextText().trim());
							} catch (NumberFormatException e) {
								throw new DMCParserException("(" + parser.getLineNumber() + ", " 
										+ parser.getColumnNumber() + ") El valor del campo <Required> es inválido");
							}							
						} else {
							throw new DMCParserException("(" + parser.getLineNumber() + ", " 
									+ parser.getColumnNumber() 
									+ ") Campo inesperado: <" + str + ">");
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("StructuredArgument")){
							srv_parsing = false;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						srv_parsing = false;
						break;
					default:
						break;
				}
			}
		} catch (XmlPullParserException e) {
			throw new DMCParserException(e.getMessage());
		} catch (IOException e) {
			throw new DMCParserException("Error leyendo el archivo de configuración");
		}
		
		structure.arguments.add(argument);
	}
}
