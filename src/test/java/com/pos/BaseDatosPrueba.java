package com.pos;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Carga un guion SQL de src/test/resources en una base de la CI (usuario pos, creada por .ci/setup), consulta y
 * modifica sus filas, y publica una sola vez por JVM el servicio web del host como lo publica su arranque.
 */
public class BaseDatosPrueba {

	private static boolean servicioPublicado;

	/**
	 * Every test class calls this. The synchronized flag lets only the first call in the JVM
	 * publish the service.
	 */
	public static synchronized void publicarServicioWeb() {
		if (!servicioPublicado) {
			com.pos.Apl.ServicioPos.publicar();
			servicioPublicado = true;
		}
	}

	public static void cargar(String base, String recurso) throws Exception {
		// A resource that is not on the test classpath gives a null stream, which fails at
		// readAllBytes.
		try (InputStream isGuion = BaseDatosPrueba.class.getResourceAsStream("/" + recurso);
				Connection conexion = conectar(base);
				Statement sentencia = conexion.createStatement()) {
			// The whole script is sent as one execute call, so it may contain several statements.
			sentencia.execute(new String(isGuion.readAllBytes(), StandardCharsets.UTF_8));
			// los guiones fijan ids: las secuencias siguen despues del mayor
			sentencia.execute("do $$ declare r record; begin for r in select table_name t, column_name c,"
					+ " pg_get_serial_sequence(table_name, column_name) s from information_schema.columns"
					+ " where table_schema = 'public' and column_default like 'nextval%' loop"
					+ " execute format('select setval(%L, coalesce((select max(%I) from %I), 0) + 1, false)', r.s, r.c, r.t);"
					+ " end loop; end $$");
		}
	}

	static Connection conectar(String base) throws Exception {
		// Every call opens a new connection to the local PostgreSQL, with no pooling.
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + base, "pos", "pos");
	}

	/** La primera columna de la primera fila de la consulta, o null. */
	public static String valor(String base, String consulta) throws Exception {
		try (Connection conexion = conectar(base); ResultSet rs = conexion.createStatement().executeQuery(consulta)) {
			// Returns only the first column of the first row; the other rows are ignored.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static void ejecutar(String base, String sentencia) throws Exception {
		try (Connection conexion = conectar(base); Statement sentenciaSql = conexion.createStatement()) {
			sentenciaSql.execute(sentencia);
		}
	}
}
