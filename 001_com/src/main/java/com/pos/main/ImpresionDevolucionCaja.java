/*
 * Builds a plain-text cash refund receipt for one store and refund number, then sends it as bytes
 * to a printer. The constructor does all the work by calling imprimirDevolucionCaja, which loads
 * the company, store, register, city, cashier and refund records through their consultar methods.
 * It then adds header, refund details, origin reference, amount and two signature blocks into one
 * string. Text lines are wrapped or centred by the two ajustarCadena overloads, which share the
 * 40-character width in intTamLinea and the strMargen prefix. The printer is picked from the
 * license settings or the register, and any print failure is written to the LogCaja log.
 */
package com.pos.main;

import com.pos.base.Almacen;
import com.pos.base.Articulo;
import com.pos.base.ArticuloSap;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Ciudad;
import com.pos.base.CodigoArticulo;
import com.pos.base.DevolucionCaja;
import com.pos.base.DevolucionVenta;
import com.pos.base.Empresa;
import com.pos.base.EntidadBancaria;
import com.pos.base.MedioPago;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.Parametro;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

public class ImpresionDevolucionCaja {

    private int idAlmacen;
    private int idCaja;
    private int numero;
    /**
     * Receipt width in characters; both ajustarCadena overloads cut and pad text to this many
     * columns.
     */
    private int intTamLinea = 40;
    private boolean multipleVendedor;
    DevolucionCaja devolucionCaja;
    Empresa empresa;
    Almacen almacen;
    Caja caja;
    Caja cajaFactura;
    DevolucionVenta devolucionVenta;
    Ciudad ciudad;
    NumeracionAutorizada numeracionAutorizada;
    Cajero cajero;
    Usuario usuario;
    Tercero tercero;
    MedioPago medioPago;
    EntidadBancaria entidadBancaria;
    Parametro parametro;
    LogCaja logCaja;
    Articulo articulo;
    ArticuloSap articuloSap;
    CodigoArticulo codigoArticulo;
    LicenciaCaja licenciaCaja;
    /**
     * Prefix put before every receipt line; the left-aligned wrapper also puts it before the last
     * wrapped segment only, not before the full-width segments.
     */
    String strMargen = "";

    // Constructor
    public ImpresionDevolucionCaja(int idAlmacen, int numero) {
        // Stores the keys and prints at once, so creating the object is what produces the receipt.
        this.idAlmacen = idAlmacen;
        this.numero = numero;
        System.out.println("lpq - idAlmacen = " + this.idAlmacen + " numero: " + this.numero);
        imprimirDevolucionCaja();
    }

