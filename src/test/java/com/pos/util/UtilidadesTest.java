/*
 * Checks the point-of-sale helpers: number formatting with thousands commas and rounding, day
 * arithmetic and pattern conversion on date strings, a network interface's address, and a
 * key-based string cipher.
 */
package com.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class UtilidadesTest {

	@Test
	void formateaYRedondeaComoLoLeenLasPantallas() {
		// un entero sin decimales, como lo escribe el cajero tecla por tecla
		assertEquals("50,000", UtilNumero.formatearNumero(50000));
		// A value with a fraction is expected to keep two decimals, so 1234567.5 shows as .50.
		assertEquals("1,234,567.50", UtilNumero.formatearNumero(1234567.5));
		assertEquals("4,800.0", UtilNumero.formatearNumero(4800, 1));
		assertEquals("$12,500", "$" + com.util.UtilNumero.formatearNumero(12500, 0, '.', ','));
		// lo que la caja escribe en un campo se lee quitando las comas
		assertEquals(52500.25, Double.parseDouble(UtilNumero.formatearNumero(52500.25).replace(",", "")));
		// Rounding to 0 places turns 4363.636 into 4364.0, and 2.345 at 2 places becomes 2.35, so
		// a half rounds up.
		assertEquals(4364.0, UtilNumero.redondearDecimal(4363.636, 0));
		assertEquals(2.35, UtilNumero.redondearDecimal(2.345, 2));
		assertTrue(UtilNumero.esEntero(3.0));
		assertFalse(com.util.UtilNumero.esEntero(3.5));
	}

	@Test
	void aritmeticaYFormatosDeFecha() {
		// Adding 2 days to 2024-02-28 passes the leap day and lands on 03-01.
		assertEquals("2024-03-01", FuncionesFecha.sumarDiasFecha("2024-02-28", 2));
		assertEquals("2023-12-30", FuncionesFecha.sumarDiasFecha("2024-01-04", -5));
		// The difference counts from the first date to the second, so it is 3 across the year end
		// and negative when the second date is earlier.
		assertEquals(3, FuncionesFecha.calcularDiferenciaDias("2024-12-30", "2025-01-02"));
		assertEquals(-1, FuncionesFecha.calcularDiferenciaDias("2025-01-02", "2025-01-01"));
		// Both pattern spellings are expected to give the same result.
		assertEquals("05/01/2025", FuncionesFecha.formatearFecha("2025-01-05", "YYYY-mm-dd", "dd/mm/YYYY"));
		assertEquals("05/01/2025", FuncionesFecha.formatearFecha("2025-01-05", "yyyy-MM-dd", "dd/MM/yyyy"));
		// los tres formatos que piden los llamadores dan la misma fecha del dia
		String hoy = FuncionesFecha.fechaSistema("yyyy-MM-dd");
		assertTrue(hoy.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(hoy, FuncionesFecha.fechaSistema("yyyy-MM-DD"));
		assertEquals(hoy, FuncionesFecha.fechaSistema("yyyy-mm-dd"));
	}

	@Test
	void laIpDeUnaInterfazEsSuDireccion() {
		// The result only needs to contain the loopback address, not equal it.
		assertTrue(new com.util.Red().getIpAddress("lo").contains("127.0.0.1"));
	}

	@Test
	void elPasswordCifradoComoLoGuardaUsuarioSeDescifra() {
		String cifrado = new CryptCadena("CAJERO1").encrypt("clave 123");
		// The cipher text must be 32 lowercase hex characters, and a different key must not
		// restore the text.
		assertTrue(cifrado.matches("[0-9a-f]{32}"));
		assertEquals("clave 123", new DecryptCadena("CAJERO1").decrypt(cifrado));
		assertNotEquals("clave 123", new DecryptCadena("OTRO").decrypt(cifrado));
	}
}
