/*
 * Loads the properties file named by the ReportProperties.filename init parameter at servlet start
 * and passes it to ReportProperties as user overrides, which its lookups check first. A missing or
 * unreadable file stops initialization with a ServletException.
 */
package com.obmerex.framework.web.servlet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Servlet to pick up the latest report properties at initialization time
 * ReportPropertiesLoaderServlet.
 * 
 */
public class ReportPropertiesLoaderServlet extends HttpServlet implements Servlet {

	/**
	 * logger.
	 *  
	 */
	private static Logger logger = Logger.getLogger(com.obmerex.framework.web.servlet.ReportPropertiesLoaderServlet.class
			.getName());

	/**
	 * Nombre del archivo.
	 *  
	 */
	public final static String PROPERTIES_PARAMETER = "ReportProperties.filename";

	/**
	 * Inicializando.
	 *  
	 */
	public final void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		String file = getInitParameter(PROPERTIES_PARAMETER);
		try {

			InputStream propStream = servletConfig.getServletContext().getResourceAsStream(file);
			// getResourceAsStream gives null for a missing resource, so it is turned into
			// FileNotFoundException to reach the same error path.
			if (propStream == null)
				throw new FileNotFoundException(file);
			Properties props = new Properties();
			props.load(propStream);
			propStream.close();
			// Also copies each key into the shared defaults when those are already loaded.
			ReportProperties.setUserProperties(props);
			logger.debug("se cargo correctamente " + file);
		} catch (IOException e) {
			logger.error("error al cargar " + file, e);
			throw new ServletException("No se puede cargar el archivo " + file + ": " + e.getMessage(), e);
		}
	}

}
