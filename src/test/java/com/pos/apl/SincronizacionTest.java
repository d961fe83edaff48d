/*
 * Drives the child host's sync classes in this JVM, with pos as the parent base and pos_hijo as
 * the child base. iniciar seeds both bases, publishes the parent's web service and swaps the host
 * license file for the child's so the classes read host 2's identity; restaurar puts the original
 * back. Each test builds a SincronizacionGral, Exportador or SincronizadorArticulo, sets by
 * reflection the fields run() would set, calls one private step and checks rows on both sides.
 * Fixtures are loaded once per class, so the tests share their data.
 */
package com.pos.apl;

import static com.pos.BaseDatosPrueba.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pos.BaseDatosPrueba;
import com.pos.db.ProcesoExportacion;
import com.pos.db.ProcesoImportacion;
import com.pos.util.LicenciaHostSinc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * El host hijo 2 (base pos_hijo, /var/lic/serv/host.bin de src/test/resources/host_hijo.bin) se sincroniza con el
 * host padre (base pos) por el servicio web de este.
 */
class SincronizacionTest {

	/**
	 * The license file the sync classes read; it is overwritten for the duration of the class.
	 */
	static final Path LICENCIA = Paths.get("/var/lic/serv/host.bin");
	/**
	 * Backup of the real license, kept beside it and moved back in restaurar.
	 */
	static final Path RESPALDO = Paths.get("/var/lic/serv/host.bin.prueba");

