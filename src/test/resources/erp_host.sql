-- Host del servicio ERP: importaciones cada segundo, por evento
update parametro set valor = '1' where parametro = 'intervaloSincExt';
update parametro set valor = 'true' where parametro = 'sincronizacionXEvento';
-- atributos: la referencia del proveedor (idAtributoReferencia) y la consignacion (idAtributoConsignacion)
truncate atributo, importacion, item_importacion, despacho_psl, item_despacho_psl, pendiente_sincronizacion restart identity;
insert into atributo (id, nombre, descripcion, estado) values (1, 'REFERENCIA', 'REFERENCIA', 'activo'), (2, 'CONSIGNACION', 'CONSIGNACION', 'activo');
-- el arroz (A001) es mercancia propia, no en consignacion
insert into atributo_articulo (id_articulo, id_atributo, valor, estado) values (1, 2, 'false', 'activo');
-- la devolucion de venta 42 (datos_impresion.sql) liquidada espera su exportacion
update devolucion_venta set estado = 'liquidado' where id_almacen = 1 and numero = 42;
-- la contabilizacion del dia corre desde medianoche
update parametro set valor = '00:00' where parametro = 'horaContabilizacion';
-- contabilidad de las ventas de la caja 1 (comprobante VTA) y de los recibos del almacen 1 (RCA), con numeracion
-- automatica, hecha hasta anteayer; la factura 900 y el recibo 40 (datos_impresion.sql) son de ayer
delete from tipo_comprobante_contable; delete from comprobante_contable; delete from contabilizacion_ventas; delete from contabilizacion_documentos;
insert into tipo_comprobante_contable (id, nombre, tipo_contabilizacion, id_punto, numeracion_automatica, estado)
  values ('VTA', 'VENTAS CAJA 1', 'factura', 1, 'true', 'activo'), ('RCA', 'RECIBOS ALMACEN 1', 'reciboCaja', 1, 'true', 'activo');
insert into contabilizacion_ventas (estado, fecha, id_punto) values ('ok', (now() at time zone 'America/Bogota')::date - 2, 1);
insert into contabilizacion_documentos (estado, fecha, id_punto, tipo_contabilizacion)
  values ('ok', (now() at time zone 'America/Bogota')::date - 2, 1, 'reciboCaja');
update factura set fecha = (now() at time zone 'America/Bogota')::date - 1 where id_caja = 1 and numero = 900;
update recibo_caja set fecha = (now() at time zone 'America/Bogota')::date - 1 + time '11:00' where id_almacen = 1 and numero = 40;
update almacen set division = 'D01' where id = 1;
-- la factura 900 vendio con la tarifa de IVA del 16 que contabiliza el comprobante
delete from base_iva where id = 2; insert into base_iva (id, base, nombre, estado) values (2, 16, 'IVA 16', 'activo');
update item_factura set id_base_iva = 2, valor_iva = 656.55 where id_caja = 1 and numero = 900;
