/*
 * Encrypts strings with AES in CBC mode and returns the ciphertext as lowercase hex, and decrypts
 * such hex back to text. The constructor turns the given key into exactly 16 characters and builds
 * one key spec, one IV spec and one cipher, which encrypt and decrypt share. Each of those calls
 * re-initialises the shared cipher before using it. Because the cipher adds no padding, encrypt
 * pads the text with spaces to a multiple of 16 bytes, and decrypt strips trailing spaces after
 * deciphering.
 */
package com.pos.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
 
	/**
	 * Sixteen characters give the 16-byte IV that CBC mode needs, and every call uses this same
	 * IV.
	 */
	private String iv = "fedcba9876543210";
	private String key = null;
	private Cipher cipher = null;	
	private SecretKeySpec keySpec = null;
	private IvParameterSpec ivSpec = null;
	
	public Crypto(String key) throws Exception  {
		this.key = key;
		int len = this.key.length();
		
		//dar formato de 16 bytes
		if(len < 16) {
			int addSpaces = 16 - len;
			for(int i=0; i < addSpaces; i++) { this.key += " "; }
		} else {
			// A longer key keeps only its first 16 characters.
			this.key = this.key.substring(0, 16);
		}
		
		// Key bytes come from the platform default charset, so the key is 16 bytes (AES-128) only
		// when each character encodes to one byte.
		keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
		ivSpec = new IvParameterSpec(iv.getBytes());
    	cipher = Cipher.getInstance("AES/CBC/NoPadding");		
	}
	
	public String bytesToHex(byte[] data) {

		if (data==null) {
			return null;
		} 
		int len = data.length;
		String str = "";
		for (int i=0; i<len; i++) {
			// Bytes below 16 get a leading zero, so every byte becomes exactly two hex digits
			// (0x0A becomes "0a"); decrypt depends on this fixed width.
			if ((data[i]&0xFF)<16)
				str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
			else
				str = str + java.lang.Integer.toHexString(data[i]&0xFF);
		}
		
		return str;
	
	}

	 public String encrypt(String plainData) throws Exception {
	    
		 //dar formato 16 de bytes
		 int len = plainData.getBytes().length;
		 int q = len / 16;
		 // At least one space is always added: a 20-byte input has q=1 and gets 12 spaces to reach
		 // 32, while a 32-byte input gets 16 more to reach 48.
		 int addSpaces = ((q+1)*16) - len;
		 
		 for(int i=0; i < addSpaces; i++){
			 plainData += " ";
		 }
	    
		 // Initialising before each call restarts the CBC chain from the fixed IV.
		 cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
	     byte[] encrypted = cipher.doFinal(plainData.getBytes());
	     
	    return bytesToHex(encrypted);
	    
	 }
	 
	 public String decrypt(String hexData) throws Exception {

		 byte[] encrypted = new byte[hexData.length() / 2];
		 for (int i = 0; i < encrypted.length; i++) {
			 // Each pair of hex digits becomes one byte; with an odd length, the last digit is
			 // ignored.
			 encrypted[i] = (byte) Integer.parseInt(hexData.substring(2 * i, 2 * i + 2), 16);
		 }
		 cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		 //quitar los espacios de relleno que agrega encrypt
		 return new String(cipher.doFinal(encrypted)).replaceAll(" +$", "");
	 }
	 
	 public static void main(String [] args) throws Exception {
		 
		Crypto c = new Crypto("YOUR_KEY_HERE");
		
		// Encrypts a sample JSON request and prints the hex result.
		String encrStr = c.encrypt("{\"jsonParametros\":{\"jsonPaquete\":[{\"jsonParametros\":{\"jsonConsulta\":[{}],\"jsonPrincipal\":[{\"camposAccion\":[{\"campo\":\"id_caja\",\"valor\":\"6\",\"tipo\":\"int\"},{\"campo\":\"numero\",\"valor\":\"86\",\"tipo\":\"int\"},{\"campo\":\"fecha\",\"valor\":\"20140528\",\"tipo\":\"date\"},{\"campo\":\"hora\",\"valor\":\"16:00:06\",\"tipo\":\"string\"},{\"campo\":\"id_cajero\",\"valor\":\"9\",\"tipo\":\"int\"},{\"campo\":\"id_tipo_documento\",\"valor\":\"CC\",\"tipo\":\"string\"},{\"campo\":\"documento\",\"valor\":\"1\",\"tipo\":\"int\"},{\"campo\":\"id_vendedor\",\"valor\":\"3\",\"tipo\":\"int\"},{\"campo\":\"estado\",\"valor\":\"proceso\",\"tipo\":\"string\"}],\"retornaId\":false,\"tabla\":\"factura\"}]},\"accion\":\"grabar\"},{\"jsonParametros\":{\"jsonConsulta\":[{}],\"jsonPrincipal\":{\"camposAccion\":[{\"campo\":\"numero_actual\",\"valor\":\"86\",\"tipo\":\"double\"},{\"campo\":\"estado\",\"valor\":\"activo\",\"tipo\":\"string\"}],\"condiciones\":[{\"campo\":\"id\",\"valor\":\"4\",\"tipo\":\"int\",\"operador\":\"=\"}],\"tabla\":\"numeracion_autorizada\"}},\"accion\":\"actualizar\"},{\"jsonParametros\":{\"jsonConsulta\":[{}],\"jsonPrincipal\":[{\"camposAccion\":[{\"campo\":\"id_caja\",\"valor\":\"6\",\"tipo\":\"int\"},{\"campo\":\"numero\",\"valor\":\"86\",\"tipo\":\"int\"},{\"campo\":\"item\",\"valor\":\"1\",\"tipo\":\"int\"},{\"campo\":\"id_vendedor\",\"valor\":\"3\",\"tipo\":\"int\"},{\"campo\":\"id_articulo\",\"valor\":\"16\",\"tipo\":\"int\"},{\"campo\":\"codigo_articulo\",\"valor\":\"LA228\",\"tipo\":\"string\"},{\"campo\":\"cantidad_unidad_medida\",\"valor\":\"1.0\",\"tipo\":\"double\"},{\"campo\":\"valor_unidad\",\"valor\":\"4800.0\",\"tipo\":\"double\"},{\"campo\":\"id_presentacion\",\"valor\":\"22\",\"tipo\":\"int\"},{\"campo\":\"cantidad_presentacion\",\"valor\":\"1.0\",\"tipo\":\"double\"},{\"campo\":\"valor_presentacion\",\"valor\":\"4800.0\",\"tipo\":\"double\"},{\"campo\":\"valor_item\",\"valor\":\"4800.0\",\"tipo\":\"double\"},{\"campo\":\"iva\",\"valor\":\"10.0\",\"tipo\":\"double\"},{\"campo\":\"valor_iva\",\"valor\":\"436.0\",\"tipo\":\"double\"},{\"campo\":\"porcentaje_descuento\",\"valor\":\"0.0\",\"tipo\":\"double\"},{\"campo\":\"valor_descuento\",\"valor\":\"0.0\",\"tipo\":\"double\"},{\"campo\":\"item_promocion\",\"valor\":\"0\",\"tipo\":\"int\"}],\"retornaId\":false,\"tabla\":\"item_factura\"}]},\"accion\":\"grabar\"}]},\"accion\":\"ejecutarPaquete\"}");
		System.out.println("Encrypted Str :"+encrStr);
	 }
	 
}
