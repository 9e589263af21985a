/*
 * Opens JDBC connections to an Oracle database in one of two ways: a JNDI DataSource lookup, or a
 * direct thin-driver connection built from host, port and SID settings read from Parametros or
 * from a named properties file.
 */
package com.obmerex.framework.dat;

import com.obmerex.framework.parametros.Parametros;
import com.obmerex.framework.parametros.ParametrosOtros;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

public class Conn {
	
	/**
	 * Holds the connection most recently returned by any getter; each call replaces it without
	 * closing the previous one.
	 */
	Connection connection;
	public Connection getConnectionDS() throws Exception{
		
		Context ctx = new InitialContext();
		String dataSource = Parametros.get("DATASOURCE");
		DataSource ds = (DataSource) ctx.lookup(dataSource);
		connection = ds.getConnection();
			
		return connection;
	}

	public Connection getConnectionDS(String jndi) throws Exception{
			
		Context ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup(jndi);
		connection = ds.getConnection();
			
		return connection;
	}

	
	public Connection getConnection() throws Exception{
		
		String modo = Parametros.get("NATIVA");
		// Only the exact value "1" selects the direct driver; a missing or any other NATIVA value
		// falls back to the DATASOURCE lookup.
		if (modo != null && modo.equals("1")) {
			DriverManager.registerDriver(new OracleDriver());
			// For example SERVICIO "dbhost", PORT "1521" and SID "ORCL" give
			// "jdbc:oracle:thin:@dbhost:1521:ORCL".
			String URL = new StringBuffer("jdbc:oracle:thin:@") 
			.append(Parametros.get("SERVICIO"))
				.append(":").append(Parametros.get("PORT")).append(":")
				.append(Parametros.get("SID")).toString();
		
			connection = DriverManager.getConnection(URL , Parametros.get("USUARIO"), Parametros.get("PASSWORD"));
		    
		}else{
			connection = getConnectionDS();
		}	
		
		return connection;
	}
	
	/**
	 * Always connects directly, reading the same keys from the given properties file instead of
	 * Parametros.
	 */
	public Connection getConnection(String nombreProperties) throws Exception{
		DriverManager.registerDriver(new OracleDriver());
		ParametrosOtros parametros = new ParametrosOtros(nombreProperties);

		String URL = new StringBuffer("jdbc:oracle:thin:@") 
					.append(parametros.get("SERVICIO"))
						.append(":").append(parametros.get("PORT")).append(":")
						.append(parametros.get("SID")).toString();
		
		connection = DriverManager.getConnection(URL, parametros.get("USUARIO"), parametros.get("PASSWORD"));
		return connection;

	}
	
	public static void main(String[] args){
	}
}
