/*
 * Mutable holder for one document's values: text fields, two dates, two decimal amounts and a list
 * of Concepto line items. Callers fill it through setters and read it through getters, and no
 * method checks or derives any value. The line-item list is created empty, and callers add items
 * to it through the list that getConceptos returns. toString joins every field into one line,
 * including each line item's own text.
 */
package com.callabex.cfdi.pojos;

import java.util.ArrayList;
import java.util.Date;

/**
 * There is no explicit constructor, so a new instance has every field null except conceptos, which
 * starts as an empty list.
 */
public class CFDI {
	private String certificado ;
	/**
	 * Date is mutable and the setters and getters keep the same object, so a caller that changes
	 * the Date it passed in or received also changes what this object holds.
	 */
	private Date fecha ;
	private String folio ;
	private String formaPago ;
	private String lugarExpedicion ;
	private String metodoPago ;
	private String moneda ;
	private String noCertificado ;
	private String sello ;
	private String serie ;
	/**
	 * Boxed Double, so it can be null; unboxing it to a double, for example in arithmetic, throws
	 * NullPointerException while unset. Nothing here computes subtotal or total from the line
	 * items.
	 */
	private Double subtotal ;
	private String tipoComprobante ;
	private Double total;
	private String version ;
	private String rfcEmisor ;
	private String nombreEmisor ;
	private String regimenFiscalEmisor ;
	private String rfcReceptor ;
	private String nombreReceptor ;
	private String usoCfdi;
	/**
	 * Starting with an empty list means getConceptos returns a list that can be added to right
	 * away, unless setConceptos has replaced it with null.
	 */
	private ArrayList<Concepto> conceptos = new ArrayList<Concepto>();
	private String selloCFD ;
	private String uuid ;
	private Date fechaTimbrado ;
	private String noCertificadoSAT ;
	private String selloSAT ;
	
	
	public String getUsoCfdi() {
		return usoCfdi;
	}
	public void setUsoCfdi(String usoCfdi) {
		this.usoCfdi = usoCfdi;
	}
	public String getCertificado() {
		return certificado;
	}
	public Date getFecha() {
		return fecha;
	}
	public String getFolio() {
		return folio;
	}
	public String getFormaPago() {
		return formaPago;
	}
	public String getLugarExpedicion() {
		return lugarExpedicion;
	}
	public String getMetodoPago() {
		return metodoPago;
	}
	public String getMoneda() {
		return moneda;
	}
	public String getNoCertificado() {
		return noCertificado;
	}
	public String getSello() {
		return sello;
	}
	public String getSerie() {
		return serie;
	}
	public Double getSubtotal() {
		return subtotal;
	}
	public String getTipoComprobante() {
		return tipoComprobante;
	}
	public Double getTotal() {
		return total;
	}
	public String getVersion() {
		return version;
	}
	public String getRfcEmisor() {
		return rfcEmisor;
	}
	public String getNombreEmisor() {
		return nombreEmisor;
	}
	public String getRegimenFiscalEmisor() {
		return regimenFiscalEmisor;
	}
	public String getRfcReceptor() {
		return rfcReceptor;
	}
	public String getNombreReceptor() {
		return nombreReceptor;
	}
	/**
	 * Returns the stored list itself, not a copy, so items added or removed by the caller show up
	 * in this object and in toString.
	 */
	public ArrayList<Concepto> getConceptos() {
		return conceptos;
	}
	public String getSelloCFD() {
		return selloCFD;
	}
	public String getUuid() {
		return uuid;
	}
	public Date getFechaTimbrado() {
		return fechaTimbrado;
	}
	public String getNoCertificadoSAT() {
		return noCertificadoSAT;
	}
	public String getSelloSAT() {
		return selloSAT;
	}
	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public void setFolio(String folio) {
		this.folio = folio;
	}
	public void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}
	public void setLugarExpedicion(String lugarExpedicion) {
		this.lugarExpedicion = lugarExpedicion;
	}
	public void setMetodoPago(String metodoPago) {
		this.metodoPago = metodoPago;
	}
	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	public void setNoCertificado(String noCertificado) {
		this.noCertificado = noCertificado;
	}
	public void setSello(String sello) {
		this.sello = sello;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public void setSubtotal(Double subtotal) {
		this.subtotal = subtotal;
	}
	public void setTipoComprobante(String tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}
	public void setTotal(Double total) {
		this.total = total;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setRfcEmisor(String rfcEmisor) {
		this.rfcEmisor = rfcEmisor;
	}
	public void setNombreEmisor(String nombreEmisor) {
		this.nombreEmisor = nombreEmisor;
	}
	public void setRegimenFiscalEmisor(String regimenFiscalEmisor) {
		this.regimenFiscalEmisor = regimenFiscalEmisor;
	}
	public void setRfcReceptor(String rfcReceptor) {
		this.rfcReceptor = rfcReceptor;
	}
	public void setNombreReceptor(String nombreReceptor) {
		this.nombreReceptor = nombreReceptor;
	}
	/**
	 * Replaces the whole list with the caller's object; passing null makes getConceptos return
	 * null and toString print conceptos=null.
	 */
	public void setConceptos(ArrayList<Concepto> conceptos) {
		this.conceptos = conceptos;
	}
	public void setSelloCFD(String selloCFD) {
		this.selloCFD = selloCFD;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setFechaTimbrado(Date fechaTimbrado) {
		this.fechaTimbrado = fechaTimbrado;
	}
	public void setNoCertificadoSAT(String noCertificadoSAT) {
		this.noCertificadoSAT = noCertificadoSAT;
	}
	public void setSelloSAT(String selloSAT) {
		this.selloSAT = selloSAT;
	}
	@Override
	public String toString() {
		// String concatenation prints an unset field as the word null. conceptos is printed
		// through ArrayList's toString, which calls Concepto.toString for each item, so one line
		// holds every item's full text.
		return "CFDI [certificado=" + certificado + ", fecha=" + fecha + ", folio=" + folio + ", formaPago="
				+ formaPago + ", lugarExpedicion=" + lugarExpedicion + ", metodoPago=" + metodoPago + ", moneda="
				+ moneda + ", noCertificado=" + noCertificado + ", sello=" + sello + ", serie=" + serie + ", subtotal="
				+ subtotal + ", tipoComprobante=" + tipoComprobante + ", total=" + total + ", version=" + version
				+ ", rfcEmisor=" + rfcEmisor + ", nombreEmisor=" + nombreEmisor + ", regimenFiscalEmisor="
				+ regimenFiscalEmisor + ", rfcReceptor=" + rfcReceptor + ", nombreReceptor=" + nombreReceptor
				+ ", usoCfdi=" + usoCfdi + ", conceptos=" + conceptos + ", selloCFD=" + selloCFD + ", uuid=" + uuid
				+ ", fechaTimbrado=" + fechaTimbrado + ", noCertificadoSAT=" + noCertificadoSAT + ", selloSAT=" + selloSAT + "]";
	}
}
