/*
 * Prints queued PDF files by running the configured Acrobat executable with /t, then moves each
 * printed file to the printed directory or deletes it. Printer aliases and paths come from
 * ReportProperties, read at construction.
 */
package com.obmerex.framework.util.report;

import com.obmerex.framework.web.servlet.ReportProperties;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Ejecuta el proceso de impresión vía un agente que lee desde un directorio
 */
public class PrintAgent {

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(com.obmerex.framework.util.report.PrintAgent.class.getName());

	private Map impresoras = null;

	private ReportProperties propiedades = null;

	public PrintAgent() {
		super();
		try {
			propiedades = ReportProperties.getInstance();
			impresoras = propiedades.getImpresorasDisponibles();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

	}

	/**
	 * True only if the alias is known, the name ends in .PDF in any case and the queued file is
	 * then renamed or deleted; exceptions are logged and give false.
	 */
	public boolean EjecutarImpresion(String nombreArchivo, String impresora, boolean copiaSeguridad) {
		boolean salida = false;
		try {
			if (impresoras.get(impresora) != null) {
				if (nombreArchivo.toUpperCase().endsWith(".PDF")) {
					// Directories are joined to the name without a separator, so they must end
					// with one.
					String comando = propiedades.getRutaAcrobat() + " /t \""
							+ propiedades.getDirectorioColaImpresion() + nombreArchivo + "\" "
							+ impresoras.get(impresora);
					System.out.println("comando:" + comando);
					Runtime.getRuntime().exec(comando).waitFor();
					File file = new File(propiedades.getDirectorioColaImpresion() + nombreArchivo);
					if (file.exists()) {
						if (copiaSeguridad)
							salida = file.renameTo(new File(propiedades.getDirectorioImpresos() + nombreArchivo));
						else
							salida = file.delete();
					}
				}
			} else
				logger.warn("No se ha encontrado la impresora especificada:" + impresora);
		} catch (Exception ex) {
			System.out.println("No se pudo imprimir el archivo " + nombreArchivo + ex);
			logger.warn("No se pudo imprimir el archivo " + nombreArchivo, ex);
		}
		return salida;
	}
}
