package com.obmerex.framework.dat;

import com.obmerex.framework.exception.DAOException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Esta clase sirve como un compilado/ayuda para ejecutar varios 
 * procedimientos y llamadas a la bd sin tener que declarar directamente un objeto Conexion.
 *
 */
public class OracleHelper {
	
	/**
	 * Obtiene un registro como un objeto DTO producto de una consulta a la base de datos
	 * que devuelve una query. Este sp debe producir un nombreDTO.cursor en su salida
	 * para establecer el tipo de cursor deben usarse tipos predeterminados del oracle.
	 * Es decir un cursor debe definirse <br>{@code} TYPE nombre_type IS REF CURSOR; </br>
	 * <br>{@code} nombre_var nombre_type;</br> Este tipo de variable de salida es devuelta como
	 * resultSet.
	 * <br><b>Ejemplo de uso: </b></br>
	 * <pre>
	 * {@code
	 * CompanyDTO companyDTO = (CompanyDTO) OracleHelper.getDTO("dialogob.filtro_pkg_000.filtro_spr_sel_000",
											CompanyDTO.class,
											new Object[]{"170010"});		
	 * }</pre>	
	 * @param storeProcedure Nombre del stored procedure
	 * @param clase Clase a la cual se desea transformar el resultado.
	 * @param parametros Parametros de entrada al stored procedure
	 * @return Objeto que representa el objeto DTO de clase asociado a la mapping class <b>Class</b>
	 * @throws DAOException 
	 */
	public static Object getDTO(String storeProcedure,
							   Class clase,
							   Object[] parametros) throws DAOException{
		// Opens a new connection per call and closes it in finally, so no statement or cursor
		// outlives the call, even when mapping fails.
		Conexion con = null;
		Object obj = null;
		try {
			// If the constructor throws, con stays null and there is nothing to close.
			con = new Conexion();
			obj = con.getDTO(storeProcedure, clase, parametros);
		} finally{
			if(con != null){
				con.close();
			}
		}
		return obj;
	}
	
	/**
	 * Obtiene un objeto DTO sin parametros de entrada producto de una consulta a la base de datos
	 * que devuelve una query. Este sp debe producir un nombreDTO.cursor en su salida
	 * para establecer el tipo de cursor deben usarse tipos predeterminados del oracle.
	 * Es decir un cursor debe definirse <br>{@code} TYPE nombre_type IS REF CURSOR; </br>
	 * <br>{@code} nombre_var nombre_type;</br> Este tipo de variable de salida es devuelta como
	 * resultSet.
	 * <br><b>Ejemplo de uso: </b></br>
	 * <pre>
	 * {@code CompanyDTO companyDTO = (CompanyDTO) OracleHelper.getDTO("dialogob.filtro_pkg_000.filtro_spr_sel_000",CompanyDTO.class);
	 * }</pre>	
	 * @param storeProcedure Nombre del stored procedure
	 * @param clase Clase a la cual se desea transformar el resultado.
	 * @return Objeto que representa el objeto DTO de clase asociado a la mapping class <b>Class</b>
	 * @throws DAOException 
	 */
	public static Object getDTO(String storeProcedure,
			   Class clase) throws DAOException{
		Conexion con = null;
	
		try {
			con = new Conexion();
			// The DTO is built before finally runs close(), so the cursor is read completely while
			// it is still open.
			return con.getDTO(storeProcedure, clase);
		} finally{
			if(con != null){
				con.close();
			}
		}	
	}
	
	/**
	 * Obtiene un objeto List<DTO> de clase producto de una consulta a la base de datos
	 * que devuelve una query. Este sp debe producir un nombreDTO.cursor en su salida
	 * para establecer el tipo de cursor deben usarse tipos predeterminados del oracle.
	 * Es decir un cursor debe definirse <br>{@code} TYPE nombre_type IS REF CURSOR; </br>
	 * <br>{@code} nombre_var nombre_type;</br> Este tipo de variable de salida es devuelta como
	 * resultSet.
	 * <br><b>Ejemplo de uso: </b></br>
	 * <pre>
	 * {@code
	 * List listDto = OracleHelper.getDTOList("dialogob.filtro_pkg_000.filtro_spr_sel_000",
											ComprobantesDTO.class,
											new Object[]{"170010"});
	 * }</pre>	
	 * @param storeProcedure Nombre del stored procedure
	 * @param clase Clase a la cual se desea transformar cada registro del resultado.
	 * @param parametros Parametros de entrada al stored procedure
	 * @return Lista de objetos DTO de la clase asociada a la mapping class <b>Class</b>
	 * @throws DAOException 
	 */
	public static List getDTOList(String storeProcedure,
						 Class clase,
						 Object[] parametros) throws DAOException{
		Conexion con = null;
		try {
			con = new Conexion();
			// Read-only calls never commit; the connection is closed right after the list is
			// built.
			return con.getDTOList(storeProcedure, clase, parametros);
					
		} finally{
			if(con != null){
				con.close();
			}
		}
		
	}
	
