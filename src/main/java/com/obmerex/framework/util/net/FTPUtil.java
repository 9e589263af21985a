package com.obmerex.framework.util.net;

import com.obmerex.framework.exception.NetException;
import com.obmerex.framework.util.commons.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

/**
 * Clase que agrupa funciones de utilidad para el FTP.
 */
public final class FTPUtil {

	// logger :
	private static Logger logger = Logger.getLogger(com.obmerex.framework.util.net.FTPUtil.class.getName());

	// puerto FTP
	private static int portServerFTP = 21;

	/**
	 * Envía un número de archivo por FTP.
	 * 
	 * @param ftpHost
	 *            servidor FTP
	 * @param ftpUser
	 *            usuario
	 * @param ftpPwd
	 *            contraseña
	 * @param ftpDirectory
	 *            directorio FTP al que se va a enviar los archivos
	 * @param sourcePath
	 *            paht origen
	 * @param fileName
	 *            array de archivos origen
	 * @throws NetException
	 * @return <code>true</code> si se envio todos los archivos con sus
	 *         rutas correctamente
	 */
	public static boolean sendFilesByFTP(String ftpHost, String ftpUser, String ftpPwd, String ftpDirectory,
			String sourcePath, String[] fileName) throws NetException {
		// The streams and client are declared outside the try so the finally block can close
		// whatever a failing file left open.
		OutputStream telnetOutStrm = null;
		FileInputStream inStrm = null;
		byte[] buffer = new byte[256];
		int datal = 0;
		// The method either returns true or throws NetException, so false is never returned.
		boolean ret = false;
		FtpClient ftpC = null;

		try {
			// Conector a un servidor FTP y deja una conexión abierta.
			ftpC = FtpClient.create(new InetSocketAddress(ftpHost, portServerFTP));

			// ingresamos el usuario y password
			ftpC.login(ftpUser, ftpPwd.toCharArray());

			// ingresamos al directorio
			ftpC.changeDirectory(ftpDirectory);

			// comenzamos la transferencia
			for (int i = 0; i < fileName.length; i++) {
				// Local path is sourcePath, separator, name. For example "/out" and "a.txt" give
				// "/out/a.txt", and the remote file keeps the bare name "a.txt" inside
				// ftpDirectory.
				inStrm = new FileInputStream(new File(sourcePath + File.separator + fileName[i]));
				telnetOutStrm = ftpC.putFileStream(fileName[i]);

				try {
					// The file is copied in 256-byte chunks until read returns -1. An empty local
					// file writes nothing.
					while ((datal = inStrm.read(buffer)) > 0) {
						telnetOutStrm.write(buffer, 0, datal);
					}
				} catch (Exception e) {
					// err before transfer completed
					throw new NetException(e.getMessage(), e);
				}
				// The put stream is closed to end this file's transfer before the next
				// putFileStream, so the finally block only sees the last file's pair.
				telnetOutStrm.close();
				inStrm.close();
			}

			// si estamos aqui es porque todo va bien ...
			ret = true;

			logger.debug("Se copiaron los archivos exitosamente en: " + ftpDirectory);

			// cerramos el cliente
			ftpC.close();
		} catch (FileNotFoundException FF) {
			logger.error(FF.getMessage(), FF);
			throw new NetException(FF.getMessage(), FF);
		} catch (IOException | FtpProtocolException io) {
			logger.error(io.getMessage(), io);
			throw new NetException(io.getMessage(), io);
		} finally {
			// Close failures here are only logged, so they never replace an exception already
			// being thrown.
			try {
				if (!Utilities.isNull(telnetOutStrm))
					telnetOutStrm.close();
				if (!Utilities.isNull(inStrm))
					inStrm.close();
				if (!Utilities.isNull(ftpC))
					ftpC.close();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return ret;
	}

	/**
	 * Obtiene uno o varios archivos de un servidor FTP.
	 * 
	 * @param ftpHost
	 *            servidor FTP
	 * @param ftpUser
	 *            Usuario
	 * @param ftpPwd
	 *            contraseña
	 * @param ftpDirectory
	 *            directorio dentro del servidor
	 * @param outPutPath
	 *            ruta altena obtenida del FTP
	 * @param fileNewNames
	 *            Nombre nuevo de nuestro Archivo
	 * @param fileName
	 *            Nombre original del destino
	 * @param ascii
	 *            Modo de lectura (<code>true</code> = Ascii )
	 * @throws NetException
	 * @return <code>true</code> si obtiene los archivos correctamente
	 */
	public static boolean getFilesFromFTP(String ftpHost, String ftpUser, String ftpPwd, String ftpDirectory,
			String outPutPath, String[] fileNewNames, String[] fileName, boolean ascii) throws NetException {
		// Returns true or throws NetException. fileNewNames is read with the same index as
		// fileName, so it needs at least as many entries.
		InputStream telnetInpStrm = null;
		FileOutputStream outStrm = null;
		File fileout = null;
		byte[] buffer = new byte[4096];
		int datal = 0;
		boolean ret = true;
		FtpClient ftpC = null;

		try {
			// nos conectamos al servidor FT
			ftpC = FtpClient.create(new InetSocketAddress(ftpHost, portServerFTP));

			// nos logueamos
			ftpC.login(ftpUser, ftpPwd.toCharArray());

			// nos cambiamos al directorio en cuestion...
			ftpC.changeDirectory(ftpDirectory);

			// The transfer type is set once and applies to every file in the loop.
			if (ascii) {
				// Escojemos el modo de transferencia (Ascii/Binary)
				ftpC.setAsciiType();
			} else {
				ftpC.setBinaryType();
			}

			// Remote fileName[i] is saved locally as fileNewNames[i]. An existing local file with
			// that name is overwritten.
			for (int i = 0; i < fileName.length; i++) {
				// Obtenemos y salvamos nuestro archivo
				fileout = new File(outPutPath + File.separator + fileNewNames[i]);
				outStrm = new FileOutputStream(fileout);
				telnetInpStrm = ftpC.getFileStream(fileName[i]);

				// Chunks of up to 4096 bytes are written until the server stream returns -1.
				while ((datal = telnetInpStrm.read(buffer)) != -1) {
					outStrm.write(buffer, 0, datal);
				}
				telnetInpStrm.close();
				outStrm.close();
			}

			logger.debug("Se obtuvieron los archivos exitosamente de: " + ftpDirectory);

			// cerramos la conexión...
			ftpC.close();
		} catch (IOException | FtpProtocolException io) {
			logger.error(io.getMessage(), io);
			throw new NetException(io.getMessage(), io);
		} finally {
			// Each cleanup step has its own try, so a null or already closed resource skips only
			// that step and the rest still run.
			try {
				telnetInpStrm.close();
			} catch (Exception e) {
				// failed closing stream
			}

			try {
				outStrm.flush();
			} catch (Exception e) {
				// failed flushing stream.
			}

			try {
				outStrm.close();
			} catch (Exception e) {
				// failed closing stream.
			}

			try {
				ftpC.close();
			} catch (Exception e) {
				// failed closing connection.
			}
		}

		return ret;
	}

	/**
	 * Lista los archivos que se encuentran en el directorio indicado.
	 * 
	 * @param ftpHost
	 *            servidor
	 * @param ftpUser
	 *            Usuario
	 * @param ftpPwd
	 *            Password
	 * @param ftpDirectory
	 *            Directorio al que nos moveremos
	 * @throws NetException
	 * @return Un <code>StringBuffer</code> para el listado.
	 */
	public static StringBuffer ListFilesFromFTP(String ftpHost, String ftpUser, String ftpPwd, String ftpDirectory)
			throws NetException {
		// The listing is the server's raw text, and its format depends on the server.
		StringBuffer strBuffer = new StringBuffer();
		InputStream telnetInpStrm = null;
		FtpClient ftpC = null;

		try {
			// nos conectamos al servidor FT
			ftpC = FtpClient.create(new InetSocketAddress(ftpHost, portServerFTP));

			// nos logueamos
			ftpC.login(ftpUser, ftpPwd.toCharArray());

			// nos cambiamos al directorio en cuestion...
			ftpC.changeDirectory(ftpDirectory);

			// listamos los archivos
			telnetInpStrm = ftpC.list(null);

			int ch;
			// Each byte becomes one char, so a multi-byte name shows up as several separate
			// characters.
			while ((ch = telnetInpStrm.read()) >= 0) {
				strBuffer.append((char) ch);
			}
			System.out.println(strBuffer.toString());
			logger.debug("Listamos el directorio : " + ftpDirectory);
			telnetInpStrm.close();

		} catch (IOException | FtpProtocolException io) {
			logger.error(io.getMessage(), io);
			throw new NetException(io.getMessage(), io);
		} finally {
			try {
				telnetInpStrm.close();
			} catch (Exception e) {
				// failed closing stream
			}

			try {
				ftpC.close();
			} catch (Exception e) {
				// failed closing connection.
			}
		}
		return strBuffer;
	}

	/**
	 * @return the port
	 */
	public static int getPortServerFTP() {
		return portServerFTP;
	}

	/**
	 * @param portNumber
	 *            the port to set
	 */
	public static void setPortServerFTP(int portNumber) {
		// The port is static and shared. A change applies to every later connection made by any
		// caller, and the default is 21.
		portServerFTP = portNumber;
	}

}
