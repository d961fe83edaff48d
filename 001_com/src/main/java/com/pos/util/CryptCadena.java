package com.pos.util;

/**
 * Cifra una cadena (p. ej. el password de un usuario) con la llave dada, a traves de Crypto
 */
public class CryptCadena {

	private Crypto crypto;

	public CryptCadena(String llave) {
		try {
			crypto = new Crypto(llave);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String cadena) {
		try {
			return crypto.encrypt(cadena);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