    private void imprimirDevolucionCaja() {
        licenciaCaja = new LicenciaCaja();
        // Loads the license first because the register id used below comes from it.
        licenciaCaja.obtenerLicenciaCaja();
        String strLinea = "";
        String strCadenaDevolucionCaja = "";
        devolucionCaja = new DevolucionCaja();
        parametro = new Parametro();
        empresa = new Empresa();
        almacen = new Almacen();
        caja = new Caja();
        cajaFactura = new Caja();
        devolucionVenta = new DevolucionVenta();
        ciudad = new Ciudad();
        cajero = new Cajero();
        usuario = new Usuario();
        medioPago = new MedioPago();
        entidadBancaria = new EntidadBancaria();

        // consultar datos de la devolucion y inicializar datos
        empresa.setId(1);
        empresa.consultarEmpresa();
        devolucionCaja.setIdAlmacen(idAlmacen);
        devolucionCaja.setNumero(numero);
        // The refund must be loaded before the store, cashier and origin lookups, since they read
        // its store, cashier and origin fields.
        devolucionCaja.consultarDevolucionCaja();
        almacen.setId(idAlmacen);
        almacen.consultarAlmacen();

        // The register shown is the one this station is licensed as, not one stored on the refund;
        // its printer name is the fallback used further down.
        caja.setId(licenciaCaja.getIdCaja());
        caja.consultarCaja();

        ciudad.setId(almacen.getIdCiudad());
        ciudad.consultarCiudad();

        cajero.setId(devolucionCaja.getIdCajero());
        cajero.consultarCajero();

        // The user is reached through the cashier, so the cashier must be loaded first.
        usuario.setId(cajero.getIdUsuario());
        usuario.consultarUsuario();

        // Enncabezado
        strLinea = ajustarCadena(almacen.getNombre());
        System.err.println("lpq - empresa: " + empresa.getNombre());
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena(empresa.getRepresentanteLegal());
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena("NIT: " + empresa.getNit());
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena(almacen.getDireccion() + " " + ciudad.getNombre());
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena("TEL: " + almacen.getTelefono());
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        // lineas en blanco
        int intLineasBlanco = 1;
        for (int i = 0; i < intLineasBlanco; i++) {
            strCadenaDevolucionCaja += "\n";
        }
        strLinea = "DEVOLUCION EFECTIVO No.: " + devolucionCaja.getNumero();
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        // lineas en blanco
        intLineasBlanco = 1;
        for (int i = 0; i < intLineasBlanco; i++) {
            strCadenaDevolucionCaja += "\n";
        }
        // fecha
        String[] arrayFecha = devolucionCaja.getFecha().split(" ");
        strLinea = "FECHA: " + FuncionesFecha.formatearFecha(arrayFecha[0], "YYYY-mm-dd", "dd/mm/YYYY") + " "
                + arrayFecha[1];
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        // Client lines use the left-aligned wrapper, so short values are kept unpadded rather than
        // centred.
        strLinea = ajustarCadena("DEVUELTO A: " + devolucionCaja.getNombreCliente(), "left");
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena("C.C.: " + devolucionCaja.getDocumentoCliente(), "left");
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena("TELEFONO: " + devolucionCaja.getTelefonoCliente(), "left");
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        // Only one of the three origin branches can match; any other origin value prints no
        // reference line.
        if (devolucionCaja.getOrigen().equals("devolucionVenta")) {
            devolucionVenta = new DevolucionVenta();
            devolucionVenta.setIdAlmacen(idAlmacen);
            // For a merchandise return, the refund's numeroOrigen is the return number, and the
            // return record supplies the register and number of the original invoice.
            devolucionVenta.setNumero(devolucionCaja.getNumeroOrigen());
            devolucionVenta.consultarDevolucionVenta();

            cajaFactura.setId(devolucionVenta.getIdCajaFactura());
            cajaFactura.consultarCaja();
            strLinea = "DEVOLUCION MERCANCIA #: " + almacen.getPrefijo() + "-" + devolucionVenta.getNumero();
            strCadenaDevolucionCaja += strMargen + strLinea + "\n";
            strLinea = "FACTURA ANTERIOR #: " + cajaFactura.getPrefijo() + devolucionVenta.getNumeroFactura();
            strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        }
        if (devolucionCaja.getOrigen().equals("factura")) {
            // For an invoice origin, the register id and invoice number come straight from the
            // refund record.
            cajaFactura.setId(devolucionCaja.getIdCajaFactura());
            cajaFactura.consultarCaja();
            strLinea = "FACTURA ANTERIOR #: " + cajaFactura.getPrefijo() + devolucionCaja.getNumeroFactura();
            strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        }
        if (devolucionCaja.getOrigen().equals("reciboCaja")) {
            Almacen almacenRC = new Almacen();
            // For a cash receipt origin, the id stored in idCajaFactura is looked up as an
            // Almacen, and that store's prefix is printed before the receipt number.
            almacenRC.setId(devolucionCaja.getIdCajaFactura());
            almacenRC.consultarAlmacen();
            strLinea = "BONO ANTERIOR #: " + almacenRC.getPrefijo() + "-" + devolucionCaja.getNumeroFactura();
            strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        }

        // The amount line is not passed through ajustarCadena, so it is never wrapped or centred.
        strLinea = "VALOR DEVOLUCION $: " + UtilNumero.formatearNumero(devolucionCaja.getValor());
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        strLinea = ajustarCadena("OBSERVACIONES: " + devolucionCaja.getDetalle(), "left");
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";

        // Four blank lines leave room to sign above the client's rule.
        for (int i = 0; i < 4; i++) {
            strCadenaDevolucionCaja += "\n";
        }
        // linea de firma del cliente
        strLinea = "";
        // The 30-character signature rule is narrower than the 40-column width, so it is
        // left-aligned.
        for (int i = 0; i < 30; i++) {
            strLinea += "_";
        }
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";

        strLinea = ajustarCadena(devolucionCaja.getNombreCliente(), "left");
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        for (int i = 0; i < 4; i++) {
            strCadenaDevolucionCaja += "\n";
        }

        strLinea = "";
        for (int i = 0; i < 30; i++) {
            strLinea += "_";
        }
        // split para los datos del vendedor

        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        // The cashier's user is read again here to get the document type and number used to find
        // the cashier's name in Tercero.
        usuario = new Usuario();
        usuario.setId(cajero.getIdUsuario());
        usuario.consultarUsuario();
        tercero = new Tercero();
        tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
        tercero.setDocumento(usuario.getDocumento());
        tercero.consultarTercero();
        // The cashier's name goes under the second rule, which makes it the cashier's signature
        // block.
        strLinea = ajustarCadena(tercero.getNombre(), "left");
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        for (int i = 0; i < 6; i++) {
            strCadenaDevolucionCaja += "\n";
        }
        strLinea = "";
        // Two equals signs after six blank lines mark the end of the receipt.
        for (int i = 0; i < 2; i++) {
            strLinea += "=";
        }
        strCadenaDevolucionCaja += strMargen + strLinea + "\n";
        // marcar el reemplazo de caracteres que se comen los jdbc
        strCadenaDevolucionCaja = Cadena.reemplazarTildes(strCadenaDevolucionCaja);

        // imprimir string
        DocFlavor dfDevolucionCaja = DocFlavor.BYTE_ARRAY.AUTOSENSE;

        // ubicar la impresora asociada a la caja
        String nombreImpresora = "";
        licenciaCaja.obtenerLicenciaCaja();
        try {
            // Uses the license's printer name only when it is longer than one character; a shorter
            // name falls back to the register's printer.
            if (licenciaCaja.getImpresora().length() > 1) {
                nombreImpresora = licenciaCaja.getImpresora();
            } else {
                nombreImpresora = caja.getImpresora();
            }
        } catch (Exception e) {
            // Any exception while reading the license printer, such as a null name, also falls
            // back to the register's printer.
            nombreImpresora = caja.getImpresora();
        }

        try {
            byte[] byDevolucionCaja = strCadenaDevolucionCaja.getBytes("UTF-8"); // may throw IOException
            // AUTOSENSE lets the print service work out the format from the UTF-8 bytes; no
            // document attributes are passed.
            Doc doc = new SimpleDoc(byDevolucionCaja, dfDevolucionCaja, null);
            // When the license asks for the default printer, the chosen name is ignored.
            if (licenciaCaja.isImpresoraDefecto()) {
                PrintService psDevolucionCaja = PrintServiceLookup.lookupDefaultPrintService();
                DocPrintJob dpjDevolucionCaja = psDevolucionCaja.createPrintJob();
                dpjDevolucionCaja.print(doc, null);

            } else {
                // Looks printers up by exact name and uses the first match; an empty result makes
                // index 0 throw, which the catch below logs.
                PrintService[] psDevolucionCaja = PrintServiceLookup.lookupPrintServices(null,
                        new HashAttributeSet(
                                new PrinterName(nombreImpresora, null)));
                DocPrintJob dpjDevolucionCaja = psDevolucionCaja[0].createPrintJob();
                dpjDevolucionCaja.print(doc, null);
            }
            System.out.println("lpq - imprimio");
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the constructor returns normally even when
            // nothing printed.
            logCaja = new LogCaja();
            logCaja.escribirLog("logCaja", "Error en impresion ", e);
            System.out.println("lpq - linea: " + strLinea);
        }
    }

