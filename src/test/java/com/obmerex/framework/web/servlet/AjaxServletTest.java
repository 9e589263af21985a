/*
 * Starts the web application in an embedded Jetty with an extra servlet for the table page. It
 * then calls /AjaxServlet over HTTP with clase set to ClienteBO and checks the XML, forwarded
 * pages and status codes that come back. ClienteBO reads the tables built by
 * OracleHelperTest.crearProcedimientos plus a row added here, so results depend on that setup. A
 * default CookieManager keeps the session across requests, which the session-list test relies on.
 */
package com.obmerex.framework.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.framework.dat.Conexion;
import com.obmerex.framework.dat.OracleHelper;
import com.obmerex.framework.dat.OracleHelperTest;
import com.obmerex.framework.dat.OracleHelperTest.ClienteDTO;
import com.obmerex.framework.exception.DAOException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * La aplicacion de src/main/webapp, con su web.xml y stubs/jetty-env.xml, en un Jetty embebido.
 */
public class AjaxServletTest {

	private static Server server;

	private static String url;

	/** La clase de un llamador, que AjaxServlet invoca. */
	public static class ClienteBO {
		public List listarClientes() throws DAOException {
			return OracleHelper.getDTOList("prueba_cliente_lis", ClienteDTO.class);
		}

		public Object buscarCliente(BigDecimal id) throws DAOException {
			return OracleHelper.getDTO("prueba_cliente_sel", ClienteDTO.class, new Object[] {id});
		}

		/**
		 * The request passes only the name, so the Conexion argument is expected to come from the
		 * servlet when thread=true; the fixed id 20 allows one insert per table rebuild.
		 */
		public void registrar(Conexion con, String nombre) throws DAOException {
			con.execute("prueba_cliente_ins", new Object[] {new BigDecimal(20), nombre});
			con.commit();
		}
	}

	/** La pagina del llamador que muestra la lista guardada en la sesion (rutaTablaJsp). */
	public static class TablaServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The servlet stores the list under lista_ followed by the method name.
			Iterator iter = ((List) request.getSession().getAttribute("lista_listarClientes")).iterator();
			while (iter.hasNext()) {
				response.getWriter().write(((ClienteDTO) iter.next()).getNombre() + ";");
			}
		}
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		OracleHelperTest.crearProcedimientos();
		// Zoe gets id 0, so it comes first by id but last by name, which makes the sorting
		// visible.
		OracleHelper.execute("prueba_cliente_ins", new Object[] {new BigDecimal(0), "Zoe"});
		new File("target/temp").mkdirs();
		// A leftover file that the startup servlets are expected to delete.
		new File("target/temp/viejo.tmp").createNewFile();

		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Lets the webapp load ClienteBO and TablaServlet from the test class path.
		webapp.setParentLoaderPriority(true);
		EnvConfiguration env = new EnvConfiguration();
		env.setJettyEnvXml(new File("stubs/jetty-env.xml").toURI().toURL());
		webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), env,
				new PlusConfiguration()});
		webapp.addServlet(TablaServlet.class, "/tablas/clientes");
		// Port 0 takes a free port, which is read back from the connector after start.
		server = new Server(0);
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/AjaxServlet?clase=" + ClienteBO.class.getName();
		// Without a cookie handler, each HttpURLConnection request would start a new session.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void detener() throws Exception {
		server.stop();
	}

	private static String get(String parametros) throws IOException {
		InputStream in = new URL(url + parametros).openStream();
		try {
			return new String(in.readAllBytes(), "ISO-8859-1");
		} finally {
			in.close();
		}
	}

	@Test
	public void losServletsDeInicio() throws Exception {
		// Startup effects: a log4j appender, a FileWatchdog thread, the temp directory emptied and
		// the report properties read.
		assertNotNull(Logger.getRootLogger().getAppender("aplicacion"));
		boolean vigilado = false;
		for (Thread hilo : Thread.getAllStackTraces().keySet()) {
			vigilado |= hilo.getName().equals("FileWatchdog");
		}
		assertTrue(vigilado);
		assertFalse(new File("target/temp/viejo.tmp").exists());
		assertEquals("stubs/acrobat", ReportProperties.getInstance().getRutaAcrobat());
		assertEquals("java:comp/env/jdbc/framework", ReportProperties.getInstance().getDataSourceJDNI());
	}

	@Test
	public void listaParaUnSelect() throws Exception {
		// text and value name the DTO properties used for each item; rows come in id order.
		assertTrue(get("&metodo=listarClientes&text=nombre&value=id&arrParametros=&arrTiposDatos=").contains(
				"<lista><item><text>Zoe</text><value>0</value></item><item><text>Ana</text><value>1</value></item>"
				+ "<item><text>Luis</text><value>2</value></item>"));
	}

	@Test
	public void unDTO() throws Exception {
		// arrTiposDatos gives the Java type that each argument in arrParametros is converted to.
		String xml = get("&metodo=buscarCliente&tipo=dto&arrParametros=2&arrTiposDatos=java.math.BigDecimal");
		assertTrue(xml, xml.contains("<lista><item>") && xml.contains("<id>2</id>") && xml.contains("<nombre>Luis</nombre>"));
	}

	@Test
	public void listaEnLaSesionYOrdenada() throws Exception {
		String lista = "&metodo=listarClientes&tipo=lista&rutaTablaJsp=/tablas/clientes&arrParametros=&arrTiposDatos=";
		// The first request fills the session and forwards to the table page; the second sorts the
		// stored list by nombre through _order.
		assertTrue(get(lista).startsWith("Zoe;Ana;Luis;"));
		assertTrue(get(lista + "&_order=nombre").startsWith("Ana;Luis;Zoe;"));
	}

	private static int estado(String direccion) throws IOException {
		// Only the status is read, because openStream would throw on a 403 instead of returning
		// it.
		return ((HttpURLConnection) new URL(direccion).openConnection()).getResponseCode();
	}

	@Test
	public void clasesYRutasNoPermitidas() throws Exception {
		String vacios = "&arrParametros=&arrTiposDatos=";
		// A class outside the allowed ones and a table path other than the configured one are both
		// refused with 403.
		assertEquals(403, estado(url.replace(ClienteBO.class.getName(), "java.util.ArrayList") + "&metodo=size" + vacios));
		assertEquals(403, estado(url + "&metodo=listarClientes&tipo=lista&rutaTablaJsp=/otra" + vacios));
	}

	@Test
	public void enUnHiloConUnaConexion() throws Exception {
		get("&metodo=registrar&thread=true&arrParametros=Zulema&arrTiposDatos=");
		ClienteDTO cliente = null;
		// With thread=true the insert can finish after the response, so the row is polled for up
		// to five seconds.
		for (int i = 0; i < 50 && cliente == null; i++) {
			Thread.sleep(100);
			cliente = (ClienteDTO) OracleHelper.getDTO("prueba_cliente_sel", ClienteDTO.class, new Object[] {new BigDecimal(20)});
		}
		assertEquals("Zulema", cliente.getNombre());
	}
}
