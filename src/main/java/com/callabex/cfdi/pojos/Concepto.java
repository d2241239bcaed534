/*
 * Mutable holder for one line item of a CFDI: a quantity, unit value and amount as Double, plus
 * text codes, a description and a unit. Values go in and out unchanged through getters and
 * setters, with no checks or calculation. toString prints every field twice, once directly and
 * once through its getter, followed by the object's identity details.
 */
package com.callabex.cfdi.pojos;

public class Concepto {
	/**
	 * Every Double here may be null. importe is stored as given and not computed from the others:
	 * setting cantidad to 2 and valorUnitario to 5.0 leaves importe at whatever was last set, or
	 * null.
	 */
	private Double cantidad ;
	private String claveProducto ;
	private String claveUnidad ;
	private String descripcion ;
	private Double importe ;
	private String noIdentificacion;
	private String unidad;
	private Double valorUnitario;
	
	
	public String getNoIdentificacion() {
		return noIdentificacion;
	}
	public String getUnidad() {
		return unidad;
	}
	public Double getValorUnitario() {
		return valorUnitario;
	}
	public void setNoIdentificacion(String noIdentificacion) {
		this.noIdentificacion = noIdentificacion;
	}
	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}
	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
	public Double getCantidad() {
		return cantidad;
	}
	public String getClaveProducto() {
		return claveProducto;
	}
	public String getClaveUnidad() {
		return claveUnidad;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public Double getImporte() {
		return importe;
	}
	public void setCantidad(Double cantidad) {
		this.cantidad = cantidad;
	}
	public void setClaveProducto(String claveProducto) {
		this.claveProducto = claveProducto;
	}
	public void setClaveUnidad(String claveUnidad) {
		this.claveUnidad = claveUnidad;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setImporte(Double importe) {
		this.importe = importe;
	}
	@Override
	public String toString() {
		// hashCode is not overridden, so Object's identity hash is used. super.toString() gives
		// the class name, an at sign and that hash in hex, so two items with equal fields still
		// print different text.
		return "Concepto [cantidad=" + cantidad + " ,  claveProducto=" + claveProducto + " ,  claveUnidad=" + claveUnidad
				+ " ,  descripcion=" + descripcion + " ,  importe=" + importe + " ,  noIdentificacion=" + noIdentificacion
				+ " ,  unidad=" + unidad + " ,  valorUnitario=" + valorUnitario + " ,  getNoIdentificacion()="
				+ getNoIdentificacion() + " ,  getUnidad()=" + getUnidad() + " ,  getValorUnitario()=" + getValorUnitario()
				+ " ,  getCantidad()=" + getCantidad() + " ,  getClaveProducto()=" + getClaveProducto()
				+ " ,  getClaveUnidad()=" + getClaveUnidad() + " ,  getDescripcion()=" + getDescripcion()
				+ " ,  getImporte()=" + getImporte() + " ,  getClass()=" + getClass() + " ,  hashCode()=" + hashCode()
				+ " ,  toString()=" + super.toString() + "]";
	}
	
	
	
}