    /**
     * Splits text longer than 40 into full 40-character lines and centres the remainder with
     * Cadena.centrarCadena; for 95 characters, intCantLineas is 95 / 40 = 2, giving slices 0-40
     * and 40-80, then 80-95 centred on a third line.
     */
    private String ajustarCadena(String strLinea) {
        String strCadena = "";
        int intTamCadena = strLinea.length();
        int intCantLineas = 0;
        // A string of exactly 40 characters takes the else branch and is centred as one line.
        if (intTamCadena > intTamLinea) {
            intCantLineas = intTamCadena / intTamLinea;
            System.out.println("lpq - tamCadena: " + intTamCadena + " lineas: " + intCantLineas);
            int intSubInicio = 0;
            int intSubFin = 0;
            String separadorLinea = "";
            for (int i = 0; i < intCantLineas; i++) {
                intSubInicio = i * intTamLinea;
                intSubFin = intSubInicio + intTamLinea;
                System.out.println(" lpq - i: " + i + " inicio: " + intSubInicio + " fin: " + intSubFin);
                strCadena += separadorLinea + strLinea.substring(intSubInicio, intSubFin);
                separadorLinea = "\n";
            }
            // centrar el remanente de la ultima linea
            intSubInicio = intSubFin;
            intSubFin = intTamCadena;
            strCadena += separadorLinea + Cadena.centrarCadena(strLinea.substring(intSubInicio, intSubFin),
                    intTamLinea);
        } else {
            // La cadena lleva menos carcteres que el límite
            strCadena = Cadena.centrarCadena(strLinea, intTamLinea);
        }
        return strCadena;
    }

