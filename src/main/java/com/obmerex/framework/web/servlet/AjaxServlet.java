package com.obmerex.framework.web.servlet;

import com.obmerex.framework.dat.Conexion;
import com.obmerex.framework.exception.DAOException;
import com.obmerex.framework.util.ajax.Lista;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Servlet que permite resolver peticiones AJAX y retorna valores.
 */
public class AjaxServlet extends HttpServlet {

	/**
	 *            mime type.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

	/**
	 * @param config
	 * @throws javax.servlet.ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Procesa una petición en donde se llama a un método tipo BOJAVA y se
	 * despliega los datos recuperados. La información puede
	 * ser desplegada en un SELECT (de tipo String) o en una tabla
	 * 
	 * @param request
	 *            la petición
	 * @param response
	 *            donde se colocará el resultado
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The XML declaration is written before any check, and the <lista> wrapper is added at the
		// end.
		response.setContentType("text/xml");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");

		// datos para invocar la funcion
		String clase = request.getParameter("clase");
		String metodo = request.getParameter("metodo");
		String text = request.getParameter("text");
		String value = request.getParameter("value");
		String arrParametros = request.getParameter("arrParametros");
		String arrTiposDatos = request.getParameter("arrTiposDatos");
		String tipo = request.getParameter("tipo");
		String thread = request.getParameter("thread");
		String rutaTablaJsp = request.getParameter("rutaTablaJsp");
		String order = request.getParameter("_order");

		// solo se invocan las clases del init-param clasesPermitidas, separadas por comas
		if (clase != null && ("," + getInitParameter("clasesPermitidas") + ",").indexOf("," + clase + ",") < 0) {
			// The commas make the match whole-entry: "x.A,x.B" becomes ",x.A,x.B," which contains
			// ",x.A," but not ",x,". A missing init-param gives ",null,". A null clase skips this
			// check.
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "Clase no permitida: " + clase);
			return;
		}

		// la pagina de la tabla debe estar en la carpeta del init-param rutaTablas, sin ".." ni "%"
		// (el contenedor decodifica la ruta); se revisa antes de invocar el metodo
		String carpeta = getInitParameter("rutaTablas");
		// Applies only when tipo is "lista", because only that type forwards. A missing rutaTablas
		// rejects every list request.
		if ("lista".equals(tipo) && (rutaTablaJsp == null || carpeta == null || !rutaTablaJsp.startsWith(carpeta)
				|| rutaTablaJsp.indexOf("..") >= 0 || rutaTablaJsp.indexOf('%') >= 0)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "Ruta no permitida: " + rutaTablaJsp);
			return;
		}

		// Values are separated by "@@": "5@@abc" gives ["5","abc"] and "a@@" gives ["a"]. A
		// missing or empty parameter gives zero-length arrays, so the no-argument method is looked
		// up.
		String[] parametros = new String[0];
		String[] tiposDatos = new String[0];
		if (arrParametros != null && !"".equals(arrParametros))
			parametros = arrParametros.split("@@");

		if (arrTiposDatos != null && !"".equals(arrTiposDatos))
			tiposDatos = arrTiposDatos.split("@@");

		Object respuesta = null;
		String html = "";

		try {
			// The background call's result is discarded. respuesta stays null and the request does
			// not wait for it.
			if ("true".equals(thread)) {
				try {
					Conexion con = new Conexion();
					MyThread myThread = new MyThread(this, clase, con, metodo, parametros, tiposDatos);
					myThread.start();
				} catch (DAOException e) {
					e.printStackTrace();
				}
			} else if ("lista".equals(tipo) && (order != null) && (!"".equals(order))) {
				// ordenando lista
				respuesta = ordenar(request, "lista_" + metodo, order);
			} else
				respuesta = invokeMain(Class.forName(clase), metodo, parametros, tiposDatos);

			if ("dto".equals(tipo)) {
				html = obtenerDTO(respuesta);
			} else if ("lista".equals(tipo)) {
				// guardar la lista en la sessión
				request.getSession().setAttribute("lista_" + metodo, respuesta);
				RequestDispatcher dispatcher = request.getRequestDispatcher(rutaTablaJsp);
				dispatcher.forward(request, response);
			} else
				html = obtenerHTML(respuesta, text, value);
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}

		response.getWriter().write("<lista>");
		response.getWriter().write(html);
		response.getWriter().write("</lista>");
	}

	/**
	 * Procesa la ordenación de los datos para una lista.
	 * 
	 * @param request
	 *            la petición que se utiliza para obtener la lista
	 * @param nombreLista
	 *            el nombre de la lista que se va a ordenar
	 * @param columna
	 *            la columna origen
	 * @return La lista.
	 */