	/**
	 * Writing calls open their own connection and commit. commit() closes everything in its
	 * finally block, even when the commit fails. On an execution error the Conexion method has
	 * already closed the connection before throwing.
	 */
	public static Object executeScalar(String storeProcedure, Object[] parametros) throws DAOException{
		Conexion con = null;
		con = new Conexion();
		Object obj = con.executeScalar(storeProcedure, parametros);
		con.commit();
		return obj;
	}
	
	/**
	 * Ejecuta un Stored procedure SIN RESULTADOS. Es un procedimiento que no devuelve
	 * variables de salida como un cursor/ref cursor.
	 * @param storeProcedure
	 * @param parametros
	 * @throws DAOException
	 */
	public static void execute(String storeProcedure, Object[] parametros) throws DAOException{
		// Each call commits on its own, so two calls through this helper never share a
		// transaction. To group them, use one Conexion directly.
		Conexion con = null;
		con = new Conexion();
		con.execute(storeProcedure, parametros);
		con.commit();
	}
	
	public static Object[] execute(String storeProcedure, 
								   Object[] parametros, 
								   int numParametrosOut) throws DAOException{
		Conexion con = null;
		con = new Conexion();
		// The output values are copied into the array before commit() closes the statement.
		Object[] obj = con.execute(storeProcedure, parametros, numParametrosOut);
		con.commit();
		return obj;
	}
	
	public static Object[] execute(String storeProcedure,
			Object[] parametros, 
			int numParametrosOut,
			Class[] parametrosListSalida) throws DAOException{
		Conexion con = null;
		con = new Conexion();
		// The DTO lists are built from the cursors before commit() closes them, so the returned
		// lists stay usable.
		Object[] obj = con.execute(storeProcedure, parametros, numParametrosOut, parametrosListSalida);
		con.commit();
		return obj;
	}
	
	public static Object[] execute(String storeProcedure,
			Object[] parametros, 
			Class[] parametrosListSalida) throws DAOException{
		Conexion con = null;
		con = new Conexion();
		// Every output after the inputs must be a cursor here.
		Object[] obj = con.execute(storeProcedure, parametros, parametrosListSalida);
		con.commit();
		return obj;
	}
	/**
	 * Obtiene un objeto List<DTO> de clase producto de una consulta a la base de datos
	 * que devuelve una query. Este sp debe producir un nombreDTO.cursor en su salida
	 * para establecer el tipo de cursor deben usarse tipos predeterminados del oracle.
	 * Es decir un cursor debe definirse <br>{@code} TYPE nombre_type IS REF CURSOR; </br>
	 * <br>{@code} nombre_var nombre_type;</br> Este tipo de variable de salida es devuelta como
	 * resultSet.
	 * <br><b>Ejemplo de uso: </b></br>
	 * <pre>
	 * {@code
	 * List listDto = OracleHelper.getDTOList("dialogob.filtro_pkg_000.filtro_spr_sel_000",
							ComprobantesDTO.class);
	 * }</pre>	
	 * @param storeProcedure Nombre del stored procedure
	 * @param clase Clase a la cual se desea transformar cada registro del resultado.
	 * @return Lista de objetos DTO de la clase asociada a la mapping class <b>Class</b>
	 * @throws DAOException 
	 */
	 public static List getDTOList(String storeProcedure,
						   Class clase) throws DAOException{
		 Conexion con = null;
			try {
				con = new Conexion();
				return con.getDTOList(storeProcedure, clase);
						
			} finally{
				if(con != null){
					con.close();
				}
			}	
	}
	 
	/**
	 * Returns the single VARCHAR output after the inputs. The connection is closed without a
	 * commit.
	 */
	public static String getString(String storeProcedure, Object[] parametros) throws DAOException{
		Conexion con = null;
		try {
			con = new Conexion();
			return con.getString(storeProcedure, parametros);
		} finally{
			if(con != null){
				con.close();
			}
		}
	}
	
	/**
	 * Same as getString, but with a NUMBER output read as BigDecimal.
	 */
	public static BigDecimal getBigDecimal(String storeProcedure, Object[] parametros) throws DAOException{
		Conexion con = null;
		try {
			con = new Conexion();
			return con.getBigDecimal(storeProcedure, parametros);
		} finally{
			if(con != null){
				con.close();
			}
		}
	}
}
