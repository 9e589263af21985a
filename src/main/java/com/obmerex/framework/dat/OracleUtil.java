/*
 * Runs Oracle stored procedures through one shared connection and callable statement, turning
 * cursor results into DTO beans. Subclasses assign conn first; each call then builds the call text
 * with getNombreProcedure, prepares and binds inputs with seteaVariablesEntrada, registers the
 * trailing output parameters and executes. Output parameters always follow the inputs, so their
 * 1-based index is the input count plus their position. Resources stay open until close or commit
 * releases them, and daoException turns failures into a logged DAOException.
 */
package com.obmerex.framework.dat;

import com.obmerex.framework.exception.DAOException;
import com.obmerex.framework.parametros.Parametros;
import com.obmerex.framework.util.commons.LogBD;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleTypes;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

public class OracleUtil {
	/**
	 * State shared by every call: conn is set by the subclass, cstmt is replaced by each
	 * seteaVariablesEntrada, rs holds the last cursor read; close releases all three.
	 */
	Connection conn = null;
	CallableStatement cstmt = null;
	ResultSet rs = null;
	
	/**
	 * Builds a JDBC call escape with paramsQty placeholders; the ternary appends "?," for all but
	 * the last. For example "pkg.sp" with 3 gives "{call pkg.sp(?,?,?)}", and 0 gives "{call
	 * pkg.sp()}".
	 */
	protected String getNombreProcedure(String procedimiento, int paramsQty){
	
		String prepareCall = "";
		prepareCall = new StringBuffer("{call ").append(procedimiento).append("(").toString();
		for (int i = 0; i < paramsQty; i++) {
			prepareCall = (i < paramsQty - 1) ? new StringBuffer(prepareCall).append("?,").toString() : new StringBuffer(prepareCall).append("?").toString();
		}
		prepareCall = new StringBuffer(prepareCall).append(")}").toString();
		
		
		if(Parametros.get("MODO") != null && Parametros.get("MODO").equals("DEBUG")){
			System.out.println(new StringBuffer("sql->").append(prepareCall).toString());
		}			
		return prepareCall;
	}
	
	/**
	 * Adds one placeholder after the inputs for a cursor output; with 2 inputs the call is "{call
	 * sp(?,?,?)}" and the cursor is read from index 3.
	 */
	protected Object getDTO(String storeProcedure,
			   Class clase,
			   Object[] parametros) throws Exception{
		String sql = getNombreProcedure(storeProcedure, parametros.length+1);
        		
		seteaVariablesEntrada(sql, parametros);
		int numParametros = parametros.length;
		cstmt.registerOutParameter(numParametros+1, OracleTypes.CURSOR);
	
		cstmt.execute();
	
				
		// Kept in the field so close() can release the cursor later.
		rs = (ResultSet)cstmt.getObject(numParametros+1);
		
		return obtenerDTO(rs,clase);
	}
	
	protected List getDTOList(String storeProcedure,
			   Class clase,
			   Object[] parametros) throws Exception{
		String sql = getNombreProcedure(storeProcedure, parametros.length+1);
		
		seteaVariablesEntrada(sql, parametros);
		int numParametros = parametros.length;
		cstmt.registerOutParameter(numParametros+1, OracleTypes.CURSOR);
		
		cstmt.execute();
		
		
		rs = (ResultSet)cstmt.getObject(numParametros+1);
		
		return obtenerDTOList(rs,clase);
	}
	
	protected List getDTOList(String storeProcedure, 
							  Class clase) throws Exception{

		return getDTOList(storeProcedure, clase, new Object[]{});
	}
	
	protected Object getDTO(String storeProcedure,
						 Class clase) throws Exception{
		Object[] parametros = new Object[]{};
		return getDTO(storeProcedure, clase, parametros);
	}
	

	

	
	
	 /**
	  * Reads column names once, then for each row creates a new instance and copies every column
	  * into the bean property of the same name; only the last row's object is returned, and null
	  * when there are no rows. PropertyUtils throws NoSuchMethodException when a column has no
	  * matching property.
	  */
	 protected Object obtenerDTO(ResultSet rs, Class clase) throws SQLException, 
	 																InstantiationException, 
	 																IllegalAccessException, 
	 																InvocationTargetException, 
	 																NoSuchMethodException{
	 	int numColumns = rs.getMetaData().getColumnCount();
		String[] columnName = new String[numColumns];
		Object objDTO = null;
		
		for(int i=0; i<numColumns; i++){
			columnName[i] = rs.getMetaData().getColumnName(i+1);
		}
		
		while(rs.next()){
			objDTO = clase.newInstance();
			
			for(int i=0; i<columnName.length;i++){
				Object obj = rs.getObject(columnName[i]);
				PropertyUtils.setSimpleProperty(objDTO, columnName[i], obj);
				
			}
		
		}
		
		return objDTO;
	}
	 