	private Collection ordenar(HttpServletRequest request, String nombreLista, String columna) {

		// Returns null if sorting fails; the error is only printed.
		Collection lista = null;
		try {
			lista = Lista.ordenarLista(request, nombreLista, columna);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lista;
	}

	/**
	 * Realiza la llamada a un método.
	 * 
	 * @param clase
	 *            la clase que contiene el método
	 * @param funcion
	 *            nombre del método
	 * @param parametros
	 *            array con los parámetros
	 * @param tiposDatos
	 *            array con los tipos de datos
	 * @return el resultado de la llamada
	 */
	private Object invokeMain(Class clase, String funcion, Object[] parametros, String[] tiposDatos)
			throws ServletException {
		// With no types every parameter is a String. Otherwise tiposDatos[i] must name a loadable
		// class for each parameter. The public method must match those exact types, and a new
		// instance is created through the no-argument constructor on every call. Any failure
		// becomes a ServletException.
		Object[] nuevosParametros;
		int numParametros;

		numParametros = parametros.length;
		nuevosParametros = new Object[numParametros];
		Object result = null;

		try {
			Method mainMethod = null;

			if (numParametros != 0) {
				Class[] classParams = new Class[numParametros];
				for (int i = 0; i < numParametros; i++) {
					/*
					 * Se toman los tipos de datos
					 */
					if (tiposDatos.length == 0) {
						// tipos de datos por defecto son String
						classParams[i] = String.class;
						nuevosParametros[i] = parametros[i];
					} else {
						classParams[i] = Class.forName(tiposDatos[i]);
						if ("java.math.BigDecimal".equals(tiposDatos[i])) {
							// The text is parsed as given: "12.50" keeps scale 2. Non-numeric text
							// fails the whole call.
							nuevosParametros[i] = new BigDecimal(parametros[i].toString());
						} else if ("com.obmerex.framework.dat.Conexion".equals(tiposDatos[i])) {
							// A Conexion entry only comes from MyThread, which puts the object
							// itself at index 0.
							nuevosParametros[i] = parametros[i];
						} else {
							nuevosParametros[i] = parametros[i].toString();
						}
					}
				}

				mainMethod = clase.getMethod(funcion, classParams);
			} else {
				mainMethod = clase.getMethod(funcion);
			}

			result = mainMethod.invoke(clase.newInstance(), nuevosParametros);

		} catch (Exception e) {
			throw new ServletException(e);
		}
		return result;
	}

	/**
	 * Obtiene la salida en formato HTML.
	 * 
	 * @param respuesta
	 *            un BODTO
	 * @param text
	 *            el campo utilizado como texto
	 * @param value
	 *            el campo utilizado como valor
	 * @return la salida en formato HTML
	 */

	private String obtenerHTML(Object respuesta, String text, String value) {

		// text and value are bean property names read from each element. One failing element
		// discards everything and returns "". A non-Collection result gives "".
		if (respuesta == null)
			return "";
		StringBuffer html = new StringBuffer("");
		if (respuesta instanceof Collection) {
			Collection col = (Collection) respuesta;
			Iterator iter = col.iterator();

			while (iter.hasNext()) {
				Object dto = iter.next();
				try {
					Object objText = PropertyUtils.getProperty(dto, text);
					Object objValue = PropertyUtils.getProperty(dto, value);
					html.append("<item>");
					html.append("<text>").append(objText).append("</text>");
					html.append("<value>").append(objValue).append("</value>");
					html.append("</item>");
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			}
		}
		return html.toString();
	}

	/**
	 * Obtiene una cadena XML de un BODTO.
	 * 
	 * @param respuesta
	 *            un BODTO.
	 * @return String XML del BODTO.
	 */

	private String obtenerDTO(Object respuesta) {
		if (respuesta == null)
			return "";

		// Each readable property, including "class" from getClass(), becomes an element named
		// after it. <valor> holds toString(). Any failure yields "<item/>".
		PropertyDescriptor properties[] = PropertyUtils.getPropertyDescriptors(respuesta);
		StringBuffer string = new StringBuffer("<item>");
		try {
			for (int i = 0; i < properties.length; i++) {
				PropertyDescriptor pp = properties[i];
				String name = pp.getName();
				Object valor = PropertyUtils.getSimpleProperty(respuesta, name);
				string.append("<").append(name).append(">");
				string.append(valor);
				string.append("</").append(name).append(">");
			}
			string.append("<valor>").append(respuesta).append("</valor>");
			string.append("</item>");
		} catch (Exception e) {
			e.printStackTrace();
			string = new StringBuffer("<item/>");
		}
		return string.toString();
	}

	/**
	 * Ejecuta el Thread que procesa la salida.
	 */

	static class MyThread extends Thread {
		/**
		 * Runs invokeMain outside the request thread; the result is dropped and errors are only
		 * printed.
		 */
		private String clase;

		private String metodo;

		private String[] parametros;

		private String[] tiposDatos;

		private Conexion con;

		/**
		 * @param servlet
		 * @param clase
		 * @param con
		 * @param metodo
		 * @param parametros
		 * @param tiposDatos
		 */
		public MyThread(AjaxServlet servlet, String clase, Conexion con, String metodo, String[] parametros,
				String[] tiposDatos) {
			this.ajaxServlet = servlet;
			this.clase = clase;
			this.metodo = metodo;
			this.parametros = parametros;
			this.tiposDatos = tiposDatos;
			this.con = con;
		}

		public void run() {
			try {
				// la conexion se pasa como primer parametro
				Object[] parametrosNuevos = new Object[parametros.length + 1];
				parametrosNuevos[0] = con;
				for (int i = 0; i < parametros.length; i++) {
					parametrosNuevos[i + 1] = parametros[i];
				}
				String[] tiposDatosNuevos = new String[parametros.length + 1];
				tiposDatosNuevos[0] = "com.obmerex.framework.dat.Conexion";
				for (int i = 0; i < parametros.length; i++) {
					// Types are matched by position, so when given they need at least as many
					// entries as parametros.
					if (tiposDatos.length == 0) {
						tiposDatosNuevos[i + 1] = "java.lang.String";
					} else
						tiposDatosNuevos[i + 1] = tiposDatos[i];
				}
				ajaxServlet.invokeMain(Class.forName(clase), metodo, parametrosNuevos, tiposDatosNuevos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * servlet que realiza la invocacion
		 */
		final AjaxServlet ajaxServlet;

	}

}
