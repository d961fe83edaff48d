/*
 * Creates a SincronizadorArticulo, a SincronizacionGral and an Exportador and calls start() on
 * each in that order.
 */
package com.pos.apl;

public class Main {

    public static void main(String[] args) {
        SincronizadorArticulo sincronizadorArticulo = new SincronizadorArticulo();
        sincronizadorArticulo.start();
        SincronizacionGral sincronizacionGral = new SincronizacionGral();
        sincronizacionGral.start();
        Exportador exportador = new Exportador();
        exportador.start();
    }
}
