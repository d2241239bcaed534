/*
 * Lets the user pick a file in a Swing open dialog that starts in a folder under the home
 * directory, then hands it to the CFDI reader.
 */
package com.callabex.cfdi.core;

import java.io.File;

import javax.swing.JFileChooser;

public class Main {

	public static void main(String[] args) {
		// Elegir un archivo CFDI.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File(System.getProperty("user.home"), "Facturas Prueba"));
		int result = fileChooser.showOpenDialog(null);
		// Cancel or a dialog error leaves the program doing nothing.
		if(result == JFileChooser.APPROVE_OPTION) {
			// Archivo seleccionado.
			File archivo = fileChooser.getSelectedFile();
			
			// Obtención de CFDI.
			UtilidadesCFDI.getCFDI(archivo);
		}
	}

}
