package com.pos.apl;

public class Main {

    public static void main(String[] args) {
        SincronizadorArticulo sincronizadorArticulo = new SincronizadorArticulo();
        sincronizadorArticulo.start();
        new SincronizacionGral();
        new Exportador();
    }
}
