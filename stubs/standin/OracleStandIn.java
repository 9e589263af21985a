package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;

import org.postgresql.ds.PGSimpleDataSource;
import org.postgresql.ds.common.PGObjectFactory;

/**
 * Stand-in for the Oracle database: a PostgreSQL DataSource whose connections take Oracle's
 * cursor type (OracleTypes.CURSOR, -10) as a REF_CURSOR out value, and commit each call as soon
 * as it has run, as an Oracle connection does with JDBC's default auto-commit. PostgreSQL only
 * reads a ref cursor with auto-commit off, and its driver has read the cursor's rows by the time
 * the call returns. Everything else passes through. Bound in JNDI, it comes back as itself.
 */
public class OracleStandIn extends PGSimpleDataSource {

	private static final int ORACLE_CURSOR = -10;

	public Connection getConnection(String user, String password) throws SQLException {
		final Connection conn = super.getConnection(user, password);
		conn.setAutoCommit(false);
		return (Connection) envolver(Connection.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Object resultado = pasar(conn, method, args);
				if (method.getName().equals("prepareCall")) {
					return envolver(CallableStatement.class, llamada(conn, (CallableStatement) resultado));
				}
				// Only prepareCall statements commit here; createStatement and prepareStatement
				// results stay uncommitted and getAutoCommit gives false, unlike Oracle, which by
				// default commits every statement.
				return resultado;
			}
		});
	}

	protected Reference createReference() {
		return new Reference(getClass().getName(), Factory.class.getName(), null);
	}

	public static class Factory extends PGObjectFactory {
		public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
			return loadBaseDataSource(new OracleStandIn(), (Reference) obj);
		}
	}

	private static InvocationHandler llamada(final Connection conn, final CallableStatement cstmt) {
		return new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("registerOutParameter") && args[1].equals(ORACLE_CURSOR)) {
					args[1] = Types.REF_CURSOR;
				}
				Object resultado = pasar(cstmt, method, args);
				if (method.getName().startsWith("execute")) {
					conn.commit();
				}
				return resultado;
			}
		};
	}

	private static Object envolver(Class tipo, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class[] {tipo}, handler);
	}

	private static Object pasar(Object objeto, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(objeto, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
