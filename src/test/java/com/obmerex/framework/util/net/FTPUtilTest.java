/*
 * Runs FTPUtil against a FakeFtpServer with one account whose home is the root and an empty
 * /entrada directory, recreated before each test. The server's port goes into FTPUtil through a
 * static setter, so every later FTPUtil call uses it. Local source files are written under
 * target/ftp.
 */
package com.obmerex.framework.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmerex.framework.exception.NetException;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * FTPUtil contra un FakeFtpServer de MockFtpServer en un puerto libre.
 */
public class FTPUtilTest {

	/**
	 * Arbitrary bytes that must survive a round trip unchanged.
	 */
	private static final byte[] BINARIO = {0, 10, (byte) 255, 13, 10, 7};

	private FakeFtpServer servidor;

	@Before
	public void iniciar() throws Exception {
		servidor = new FakeFtpServer();
		// Port 0 picks a free port; the real one is read back after start.
		servidor.setServerControlPort(0);
		servidor.addUserAccount(new UserAccount("usuario", "clave", "/"));
		UnixFakeFileSystem archivos = new UnixFakeFileSystem();
		archivos.add(new DirectoryEntry("/entrada"));
		servidor.setFileSystem(archivos);
		servidor.start();
		FTPUtil.setPortServerFTP(servidor.getServerControlPort());

		new File("target/ftp/origen").mkdirs();
		new File("target/ftp/destino").mkdirs();
		Files.write(new File("target/ftp/origen/notas.txt").toPath(), "linea 1\nlinea 2\n".getBytes());
		Files.write(new File("target/ftp/origen/datos.bin").toPath(), BINARIO);
	}

	@After
	public void detener() {
		servidor.stop();
	}

	@Test
	public void enviaTraeYListaArchivos() throws Exception {
		assertTrue(FTPUtil.sendFilesByFTP("localhost", "usuario", "clave", "/entrada", "target/ftp/origen",
				new String[] {"notas.txt", "datos.bin"}));
		assertTrue(servidor.getFileSystem().exists("/entrada/notas.txt"));

		// The first array holds the local names to save under and the second the remote names to
		// fetch, so the copy lands as notas-copia.txt.
		assertTrue(FTPUtil.getFilesFromFTP("localhost", "usuario", "clave", "/entrada", "target/ftp/destino",
				new String[] {"notas-copia.txt"}, new String[] {"notas.txt"}, true));
		assertEquals("linea 1\nlinea 2\n", new String(Files.readAllBytes(new File("target/ftp/destino/notas-copia.txt").toPath())));
		// Fetched with the last flag false, the binary file must match byte for byte.
		assertTrue(FTPUtil.getFilesFromFTP("localhost", "usuario", "clave", "/entrada", "target/ftp/destino",
				new String[] {"datos-copia.bin"}, new String[] {"datos.bin"}, false));
		assertArrayEquals(BINARIO, Files.readAllBytes(new File("target/ftp/destino/datos-copia.bin").toPath()));

		String lista = FTPUtil.ListFilesFromFTP("localhost", "usuario", "clave", "/entrada").toString();
		assertTrue(lista, lista.contains("notas.txt") && lista.contains("datos.bin"));
		// cada llamada cierra su sesion: solo queda la ultima
		FTPUtil.ListFilesFromFTP("localhost", "usuario", "clave", "/entrada");
		assertEquals(1, servidor.numberOfSessions());
	}

	@Test
	public void unaClaveErradaDaNetException() throws Exception {
		try {
			// A wrong password surfaces as a NetException that wraps the underlying failure as its
			// cause.
			FTPUtil.sendFilesByFTP("localhost", "usuario", "otra", "/entrada", "target/ftp/origen", new String[] {"notas.txt"});
			fail();
		} catch (NetException e) {
			assertTrue(e.getCause() != null);
		}
	}
}
