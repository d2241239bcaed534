/*
 * Reads a CFDI XML invoice from a file or stream into a CFDI object with a non-namespace-aware DOM
 * parser. Elements are matched by their literal prefixed names, so the document must use the cfdi:
 * and tfd: prefixes exactly. Each public entry point parses the document, reads the version of the
 * first cfdi:Comprobante element and dispatches to one private reader for 3.2, 3.3 or 4.0. Every
 * reader walks the same path: comprobante attributes, the first Emisor and Receptor, every
 * Concepto under the first Conceptos, then the TimbreFiscalDigital in the first Complemento.
 * Failures are printed, not thrown: entry points then return null, while readers return whatever
 * they filled so far.
 */
package com.callabex.cfdi.core;

import com.callabex.cfdi.pojos.CFDI;
import com.callabex.cfdi.pojos.Concepto;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UtilidadesCFDI {
	
	/**
	 * Returns null when parsing fails, no cfdi:Comprobante exists, or the version is not one of
	 * the three handled ones; otherwise it returns the chosen reader's result.
	 */
	public static CFDI getCFDI(File archivo) {
		try {	
			
			// Se lee el archivo.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Sin entidades externas ni DTD externos.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// An unsupported feature makes setFeature throw a ParserConfigurationException, which
			// the catch below turns into a null result.
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder       dBuilder   = dbFactory.newDocumentBuilder();
			Document              doc        = dBuilder.parse(archivo);
			                      doc.getDocumentElement().normalize();
			                      
			// Se establece en el XML.
			NodeList nList = doc.getElementsByTagName("cfdi:Comprobante");
			// Only the first Comprobante is read; any later ones are ignored.
			if(nList.getLength()>0) {
				Node comprobante = nList.item(0);
				if(comprobante.getNodeType() == Node.ELEMENT_NODE) {
					Element comp = (Element) comprobante;
					
					// Versión del XML.
					String version = comp.getAttribute("Version");
					// DOM returns an empty string for a missing attribute, so a document carrying
					// only the lowercase name, as in version="3.2", falls through to the second
					// lookup.
					if (version == null || version.isEmpty()) {
						version = comp.getAttribute("version");
					}
					// Matching is exact text: "3.30" or " 3.3" reaches the unsupported branch.
					if(version.equals("3.3")) {
						return getVersion3_3(doc);
					}else if(version.equals("3.2")) {
						return getVersion3_2(doc);
					}else if (version.equals("4.0")) {
						return getVersion4_0(doc);
					}else {
						System.out.println("No existe implementación para esta versión");
						return null;
					}
				}else return null;
			}else return null;
		}catch(Exception e) {
			// Any parse or configuration exception lands here, and the method falls through to
			// return null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works like the File variant but parses from the given stream, and an unsupported version
	 * returns null without printing a message.
	 */
	public static CFDI getCFDI(InputStream stream) {
		try {	
			
			// Se lee el archivo.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Sin entidades externas ni DTD externos.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder        dBuilder   = dbFactory.newDocumentBuilder();
			Document               doc        = dBuilder.parse(stream);
			                       doc.getDocumentElement().normalize();
			                       
			// Se establece en el XML.
			NodeList nList = doc.getElementsByTagName("cfdi:Comprobante");
			if(nList.getLength()>0) {
				Node comprobante = nList.item(0);
				if(comprobante.getNodeType() == Node.ELEMENT_NODE) {
					Element comp = (Element) comprobante;
						
					// Versión del XML.
					String version = comp.getAttribute("Version");
					if (version == null || version.isEmpty()) {
						version = comp.getAttribute("version"); 
					}
					
					// The readers parse the Document again by tag name, so the element found here
					// is used only to pick the version.
					if(version.equals("3.3")) {
						return getVersion3_3(doc);
					}else if(version.equals("3.2")) {
						return getVersion3_2(doc);
					}else if (version.equals("4.0")) { 
					    return getVersion4_0(doc);
					}else { 
					    return null;
					}
				}else return null;
			}else return null;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the capitalised attribute names. Filling runs top to bottom, so the first exception
	 * stops it and later fields keep the CFDI defaults. For example, a missing SubTotal gives
	 * Double.parseDouble("") a NumberFormatException, leaving Emisor, Receptor, conceptos and
	 * timbre unset while the object is still returned.
	 */
	private static CFDI getVersion3_3(Document doc) {
		CFDI cfdi = new CFDI();
		try {
			
			// Formato de fecha.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			// Valores iniciales.
			NodeList nList = doc.getElementsByTagName("cfdi:Comprobante");
			if(nList.getLength()>0) {
				Node comprobante = nList.item(0);
				if(comprobante.getNodeType() == Node.ELEMENT_NODE) {
					Element comp = (Element) comprobante;
					cfdi.setCertificado(comp.getAttribute("Certificado"));
					// A missing or malformed Fecha throws ParseException here and stops everything
					// after it.
					cfdi.setFecha(sdf.parse(comp.getAttribute("Fecha")));
					cfdi.setFolio(comp.getAttribute("Folio"));
					cfdi.setFormaPago(comp.getAttribute("FormaPago"));
					cfdi.setLugarExpedicion(comp.getAttribute("LugarExpedicion"));
					cfdi.setMetodoPago(comp.getAttribute("MetodoPago"));
					cfdi.setMoneda(comp.getAttribute("Moneda"));
					cfdi.setNoCertificado(comp.getAttribute("NoCertificado"));
					cfdi.setSello(comp.getAttribute("Sello"));
					cfdi.setSerie(comp.getAttribute("Serie"));
					// Amounts are stored as doubles exactly as written, so SubTotal="1160.00"
					// becomes 1160.0; nothing is checked against the conceptos.
					cfdi.setSubtotal(Double.parseDouble(comp.getAttribute("SubTotal")));
					cfdi.setTipoComprobante(comp.getAttribute("TipoDeComprobante"));
					cfdi.setTotal(Double.parseDouble(comp.getAttribute("Total")));
					cfdi.setVersion(comp.getAttribute("Version"));
					
					// Emisor del CFDI
					NodeList nListEmi = comp.getElementsByTagName("cfdi:Emisor");
					if(nListEmi.getLength()>0) {
						Node emisor = nListEmi.item(0);
						if(emisor.getNodeType() == Node.ELEMENT_NODE) {
							Element emi = (Element) emisor;
							cfdi.setNombreEmisor(emi.getAttribute("Nombre"));
							cfdi.setRegimenFiscalEmisor(emi.getAttribute("RegimenFiscal"));
							cfdi.setRfcEmisor(emi.getAttribute("Rfc"));
						}
					}
					
					// Receptor del CFDI
					NodeList nListRece = comp.getElementsByTagName("cfdi:Receptor");
					if(nListRece.getLength()>0) {
						Node receptor = nListRece.item(0);
						if(receptor.getNodeType() == Node.ELEMENT_NODE) {
							Element rec = (Element) receptor;
							cfdi.setNombreReceptor(rec.getAttribute("Nombre"));
							cfdi.setRfcReceptor(rec.getAttribute("Rfc"));
							// UsoCfdi is read only from the Receptor; the 3.2 reader never sets
							// it.
							cfdi.setUsoCfdi(rec.getAttribute("UsoCFDI"));
						}
					}
					
					// Conceptos (Productos) del CFDI
					NodeList nListConceptos = comp.getElementsByTagName("cfdi:Conceptos");
					if(nListConceptos.getLength()>0) {
						Node conceptos = nListConceptos.item(0);
						if(conceptos.getNodeType() == Node.ELEMENT_NODE) {
							Element cons = (Element) conceptos;
							// Collects every cfdi:Concepto below the first Conceptos, in document
							// order, and each becomes one Concepto appended to the list.
							NodeList nListCon = cons.getElementsByTagName("cfdi:Concepto");
							for(int i=0; i<nListCon.getLength(); i++) {
								Node concepto = nListCon.item(i);
								if(concepto.getNodeType() == Node.ELEMENT_NODE) {
									Element con = (Element) concepto;
									Concepto c = new Concepto();
									// Cantidad, Importe and ValorUnitario are taken as given:
									// Cantidad="2", ValorUnitario="50.00" and Importe="100.00"
									// give 2.0, 50.0 and 100.0, with no recomputation; an empty
									// value aborts the whole read.
									c.setCantidad(Double.parseDouble(con.getAttribute("Cantidad")));
									c.setClaveProducto(con.getAttribute("ClaveProdServ"));
									c.setClaveUnidad(con.getAttribute("ClaveUnidad"));
									c.setDescripcion(con.getAttribute("Descripcion"));
									c.setImporte(Double.parseDouble(con.getAttribute("Importe")));
									c.setNoIdentificacion(con.getAttribute("NoIdentificacion"));
									c.setUnidad(con.getAttribute("Unidad"));
									c.setValorUnitario(Double.parseDouble(con.getAttribute("ValorUnitario")));
									// Relies on getConceptos() returning a non-null list that
									// accepts additions.
									cfdi.getConceptos().add(c);
								}
							}
						}
					}
					
					// Complemento del CFDI
					NodeList nListComp = comp.getElementsByTagName("cfdi:Complemento");
					if(nListComp.getLength()>0) {
						Node complemento = nListComp.item(0);
						if(complemento.getNodeType() == Node.ELEMENT_NODE) {
							Element com1 = (Element) complemento;
							
							// TimbreFiscalDigital del CFDI
							NodeList nListTimbre = com1.getElementsByTagName("tfd:TimbreFiscalDigital");
							if(nListTimbre.getLength()>0) {
								Node timbre = nListTimbre.item(0);
								if(timbre.getNodeType() == Node.ELEMENT_NODE) {
									Element tim = (Element) timbre;
									cfdi.setSelloCFD(tim.getAttribute("SelloCFD"));
									cfdi.setUuid(tim.getAttribute("UUID"));
									// Uses the same formatter as Fecha; a bad FechaTimbrado throws
									// after SelloCFD and UUID are already set, leaving the two SAT
									// fields unset.
									cfdi.setFechaTimbrado(sdf.parse(tim.getAttribute("FechaTimbrado")));
									cfdi.setNoCertificadoSAT(tim.getAttribute("NoCertificadoSAT"));
									cfdi.setSelloSAT(tim.getAttribute("SelloSAT"));
								}
							}
						}
					}
				}
			}
			// Output depends on CFDI.toString().
			System.out.println(cfdi);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return cfdi;
	}
	
	/**
	 * Reads the lowercase attribute names, except LugarExpedicion and Moneda, which keep their
	 * capitals. ClaveProducto, ClaveUnidad, RegimenFiscalEmisor and UsoCfdi are never set by this
	 * reader, so they keep their CFDI defaults. The same stop-at-first-exception rule applies as
	 * in the 3.3 reader.
	 */
	private static CFDI getVersion3_2(Document doc) {
		CFDI cfdi = new CFDI();
		try {
			
			// Formato de fecha.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			// Valores iniciales.
			NodeList nList = doc.getElementsByTagName("cfdi:Comprobante");
			if(nList.getLength()>0) {
				Node comprobante = nList.item(0);
				if(comprobante.getNodeType() == Node.ELEMENT_NODE) {
					Element comp = (Element) comprobante;
					cfdi.setCertificado(comp.getAttribute("certificado"));
					cfdi.setFecha(sdf.parse(comp.getAttribute("fecha")));
					cfdi.setFolio(comp.getAttribute("folio"));
					// formaDePago and metodoDePago feed the same setters the 3.3 reader fills from
					// FormaPago and MetodoPago.
					cfdi.setFormaPago(comp.getAttribute("formaDePago"));
					cfdi.setLugarExpedicion(comp.getAttribute("LugarExpedicion"));
					cfdi.setMetodoPago(comp.getAttribute("metodoDePago"));
					cfdi.setMoneda(comp.getAttribute("Moneda"));
					cfdi.setNoCertificado(comp.getAttribute("noCertificado"));
					cfdi.setSello(comp.getAttribute("sello"));
					cfdi.setSerie(comp.getAttribute("serie"));
					cfdi.setSubtotal(Double.parseDouble(comp.getAttribute("subTotal")));
					cfdi.setTipoComprobante(comp.getAttribute("tipoDeComprobante"));
					cfdi.setTotal(Double.parseDouble(comp.getAttribute("total")));
					// Stores the lowercase version attribute, the one the dispatcher found when
					// Version was empty.
					cfdi.setVersion(comp.getAttribute("version"));
					
					// Emisor del CFDI
					NodeList nListEmi = comp.getElementsByTagName("cfdi:Emisor");
					if(nListEmi.getLength()>0) {
						Node emisor = nListEmi.item(0);
						if(emisor.getNodeType() == Node.ELEMENT_NODE) {
							Element emi = (Element) emisor;
							// Only name and RFC are read from the Emisor here.
							cfdi.setNombreEmisor(emi.getAttribute("nombre"));
							cfdi.setRfcEmisor(emi.getAttribute("rfc"));
						}
					}
					
					// Receptor del CFDI
					NodeList nListRece = comp.getElementsByTagName("cfdi:Receptor");
					if(nListRece.getLength()>0) {
						Node receptor = nListRece.item(0);
						if(receptor.getNodeType() == Node.ELEMENT_NODE) {
							Element rec = (Element) receptor;
							cfdi.setNombreReceptor(rec.getAttribute("nombre"));
							cfdi.setRfcReceptor(rec.getAttribute("rfc"));
						}
					}
					
					// Conceptos (Productos) del CFDI
					NodeList nListConceptos = comp.getElementsByTagName("cfdi:Conceptos");
					if(nListConceptos.getLength()>0) {
						Node conceptos = nListConceptos.item(0);
						if(conceptos.getNodeType() == Node.ELEMENT_NODE) {
							Element cons = (Element) conceptos;
							NodeList nListCon = cons.getElementsByTagName("cfdi:Concepto");
							for(int i=0; i<nListCon.getLength(); i++) {
								Node concepto = nListCon.item(i);
								if(concepto.getNodeType() == Node.ELEMENT_NODE) {
									Element con = (Element) concepto;
									Concepto c = new Concepto();
									// Each of cantidad, importe and valorUnitario must parse as a
									// double, or the read stops at this concepto.
									c.setCantidad(Double.parseDouble(con.getAttribute("cantidad")));
									c.setDescripcion(con.getAttribute("descripcion"));
									c.setImporte(Double.parseDouble(con.getAttribute("importe")));
									c.setNoIdentificacion(con.getAttribute("noIdentificacion"));
									c.setUnidad(con.getAttribute("unidad"));
									c.setValorUnitario(Double.parseDouble(con.getAttribute("valorUnitario")));
									cfdi.getConceptos().add(c);
								}
							}
						}
					}
					
					// Complemento del CFDI
					NodeList nListComp = comp.getElementsByTagName("cfdi:Complemento");
					if(nListComp.getLength()>0) {
						Node complemento = nListComp.item(0);
						if(complemento.getNodeType() == Node.ELEMENT_NODE) {
							Element com1 = (Element) complemento;
							
							// TimbreFiscalDigital del CFDI
							NodeList nListTimbre = com1.getElementsByTagName("tfd:TimbreFiscalDigital");
							if(nListTimbre.getLength()>0) {
								Node timbre = nListTimbre.item(0);
								if(timbre.getNodeType() == Node.ELEMENT_NODE) {
									Element tim = (Element) timbre;
									// The timbre mixes cases: selloCFD, noCertificadoSAT and
									// selloSAT are lowercase-first, while UUID and FechaTimbrado
									// are capitalised.
									cfdi.setSelloCFD(tim.getAttribute("selloCFD"));
									cfdi.setUuid(tim.getAttribute("UUID"));
									cfdi.setFechaTimbrado(sdf.parse(tim.getAttribute("FechaTimbrado")));
									cfdi.setNoCertificadoSAT(tim.getAttribute("noCertificadoSAT"));
									cfdi.setSelloSAT(tim.getAttribute("selloSAT"));
								}
							}
						}
					}
				}
			}
			// Printed after a full read, and also skipped when an exception jumps to the catch.
			System.out.println(cfdi);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return cfdi;
	}
	
    /**
     * Reads exactly the same elements and attribute names as the 3.3 reader, so a change to one
     * often needs the same change in the other. On failure it keeps the earlier fields, prints the
     * trace and returns the object.
     */
    private static CFDI getVersion4_0(Document doc) {
	    CFDI cfdi = new CFDI();
	    try {
	        
	        // Formato de fecha.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	        
	        // Valores iniciales.
	        NodeList nList = doc.getElementsByTagName("cfdi:Comprobante");
	        if(nList.getLength()>0) {
	            Node comprobante = nList.item(0);
	            if(comprobante.getNodeType() == Node.ELEMENT_NODE) {
	                Element comp = (Element) comprobante;
	                cfdi.setCertificado(comp.getAttribute("Certificado"));
	                // Fecha uses the zone-less pattern above, so any text after the seconds is
	                // ignored.
	                cfdi.setFecha(sdf.parse(comp.getAttribute("Fecha")));
	                cfdi.setFolio(comp.getAttribute("Folio"));
	                cfdi.setFormaPago(comp.getAttribute("FormaPago"));
	                cfdi.setLugarExpedicion(comp.getAttribute("LugarExpedicion"));
	                cfdi.setMetodoPago(comp.getAttribute("MetodoPago"));
	                cfdi.setMoneda(comp.getAttribute("Moneda"));
	                cfdi.setNoCertificado(comp.getAttribute("NoCertificado"));
	                cfdi.setSello(comp.getAttribute("Sello"));
	                cfdi.setSerie(comp.getAttribute("Serie"));
	                // SubTotal and Total are required: an empty value throws and leaves Emisor
	                // onward unset.
	                cfdi.setSubtotal(Double.parseDouble(comp.getAttribute("SubTotal")));
	                cfdi.setTipoComprobante(comp.getAttribute("TipoDeComprobante"));
	                cfdi.setTotal(Double.parseDouble(comp.getAttribute("Total")));
	                cfdi.setVersion(comp.getAttribute("Version"));
	                
	                // Emisor del CFDI
	                NodeList nListEmi = comp.getElementsByTagName("cfdi:Emisor");
	                if(nListEmi.getLength()>0) {
	                    Node emisor = nListEmi.item(0);
	                    if(emisor.getNodeType() == Node.ELEMENT_NODE) {
	                        Element emi = (Element) emisor;
	                        cfdi.setNombreEmisor(emi.getAttribute("Nombre"));
	                        // RegimenFiscal is read from the Emisor, as in 3.3.
	                        cfdi.setRegimenFiscalEmisor(emi.getAttribute("RegimenFiscal"));
	                        cfdi.setRfcEmisor(emi.getAttribute("Rfc"));
	                    }
	                }
	                
	                // Receptor del CFDI
	                NodeList nListRece = comp.getElementsByTagName("cfdi:Receptor");
	                if(nListRece.getLength()>0) {
	                    Node receptor = nListRece.item(0);
	                    if(receptor.getNodeType() == Node.ELEMENT_NODE) {
	                        Element rec = (Element) receptor;
	                        cfdi.setNombreReceptor(rec.getAttribute("Nombre"));
	                        cfdi.setRfcReceptor(rec.getAttribute("Rfc"));
	                        // UsoCFDI comes from the Receptor; an absent attribute is stored as an
	                        // empty string.
	                        cfdi.setUsoCfdi(rec.getAttribute("UsoCFDI"));
	                    }
	                }
	                
	                // Conceptos (Productos) del CFDI
	                NodeList nListConceptos = comp.getElementsByTagName("cfdi:Conceptos");
	                if(nListConceptos.getLength()>0) {
	                    Node conceptos = nListConceptos.item(0);
	                    if(conceptos.getNodeType() == Node.ELEMENT_NODE) {
	                        Element cons = (Element) conceptos;
	                        // Every cfdi:Concepto below the first Conceptos is collected, in
	                        // document order.
	                        NodeList nListCon = cons.getElementsByTagName("cfdi:Concepto");
	                        for(int i=0; i<nListCon.getLength(); i++) {
	                            Node concepto = nListCon.item(i);
	                            if(concepto.getNodeType() == Node.ELEMENT_NODE) {
	                                Element con = (Element) concepto;
	                                Concepto c = new Concepto();
	                                // Quantities and amounts are parsed as doubles; any empty or
	                                // non-numeric value ends the read, leaving earlier conceptos
	                                // in the list.
	                                c.setCantidad(Double.parseDouble(con.getAttribute("Cantidad")));
	                                c.setClaveProducto(con.getAttribute("ClaveProdServ"));
	                                c.setClaveUnidad(con.getAttribute("ClaveUnidad"));
	                                c.setDescripcion(con.getAttribute("Descripcion"));
	                                c.setImporte(Double.parseDouble(con.getAttribute("Importe")));
	                                c.setNoIdentificacion(con.getAttribute("NoIdentificacion"));
	                                c.setUnidad(con.getAttribute("Unidad"));
	                                c.setValorUnitario(Double.parseDouble(con.getAttribute("ValorUnitario")));
	                                cfdi.getConceptos().add(c);
	                            }
	                        }
	                    }
	                }
	                
	                // Complemento del CFDI
	                NodeList nListComp = comp.getElementsByTagName("cfdi:Complemento");
	                if(nListComp.getLength()>0) {
	                    Node complemento = nListComp.item(0);
	                    if(complemento.getNodeType() == Node.ELEMENT_NODE) {
	                        Element com1 = (Element) complemento;
	                        
	                        // TimbreFiscalDigital del CFDI
	                        NodeList nListTimbre = com1.getElementsByTagName("tfd:TimbreFiscalDigital");
	                        if(nListTimbre.getLength()>0) {
	                            Node timbre = nListTimbre.item(0);
	                            if(timbre.getNodeType() == Node.ELEMENT_NODE) {
	                                Element tim = (Element) timbre;
	                                cfdi.setSelloCFD(tim.getAttribute("SelloCFD"));
	                                cfdi.setUuid(tim.getAttribute("UUID"));
	                                // Parsed with the same formatter as Fecha, so any text after
	                                // the seconds is ignored.
	                                cfdi.setFechaTimbrado(sdf.parse(tim.getAttribute("FechaTimbrado")));
	                                cfdi.setNoCertificadoSAT(tim.getAttribute("NoCertificadoSAT"));
	                                cfdi.setSelloSAT(tim.getAttribute("SelloSAT"));
	                            }
	                        }
	                    }
	                }
	            }
	        }
	        // Reached only after a complete read; an exception skips this print.
	        System.out.println(cfdi);
	    }catch(Exception e) {
	        e.printStackTrace();
	    }
	    // Returns the object even after a failure, so callers cannot tell a partial read from a
	    // full one by the return value.
	    return cfdi;
	}
}
