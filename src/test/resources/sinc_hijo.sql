-- Host hijo 2 (base pos_hijo): tablas que importa y su propio hijo, el host 3
truncate orden_importacion_general, host, ciudad, pendiente_sincronizacion;
insert into orden_importacion_general (tabla, orden) values ('ciudad', 1);
insert into host (id, nombre, id_padre, ip, mac, puerto, estado) values (2, 'Almacen Norte', 1, '127.0.0.1', '00:00:00:00:00:02', 8097, 'activo'), (3, 'Caja Norte 1', 2, '127.0.0.1', '00:00:00:00:00:03', 8098, 'activo');
-- una factura liquidada de la caja 5 del hijo, pendiente de exportar al padre
truncate factura, item_factura, medio_pago_factura, iva_medio_pago_factura, pendiente_exportacion;
insert into factura (id_caja, numero, fecha, hora, id_cajero, id_vendedor, id_tipo_documento, documento, valor_factura, valor_iva, valor_descuento, estado)
  values (5, 100, '2026-12-10', '10:15:00', 1, 1, 'CC', 52123456, 4760, 760, 0, 'liquidada');
insert into item_factura (id_caja, numero, item, id_articulo, codigo_articulo, id_presentacion, cantidad_presentacion, cantidad_unidad_medida, valor_presentacion, valor_item, valor_iva, id_base_iva, estado)
  values (5, 100, 1, 1, 'A001', 1, 2, 2, 2380, 4760, 760, 1, 'activo');
insert into medio_pago_factura (id_caja, numero, item, id_medio_pago, valor_pago, efectivo_recibido) values (5, 100, 1, 1, 4760, 5000);
insert into iva_medio_pago_factura (id_caja, numero, item, id_base_iva, id_medio_pago, valor_pago, valor_iva) values (5, 100, 1, 1, 1, 4760, 760);
insert into pendiente_exportacion (id_host_origen, id_host_padre, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado)
  values (2, 1, 'factura', 'id_caja;numero', 'int;long', '5;100', 'insert', now(), 'pendiente');
-- el articulo 2, que el padre borro, aun esta en el hijo
truncate articulo, codigo_articulo, lista_precio_articulo, atributo_articulo;
insert into articulo (id, codigo, nombre, nombre_largo, estado) values (2, 'A002', 'Azucar', 'AZUCAR REFINADA X 1000 G', 'activo');
insert into codigo_articulo (codigo, id_articulo, posicion, estado) values ('7709876543210', 2, 1, 'activo');
-- otra factura, un recibo de caja, una devolucion de caja y una redencion de la caja 5, pendientes de exportar
insert into factura (id_caja, numero, fecha, hora, id_cajero, id_vendedor, id_tipo_documento, documento, valor_factura, valor_iva, valor_descuento, estado)
  values (5, 101, '2026-12-10', '10:20:00', 1, 1, 'CC', 52123456, 2380, 380, 0, 'liquidada');
insert into item_factura (id_caja, numero, item, id_articulo, codigo_articulo, id_presentacion, cantidad_presentacion, cantidad_unidad_medida, valor_presentacion, valor_item, valor_iva, id_base_iva, estado)
  values (5, 101, 1, 1, 'A001', 1, 1, 1, 2380, 2380, 380, 1, 'activo');
truncate recibo_caja, devolucion_caja, redencion_documento_caja;
insert into recibo_caja (id_almacen, id_caja, numero, fecha, nombre_cliente, documento_cliente, valor_pago, saldo_pendiente, estado)
  values (1, 5, 7, '2026-12-10 10:30:00', 'ANA DIAZ', 52123456, 50000, 50000, 'activo');
insert into devolucion_caja (id_almacen, id_caja, numero, fecha, nombre_cliente, valor, origen, estado)
  values (1, 5, 3, '2026-12-10 10:40:00', 'IVAN PAZ', 8000, 'factura', 'activo');
insert into redencion_documento_caja (id_almacen, id_caja_redencion, numero_redencion, numero_documento_caja, origen_documento_caja, valor, fecha, estado)
  values (1, 5, 2, 7, 'recibo_caja', 20000, '2026-12-10 10:50:00', 'activo');
insert into pendiente_exportacion (id_host_origen, id_host_padre, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado) values
  (2, 1, 'factura', 'id_caja;numero', 'int;long', '5;101', 'insert', now(), 'pendiente'),
  (2, 1, 'recibo_caja', 'id_caja;numero', 'int;int', '5;7', 'insert', now(), 'pendiente'),
  (2, 1, 'devolucion_caja', 'id_caja;numero', 'int;int', '5;3', 'insert', now(), 'pendiente'),
  (2, 1, 'redencion_documento_caja', 'id_caja_redencion;numero_redencion', 'int;int', '5;2', 'insert', now(), 'pendiente');
truncate articulo_sap, codigo_articulo_sap, lista_precio_articulo_sap, precio_presentacion_articulo, proceso_importacion_art;
