/*
 * Checks PrintAgent.EjecutarImpresion, which takes a file name from the queue directory, a printer
 * key and a keep flag. Before each test the webapp's report properties are loaded into
 * ReportProperties and the directories are created. The log written by the configured print
 * program is deleted, so each test sees only its own requests.
 */
package com.obmerex.framework.util.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmerex.framework.web.servlet.ReportProperties;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class PrintAgentTest {

	private static final File COLA = new File("target/impresion/cola");
	private static final File IMPRESOS = new File("target/impresion/impresos");
	private static final File LOG = new File("target/acrobat.log");

	@Before
	public void cargarPropiedades() throws Exception {
		Properties propiedades = new Properties();
		propiedades.load(new FileInputStream("src/main/webapp/WEB-INF/ReportProperties.properties"));
		ReportProperties.setUserProperties(propiedades);
		COLA.mkdirs();
		IMPRESOS.mkdirs();
		LOG.delete();
	}

	private static File enCola(String nombre) throws Exception {
		File archivo = new File(COLA, nombre);
		Files.write(archivo.toPath(), "%PDF-1.4".getBytes());
		return archivo;
	}

	@Test
	public void imprimeEnLaImpresoraNombrada() throws Exception {
		File guardado = enCola("guardado.pdf");
		File borrado = enCola("borrado.PDF");
		PrintAgent agente = new PrintAgent();

		// true moves the printed file into impresos and false deletes it; an upper-case .PDF
		// extension is accepted too.
		assertTrue(agente.EjecutarImpresion("guardado.pdf", "principal", true));
		assertFalse(guardado.exists());
		assertTrue(new File(IMPRESOS, "guardado.pdf").exists());
		assertTrue(agente.EjecutarImpresion("borrado.PDF", "contabilidad", false));
		assertFalse(borrado.exists());
		assertFalse(new File(IMPRESOS, "borrado.PDF").exists());

		// One log line per request, holding the quoted queue path and the printer name that the
		// key maps to.
		List pedidos = Files.readAllLines(LOG.toPath());
		assertEquals(2, pedidos.size());
		assertTrue(pedidos.contains("/t \"target/impresion/cola/guardado.pdf\" Impresora_Principal %PDF-1.4"));
		assertTrue(pedidos.contains("/t \"target/impresion/cola/borrado.PDF\" Impresora_Contabilidad %PDF-1.4"));
	}

	@Test
	public void noImprimeSinImpresoraOSinPDF() throws Exception {
		File pdf = enCola("otro.pdf");
		File texto = enCola("texto.txt");
		PrintAgent agente = new PrintAgent();

		// An unknown printer key or a non-PDF file returns false, leaves the file queued and runs
		// nothing, so no log is written.
		assertFalse(agente.EjecutarImpresion("otro.pdf", "desconocida", true));
		assertTrue(pdf.exists());
		assertFalse(agente.EjecutarImpresion("texto.txt", "principal", true));
		assertTrue(texto.exists());
		assertFalse(LOG.exists());
	}
}
