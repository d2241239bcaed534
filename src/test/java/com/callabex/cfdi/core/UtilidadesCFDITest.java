/*
 * Tests that UtilidadesCFDI.getCFDI turns the sample CFDI XML files of versions 3.2, 3.3 and 4.0
 * into CFDI objects, reading both from a File and from an InputStream. The helpers comprobarComun
 * and comprobarClaves check values that the sample files share, so each version test passes only
 * its version-specific type and payment values. Other tests check that unreadable input gives
 * null, that an unsupported version prints a notice to System.out, and that a malformed value
 * stops reading but keeps the fields read before it.
 */
package com.callabex.cfdi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callabex.cfdi.pojos.CFDI;
import com.callabex.cfdi.pojos.Concepto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Reads the hand-made CFDI files of src/test/resources through the public getCFDI calls.
 */
public class UtilidadesCFDITest {

	@Test
	public void leeVersion3_3() throws Exception {
		CFDI cfdi = UtilidadesCFDI.getCFDI(archivo("cfdi33.xml"));
		comprobarComun(cfdi, "3.3", "I", "01", "PUE");
		comprobarClaves(cfdi);
	}

	@Test
	public void leeVersion3_2() throws Exception {
		// 3.2 usa nombres en minúsculas y no tiene claves SAT.
		CFDI cfdi = UtilidadesCFDI.getCFDI(archivo("cfdi32.xml"));
		// In 3.2 the type and payment fields hold free text rather than codes, so these expected
		// values differ from the ones the 3.3 and 4.0 tests pass.
		comprobarComun(cfdi, "3.2", "ingreso", "Pago en una sola exhibicion", "Efectivo");
		assertNull(cfdi.getRegimenFiscalEmisor());
		assertNull(cfdi.getConceptos().get(0).getClaveProducto());
	}

	@Test
	public void leeVersion4_0() throws Exception {
		CFDI cfdi = UtilidadesCFDI.getCFDI(archivo("cfdi40.xml"));
		comprobarComun(cfdi, "4.0", "I", "01", "PUE");
		comprobarClaves(cfdi);
	}

	@Test
	public void leeDesdeStream() throws Exception {
		try (InputStream stream = getClass().getResourceAsStream("/cfdi33.xml")) {
			CFDI cfdi = UtilidadesCFDI.getCFDI(stream);
			comprobarComun(cfdi, "3.3", "I", "01", "PUE");
			comprobarClaves(cfdi);
		}
	}

	@Test
	public void sinLecturaDevuelveNull() throws Exception {
		// Versión no soportada, sin cfdi:Comprobante, y un archivo que no es XML.
		for (String nombre : new String[] {"version31.xml", "sinComprobante.xml", "noXml.txt"}) {
			// Each file is tried through both overloads, so the File path and the stream path must
			// each return null for the same input.
			assertNull(nombre, UtilidadesCFDI.getCFDI(archivo(nombre)));
			try (InputStream stream = getClass().getResourceAsStream("/" + nombre)) {
				assertNull(nombre, UtilidadesCFDI.getCFDI(stream));
			}
		}
	}

	@Test
	public void versionNoSoportadaSeAvisa() throws Exception {
		// System.out is swapped for a capturing stream and restored in finally, so later tests
		// print normally even if getCFDI throws.
		PrintStream salida = System.out;
		ByteArrayOutputStream capturado = new ByteArrayOutputStream();
		System.setOut(new PrintStream(capturado, true, "UTF-8"));
		try {
			UtilidadesCFDI.getCFDI(archivo("version31.xml"));
		} finally {
			System.setOut(salida);
		}
		// The buffer is decoded with the same UTF-8 charset used to write it, so the accented
		// notice matches byte for byte.
		assertTrue(capturado.toString("UTF-8").contains("No existe implementación para esta versión"));
	}

