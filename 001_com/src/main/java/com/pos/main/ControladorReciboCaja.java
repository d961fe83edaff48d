/*
 * Holds private per-instance fields for a payment record, with amounts as doubles and the due date
 * as a plain string, beside an empty static main.
 */
package com.pos.main;

public class ControladorReciboCaja {
    private int idCaja;
    private int numero;
    private int idCajero;
    private String nombreCliente;
    private int cedulaCliente;
    private String telefonoCliente;
    private String email;
    private String detalle;
    private int idMedioPago;
    private double valorPago;
    private double valorRecibido;
    private double valorCambio;
    private String fechaVencimiento;

    public static void main(String[] args) {
    }
}
