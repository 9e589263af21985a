package com.obmerex.framework.dat;

import com.obmerex.framework.exception.DAOException;

/**
 * Esta clase existe para poder hacer transacciones aut&oacute;nomas en oracle.
 * Se usa cuando se desea tener 2 commits diferentes, un commit sera parte de una 
 * transaccion y el otro el transaccion aut&oacute;noma.
 *
 */
public class ConexionAux extends Conexion{

	/**
	 * Constructor de la clase.
	 * El prop&oacute;sito del constructor es tener 2 instancias de conexiones a la
	 * base de datos por medio de 2 archivos properties diferentes los cuales tienen
	 * la configuraci&oacute;n para base de datos.
	 * En caso se use transacciones aut&oacute;nomas deber&aacute; configurarse correctamente
	 * los 2 archivos properties.
	 * @param nombreProperties archivo .properties
	 * @throws DAOException
	 */
	public ConexionAux(String nombreProperties) throws DAOException {
		try {
			// The inherited Conexion() constructor always runs first and opens a connection.
			// Closing it here leaves open only the connection built from the named properties
			// file.
			close();
			Conn con = new Conn();
			conn = con.getConnection(nombreProperties);
		} catch (Exception e) {
			throw new DAOException("Error al crear la conexion a la base de datos",e);
		}
	}
	
	
	
}