	@Test
	public void valorMaloDejaLoLeidoAntes() throws Exception {
		// Fecha mal formada: solo Certificado queda puesto.
		CFDI cfdi = UtilidadesCFDI.getCFDI(archivo("fechaMala.xml"));
		// The assertions show that Certificado is read before Fecha, while Folio and Subtotal come
		// after it and stay null once the date fails.
		assertEquals("CERT1", cfdi.getCertificado());
		assertNull(cfdi.getFecha());
		assertNull(cfdi.getFolio());
		assertNull(cfdi.getSubtotal());

		// Un Concepto sin Cantidad termina la lista y el resto del CFDI.
		cfdi = UtilidadesCFDI.getCFDI(archivo("conceptoSinCantidad.xml"));
		// The first concepto is kept, the one missing Cantidad is dropped, and later data such as
		// the UUID is never reached.
		assertEquals(1, cfdi.getConceptos().size());
		assertEquals("Lapiz", cfdi.getConceptos().get(0).getDescripcion());
		assertNull(cfdi.getUuid());
	}

	/** Valores iguales en los tres archivos de ejemplo. */
	private static void comprobarComun(CFDI cfdi, String version, String tipo, String formaPago,
			String metodoPago) throws Exception {
		assertEquals(version, cfdi.getVersion());
		assertEquals(tipo, cfdi.getTipoComprobante());
		assertEquals(formaPago, cfdi.getFormaPago());
		assertEquals(metodoPago, cfdi.getMetodoPago());
		assertEquals("A", cfdi.getSerie());
		assertEquals("101", cfdi.getFolio());
		assertEquals(fecha("2021-05-10T12:30:00"), cfdi.getFecha());
		// A delta of 0 demands exact equality, which holds because 150.0 and 174.0 are exact
		// doubles.
		assertEquals(150.0, cfdi.getSubtotal(), 0);
		assertEquals(174.0, cfdi.getTotal(), 0);
		assertEquals("MXN", cfdi.getMoneda());
		assertEquals("06000", cfdi.getLugarExpedicion());
		assertEquals("CERT1", cfdi.getCertificado());
		assertEquals("SelloEmisor", cfdi.getSello());
		assertEquals("ABC010203XY1", cfdi.getRfcEmisor());
		assertEquals("Papeleria Prueba", cfdi.getNombreEmisor());
		assertEquals("DEF040506ZZ2", cfdi.getRfcReceptor());
		assertEquals("Cliente Prueba", cfdi.getNombreReceptor());

		assertEquals(2, cfdi.getConceptos().size());
		Concepto lapiz = cfdi.getConceptos().get(0);
		assertEquals(2.0, lapiz.getCantidad(), 0);
		assertEquals("P1", lapiz.getNoIdentificacion());
		assertEquals("Pieza", lapiz.getUnidad());
		assertEquals("Lapiz", lapiz.getDescripcion());
		assertEquals(25.0, lapiz.getValorUnitario(), 0);
		assertEquals(50.0, lapiz.getImporte(), 0);
		assertEquals("Cuaderno", cfdi.getConceptos().get(1).getDescripcion());

		assertEquals("11111111-2222-3333-4444-555555555555", cfdi.getUuid());
		assertEquals(fecha("2021-05-10T12:35:00"), cfdi.getFechaTimbrado());
		assertEquals("SelloCFD", cfdi.getSelloCFD());
		assertEquals("SelloSAT", cfdi.getSelloSAT());
		assertEquals("00001", cfdi.getNoCertificado());
		assertEquals("00002", cfdi.getNoCertificadoSAT());
	}

	/** Campos que solo 3.3 y 4.0 tienen. */
	private static void comprobarClaves(CFDI cfdi) {
		assertEquals("601", cfdi.getRegimenFiscalEmisor());
		assertEquals("G03", cfdi.getUsoCfdi());
		assertEquals("44121700", cfdi.getConceptos().get(0).getClaveProducto());
		assertEquals("H87", cfdi.getConceptos().get(0).getClaveUnidad());
	}

	private static Date fecha(String texto) throws Exception {
		// The pattern has no zone, so the text is read in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(texto);
	}

	private File archivo(String nombre) throws Exception {
		// getResource returns null for a missing resource, so a misnamed file fails here with a
		// NullPointerException. toURI decodes escaped characters such as spaces in the path.
		return new File(getClass().getResource("/" + nombre).toURI());
	}
}