	@BeforeAll
	static void iniciar() throws Exception {
		// The parent base gets the general host data plus the sync and article fixtures.
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "sinc_padre.sql");
		BaseDatosPrueba.cargar("pos", "sinc_articulo.sql");
		// The child base is seeded from its own script.
		BaseDatosPrueba.cargar("pos_hijo", "sinc_hijo.sql");
		// The children reach the parent through this service.
		BaseDatosPrueba.publicarServicioWeb();
		// The backup is taken before overwriting, so restaurar always has a file to move back once
		// this line has run.
		Files.copy(LICENCIA, RESPALDO, StandardCopyOption.REPLACE_EXISTING);
		// From here the sync classes see host 2.
		Files.copy(SincronizacionTest.class.getResourceAsStream("/host_hijo.bin"), LICENCIA, StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterAll
	static void restaurar() throws Exception {
		// The move restores the original license and removes the backup in one step.
		Files.move(RESPALDO, LICENCIA, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * getDeclaredField looks only at the object's runtime class, so an inherited field throws
	 * NoSuchFieldException; setAccessible lets it write private fields.
	 */
	static void asignar(Object objeto, String nombre, Object valor) throws Exception {
		Field field = objeto.getClass().getDeclaredField(nombre);
		field.setAccessible(true);
		field.set(objeto, valor);
	}

	/**
	 * Only no-argument declared methods can be called; an exception inside the method comes out
	 * wrapped in InvocationTargetException.
	 */
	static void ejecutar(Object objeto, String metodo) throws Exception {
		Method method = objeto.getClass().getDeclaredMethod(metodo);
		method.setAccessible(true);
		method.invoke(objeto);
	}

	@Test
	void sincronizacionGeneralCopiaLasFilasPendientesYAvisaALosHijos() throws Exception {
		SincronizacionGral sincronizacionGral = new SincronizacionGral();
		// como lo prepara run() antes de importar
		LicenciaHostSinc licenciaHost = new LicenciaHostSinc();
		// Reads the swapped license, so it identifies host 2.
		licenciaHost.obtenerLicenciaSinc();
		asignar(sincronizacionGral, "licenciaHost", licenciaHost);
		ProcesoImportacion procesoImportacion = new ProcesoImportacion();
		// Import progress is tracked in this table for the general tables.
		procesoImportacion.setTabla("proceso_importacion_gral");
		asignar(sincronizacionGral, "procesoImportacion", procesoImportacion);
		// Runs only the import step, skipping the rest of run().
		ejecutar(sincronizacionGral, "importarTablasGenerales");

		// Cities 7 and 8 are copied from the parent into the child base.
		assertEquals("Medellin", valor("pos_hijo", "select nombre from ciudad where id = 7"));
		assertEquals("Cali", valor("pos_hijo", "select nombre from ciudad where id = 8"));
		// The parent's two pending rows for host 2 on ciudad end as ok with a sync date.
		assertEquals("2", valor("pos", "select count(*) from pendiente_sincronizacion where id_host_hijo = 2 and tabla = 'ciudad' and estado = 'ok' and fecha_sincronizacion is not null"));
		// A pending row with an empty id_tabla ends as nok.
		assertEquals("1", valor("pos", "select count(*) from pendiente_sincronizacion where id_host_hijo = 2 and estado = 'nok' and id_tabla = ''"));
		// el hijo deja pendientes para su propio hijo, el host 3
		assertEquals("2", valor("pos_hijo", "select count(*) from pendiente_sincronizacion where id_host_hijo = 3 and tabla = 'ciudad'"));
	}

	@Test
	void exportacionLlevaAlPadreLosDocumentosDeCajaPendientes() throws Exception {
		Exportador exportador = new Exportador();
		// como lo prepara run() antes de exportar
		ProcesoExportacion procesoExportacion = new ProcesoExportacion();
		// This date is written on the child's exported documents as fecha_exportacion, as the
		// check on invoice 100 shows.
		procesoExportacion.setFecha("2026-12-10 11:00:00");
		asignar(exportador, "procesoExportacion", procesoExportacion);
		// The four export steps run in this order, each over its own document type.
		for (String strMetodo : new String[] { "exportarFacturas", "exportarReciboCaja", "exportarDevolucionCaja", "exportarRedencionDocumentoCaja" }) {
			ejecutar(exportador, strMetodo);
		}

		// Invoice 100 of till 5 arrives at the parent as liquidated.
		assertEquals("liquidada", valor("pos", "select estado from factura where id_caja = 5 and numero = 100"));
		// 4760 is a 4000 base plus 19% IVA, and 760 is that IVA on the payment line below.
		assertEquals(4760.0, Double.parseDouble(valor("pos", "select valor_item from item_factura where id_caja = 5 and numero = 100 and item = 1")));
		assertEquals(5000.0, Double.parseDouble(valor("pos", "select efectivo_recibido from medio_pago_factura where id_caja = 5 and numero = 100")));
		assertEquals(760.0, Double.parseDouble(valor("pos", "select valor_iva from iva_medio_pago_factura where id_caja = 5 and numero = 100")));
		// id_tabla joins till and number with a semicolon: till 5, invoice 100.
		assertEquals("ok", valor("pos_hijo", "select estado from pendiente_exportacion where id_tabla = '5;100' and fecha_exportacion is not null"));
		assertEquals("2026-12-10 11:00:00", valor("pos_hijo", "select fecha_exportacion from factura where id_caja = 5 and numero = 100"));
		// el padre deja la factura pendiente de exportar a su propio padre, el host 9
		assertEquals("1", valor("pos", "select count(*) from pendiente_exportacion where tabla = 'factura' and id_tabla = '5;100' and id_host_origen = 1 and id_host_padre = 9"));
		// Invoice 101 is 2380, half of 4760.
		assertEquals(2380.0, Double.parseDouble(valor("pos", "select valor_factura from factura where id_caja = 5 and numero = 101")));
		assertEquals(50000.0, Double.parseDouble(valor("pos", "select saldo_pendiente from recibo_caja where id_caja = 5 and numero = 7")));
		assertEquals("IVAN PAZ", valor("pos", "select nombre_cliente from devolucion_caja where id_caja = 5 and numero = 3"));
		assertEquals(20000.0, Double.parseDouble(valor("pos", "select valor from redencion_documento_caja where id_caja_redencion = 5 and numero_redencion = 2")));
		// Five exports in all: invoices 100 and 101, receipt 7, return 3 and redemption 2; the
		// next line expects the same five queued toward host 9.
		assertEquals("5", valor("pos_hijo", "select count(*) from pendiente_exportacion where estado = 'ok' and fecha_exportacion is not null"));
		assertEquals("5", valor("pos", "select count(*) from pendiente_exportacion where id_host_origen = 1 and id_host_padre = 9"));
	}

	@Test
	void sincronizacionDeArticulosPorEventoActualizaYBorra() throws Exception {
		SincronizadorArticulo sincronizadorArticulo = new SincronizadorArticulo();
		// como lo prepara run() con el parametro sincronizacionXEvento en true
		asignar(sincronizadorArticulo, "blnSincronizacionEvento", true);
		ProcesoImportacion procesoImportacion = new ProcesoImportacion();
		procesoImportacion.setTabla("proceso_importacion_art");
		// Article import progress lives in its own table.
		asignar(sincronizadorArticulo, "procesoImportacion", procesoImportacion);
		ejecutar(sincronizadorArticulo, "importar");

		// Article 1 is updated in place: new long name, two codes and two price-list rows.
		assertEquals("Arroz blanco x 500 g", valor("pos_hijo", "select nombre_largo from articulo where id = 1"));
		assertEquals("2", valor("pos_hijo", "select count(*) from codigo_articulo where id_articulo = 1"));
		assertEquals("2", valor("pos_hijo", "select count(*) from lista_precio_articulo where id_articulo = 1"));
		// Article 2 is deleted, and its codes with it.
		assertEquals("0", valor("pos_hijo", "select count(*) from articulo where id = 2"));
		assertEquals("0", valor("pos_hijo", "select count(*) from codigo_articulo where id_articulo = 2"));
		assertEquals("REF-AR1", valor("pos_hijo", "select valor from atributo_articulo where id_articulo = 1"));
		// 2380 is the presentation price copied with article 1.
		assertEquals(2380.0, Double.parseDouble(valor("pos_hijo", "select precio from precio_presentacion_articulo where id_articulo = 1")));
		// Both of the parent's pending article rows for host 2 end as ok.
		assertEquals("2", valor("pos", "select count(*) from pendiente_sincronizacion where id_host_hijo = 2 and tabla = 'articulo' and estado = 'ok'"));
		// el articulo SAP pendiente, de la misma forma
		assertEquals("Aceite vegetal x 1000 ml", valor("pos_hijo", "select nombre_largo from articulo_sap where id = 50"));
		assertEquals(9800.0, Double.parseDouble(valor("pos_hijo", "select precio from lista_precio_articulo_sap where id_articulo = 50")));
	}

	@Test
	void sincronizacionDeArticulosPorTiempoTraeLosCambiadosDesdeLaUltima() throws Exception {
		SincronizadorArticulo sincronizadorArticulo = new SincronizadorArticulo();
		// como lo prepara run() con sincronizacionXEvento en false
		ProcesoImportacion procesoImportacion = new ProcesoImportacion();
		procesoImportacion.setTabla("proceso_importacion_art");
		asignar(sincronizadorArticulo, "procesoImportacion", procesoImportacion);
		// The timestamp comes from the database clock, formatted to seconds, so the window does
		// not depend on the JVM's clock or zone.
		asignar(sincronizadorArticulo, "fechaTimestamp", valor("pos", "select to_char(now(), 'YYYY-MM-DD HH24:MI:SS')"));
		// Run before importar, as run() does, so the import has its starting point.
		ejecutar(sincronizadorArticulo, "obtenerUltimaImportacion");
		ejecutar(sincronizadorArticulo, "importar");

		// Article 2 arrives with its new name and its code 7709876543210, once.
		assertEquals("AZUCAR REFINADA X 1000 G", valor("pos_hijo", "select nombre_largo from articulo where id = 2"));
		assertEquals("1", valor("pos_hijo", "select count(*) from codigo_articulo where codigo = '7709876543210'"));
	}
}