	 /**
	  * Obtiene un ArrayList el cual es representaci&oacute;n del resultSet salida,
	  * con un DTO por cada registro.
	  * @param rs Resultset con el resultado de la query.
	  * @param clase DTO al cual se va convertir cada registro del resultado
	  * @return Lista de dtos asociada al resultset  
	  * @throws SQLException
	  * @throws InstantiationException
	  * @throws IllegalAccessException 
	  * @throws InvocationTargetException
	  * @throws NoSuchMethodException
	* @see OracleUtil#obtenerDTO(ResultSet, Class)
	  */		
	 protected List obtenerDTOList(ResultSet rs, Class clase) throws SQLException, 
	 																 InstantiationException, 
	 																 IllegalAccessException, 
	 																 InvocationTargetException, 
	 																 NoSuchMethodException{
		 	// Same mapping as obtenerDTO but keeps one bean per row in order; an empty cursor
		 	// yields an empty list, never null.
		 	int numColumns = rs.getMetaData().getColumnCount();
			String[] columnName = new String[numColumns];
			Object objDTO = null;
			ArrayList list = new ArrayList();
			
			for(int i=0; i<numColumns; i++){
				columnName[i] = rs.getMetaData().getColumnName(i+1);
			}
			
			while(rs.next()){
				objDTO = clase.newInstance();
				
				for(int i=0; i<columnName.length;i++){
					Object obj = rs.getObject(columnName[i]);
					PropertyUtils.setSimpleProperty(objDTO, columnName[i], obj);
					
				}
				list.add(objDTO);
				
			}
			return list;
		}
	 
	 /**
	  * Replaces cstmt with a newly prepared call, so it must run before any output parameter is
	  * registered. Inputs bind at 1-based positions; a null input is bound as an empty string.
	  */
	 protected void seteaVariablesEntrada(String sql, Object[] parametros) throws SQLException{
	  	 cstmt = conn.prepareCall(sql);
		 int numParametros = parametros.length;
		 for(int i=1 ; i<=numParametros; i++){				 
			 if(parametros[i-1] == null){
				cstmt.setString(i,"");
			 }else{
				cstmt.setObject(i,parametros[i-1]);
			 }
			 if(Parametros.get("MODO") != null && Parametros.get("MODO").equals("DEBUG")){
			 	System.out.println(new StringBuffer("PARAMETRO[")
			 			.append(i)
			 			.append("]=")
			 			.append(parametros[i-1]).toString());
			 }
		 }
	}

	 
	/**
	 * Each resource closes in its own try so one failure does not skip the rest; the fields keep
	 * their references afterward.
	 */
	public void close() {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (cstmt != null)
				cstmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (conn != null)
				conn.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Releases only the statement, leaving the connection open for further calls.
	 */
	public void closeCstmt(){
		try {
			if (cstmt != null)
				cstmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Returns rather than throws, so callers write throw daoException(...). Falls back to log4j
	 * when LogBD fails, and the result carries only the message key from obtenerMensaje.
	 */
	protected DAOException daoException(String procedimientoAlmacenado, String mensaje,
			Exception e, Object[] parametros) {
		try {
			LogBD.guardarLog(procedimientoAlmacenado, mensaje, e, "DATOS",
					parametros);
		} catch (Exception ex) {
			Logger log = Logger.getLogger(OracleUtil.class);
			log.error(mensaje, ex);
		}
		e.printStackTrace();

		return new DAOException(obtenerMensaje(e));
	}
	 
	/**
	 * Matches by instanceof, so subclasses of SQLException also map to the sql key.
	 */
	protected String obtenerMensaje(Exception ex) {

		if (ex instanceof SQLException) {
			return "errors.framework.database.sql";
		} else if (ex instanceof NoSuchMethodException) {
			return "errors.framework.database.setSimpleProperty";
		} else {
			return "errors.framework.database.general";
		}
	}


	/**
	 * The finally block closes the connection whether or not the commit succeeds, so the object
	 * cannot run further calls afterward.
	 */
	public void commit() throws DAOException {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw daoException("TRANSACCION", e.getMessage(), e, null);
		} finally {
			close();
		}
	}
	
	/**
	 * One VARCHAR output after the inputs, read as a string.
	 */
	protected String getString(String storeProcedure, 
			   					Object[] parametros) throws Exception{
		String sql = getNombreProcedure(storeProcedure, parametros.length+1);
		seteaVariablesEntrada(sql, parametros);
		int numParametros = parametros.length;
		cstmt.registerOutParameter(numParametros+1, OracleTypes.VARCHAR);
		cstmt.execute();
		return cstmt.getString(numParametros+1);
	}
	
	/**
	 * Uses a NUMBER output; getBigDecimal returns null when the procedure leaves it SQL NULL.
	 */
	protected BigDecimal getBigDecimal(String storeProcedure, Object[] parametros) throws Exception{
		String sql = getNombreProcedure(storeProcedure, parametros.length+1);
		seteaVariablesEntrada(sql, parametros);
		int numParametros = parametros.length;
		cstmt.registerOutParameter(numParametros+1, OracleTypes.NUMBER);
		cstmt.execute();
		return cstmt.getBigDecimal(numParametros+1);
	}
	
}
