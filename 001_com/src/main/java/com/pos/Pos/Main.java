package com.pos.Pos;

/**
 * Punto de entrada: arranca la importacion de articulos y crea
 * los procesos de importacion por Picking y de exportacion.
 */
public class Main {
	/**
	 * Metodo principal. Instancia los procesos del POS y arranca la importacion de articulos.
	 *
	 * @param args argumentos de linea de comandos (no se usan).
	 */
	public static void main(String[] args) {
		// instanciar clase
		ImportacionArticulo importacionArticulo = new ImportacionArticulo();
		// iniciar proceso
		importacionArticulo.start();
                
		ImportacionPicking importacionPicking = new ImportacionPicking();
		importacionPicking.start();
		Exportacion exportacion = new Exportacion();	
		exportacion.start();
	}
}
