package com.pos;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** Carga un guion SQL de src/test/resources en una base de la CI (usuario pos, creada por .ci/setup). */
public class BaseDatosPrueba {

	public static void cargar(String base, String recurso) throws Exception {
		try (InputStream isGuion = BaseDatosPrueba.class.getResourceAsStream("/" + recurso);
				Connection conexion = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + base, "pos", "pos");
				Statement sentencia = conexion.createStatement()) {
			sentencia.execute(new String(isGuion.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
