/*
 * Waits 200 milliseconds, then creates a SincronizadorArticulo, calls start() on a new
 * SincronizacionGral and creates an Exportador, in that order.
 */
package com.pos.apl;

public class Main {

    public static void main(String[] args) {
        try {
            int intTiempoEspera = 200;
            System.out.println("lpq - tiempo de espera "+intTiempoEspera);
            Thread.sleep(intTiempoEspera);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SincronizadorArticulo sincronizadorArticulo = new SincronizadorArticulo();

        SincronizacionGral sincronizacionGral = new SincronizacionGral();
        sincronizacionGral.start();


        Exportador exportadorCaja = new Exportador();
    }

}
