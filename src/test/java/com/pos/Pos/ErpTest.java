/*
 * Runs the ERP service as its own JVM and checks, by polling two PostgreSQL databases, what it
 * leaves in each. iniciar seeds the host base pos and the ERP base psl, publishes the host web
 * service and only then starts the child process, so the service finds seeded data and a reachable
 * host on its first cycle. Each test waits for a marker value the service writes, then checks the
 * detail rows with one-shot queries. All tests share the one process and the same databases, so
 * each works on its own fixture rows (article 100200, picking 77, invoice 900, return 42) instead
 * of cleaning up between tests.
 */
package com.pos.Pos;

import static com.pos.BaseDatosPrueba.ejecutar;
import static com.pos.BaseDatosPrueba.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pos.BaseDatosPrueba;

import java.io.File;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * El servicio ERP (com.pos.Pos.Main, en su propio proceso como se arranca) entre el host (base pos, su servicio web)
 * y el ERP de stubs/erp_psl.sql (base psl), cada segundo.
 */
class ErpTest {

	/**
	 * Handle to the child process, shared by all tests and killed in terminar.
	 */
	static Process servicio;

	@BeforeAll
	static void iniciar() throws Exception {
		// Each script goes through cargar, which also moves every serial sequence past the largest
		// id the script fixed, so rows the service inserts later get fresh ids.
		for (String recurso : new String[] { "datos_host.sql", "datos_caja.sql", "datos_impresion.sql", "erp_host.sql" }) {
			BaseDatosPrueba.cargar("pos", recurso);
		}
		// The ERP-side fixtures go to the second database, with the same sequence reset.
		for (String recurso : new String[] { "erp_articulo.sql", "erp_picking.sql", "erp_exportacion.sql" }) {
			BaseDatosPrueba.cargar("psl", recurso);
		}
		// publicarServicioWeb is guarded by a synchronized flag, so it publishes once per JVM even
		// if other test classes already did.
		BaseDatosPrueba.publicarServicioWeb();
		// Uses the running JDK's java binary and this JVM's classpath, with the time zone fixed to
		// the one the accounting test uses to compute yesterday; output and errors are merged into
		// one log under target to read after a timeout.
		servicio = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.timezone=America/Bogota",
				"-cp", System.getProperty("java.class.path"), Main.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File("target/servicio-erp.log")).start();
	}

	@AfterAll
	static void terminar() {
		// A forcible stop; the log file is left in place.
		servicio.destroyForcibly();
	}

	/** Espera hasta 90 s a que la consulta de el valor esperado. */
	static void esperar(String esperado, String base, String consulta) throws Exception {
		String strValor = null;
		// At most 180 reads with 500 ms between them, about 90 s; the assignment inside the
		// condition keeps the last value read, and a match on the first read returns without
		// sleeping.
		for (int i = 0; i < 180 && !esperado.equals(strValor = valor(base, consulta)); i++) {
			Thread.sleep(500);
		}
		// On timeout this reports the last value seen, with the query as the message.
		assertEquals(esperado, strValor, consulta);
	}

	@Test
	void importacionDeArticulosPorEventoYPorTiempo() throws Exception {
		// el evento del ERP trae el articulo con su grupo, presentacion, IVA, codigos, atributos y precio
		esperar("ok", "psl", "select estadov2 from lamina_sincronizacion where item = '100200'");
		// Shared FROM fragment; the subqueries built with it assume codigo '100200' matches a
		// single article.
		String strArticulo = " from articulo art where art.codigo = '100200'";
		// Inner joins with category, presentation and IVA base: if any of them is missing, no row
		// comes back and valor returns null, so the assertion also proves that every link was
		// imported.
		assertEquals("Cafe molido BEBIDAS CALIENTES final UNIDAD 19.0000 activo", valor("pos", "select art.nombre || ' ' || cat.nombre || ' ' || cat.tipo"
				+ " || ' ' || pre.nombre || ' ' || bi.base || ' ' || art.estado from articulo art join categoria cat on cat.id = art.id_categoria"
				+ " join presentacion pre on pre.id = art.id_presentacion join base_iva bi on bi.id = art.id_base_iva where art.codigo = '100200'"));
		// Category 0102 must have been imported with its parent category.
		assertEquals("ALIMENTOS", valor("pos", "select padre.nombre from categoria cat join categoria padre on padre.id = cat.id_categoria_padre where cat.codigo = '0102'"));
		// Codes are joined in posicion order, so the article's own code comes first, then both
		// barcodes.
		assertEquals("100200 7700000100200 7700000100217", valor("pos", "select string_agg(codigo, ' ' order by posicion) from codigo_articulo"
				+ " where id_articulo = (select id" + strArticulo + ")"));
		assertEquals("REF-CAFE-500 false NACIONAL", valor("pos", "select string_agg(valor, ' ' order by id_atributo) from atributo_articulo"
				+ " where id_articulo = (select id" + strArticulo + ")"));
		// Only one price-list row is expected for the article; a second one would make the scalar
		// subquery's caller see an arbitrary row.
		assertEquals("L01 11900.0000", valor("pos", "select lp.nombre || ' ' || lpa.precio from lista_precio_articulo lpa join lista_precio lp"
				+ " on lp.id = lpa.id_lista_precio where lpa.id_articulo = (select id" + strArticulo + ")"));

		// por tiempo: el cambio de precio en el ERP llega sin evento
		ejecutar("pos", "update parametro set valor = 'false' where parametro = 'sincronizacionXEvento'");
		// With event sync switched off just above, this price change has no event behind it, so
		// only the time-based pass can carry it to the host.
		ejecutar("psl", "update in_lispredesite set lpdprecio = 12500 where lpdcodiitem = '100200'");
		// Comes back with four decimals, the numeric scale the host stores.
		esperar("12500.0000", "pos", "select precio from lista_precio_articulo where id_articulo = (select id" + strArticulo + ")");
	}

	@Test
	void pickingCreaElDespachoYAlVerificarloLoDevuelveAlErpYLoCierra() throws Exception {
		// The ERP marker that the service created the host dispatch for picking 77.
		esperar("POR SINCRONIZAR", "psl", "select gestadodespachopos from lamina_cambiospicking where gconsecutivopicking = '77'");
		// Quantity 15 is the sum of the two item lines checked next, 10 + 5.
		assertEquals("pendiente 1 2 15.0000", valor("pos", "select estado || ' ' || id_almacen_origen || ' ' || id_almacen_destino || ' ' || cantidad_pedido"
				+ " from despacho_psl where imptipocons = 'PIC' and impconsecutivo = '77'"));
		// No filter on the dispatch, so the fixtures must leave only this picking's items in the
		// table.
		assertEquals("A001 10.0000, A002 5.0000", valor("pos", "select string_agg(impcodiitem || ' ' || impcantump, ', ' order by item) from item_despacho_psl"));

		// la bodega verifica lo despachado
		ejecutar("pos", "update item_despacho_psl set impcantdespump = impcantump, estado = 'sincronizado';"
				+ " update despacho_psl set estado = 'verificando', cantidad_despacho = 15, id_usuario = 'ADMIN';"
				+ " insert into pendiente_sincronizacion (id_host_origen, id_host_hijo, tabla, campo_id, tipo_id, id_tabla, fecha_evento, accion)"
				+ " select 1, 1, 'despacho_psl', 'id', 'int', id, now(), 'update' from despacho_psl");
		// The statements above mark every item dispatched in full, put the dispatch in verificando
		// and queue an update in pendiente_sincronizacion; that queued row is what the service
		// acts on before returning the picking to the ERP and closing it.
		esperar("cerrado", "pos", "select estado from despacho_psl");
		// The identifier links the host dispatch to the import rows it produced in the ERP.
		String strIdentificador = valor("pos", "select identificador from despacho_psl");
		// Import process of type PIC, state T and errors N for that identifier.
		assertEquals("PIC T N", valor("psl", "select protipo || ' ' || proestado || ' ' || proerrores from un_procesos_import where proidentificador = " + strIdentificador));
		assertEquals("A001 10.0000, A002 5.0000", valor("psl", "select string_agg(impcodiitem || ' ' || impcantump, ', ' order by impsecuencia)"
				+ " from in_impopicking where impidentificador = " + strIdentificador));
		// The queued row from above is stamped ok with a sync date.
		assertEquals("ok", valor("pos", "select estado from pendiente_sincronizacion where tabla = 'despacho_psl' and fecha_sincronizacion is not null"));
		// Finally the ERP side flips its own marker to SINCRONIZADO.
		esperar("SINCRONIZADO", "psl", "select gestadodespachopos from lamina_cambiospicking where gconsecutivopicking = '77'");
	}

	@Test
	void exportacionDeFacturasYDevolucionesAlErp() throws Exception {
		// Requiring fecha_exportacion keeps a row whose state is set before its date from passing
		// early.
		esperar("psl", "pos", "select estado_exportacion from factura where id_caja = 1 and numero = 900 and fecha_exportacion is not null");
		// The item lines carry the same export state as their invoice.
		assertEquals("psl", valor("pos", "select estado_exportacion from item_factura where id_caja = 1 and numero = 900"));
		// Joins the exported header, its detail and its import process; one row is expected for
		// the control value.
		assertEquals("PPOS PR 52123456 A001 2.0000 SAL T N", valor("psl", "select ise.isetipodocu || ' ' || ise.isebodeorig || ' ' || ise.isetercero"
				+ " || ' ' || isd.isdcodiitem || ' ' || isd.isdcantump || ' ' || pro.protipo || ' ' || pro.proestado || ' ' || pro.proerrores"
				+ " from in_imposalienca ise join in_imposalideta isd on isd.isdcontrol = ise.isecontrol"
				+ " join un_procesos_import pro on pro.proidentificador = ise.iseidentificador where ise.isecontrol = '1_900P'"));

		// Same wait for sales return 42 of warehouse 1.
		esperar("psl", "pos", "select estado_exportacion from devolucion_venta where id_almacen = 1 and numero = 42 and fecha_exportacion is not null");
		// The return enters as an ENT document with one unit of A001.
		assertEquals("EDPOS PR A001 1.0000 ENT T N", valor("psl", "select enc.enctipodocu || ' ' || enc.encbodega || ' ' || det.detcodiitem"
				+ " || ' ' || det.detcantump || ' ' || pro.protipo || ' ' || pro.proestado || ' ' || pro.proerrores"
				+ " from in_encaimpoentr enc join in_detaimpoentr det on det.detnumedocu = enc.encnumedocu"
				+ " join un_procesos_import pro on pro.proidentificador = det.detidentificador where enc.encnumedocu = 'PR_42'"));
	}

	@Test
	void contabilizacionDeLasVentasYLosRecibosDeAyer() throws Exception {
		// Yesterday in the same zone as the child's -Duser.timezone, so this date and the one the
		// service treats as yesterday agree near midnight.
		String strAyer = "(now() at time zone 'America/Bogota')::date - 1";
		// A balanced VTA voucher for yesterday: debit and credit both 4760.
		esperar("contabilizado 4760.0000 4760.0000 D01", "pos", "select estado || ' ' || valor_debito || ' ' || valor_credito || ' ' || centro_costo"
				+ " from comprobante_contable where id_tipo_comprobante_contable = 'VTA' and fecha = " + strAyer);
		// No date filter here: only one VTA voucher is expected, which the later count assertion
		// also checks.
		String strIdentificador = valor("pos", "select identificador_externo from comprobante_contable where id_tipo_comprobante_contable = 'VTA'");
		// Invoice 900 is tied to voucher VTA number 1.
		assertEquals("VTA 1", valor("pos", "select id_tipo_comprobante_contable || ' ' || numero_comprobante_contable from factura where id_caja = 1 and numero = 900"));
		// caja al debito; venta con IVA del 16 e IVA al credito
		assertEquals("11050501 1 4760.00, 24080501 2 657.00, 41355616 2 4103.00", valor("psl", "select string_agg(mencuenta || ' ' || menoperacion"
				+ " || ' ' || menvalomoneloca, ', ' order by mencuenta) from co_movimentra where menfuente = 'VTA' and mencuenta is not null"
				+ " and menidentificador = " + strIdentificador));
		// The movements above balance: the till debit 4760.00 equals the credits 657.00 + 4103.00,
		// and 4103 × 0.16 = 656.48 rounds to the 657 of IVA.
		assertEquals("CON T N", valor("psl", "select protipo || ' ' || proestado || ' ' || proerrores from un_procesos_import where proidentificador = " + strIdentificador));

		// Receipts go to a separate RCA voucher for yesterday, 30000 on each side.
		esperar("contabilizado 30000.0000 30000.0000", "pos", "select estado || ' ' || valor_debito || ' ' || valor_credito from comprobante_contable"
				+ " where id_tipo_comprobante_contable = 'RCA' and fecha = " + strAyer);
		// Receipt 40 is linked to that voucher type.
		assertEquals("RCA", valor("pos", "select id_tipo_comprobante_contable from recibo_caja where id_almacen = 1 and numero = 40"));

		// unos ciclos despues: ni se contabiliza de nuevo lo de ayer ni se contabiliza hoy
		Thread.sleep(3000);
		// The first count catches anything dated today; the second is total minus distinct (type,
		// date) pairs, so two VTA vouchers for yesterday would give 1 instead of 0; the 3 s sleep
		// spans about three of the service's one-second cycles.
		assertEquals("0 0", valor("pos", "select count(*) filter (where fecha > " + strAyer + ") || ' '"
				+ " || count(*) - count(distinct (id_tipo_comprobante_contable, fecha)) from comprobante_contable"));
		// Neither control table gains rows for today.
		assertEquals("0", valor("pos", "select (select count(*) from contabilizacion_ventas where fecha > " + strAyer + ")"
				+ " + (select count(*) from contabilizacion_documentos where fecha > " + strAyer + ")"));
	}
}
