package com.pos.util;

/**
 * Descifra una cadena cifrada por CryptCadena con la misma llave
 */
public class DecryptCadena {

	private Crypto crypto;

	public DecryptCadena(String llave) {
		try {
			crypto = new Crypto(llave);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String cadenaCifrada) {
		try {
			return crypto.decrypt(cadenaCifrada);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
