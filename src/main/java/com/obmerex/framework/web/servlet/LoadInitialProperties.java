package com.obmerex.framework.web.servlet;

import com.obmerex.framework.parametros.Parametros;
import com.obmerex.framework.util.files.FileUtil;

import java.io.File;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Clase que se encarga de cargar las propiedades iniciales de la aplicacion.
 */
public class LoadInitialProperties extends HttpServlet implements Servlet {

	Logger log = null;

	/**
	 * @param config
	 * @throws javax.servlet.ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// If the log file check throws, init stops and the temp files are not deleted.
		loadLog4JProperties(config);
		deleteTempFiles();
	}

	/**
	 * Metodo que se encarga de cargar el properties de LOG4J.
	 * 
	 * @param config
	 * @throws javax.servlet.ServletException
	 */
	private void loadLog4JProperties(ServletConfig config) throws javax.servlet.ServletException {
		String prefix = getServletContext().getRealPath("/");
		// The init-param name is itself read from Parametros under "RUTA_LOG". The value is a path
		// relative to the web application root.
		String file = getInitParameter(Parametros.get("RUTA_LOG"));
		System.out.println("Archivo properties:" + prefix + file);
		if (file == null || file.length() == 0 || !(new File(prefix + file)).isFile()) {
			System.err.println("ERROR: No puede leer el archivo de configuraci\u00f3n. ");
			throw new ServletException();
		} else {
			try {
				PropertyConfigurator.configure(prefix + file);
				log = Logger.getLogger(com.obmerex.framework.web.servlet.LoadInitialProperties.class);
				log.info("LOG4J inicializado correctamente");
				System.out.println("LOG4J inicializado correctamente");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Metodo que se encarga de eliminar todos los archivos en la ruta de los
	 * archivos temporales.
	 */
	private void deleteTempFiles() {
		// Runs on every start of this servlet. The first failure stops the remaining deletions,
		// but init still succeeds.
		try {
			String tempDir = Parametros.get("RUTA_ARCHIVOS_TEMP");
			if (FileUtil.isDirectory(tempDir)) {
				String[] directorio = FileUtil.listActualDirectory(tempDir, true);
				for (int k = 0; k < directorio.length; k++) {
					System.out.println("Eliminando archivos temporales:" + directorio[k]);
					FileUtil.deleteFile(directorio[k]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
