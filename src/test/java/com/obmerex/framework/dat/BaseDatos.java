package com.obmerex.framework.dat;

import com.obmerex.framework.parametros.Parametros;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;

import standin.OracleStandIn;

/**
 * La base de las pruebas: el stand-in de Oracle sobre PostgreSQL (stubs/start-db.sh),
 * enlazado en JNDI bajo el nombre DATASOURCE como lo hace el contenedor.
 */
public class BaseDatos {

	private static OracleStandIn dataSource;

	/**
	 * Built and bound to JNDI only once per JVM, under the name in DATASOURCE, so code that looks
	 * up that name gets this same source. It is synchronized so two callers cannot bind it twice.
	 */
	public static synchronized OracleStandIn dataSource() throws Exception {
		if (dataSource == null) {
			dataSource = new OracleStandIn();
			dataSource.setServerNames(new String[] {"localhost"});
			dataSource.setDatabaseName("framework");
			dataSource.setUser("framework");
			dataSource.setPassword("framework");
			NamingUtil.bind(new InitialContext(), Parametros.get("DATASOURCE"), dataSource);
		}
		return dataSource;
	}

	public static void ejecutar(String sql) throws Exception {
		Connection conn = dataSource().getConnection();
		try {
			Statement stmt = conn.createStatement();
			stmt.execute(sql);
			// The commit makes the DDL and rows visible to other connections even when auto-commit
			// is off.
			conn.commit();
		} finally {
			conn.close();
		}
	}
}
