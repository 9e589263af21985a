/*
 * Exercises OracleHelper's static calls and Conexion against PostgreSQL functions that
 * crearProcedimientos creates once per class through BaseDatos, which also binds the data source
 * in JNDI. Each test calls a procedure by name with an Object[] of arguments. It checks how
 * cursors map to ClienteDTO beans, how OUT values come back in order, how failures become
 * DAOException keys and framework_log rows, and that connections opened by Conexion and
 * ConexionAux get closed. All tests share the prueba_cliente table, so rows inserted by one test
 * stay visible to later ones.
 */
package com.obmerex.framework.dat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmerex.framework.exception.DAOException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OracleHelperTest {

	/**
	 * Bean whose properties id and nombre match the cursor column names; it is public and static
	 * so AjaxServletTest can map the same cursors. A cursor with a column it lacks makes mapping
	 * fail, as the last check of unErrorDaSuClaveYQuedaEnElLog expects.
	 */
	public static class ClienteDTO {
		private BigDecimal id;
		private String nombre;

		public BigDecimal getId() { return id; }
		public void setId(BigDecimal id) { this.id = id; }
		public String getNombre() { return nombre; }
		public void setNombre(String nombre) { this.nombre = nombre; }
	}

	@BeforeClass
	public static void crearProcedimientos() throws Exception {
		// The table is dropped and rebuilt with rows 1 and 2 on each run, so ids inserted by tests
		// do not collide across runs. Functions with OUT refcursor parameters return cursors, and
		// prueba_resumen returns two scalar OUT values before two cursors, matching the
		// count-then-classes form of execute.
		BaseDatos.ejecutar("DROP TABLE IF EXISTS prueba_cliente CASCADE;"
				+ "CREATE TABLE prueba_cliente (id numeric PRIMARY KEY, nombre varchar(50));"
				+ "INSERT INTO prueba_cliente VALUES (1, 'Ana'), (2, 'Luis');"
				+ "CREATE OR REPLACE FUNCTION prueba_cliente_sel(p_id numeric, OUT c refcursor) AS $$"
				+ " BEGIN OPEN c FOR SELECT id, nombre FROM prueba_cliente WHERE id = p_id; END $$ LANGUAGE plpgsql;"
				+ "CREATE OR REPLACE FUNCTION prueba_cliente_lis(OUT c refcursor) AS $$"
				+ " BEGIN OPEN c FOR SELECT id, nombre FROM prueba_cliente ORDER BY id; END $$ LANGUAGE plpgsql;"
				+ "CREATE OR REPLACE FUNCTION prueba_cliente_ins(p_id numeric, p_nombre varchar) RETURNS void AS $$"
				+ " INSERT INTO prueba_cliente VALUES (p_id, p_nombre) $$ LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION prueba_saludo(p_nombre varchar, OUT r varchar) AS $$"
				+ " SELECT 'Hola ' || p_nombre $$ LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION prueba_nombre_cuenta(p_id numeric, OUT nombre varchar, OUT cuenta varchar) AS $$"
				+ " SELECT (SELECT c.nombre FROM prueba_cliente c WHERE c.id = p_id), (SELECT count(*) FROM prueba_cliente)::varchar"
				+ " $$ LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION prueba_total(p_id numeric, OUT total numeric) AS $$"
				+ " SELECT sum(id) FROM prueba_cliente WHERE id <= p_id $$ LANGUAGE sql;"
				+ "CREATE OR REPLACE FUNCTION prueba_resumen(p_id numeric, OUT nombre varchar, OUT cuenta varchar,"
				+ " OUT uno refcursor, OUT todos refcursor) AS $$ BEGIN"
				+ " SELECT c.nombre INTO nombre FROM prueba_cliente c WHERE c.id = p_id;"
				+ " SELECT count(*) INTO cuenta FROM prueba_cliente;"
				+ " OPEN uno FOR SELECT c.id, c.nombre FROM prueba_cliente c WHERE c.id = p_id;"
				+ " OPEN todos FOR SELECT c.id, c.nombre FROM prueba_cliente c ORDER BY c.id; END $$ LANGUAGE plpgsql;"
				+ "CREATE OR REPLACE FUNCTION prueba_columna_extra(OUT c refcursor) AS $$"
				+ " BEGIN OPEN c FOR SELECT id, nombre, 'x' AS extra FROM prueba_cliente; END $$ LANGUAGE plpgsql;");
	}

	@Test
	public void cursorAUnDTOYAUnaLista() throws Exception {
		ClienteDTO cliente = (ClienteDTO) OracleHelper.getDTO("prueba_cliente_sel", ClienteDTO.class,
				new Object[] {new BigDecimal(2)});
		assertEquals("Luis", cliente.getNombre());
		assertEquals(new BigDecimal(2), cliente.getId());
		assertEquals(1, OracleHelper.getDTOList("prueba_cliente_sel", ClienteDTO.class,
				new Object[] {new BigDecimal(1)}).size());

		List lista = OracleHelper.getDTOList("prueba_cliente_lis", ClienteDTO.class);
		assertEquals("Ana", ((ClienteDTO) lista.get(0)).getNombre());
		assertEquals("Luis", ((ClienteDTO) lista.get(1)).getNombre());
		// getDTO over a multi-row cursor is expected to return the last row, so it must match the
		// final list element.
		ClienteDTO ultimo = (ClienteDTO) OracleHelper.getDTO("prueba_cliente_lis", ClienteDTO.class);
		assertEquals(((ClienteDTO) lista.get(lista.size() - 1)).getNombre(), ultimo.getNombre());
	}

	@Test
	public void procedimientoSinSalidaQuedaConfirmado() throws Exception {
		OracleHelper.execute("prueba_cliente_ins", new Object[] {new BigDecimal(10), "Rosa"});
		// A separate call sees the new row, so execute must have committed it.
		ClienteDTO cliente = (ClienteDTO) OracleHelper.getDTO("prueba_cliente_sel", ClienteDTO.class,
				new Object[] {new BigDecimal(10)});
		assertEquals("Rosa", cliente.getNombre());
	}

	@Test
	public void valoresDeSalida() throws Exception {
		assertEquals("Hola Ana", OracleHelper.executeScalar("prueba_saludo", new Object[] {"Ana"}));
		assertEquals("Hola Luis", OracleHelper.getString("prueba_saludo", new Object[] {"Luis"}));
		// prueba_total sums the ids up to the argument: with 2 that is 1 + 2 = 3.
		assertEquals(new BigDecimal(3), OracleHelper.getBigDecimal("prueba_total", new Object[] {new BigDecimal(2)}));
		// The trailing 2 asks for two OUT values, returned in parameter order; cuenta is declared
		// varchar, hence the parse, and only a lower bound is checked because other tests add rows
		// to the table.
		Object[] salida = OracleHelper.execute("prueba_nombre_cuenta", new Object[] {new BigDecimal(1)}, 2);
		assertEquals("Ana", salida[0]);
		assertTrue(Integer.parseInt((String) salida[1]) >= 2);
	}

	@Test
	public void valoresDeSalidaSeguidosDeCursores() throws Exception {
		// Results come back as the two scalars first, then one List per class: for id 2, index 2
		// holds the single Luis row and index 3 holds every row, so its size equals the count.
		Object[] salida = OracleHelper.execute("prueba_resumen", new Object[] {new BigDecimal(2)}, 2,
				new Class[] {ClienteDTO.class, ClienteDTO.class});
		assertEquals("Luis", salida[0]);
		assertEquals(1, ((List) salida[2]).size());
		assertEquals("Luis", ((ClienteDTO) ((List) salida[2]).get(0)).getNombre());
		assertEquals(Integer.parseInt((String) salida[1]), ((List) salida[3]).size());

		// With only the class array, every OUT parameter is read as a cursor.
		Object[] cursores = OracleHelper.execute("prueba_cliente_sel", new Object[] {new BigDecimal(1)},
				new Class[] {ClienteDTO.class});
		assertEquals("Ana", ((ClienteDTO) ((List) cursores[0]).get(0)).getNombre());
	}

	@Test
	public void unErrorDaSuClaveYQuedaEnElLog() throws Exception {
		try {
			// The null argument checks how the log renders it; the exception carries only a
			// message key, while the details go to framework_log.
			OracleHelper.execute("prueba_no_existe", new Object[] {"a", null});
			fail();
		} catch (DAOException e) {
			assertEquals("errors.framework.database.sql", e.getMessage());
		}
		Connection conn = BaseDatos.dataSource().getConnection();
		try {
			// Newest first, so rs.next() reads the row written by this failure even when earlier
			// runs logged the same procedure.
			ResultSet rs = conn.createStatement().executeQuery("SELECT tipo_mensaje, tipo_error, parametros, descripcion"
					+ " FROM framework_log WHERE procedimiento = 'prueba_no_existe' ORDER BY id_log DESC");
			assertTrue(rs.next());
			assertEquals("Error al ejecutar un procedimiento simple", rs.getString(1));
			assertEquals("DATOS", rs.getString(2));
			assertEquals("Parametro[0]=a\nParametro[1]=null", rs.getString(3));
			assertTrue(rs.getString(4).contains("prueba_no_existe"));
		} finally {
			conn.close();
		}

		try {
			OracleHelper.getDTOList("prueba_columna_extra", ClienteDTO.class);
			fail();
		} catch (DAOException e) {
			assertEquals("errors.framework.database.setSimpleProperty", e.getMessage());
		}
	}

	@Test
	public void conexionesPorDataSource() throws Exception {
		Conexion porDefecto = new Conexion(false);
		assertEquals("Hola Ana", porDefecto.getString("prueba_saludo", new Object[] {"Ana"}));
		porDefecto.close();
		Conexion porNombre = new Conexion("java:comp/env/jdbc/framework");
		assertNull(porNombre.getDTO("prueba_cliente_sel", ClienteDTO.class, new Object[] {new BigDecimal(99)}));
		porNombre.close();

		// sin servidor Oracle ConexionAux falla, y no deja abierta la conexion que abrio Conexion()
		int abiertas = conexionesAbiertas();
		try {
			new ConexionAux("framework");
			fail();
		} catch (DAOException e) {
			assertEquals("Error al crear la conexion a la base de datos", e.getMessage());
		}
		// Polling up to 50 times at 100 ms gives the server up to five seconds to drop the session
		// after it is closed.
		for (int i = 0; i < 50 && conexionesAbiertas() > abiertas; i++) {
			Thread.sleep(100);
		}
		assertTrue(conexionesAbiertas() <= abiertas);
	}

	/**
	 * Counts the sessions on database framework, including the one opened here to ask; both
	 * readings include it, so the comparison is unaffected.
	 */
	private static int conexionesAbiertas() throws Exception {
		Connection conn = BaseDatos.dataSource().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM pg_stat_activity WHERE datname = 'framework'");
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}
}