    /**
     * Same wrapping as the centring overload, but without padding: short text is returned
     * unchanged, and the remainder gets strMargen instead of centring; strAlineacion is not read.
     */
    private String ajustarCadena(String strLinea, String strAlineacion) {
        String strCadena = "";
        int intTamCadena = strLinea.length();
        int intCantLineas = 0;
        if (intTamCadena > intTamLinea) {
            intCantLineas = intTamCadena / intTamLinea;
            System.out.println("lpq - tamCadena: " + intTamCadena + " lineas: " + intCantLineas);
            int intSubInicio = 0;
            int intSubFin = 0;
            String separadorLinea = "";
            for (int i = 0; i < intCantLineas; i++) {
                intSubInicio = i * intTamLinea;
                intSubFin = intSubInicio + intTamLinea;
                System.out.println(" lpq - i: " + i + " inicio: " + intSubInicio + " fin: " + intSubFin);
                strCadena += separadorLinea + strLinea.substring(intSubInicio, intSubFin);
                separadorLinea = "\n";
            }
            intSubInicio = intSubFin;
            intSubFin = intTamCadena;
            // For 50 characters, one full slice 0-40 is taken, then a newline, strMargen and
            // characters 40-50.
            strCadena += separadorLinea + strMargen + strLinea.substring(intSubInicio, intSubFin);
        } else {
            // La cadena lleva menos carcteres que el límite
            strCadena = strLinea;
        }
        return strCadena;
    }

    public static void main(String[] args) {
        // Store 1 and refund 22 are used unless exactly two arguments are given.
        int intIdAlmacen = 1;
        int intNumero = 22;
        if (args.length == 2) {
            // Arguments are store id then refund number; non-numeric text makes Integer.parseInt
            // throw NumberFormatException before anything prints.
            intIdAlmacen = Integer.parseInt(args[0]);
            intNumero = Integer.parseInt(args[1]);
        }
        new ImpresionDevolucionCaja(intIdAlmacen, intNumero);
    }
}
