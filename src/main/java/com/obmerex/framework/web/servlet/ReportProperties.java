package com.obmerex.framework.web.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Clase utilizada para recuperar las propiedades de ReportProperties.properties
 * 
 */
public class ReportProperties {

	/**
	 * Nombre por defecto del archivo.
	 */
	private static final String DEFAULT_FILENAME = "ReportProperties.properties";

	private static final String PRINT_QUEUE_SUPPORT = "ReportManager.PrintQueueSupport";

	private static final String CONNECTIONFACTORY_JDNI = "ReportManager.ConnFactoryJDNI";

	private static final String QUEUE_JDNI = "ReportManager.QueueJDNI";

	private static final String DATASOURCE_JDNI = "ReportManager.DataSourceJDNI";

	private static final String PDF_TEMP_PATH = "ReportManager.PDFTempPath";

	private static final String REPORTS_PATH = "ReportManager.ReportsPath";

	private static final String PRINTER_NAMES_AND_VALUES = "PrintManager.PrinterNames";

	private static final String PRINT_QUEUE_PATH = "PrintManager.PrintQueuePath";

	private static final String SUCCESFUL_PRINTED_PATH = "PrintManager.PrintedPath";

	private static final String ACROBAT_PATH = "PrintManager.AcrobatPath";

	/**
	 * Propiedades por defecto que se recuperaron del archivo.
	 */
	private static Properties defaultProperties = null;

	/**
	 * Propiedades que los usuarios puede definir.
	 */
	private static Properties userProperties = new Properties();

	/**
	 * The properties.
	 */
	private Properties properties;

	public boolean getSoportePrintQueue() {
		// True only for "true" in any case; a missing key gives false.
		return Boolean.valueOf(getProperty(PRINT_QUEUE_SUPPORT)).booleanValue();
	}

	public String getPrintConnFactoryJDNI() {
		return getProperty(CONNECTIONFACTORY_JDNI);
	}

	public String getPrintQueueJDNI() {
		return getProperty(QUEUE_JDNI);
	}

	public String getDataSourceJDNI() {
		return getProperty(DATASOURCE_JDNI);
	}

	public String getDirectorioPlantillaReportes() {
		return getProperty(REPORTS_PATH);
	}

	public String getDirectorioTemporalPDF() {
		return getProperty(PDF_TEMP_PATH);
	}

	public String getDirectorioColaImpresion() {
		return getProperty(PRINT_QUEUE_PATH);
	}

	public String getDirectorioImpresos() {
		return getProperty(SUCCESFUL_PRINTED_PATH);
	}

	public Map getImpresorasDisponibles() {
		return ObtenerValoresComoMapa(getProperty(PRINTER_NAMES_AND_VALUES));
	}

	public String getRutaAcrobat() {
		return getProperty(ACROBAT_PATH);
	}

	/**
	 * Retorna un  <code>ReportProperties</code>.
	 * 
	 * @return  Una instancia de la clase ReportProperties
	 */
	public static ReportProperties getInstance() throws Exception {
		return new ReportProperties();
	}

	/**
	 * Obtiene una propiedad.
	 * 
	 * @param key
	 *            Cadena que identifica la propiedad que se desea obtener
	 * @return valor de la propiedad o nulo si no existe
	 */
	private String getProperty(String key) {
		// User properties win over this instance's copy; the result is null if neither has the
		// key.
		String propiedad = null;
		propiedad = userProperties.getProperty(key);

		if (propiedad == null)
			propiedad = properties.getProperty(key);

		return propiedad;
	}

	/**
	 * Crea un nuevo objeto que encapsula las propiedades.
	 * @throws Exception
	 */
	public ReportProperties() throws Exception {
		// The defaults are loaded once per class. The relative name resolves in this class's
		// package on the classpath.
		if (defaultProperties == null) {
			defaultProperties = new Properties();
			try {
				defaultProperties.load(this.getClass().getResourceAsStream(DEFAULT_FILENAME));
			} catch (IOException e) {
				System.out.println("Error Exception :" + e.getMessage());
			}
		}
		// Each instance gets its own snapshot. Later changes to the defaults don't reach it, but
		// user properties are still read live in getProperty.
		properties = (Properties) defaultProperties.clone();
	}

	/**
	 * Pone las propiedades definidas por el usuario que sobreescriben las
	 * propiedades por defecto.
	 * 
	 * @param overrideProperties
	 *            las propiedades
	 */
	public static void setUserProperties(Properties overrideProperties) {
		// Replaces the user set and copies each pair into the defaults, so later instances carry
		// them too. Before any instance exists the defaults are null and nothing is copied.
		userProperties = overrideProperties;
		if (userProperties != null) {
			for (Enumeration keys = userProperties.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				if (key != null && defaultProperties != null)
					defaultProperties.setProperty(key, (String) userProperties.get(key));
			}
		}
	}

	private Map ObtenerValoresComoMapa(String nombres_valores) {
		// Format is name==value//name==value: "caja==HP1//almacen==HP2" gives {caja=HP1,
		// almacen=HP2}. A repeated name keeps the last value, and an entry without "==" throws.
		String SEPARADOR = "//";
		String ASIGNADOR = "==";
		String[] params = null;
		String[] param = null;
		Map salida = null;
		salida = new HashMap();
		params = nombres_valores.split(SEPARADOR);
		for (int i = 0; i < params.length; i++) {
			param = params[i].split(ASIGNADOR);
			salida.put(param[0], param[1]);
		}
		return salida;
	}
}
