/*
 * Handles the point-of-sale invoice flow for one register. It reads configuration flags, looks up
 * the customer and seller names, adds an item to an invoice in progress, and removes items. Adding
 * an item starts a new numbered invoice or extends an existing one, prices the item, and stores
 * the item row. It then runs actualizarValorFactura to add up all item rows and write the invoice
 * totals. The methods share the controller's entity fields and the joResultado object, so one
 * controller instance carries state from call to call.
 */
package com.pos.main;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.base.Articulo;
import com.pos.base.Caja;
import com.pos.base.Cliente;
import com.pos.base.CodigoArticulo;
import com.pos.base.DataBase;
import com.pos.base.Factura;
import com.pos.base.ItemFactura;
import com.pos.base.ListaPrecioAlmacen;
import com.pos.base.ListaPrecioArticulo;
import com.pos.base.ListaPrecioArticuloSap;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.Parametro;
import com.pos.base.Presentacion;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.base.Vendedor;
import com.pos.util.LicenciaCaja;
import com.pos.util.UtilNumero;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ControladorFactura {
    
    /**
     * Consumption-charge settings, set from outside through the setters. After IVA is worked out,
     * grabarItemFactura adds valorINC to the unit price and to the line total for every item whose
     * idArticulo equals idArticuloINC.
     */
    private int idArticuloINC;
    private double valorINC;
    
    /**
     * Working entities that each method replaces with fresh instances before use. They hold
     * whatever the last call loaded until the next call overwrites them.
     */
    Factura factura;
    ItemFactura itemFactura;
    Cliente cliente;
    Tercero tercero;
    Parametro parametro;
    NumeracionAutorizada numeracionAutorizada;
    LicenciaCaja licenciaCaja;
    Caja caja;
    ListaPrecioAlmacen listaPrecioAlmacen;
    ListaPrecioArticulo listaPrecioArticulo;
    private Vendedor vendedor;
    private Usuario usuario;
    /**
     * Created once per controller and returned by consultarParametros, buscarCliente,
     * buscarVendedor and eliminarItemFactura. Keys from earlier calls stay in the returned object
     * unless a later call writes over them.
     */
    JSONObject joResultado = new JSONObject();
    private Presentacion presentacion;
       
    /**
     * Because idArticuloINC starts at 0, the consumption charge applies only to an item whose
     * idArticulo is 0 until setIdArticuloINC is called.
     */
    public ControladorFactura() {
        this.idArticuloINC = 0;
        this.valorINC = 0;        
    }
    
    
    /**
     * Reads the multipleVendedorXFactura parameter. That flag decides whether the seller comes
     * from the invoice header or from each item in grabarItemFactura and actualizarValorFactura.
     */
    public JSONObject consultarParametros() {
        
        boolean multipleVendedor = false;
        
        parametro = new Parametro();
        parametro.setParametro("multipleVendedorXFactura");
        parametro.consultarParametro();
        
        multipleVendedor = false;
        // Only the exact lowercase text "true" turns the flag on; "TRUE" or any other value leaves
        // it false.
        if (parametro.getValor().equals("true")) {
            multipleVendedor = true;
        }
        
        joResultado.put("multipleVendedor", multipleVendedor );
        
        return joResultado;
                
    }
    
    /**
     * Loads the customer by document type and number, then returns the name of the matching
     * third-party record for display.
     */
    public JSONObject buscarCliente(String idTipoDocumento, long documento) {
        
        // Busca documento cliente en los terceros... si existe, toma el nombre como cliente
        cliente = new Cliente();
        tercero = new Tercero();
        
        cliente.setIdTipoDocumento(idTipoDocumento);
        cliente.setDocumento(documento);
        // The lookup result is judged by what the Cliente object holds afterwards, not by a return
        // value.
        cliente.consultarCliente();
        
        // Traigo datos de tercero para el cliente
        if (cliente.getDocumento() > 0 && cliente.getIdTipoDocumento().length() > 0) {
        
            tercero.setIdTipoDocumento(cliente.getIdTipoDocumento());
            tercero.setDocumento(cliente.getDocumento());
            tercero.consultarTercero();
            
            // Respuesta para mostrar en pantalla
            joResultado.put("resultado", true);        
            // The name comes from Tercero, looked up with the document values the Cliente
            // returned, not with the raw arguments.
            joResultado.put("nombre", tercero.getNombre());
        
        } else {
            
            // Respuesta para mostrar en pantalla
            joResultado.put("resultado", false);        
            joResultado.put("mensaje", "Debe ingresar un cliente válido");
        
        }
        
        return joResultado;
        
    }
    
    /**
     * Looks up a seller by code and resolves the display name through seller, then user, then
     * third-party record. strIdUsuario is the cashier currently logged in.
     */
    public JSONObject buscarVendedor(int codigoVendedor, String strIdUsuario) {
        
        // Busca el vendedor por codigo... si existe, toma el nombre de su tercero
        vendedor = new Vendedor();
        usuario = new Usuario();
        tercero = new Tercero();
        
        vendedor.setCodigo(codigoVendedor);
        vendedor.buscarVendedorXCodigo();
        
        // A code of 0 or below after the lookup means no seller was found.
        if (vendedor.getCodigo() > 0) {
            
            parametro = new Parametro();
            parametro.setParametro("cajeroVendedorSimultaneo");
            parametro.consultarParametro();
            
            // Only when cajeroVendedorSimultaneo is exactly "false" may the logged-in cashier not
            // also be the seller. Any other value skips this check.
            if (parametro.getValor().equals("false")) { // si esta en false no debe permitir que vendedor sea cajero actual
                // Both ids are upper-cased before comparing, so "ana" and "ANA" count as the same
                // user.
                if (vendedor.getIdUsuario().toUpperCase().equals(strIdUsuario.toUpperCase())) {
                    // Respuesta para mostrar en pantalla
                    joResultado.put("resultado", false);        
                    joResultado.put("mensaje", "El cajero en turno no puede tener ventas a su nombre");
                    return joResultado;
                }
            }
            
            // Chain: the seller's user id loads the Usuario, whose document type and number then
            // load the Tercero that holds the name.
            usuario.setId(vendedor.getIdUsuario());
            usuario.consultarUsuario();
        
            // Traigo datos de tercero para el vendedor
            tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
            tercero.setDocumento(usuario.getDocumento());
            tercero.consultarTercero();

            // Respuesta para mostrar en pantalla
            joResultado.put("resultado", true);        
            // idVendedor is the seller's internal id, not the code typed in. Callers pass it back
            // as idVendedor when saving items.
            joResultado.put("idVendedor", vendedor.getId());        
            joResultado.put("nombre", tercero.getNombre());
        
        } else {
            
            // Respuesta para mostrar en pantalla
            joResultado.put("resultado", false);        
            joResultado.put("mensaje", "Debe ingresar un vendedor válido");
        
        }
        
        return joResultado;
        
    }
    
    
    public JSONObject traerMedioPago(){
        return null;
    }
        
    /**
     * Adds one item to an invoice. It sets up the invoice header, either opens a new numbered
     * invoice ("grabar") or finds the next item number of an existing one ("editar"), checks the
     * invoice is still in "proceso", and works out the item price, discount and IVA. It then
     * stores the item and recalculates the invoice totals. On success it returns
     * actualizarValorFactura's response, extended with joItemFacturaActualizado.
     */
    public JSONObject grabarItemFactura(JSONObject joParametros) {
        
        System.out.println("lpq - guardando factura: " + joParametros);
        
        JSONObject joFactura = new JSONObject();
        JSONObject joItemFactura = new JSONObject();
        JSONObject joResultadoFac = new JSONObject();
        JSONObject joResultadoNA = new JSONObject();
        JSONObject joResultadoIF = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joConsultaItemFactura = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        // Both stay 0 when accion is neither "grabar" nor "editar".
        long numeroFactura = 0; // para el caso minimo es numero 1
        int item = 0; // para el caso minimo es item 1        
        
        /* Fecha y hora de la factura. El sistema es 24 horas. */
        int    mes = 0;
        int    dia = 0;
        Calendar fechaActual = new GregorianCalendar();           
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12.
        mes = fechaActual.get(Calendar.MONTH) + 1 ;
        dia = fechaActual.get(Calendar.DATE) ;
        
        String stMes = Integer.toString(mes);
        if(mes < 10){
            stMes = "0" + mes;
        }
        String stDia = Integer.toString(dia);
        if(dia < 10){
            stDia = "0" + dia;
        }
        
        // Gives yyyyMMdd; for example month 3 and day 5 become "03" and "05" after the four-digit
        // year.
        String fechaFactura = Integer.toString(fechaActual.get(Calendar.YEAR)) + stMes + stDia;
        
        int hora  = fechaActual.get(Calendar.HOUR_OF_DAY);
        int minuto  = fechaActual.get(Calendar.MINUTE);
        int segundo  = fechaActual.get(Calendar.SECOND);
        
        String stHora = Integer.toString(hora);
        if(hora < 10){
            stHora = "0" + hora ;
        }
        
        String stMinuto = Integer.toString(minuto);
        if(minuto < 10){
            stMinuto = "0" + minuto ;
        }
        
        String stSegundo = Integer.toString(segundo);
        if(segundo < 10){
            stSegundo = "0" + segundo;
        }
        
        // Uses HOUR_OF_DAY, so hour 9 gives "09" and 21 stays "21", for example "09:07:03".
        String horaFactura = stHora + ":" + stMinuto + ":" + stSegundo;
        
        // Datos Item Factura
        joFactura = (JSONObject) joParametros.get("joFactura");
        joItemFactura = (JSONObject) joParametros.get("joItemFactura");
        
        String accionFactura = (String) joFactura.get("accion");
        // Each (int), (long), (double) or (boolean) cast unboxes the exact wrapper type. A value
        // stored as Long where Integer is expected throws ClassCastException. JSONParser from
        // json-simple turns every integer into Long, so these maps must be built with matching
        // wrapper types.
        int idCaja = (int) joFactura.get("idCaja");
        int idCajero = (int) joFactura.get("idCajero");
        String idTipoDocumento = (String) joFactura.get("idTipoDocumento");
        long documento = (long) joFactura.get("documento");
        boolean multipleVendedor = (boolean) joFactura.get("multipleVendedor");        
        
        int idVendedor = 0;
        // With multiple sellers the header idVendedor is not read and stays 0; the seller comes
        // from each item further down.
        if(!multipleVendedor){ // si viene multipleVendedor en false se debe obtener el idVendedor
            idVendedor = (int) joFactura.get("idVendedor");
        }
        
        // The register is loaded first because its idAlmacen fills the invoice and selects the
        // price list further down.
        caja = new Caja();
        caja.setId(idCaja);
        caja.consultarCaja();
        
        factura = new Factura();
        factura.setIdCaja(idCaja);
        factura.setIdCajero(idCajero);
        factura.setFecha(fechaFactura);
        factura.setHora(horaFactura);
        factura.setIdTipoDocumento(idTipoDocumento);
        factura.setDocumento(documento);
        factura.setIdVendedor(idVendedor);
        factura.setIdAlmacen(caja.getIdAlmacen());
        
        // INICIO GRABADO ITEM
        if(accionFactura.equals("grabar")){
            
            // Si se trata de nueva factura obtengo la numeracion disponible para la factura            
            numeracionAutorizada = new NumeracionAutorizada(); 
            numeracionAutorizada.setIdCaja(idCaja);
            // Loads the active numbering range for this register; its id and rangoFinal are used
            // after the invoice is saved.
            numeracionAutorizada.buscarNumeracionActivaNumeracionAutorizada(); // Obtengo la numeracion
                       
            // Calculo la numeracion para la factura
            JSONObject joNumeroFactura = factura.calcularNumeroSiguienteFactura(); // Obtengo la ultima factura y le sumo 1
            
            if ((boolean) joNumeroFactura.get("resultado")) {
                numeroFactura = (long) joNumeroFactura.get("numeroSiguiente");
            }
            
            factura.setIdNumeracionAutorizada(numeracionAutorizada.getId());
        
            // A number of 0 means no usable numbering, so the request is rejected before anything
            // is written.
            if (numeroFactura == 0) {
                System.err.println("lpq - no existe numeracion");
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Numeración no autorizada"); 
                return joRespuesta;
            }            

            item = 1;
            System.out.println("lpq - numero: " + numeroFactura);
            factura.setNumero(numeroFactura);
            
            
            // Refuses a number that already has an invoice, so two invoices never share one number
            // under this register.
            JSONObject joFacExis = factura.consultarFactura();
            
            if ((boolean)joFacExis.get("resultado")) {
                System.err.println("lpq - factura existente");
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Factura existente. Verifique la numeración autorizada");
                return joRespuesta;
            }
        
            // Grabo la factura
            joResultadoFac = factura.grabarFactura();  
            if (!(boolean) joResultadoFac.get("resultado")) {
                return joResultadoFac;
            }            
            
            numeracionAutorizada.setNumeroActual(numeroFactura);
                
            // When the number just used equals rangoFinal, for example 5000 with a range ending at
            // 5000, the range is marked "agotada".
            if(numeroFactura == numeracionAutorizada.getRangoFinal()){
                numeracionAutorizada.setEstado("agotada"); // Por si el numero de la factura es el rango final
            }
            
            // Actualizo la numeracion
            joResultadoNA = numeracionAutorizada.actualizarNumeracionAutorizada();
            if (!(boolean) joResultadoNA.get("resultado")) {
                return joResultadoNA;
            }            
            
        }else if (accionFactura.equals("editar")) {
            
            // Si se trata de una factura con items calculo el numero siguiente del item a agregar
            numeroFactura = (long) joFactura.get("numeroFactura");
            factura.setNumero(numeroFactura);
        
            itemFactura = new ItemFactura();
            itemFactura.setIdCaja(idCaja);
            itemFactura.setNumero(numeroFactura);   
            
            joConsultaItemFactura = itemFactura.calcularItemSiguienteItemFactura(); // Verifico si hay item en la factura
            
            System.out.println("lpq - joConsultaItemFactua: " + joConsultaItemFactura.toString());
            
            if (!(boolean) joConsultaItemFactura.get("resultado")) {
                return joConsultaItemFactura;
            }

            // The next free item position for this register and invoice. The first item of a new
            // invoice is always 1.
            item = (int) joConsultaItemFactura.get("itemSiguiente"); // Si hay item traigo el siguiente si no, es 1
        }
        
        // Reloads the stored invoice in both modes so its estado can be checked.
        factura.consultarFactura();
        
        // Items may be added only while estado is "proceso"; any other state blocks changes to the
        // invoice.
        if(!factura.getEstado().equals("proceso")){
            System.err.println("lpq - factura liquidada");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Esta factura ya fue liquidada. No puede adicionar ítems");
            return joRespuesta;
        }
        
        int idArticulo = (int) joItemFactura.get("idArticulo");
        String codigoArticulo = (String) joItemFactura.get("codigoArticulo");
        int idPresentacion = (int) joItemFactura.get("idPresentacion");
        double cantidad = (double) joItemFactura.get("cantidad");        
        double valorUnitario = (double) joItemFactura.get("valorUnitario");
        double valorDescuentoItem = (double) joItemFactura.get("valorDescuentoItem");
        double porcentajeDescuentoItem = (double) joItemFactura.get("porcentajeDescuentoItem");
        double cantidadPromocion = (double) joItemFactura.get("cantidadPromocion");
        double porcentajeIva = (double) joItemFactura.get("porcentajeIva");
        int idBaseIva = (int) joItemFactura.get("idBaseIva");
        double valorItem = 0;
        double valorBruto = 0;
        double valorIva = 0; 
        
        // In multiple-seller mode each item carries its own seller, and that seller is stored on
        // the item row.
        if(multipleVendedor){ // si viene multipleVendedor = true se debe obtener el idVendedor del item
            idVendedor = (int) joItemFactura.get("idVendedor");
        }
        
        double cantidadUnidadMedida = 0;
        double valorUnidad = 0;
        
        parametro = new Parametro();
        parametro.setParametro("precioPresentacion");
        parametro.consultarParametro();
        
        // With precioPresentacion "true", the request price is per presentation and equivalencia
        // converts it to base units. Example: a 12-unit pack at 24000 gives valorUnidad 2000 and
        // cantidadUnidadMedida 12 per pack sold.
        if(parametro.getValor().equals("true")){ // el precio se toma por presentacion
        
            presentacion = new Presentacion();
            presentacion.setId(idPresentacion);
            presentacion.consultarPresentacion();

            double equivalencia = presentacion.getEquivalencia();
            System.out.println("lpq - equivalencia: " + equivalencia);
            cantidadUnidadMedida = cantidad * equivalencia;
            valorUnidad = valorUnitario / equivalencia;

            boolean blCalculaIva = true;
            // A zero price skips adding IVA, and valorUnidad is reset to the request value.
            if(valorUnitario == 0){ // Sin valor unitario no se calcula el iva
                blCalculaIva = false;
                valorUnidad = (double) joItemFactura.get("valorUnitario");
            }

            parametro = new Parametro();
            parametro.setParametro("ivaIncluidoPrecioArticulo");
            parametro.consultarParametro();

            // If prices exclude IVA, the tax is added per unit and then scaled back up. With 2000
            // and 19 percent, valorUnidad becomes 2380 and valorUnitario 2380 × 12 = 28560.
            if(parametro.getValor().equals("false") && blCalculaIva){
                // Si el valor unitario no incluye el iva, debe calcularlo
                double valorIvaTmp = valorUnidad * porcentajeIva / 100;
                valorUnidad = valorUnidad + valorIvaTmp;
            }
            valorUnitario = valorUnidad * equivalencia;

        }else{ // si la venta se hace por unidades
            
        
            // Obtengo id articulo a partir de su codigo
            CodigoArticulo codigoArticulo2 = new CodigoArticulo();
            codigoArticulo2.setCodigo(codigoArticulo);
            // Unit sales look the article up by its code. That id is used only to check the
            // article exists; the price lookups below use idArticulo from the request.
            int idArticuloProv = codigoArticulo2.buscarIdArticulo();
            
            // Consulto primeramente si el articulo existe en BD sql
            Articulo articulo = new Articulo();
            articulo.setId(idArticuloProv);
            joResultado = articulo.consultarArticulo();            
            
            if((boolean) joResultado.get("resultado")){ // si existe el articulo se arma de esta forma
            
                // Obtengo la lista de precio del almacen para el precio del articulo
                listaPrecioAlmacen = new ListaPrecioAlmacen();
                listaPrecioAlmacen.setIdAlmacen(caja.getIdAlmacen());
                listaPrecioAlmacen.buscarListaPrecioXAlmacen();            

                listaPrecioArticulo = new ListaPrecioArticulo();
                if(listaPrecioAlmacen.getIdListaPrecio() > 0){
                    listaPrecioArticulo.setIdListaPrecio(listaPrecioAlmacen.getIdListaPrecio());
                }else{
                    listaPrecioAlmacen.setIdListaPrecio(1); // Lista por defecto
                    listaPrecioArticulo.setIdListaPrecio(1); // Lista por defecto
                }
                listaPrecioArticulo.setIdArticulo(idArticulo);            
                listaPrecioArticulo.setCantidad(cantidad); 

                JSONObject joResultadoLPA = listaPrecioArticulo.buscarPrecioListaPrecioArticulo(); 
                
                // If a warehouse-specific list (id above 1) has no price for this article and
                // quantity, the lookup is repeated once against list 1.
                if(!((boolean) joResultadoLPA.get("resultado")) && listaPrecioArticulo.getIdListaPrecio() > 1){ // si no existe precio en la lista
                    listaPrecioArticulo.setIdListaPrecio(1); // Por si acaso no existe precio para una lista especifica se usará la 1
                    joResultadoLPA = listaPrecioArticulo.buscarPrecioListaPrecioArticulo();
                }                

                valorUnitario = listaPrecioArticulo.getPrecio();
                cantidadUnidadMedida = cantidad;
            
            }else{ // de lo contrario (no se encuentra en BD sql) busca el precio en SAP
        
 
                // Cuando la venta es por unidades busco el precio en SAP
                ListaPrecioArticuloSap listaPrecioArticulo = new ListaPrecioArticuloSap();

                listaPrecioArticulo.setIdArticulo(idArticulo);            
                listaPrecioArticulo.setCantidad(cantidad); 

                listaPrecioArticulo.buscarPrecioListaPrecioArticulo(); 

                valorUnitario = listaPrecioArticulo.getPrecio();
                System.err.println("lpq - valorUnitario...: " + valorUnitario);
                cantidadUnidadMedida = cantidad;
         
            }
        
            boolean blCalculaIva = true;
            // A zero price from the lookup means no price was found. The manually entered request
            // price is used instead, and IVA is not added to it.
            if(valorUnitario == 0){ // Si el valor me lleva 0 (no obtiene precio, y ha indicado uno manual)
            
                blCalculaIva = false;
                valorUnitario = (double) joItemFactura.get("valorUnitario");
            }
            
            parametro = new Parametro();
            parametro.setParametro("ivaIncluidoPrecioArticulo");
            parametro.consultarParametro();
        
            // When prices already include IVA they are used as they are. Otherwise IVA is added
            // only to a looked-up price; for example 10000 at 19 percent becomes 11900.
            if(parametro.getValor().equals("true")){ // Si el valor unitario viene incluido el iva
            
                valorUnidad = valorUnitario;
            }else if(blCalculaIva){ // Si obtiene el precio de la tabla precios y no incluye el iva
            
                // Si el valor unitario no incluye el iva, debe calcularlo
                double valorIvaTmp = valorUnitario * porcentajeIva / 100;
                valorUnitario = valorUnitario + valorIvaTmp;
                System.err.println("lpq - valorIvaTmp: " + valorIvaTmp + " valorUnitario: " + valorUnitario + " porcentajeIva: " + porcentajeIva);
            }            
            
            valorUnidad = valorUnitario;
        }
        
        // valorUnidad is kept with 10 decimals. valorUnitario is passed 0, and the discount and
        // totals below all use this rounded value.
        valorUnidad = UtilNumero.redondearDecimal(valorUnidad, 10); // Redondeo a 10 decimales
        valorUnitario = UtilNumero.redondearDecimal(valorUnitario, 0);

        // A cantidadPromocion of 0 applies the percentage to every unit. Example: 28560 at 10
        // percent for 2 units gives a discount of 5712.
        if(cantidadPromocion == 0){ // si no tiene cantidad para aplicar promocion el descuento se aplica a todas las cantidades
            valorDescuentoItem = (valorUnitario * porcentajeDescuentoItem / 100) * cantidad;
        }else{
            // Below the promotion threshold, such as 2 units against a threshold of 3, both the
            // discount value and percentage are zeroed, so the stored item shows no discount.
            if(cantidad >= cantidadPromocion){
                valorDescuentoItem = (valorUnitario * porcentajeDescuentoItem / 100) * cantidad;
            }else{
                valorDescuentoItem = 0;
                porcentajeDescuentoItem = 0;
            }
        }
        
        // The line total includes IVA, and IVA is extracted from it. Example: 57120 − 5712 =
        // 51408; 51408 / 1.19 = 43200 base, leaving 8208 IVA.
        valorItem = (cantidad * valorUnitario) -valorDescuentoItem;
        valorItem = UtilNumero.redondearDecimal(valorItem, 0);
        valorBruto = valorItem / (1 + (porcentajeIva / 100));
        valorIva = valorItem - valorBruto;

        // Revisar si el articulo es INC con el fin de agregar impoconsumo al valor unitario/item
        if(idArticulo == idArticuloINC){
            valorUnitario = valorUnitario + valorINC;
            valorItem = valorItem + (valorINC * cantidad);
        }

        // Actualizo los datos del item para ser mostrados
        JSONObject joItemFacturaActualizado = new JSONObject();
        
        joItemFacturaActualizado.put("valorUnitario", valorUnitario);
        joItemFacturaActualizado.put("valorItem", valorItem);
        joItemFacturaActualizado.put("valorDescuentoItem", valorDescuentoItem);
        joItemFacturaActualizado.put("porcentajeDescuentoItem", porcentajeDescuentoItem);
        
        // Guardo los datos del item
        itemFactura = new ItemFactura();
        itemFactura.setIdCaja(idCaja);
        itemFactura.setNumero(numeroFactura);
        itemFactura.setItem(item);
        itemFactura.setIdVendedor(idVendedor);
        itemFactura.setIdArticulo(idArticulo);
        itemFactura.setCodigoArticulo(codigoArticulo);
        itemFactura.setIdPresentacion(idPresentacion);
        itemFactura.setCantidadPresentacion(cantidad);
        itemFactura.setCantidadUnidadMedida(cantidadUnidadMedida);
        itemFactura.setValorPresentacion(valorUnitario);
        itemFactura.setValorUnidad(valorUnidad);
        itemFactura.setValorItem(valorItem);
        itemFactura.setIdBaseIva(idBaseIva);
        itemFactura.setValorIva(valorIva);
        itemFactura.setValorDescuento(valorDescuentoItem);// el valor descuento es real para factura
        itemFactura.setPorcentajeDescuento(porcentajeDescuentoItem);
        itemFactura.setItemPromocion(0);
        itemFactura.setCantidadUMDevuelta(0);
        itemFactura.setCantidadPresDevuelta(0);
        
        // Se llama a guardar el item
        joResultadoIF = itemFactura.grabarItemFactura();
        if (!(boolean) joResultadoIF.get("resultado")) {
            return joResultadoIF;
        }        
        
        // INICIO ACTUALIZAR VALOR FACTURA
        
        joParametros = new JSONObject();
        joParametros.put("idCaja", idCaja);
        joParametros.put("numero", numeroFactura);
        joParametros.put("idTipoDocumento", idTipoDocumento);
        joParametros.put("documento", documento);
        joParametros.put("idVendedor", idVendedor);
        joParametros.put("multipleVendedor", multipleVendedor);
        
        // Después que ha guardado el ITEM FACTURA debe mirar el valor a asignar a la FACTURA
        joRespuesta = actualizarValorFactura(joParametros);
        
        // The recalculated line values are attached to the totals response even when
        // actualizarValorFactura returns its own failure object.
        joRespuesta.put("joItemFacturaActualizado", joItemFacturaActualizado);
        
        System.out.println("lpq - joResultado en grabarItemFactura: " + joRespuesta);
        
        // FIN ACTUALIZAR VALOR FACTURA
        
        return joRespuesta;
    }
    
    /**
     * Adds up every item row of the invoice and writes the totals to the invoice header. It
     * returns totalFactura, totalIva, totalDescuento and numeroFactura. The map must carry idCaja
     * (int), numero (long), idTipoDocumento, documento (long) and multipleVendedor, plus
     * idVendedor (int) when multipleVendedor is false.
     */
    public JSONObject actualizarValorFactura(JSONObject joParametros) {
        
       JSONObject joTotalItemFactura = new JSONObject();
       JSONObject joActualizacionTotalFactura = new JSONObject();
       JSONObject joRespuesta = new JSONObject();
       
       // Replaces the controller's factura and itemFactura fields; after this call they describe
       // only the invoice being totalled.
       itemFactura = new ItemFactura();
       factura = new Factura();
       
       itemFactura.setIdCaja((int) joParametros.get("idCaja"));
       itemFactura.setNumero((long) joParametros.get("numero"));
        
       factura.setIdCaja((int) joParametros.get("idCaja"));
       factura.setNumero((long) joParametros.get("numero"));
       factura.setIdTipoDocumento((String) joParametros.get("idTipoDocumento"));
       factura.setDocumento((long) joParametros.get("documento"));
       
       // The header seller is set only in single-seller mode; with multiple sellers the update
       // runs without one.
       if(!(boolean) joParametros.get("multipleVendedor")){ // si viene multipleVendedor en false 
           factura.setIdVendedor((int) joParametros.get("idVendedor"));
       }
        
        // Tomo el total de la Factura y actualizo dicho valor en Factura        
        joTotalItemFactura = itemFactura.calcularTotalItemFactura();
        
        System.out.println("lpq - joTotalItemFactura: " + joTotalItemFactura);
        
        if((boolean) joTotalItemFactura.get("resultado")){
            
            // The totals arrive as strings and are parsed here. A missing or non-numeric value
            // throws NumberFormatException, which this method does not catch.
            double totalFactura  = Double.parseDouble((String) joTotalItemFactura.get("totalItem"));
            double totalIva = Double.parseDouble((String) joTotalItemFactura.get("totalIva"));
            double totalDescuento = Double.parseDouble((String) joTotalItemFactura.get("totalDescuento"));
            
            factura.setValorFactura(totalFactura);
            factura.setValorIva(totalIva);
            factura.setValorDescuento(totalDescuento);
        
            // A failed header update returns the Factura result as is, without the totals keys.
            JSONObject joResultadoFac = factura.actualizarValorFactura();
            if (!(boolean) joResultadoFac.get("resultado")) {
                return joResultadoFac;
            }  
            
            System.out.println("lpq - joActualizacionTotalFactura: " + joActualizacionTotalFactura.toString());
            
            joRespuesta.put("totalFactura", totalFactura);
            joRespuesta.put("totalIva", totalIva);
            joRespuesta.put("totalDescuento", totalDescuento);
        
        }else{ 
            
            // When no totals can be computed, for example after the last item is removed, the
            // response carries zeros. Nothing is written to the header in that case, yet resultado
            // is still true.
            joRespuesta = new JSONObject();
            joRespuesta.put("totalFactura", 0.0);
            joRespuesta.put("totalIva", 0.0);
            joRespuesta.put("totalDescuento", 0.0);
            
        }
        
        joRespuesta.put("resultado", true);
        joRespuesta.put("numeroFactura", factura.getNumero());
        
        System.out.println("lpq - joResultado calcularValorFactura: " + joRespuesta.toString());    
        
        // FIN ACTUALIZAR FACTURA
        
        return joRespuesta;
                
    }
    
    /**
     * Computes the same totals as actualizarValorFactura but writes them using the license's
     * connection mode: direct database access or the PosWS web service. It stores its result in
     * the shared joResultado field. Unlike actualizarValorFactura, it expects numero and documento
     * as Integer values.
     */
    public JSONObject actualizarValorFacturaBad(JSONObject joParametros) {
        
       JSONObject joTotalItemFactura = new JSONObject();
       JSONObject joActualizacionTotalFactura = new JSONObject();
       itemFactura = new ItemFactura();
       factura = new Factura();
       
       itemFactura.setIdCaja((int) joParametros.get("idCaja"));
       itemFactura.setNumero((int) joParametros.get("numero"));
       
       factura.setIdCaja((int) joParametros.get("idCaja"));
       factura.setNumero((int) joParametros.get("numero"));
       factura.setIdTipoDocumento((String) joParametros.get("idTipoDocumento"));
       factura.setDocumento((int) joParametros.get("documento"));
       
       if(!(boolean) joParametros.get("multipleVendedor")){ // si viene multipleVendedor en false 
           factura.setIdVendedor((int) joParametros.get("idVendedor"));
       }
        
        // Tomo el total de la Factura y actualizo dicho valor en Factura        
        joTotalItemFactura = itemFactura.calcularTotalItemFactura();
        
        System.out.println("lpq - joTotalItemFactura: " + joTotalItemFactura);
        
        if((boolean) joTotalItemFactura.get("resultado")){
            
            double totalFactura  = Double.parseDouble((String) joTotalItemFactura.get("totalItem"));
            double totalIva = Double.parseDouble((String) joTotalItemFactura.get("totalIva"));
            double totalDescuento = Double.parseDouble((String) joTotalItemFactura.get("totalDescuento"));
            
            factura.setValorFactura(totalFactura);
            factura.setValorIva(totalIva);
            factura.setValorDescuento(totalDescuento);
        
            // Factura builds the update request as JSON. Its jsonParametros part goes to the
            // database path, while the whole object is sent as text to the web service.
            joActualizacionTotalFactura = factura.armarJsonActualizarValorFactura();
            
            System.out.println("lpq - joActualizacionTotalFactura: " + joActualizacionTotalFactura.toString());
            
            JSONObject joLC = new JSONObject();
        
            licenciaCaja = new LicenciaCaja();
            // The register license supplies conexionCaja and, for database mode, the type, name,
            // credentials, host and port of the target database.
            joLC = licenciaCaja.obtenerLicenciaCaja(); 
            
            if(joLC.get("conexionCaja").equals("BD")){ // si la conexión es por BD se actualiza directamente
            
                try {
                    
                    DataBase dataBase = new DataBase((String) joLC.get("tipoBD"),
                                (String) joLC.get("nombreBD"),
                                (String) joLC.get("usuarioBD"),
                                (String) joLC.get("passwordBD"),
                                (String) joLC.get("hostBD"),
                                (int) joLC.get("puertoBD")
                            );       
                    // The second argument passed to actualizarGeneral is true; its meaning is
                    // defined by DataBase.
                    joResultado = dataBase.actualizarGeneral((JSONObject) joActualizacionTotalFactura.get("jsonParametros"), true);
                    System.out.println("lpq - joRespuesta actualizarValorFacturaBad: " + joResultado.toString());    
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    joResultado = new JSONObject();
                    joResultado.put("resultado", false);
                    joResultado.put("mensaje", "Error en actualizacion factura");
                    return joResultado;
                }
            }else{ // si no, se conecta por WS
                
           
                PosWSServiceLocator slWSPos = null;
                PosWS posWS = null;
                try {
                    
                    slWSPos = new PosWSServiceLocator();
                    posWS = slWSPos.getPosWSPort();
                    
                    // Forma de llamar para pasar parametros en JSONObject
                    String strRespuesta = posWS.WSPos("general",joActualizacionTotalFactura.toString());
                    joResultado =  (JSONObject) new JSONParser().parse(strRespuesta);
                
                } catch (Exception e) {
                    System.out.println("lpq - error en actualizacion factura");
                    e.printStackTrace();
                    joResultado = new JSONObject();
                    joResultado.put("resultado", false);
                    joResultado.put("mensaje", "Error en actualizacion factura");
                    return joResultado;
                }


                
            }
            
            // After either write path, the response is rebuilt so that only the totals and the
            // keys below are returned.
            joResultado = new JSONObject();
            joResultado.put("totalFactura", totalFactura);
            joResultado.put("totalIva", totalIva);
            joResultado.put("totalDescuento", totalDescuento);
        
        }else{
            
            joResultado = new JSONObject();
            joResultado.put("totalFactura", 0.0);
            joResultado.put("totalIva", 0.0);
            joResultado.put("totalDescuento", 0.0);
            
        }
        
        joResultado.put("resultado", true);
        joResultado.put("numeroFactura", factura.getNumero() );
        
        System.out.println("lpq - joResultado calcularValorFactura: " + joResultado);    
        
        // FIN ACTUALIZAR FACTURA
        
        return joResultado;
                
    }
    
    /**
     * Deletes one item line from an invoice that is still in "proceso" and, when the delete
     * succeeds, recalculates the invoice totals. The same joParametros goes on to
     * actualizarValorFactura, so it also needs idTipoDocumento, documento, multipleVendedor and
     * idVendedor. An item (int) key selects the line.
     */
    public JSONObject eliminarItemFactura(JSONObject joParametros) {
        
        JSONObject joRespuesta = new JSONObject();
        
        factura = new Factura();
        factura.setIdCaja((int) joParametros.get("idCaja"));
        factura.setNumero((long) joParametros.get("numero"));
        factura.consultarFactura();
        
        // Liquidated invoices keep all their lines; only invoices in "proceso" allow deletion.
        if(!factura.getEstado().equals("proceso")){
            System.err.println("lpq - factura liquidada");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Esta factura ya fue liquidada. No puede eliminar ítems");
            return joRespuesta;
        }
        
        itemFactura = new ItemFactura();
        itemFactura.setIdCaja((int) joParametros.get("idCaja"));
        itemFactura.setNumero((long) joParametros.get("numero"));
        itemFactura.setItem((int) joParametros.get("item"));
        
        joResultado = itemFactura.eliminarItemFactura();
        // Comparing the text of resultado accepts both a Boolean true and the string "true"; any
        // other outcome returns the delete result unchanged.
        if(joResultado.get("resultado").toString().equals("true")){
            joResultado = actualizarValorFactura(joParametros);
        }
        
        return joResultado;
        
    }
    
    /**
     * Reads idCaja and numero as Integer values. Only when both are positive does it load an
     * invoice for the register into the factura field.
     */
    public JSONObject consultarFactura(JSONObject joParametros) {
        
        int idCaja = (int) joParametros.get("idCaja");
        int numero = (int) joParametros.get("numero");
        
        if(idCaja > 0 && numero > 0){
            factura = new Factura();
            factura.setIdCaja(idCaja);
            factura.consultarFactura();
        }
        
        return null;
    }

    /**
     * Paired with valorINC; together they decide which article receives the consumption charge in
     * grabarItemFactura and how much is added per unit.
     */
    public int getIdArticuloINC() {
        return idArticuloINC;
    }

    public void setIdArticuloINC(int idArticuloINC) {
        this.idArticuloINC = idArticuloINC;
    }

    public double getValorINC() {
        return valorINC;
    }

    public void setValorINC(double valorINC) {
        this.valorINC = valorINC;
    }
    
}
