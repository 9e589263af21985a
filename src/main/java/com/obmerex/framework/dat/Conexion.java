package com.obmerex.framework.dat;

import com.obmerex.framework.exception.DAOException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleTypes;

/**
 * Each instance holds one connection plus the last callable statement and result set inherited
 * from OracleUtil. close() releases all three, so one instance serves one unit of work.
 */
public class Conexion extends OracleUtil{

	/**
	 * Gets its connection from Conn.getConnection(), which chooses a direct driver connection or
	 * the configured data source from the NATIVA parameter. Any failure is wrapped in a
	 * DAOException that keeps the cause.
	 */
	public Conexion() throws DAOException {
		try {
			Conn con = new Conn();
			conn = con.getConnection();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOException("Error al crear la conexion a la base de datos",e);
		}
	}

	/**
	 * With nativa true this acts like the no-argument constructor. With false it always uses the
	 * data source named by DATASOURCE, whatever NATIVA says.
	 */
	public Conexion(boolean nativa) throws DAOException {
		try {
			Conn con = new Conn();
			if (nativa)	conn = con.getConnection();
			else conn = con.getConnectionDS();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOException("Error al crear la conexion a la base de datos",e);
		}
	}

	/**
	 * Looks up the given JNDI name directly. Unlike the other constructors it only wraps the
	 * failure and does not print the stack trace.
	 */
	public Conexion(String dataSource) throws DAOException {
		try {
			Conn con = new Conn();
			conn = con.getConnectionDS(dataSource);
			
		} catch (Exception e) {
			throw new DAOException("Error al crear la conexion a la base de datos",e);
		}
	}
	
	/**
	 * Obtiene un DTO el cual es representaci&oacute;n del cursor de salida del sp. Dado que
	 * se crea un objeto dto solo tendr&aacute; un registro de resultado.
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param clase DTO al cual se va convertir el resultado
	 * @param parametros Parametros de entrada del sp.
	 * @return Object dto asociado al resultset 
	 * @throws DAOException
	 * @see OracleUtil#obtenerDTO(ResultSet, Class)
	 */
	public Object getDTO(String storeProcedure,
						 Class clase,
						 Object[] parametros) throws DAOException{
	 	
		Object objDTO = null;
		try {
			// Any failure, including reflection errors while filling the DTO, is logged through
			// daoException and rethrown as a DAOException that carries only a message key. The
			// statement stays open here; closing it is left to the caller.
			objDTO = super.getDTO(storeProcedure, clase, parametros);
		} catch (Exception e) {
			throw daoException(storeProcedure, "Error inesperado al obtener registro", e, parametros);
			
		} 	
		return objDTO; 
	}
	
	/**
	 * Obtiene una lista de DTOs la cual es representaci&oacute;n del cursor de salida del sp. 
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param clase DTO al cual se va convertir cada registro del resultado
	 * @param parametros Parametros de entrada del sp.
	 * @return Lista de dtos asociada al resultset  
	 * @throws DAOException
	 * @see OracleUtil#obtenerDTOList(ResultSet, Class)
	 */	
	public List getDTOList(String storeProcedure,
						   Class clase,
						   Object[] parametros) throws DAOException{
		List listDTO = null;
		try {
			listDTO = super.getDTOList(storeProcedure, clase, parametros);
			
		} catch (Exception e) {
			throw daoException(storeProcedure, "Error al obtener una lista de registros", e, parametros);
			
			
		} 
		return listDTO;
	}
	/**
	 * Obtiene una lista de DTOs la cual es representaci&oacute;n del cursor de salida
	 * de un sp sin parametros de entrada. 
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param clase DTO al cual se va convertir cada registro del resultado
	 * @return Lista de dtos asociada al resultset  
	 * @throws DAOException
	 * @see OracleUtil#obtenerDTOList(ResultSet, Class)
	 */	
	public List getDTOList(String storeProcedure,
						   Class clase) throws DAOException{
		List listDTO = null;
		try {
			// An empty array yields "{call name(?)}", where the single placeholder is the output
			// cursor.
			listDTO = super.getDTOList(storeProcedure, clase, new Object[]{});
			
		} catch (Exception e) {
			// Null is passed for logging because this form has no inputs.
			throw daoException(storeProcedure, "Error al obtener una lista de registros", e, null);
			
			
		} 
		return listDTO;
	}
	
