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