	/**
	 * Obtiene un DTO el cual es representaci&oacute;n del cursor de salida de un sp
	 * sin parametros de entrada. Dado que se crea un objeto dto solo tendr&aacute;
	 * un registro de resultado.
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param clase DTO al cual se va convertir el resultado
	 * @return Object dto asociado al resultset 
	 * @throws DAOException
	 * @see OracleUtil#obtenerDTO(ResultSet, Class)
	 */
	public Object getDTO(String storeProcedure,
						 Class clase) throws DAOException{
	 	
		Object objDTO = null;
		try {
			objDTO = super.getDTO(storeProcedure, clase, new Object[]{});
		} catch (Exception e) {
			throw daoException(storeProcedure, "Error al obtener un registro", e, null);
			
		} 	
		return objDTO; 
	}
	
	/**
	 * Ejecuta un sp que posee un return value. Bastante utilizado para sp oracle
	 * de tipo funciones el cual realizan una transaccion adem&aacute;s de devolver un 
	 * resultado.
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param parametros Los parametros de entrada.
	 * @return Objeto contenedor de la respuesta del sp
	 * @throws DAOException
	 */
	public Object executeScalar(String storeProcedure, Object[] parametros) throws DAOException{
	
		// One extra placeholder holds the result, registered as VARCHAR. For example, 2 inputs
		// give "{call p(?,?,?)}" and the result is read from index 3. parametros must be non-null;
		// pass an empty array when there are no inputs.
		String sql = getNombreProcedure(storeProcedure, parametros.length+1);
		try{
			seteaVariablesEntrada(sql,parametros);
			
			int numParametros = parametros.length;
			cstmt.registerOutParameter(numParametros+1, OracleTypes.VARCHAR);
			cstmt.execute();
		
			Object respuesta = cstmt.getObject(numParametros+1);
			return respuesta;
		}catch(SQLException e){
			// On an SQL failure the whole connection is closed before rethrowing, so the instance
			// cannot be reused after an error.
			close();
			throw daoException(storeProcedure, e.getMessage(), e, parametros);
			
		}
	}
	
	/**
	 * Ejecuta un sp que devuelve variables de salida y en un array son devueltas.
	 * @param storeProcedure Nombre del stored procedure
	 * @param parametros Parametros de entrada para el sp
	 * @param numeroParametrosOut Cantidad de parametros de salida que devolvera el sp
	 * @return Array con los resultados del/los parametro/s de salida. El orden en el cual
	 * son devueltos en el array son de acuerdo a como se pusieron como parametros en el sp.
	 * @throws DAOException
	 */
	public Object[] execute(String storeProcedure, Object[] parametros, int numeroParametrosOut) throws DAOException{
		// Inputs take indexes 1..n and outputs n+1..n+m. For example, 2 inputs and 3 outputs give
		// five placeholders; the outputs at 3, 4 and 5 come back as respuesta[0..2] in that order.
		String sql = getNombreProcedure(storeProcedure, parametros.length + numeroParametrosOut);
		Object[] respuesta = new Object[numeroParametrosOut];
		
		try{
			seteaVariablesEntrada(sql,parametros);
			
			int numParametros = parametros.length;
			for(int i=0; i<numeroParametrosOut ;i++){
				// Every output is registered as VARCHAR, whatever its type in the procedure.
				cstmt.registerOutParameter(numParametros+1+i, OracleTypes.VARCHAR);
			}
			cstmt.execute();
			for(int i=0; i<numeroParametrosOut ;i++){
				respuesta[i] = cstmt.getObject(numParametros+1+i);
			}
			
		}catch(SQLException e){
			close();
			throw daoException(storeProcedure, "Error al obtener varias variables de salida", e, parametros);
			
		} 
		return respuesta;
	}
	
	/**
	 * Ejecuta un sp cuyos parametros de salida son solo cursores, guardando en un array
	 * las listas de DTOs de salida del sp.
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param parametros Parametros de entrada del sp.
	 * @param parametrosListSalida Array con las clases DTOs correspondientes a las listas de resultados de salida.
	 *  Si tiene 3 listas de salida, entonces el parametrosListSalida se define 
	 *  asi: parametrosListSalida = new Class[]{CompanyListadoDTO.class, 
	 *  										SucursalMarcacionDTO.class,  
	 *   									    SuspencionDTO.class}; El orden en el cual
	 *   se definen los DTOs debe mantener el orden de las listas de salida en el sp.
	 * @return Un array con una lista por cada cursor de salida del sp.
	 * @throws DAOException
	 */
	public Object[] execute(String storeProcedure,
							Object[] parametros, 
							Class[] parametrosListSalida) throws DAOException{
		// Same as the four-argument form with zero regular outputs, so every output after the
		// inputs must be a cursor.
		return execute(storeProcedure, parametros, 0, parametrosListSalida);
		
	}
	
	/**
	 * Ejecuta un sp que posee variables de salida regulares seguidas de cursores de salida.
	 * @param storeProcedure Nombre del sp a ejecutar.
	 * @param parametros Parametros de entrada del sp.
	 * @param numParametrosOut numero de parametros que retornan variables regulares
	 * @param parametrosListSalida Array con las clases DTOs correspondientes a las listas de resultados de salida,
	 *  en el mismo orden que los cursores de salida del sp.
	 * @return Array con primero los valores de las variables regulares y luego una lista
	 *  por cada cursor de salida (null si la salida no es un cursor).
	 * @throws DAOException
	 */
	
	public Object[] execute(String storeProcedure,
							Object[] parametros, 
							int numParametrosOut,
							Class[] parametrosListSalida) throws DAOException{
		
		// The layout is inputs, then numParametrosOut VARCHAR outputs, then one cursor per DTO
		// class. For example, 1 input, 2 regular outputs and 2 cursors give VARCHAR at indexes 2-3
		// and cursors at 4-5. respuesta then has 4 entries: two values followed by two lists.
		int numParametrosLista = parametrosListSalida.length;
		int numParametrosTotal = numParametrosOut + numParametrosLista;

		String sql = getNombreProcedure(storeProcedure, parametros.length + numParametrosTotal);
		Object[] respuesta = new Object[numParametrosTotal];
		try{
			seteaVariablesEntrada(sql, parametros);
			int numParametros = parametros.length;
			for(int i=0; i<numParametrosOut;i++){
				cstmt.registerOutParameter(numParametros+1+i, OracleTypes.VARCHAR);
			}
			for(int i=0; i<numParametrosLista;i++){
				cstmt.registerOutParameter(numParametros+numParametrosOut+1+i, OracleTypes.CURSOR);
			}
			cstmt.execute();
			for(int i=0; i<numParametrosOut;i++){
				respuesta[i] = cstmt.getObject(numParametros+1+i);
			}
			
			for(int i=0; i<numParametrosLista;i++){
				Object obj = cstmt.getObject(numParametros+numParametrosOut+1+i);
				// A cursor output that comes back as something other than a ResultSet, null
				// included, leaves a null entry instead of failing.
				if(obj instanceof ResultSet){
					respuesta[numParametrosOut+i] = obtenerDTOList((ResultSet)obj,parametrosListSalida[i]);	
				}else{
					respuesta[numParametrosOut+i] = null;
				}			
			}	
			
		} catch(SQLException e){
			close();
			throw daoException(storeProcedure, "Error al ejecutar un sp de varias variables de salida", e, parametros);
			
			
		}catch(Exception e){
			close();
			throw daoException(storeProcedure, "Error de programacion al ejecutar un sp de varias variables de salida", e, parametros);
			
		}
			
		return respuesta;
	}
	/**
	 * Ejecuta un sp sin valor de salida.
	 * @param storeProcedure  Nombre del sp
	 * @param parametros Los parametros de entrada para el correspondiente sp.
	 * @throws DAOException
	 */
	public void execute(String storeProcedure, Object[] parametros) throws DAOException{
		// There are no output placeholders. The statement stays open until close() or commit().
		String sql = getNombreProcedure(storeProcedure, parametros.length);
		try{
			seteaVariablesEntrada(sql,parametros);
			cstmt.execute();
		}catch(SQLException e){
			close();
			throw daoException(storeProcedure, "Error al ejecutar un procedimiento simple", e, parametros);
			
		}
	}

	
	/**
	 * Same as execute but without wrapping: the SQLException reaches the caller unchanged, nothing
	 * is logged and the connection stays open, so the caller must close it.
	 */
	public void executeException(String storeProcedure, Object[] parametros) throws SQLException{
		String sql = getNombreProcedure(storeProcedure, parametros.length);
		seteaVariablesEntrada(sql,parametros);
		cstmt.execute();
	}
	
	/**
	 * Reads one VARCHAR output placed after the inputs. Failures are logged and rethrown as
	 * DAOException.
	 */
	public String getString(String storeProcedure, Object[] parametros) throws DAOException{
		String obj = null;
		try {
			obj = super.getString(storeProcedure, parametros);
		} catch (Exception e) {
			throw daoException(storeProcedure, "Error inesperado al obtener un valor", e, parametros);
			
		} 	
		return obj;
	}
	
	/**
	 * Same as getString, but the output is registered as NUMBER and read as BigDecimal.
	 */
	public BigDecimal getBigDecimal(String storeProcedure, Object[] parametros) throws DAOException{
		BigDecimal obj = null;
		try {
			obj = super.getBigDecimal(storeProcedure, parametros);
		} catch (Exception e) {
			throw daoException(storeProcedure, "Error inesperado al obtener un valor", e, parametros);
			
		} 	
		return obj;
	}
}
