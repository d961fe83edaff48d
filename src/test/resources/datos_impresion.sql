-- Documentos de la caja 1 (almacen 1) para imprimir: factura 900 liquidada con su pago, recibo 40, devolucion de caja 41,
-- devolucion de venta 42
delete from factura where id_caja = 1 and numero = 900; delete from item_factura where id_caja = 1 and numero = 900;
delete from medio_pago_factura where id_caja = 1 and numero = 900; delete from iva_medio_pago_factura where id_caja = 1 and numero = 900;
insert into factura (id_caja, id_almacen, numero, fecha, hora, id_cajero, id_vendedor, id_tipo_documento, documento, valor_factura, valor_iva, valor_descuento, estado, id_numeracion_autorizada)
  values (1, 1, 900, '2026-12-10', '10:15:00', 1, 1, 'CC', 52123456, 4760, 760, 0, 'liquidada', 1);
insert into item_factura (id_caja, numero, item, id_articulo, codigo_articulo, id_presentacion, cantidad_presentacion, cantidad_unidad_medida, valor_unidad, valor_presentacion, valor_item, valor_iva, valor_descuento, porcentaje_descuento, id_base_iva, id_vendedor, item_promocion)
  values (1, 900, 1, 1, 'A001', 1, 2, 2, 2380, 2380, 4760, 760, 0, 0, 1, 1, 0);
insert into medio_pago_factura (id_caja, numero, item, id_medio_pago, valor_pago, efectivo_recibido, id_entidad_bancaria, tarjeta, autorizacion, numero_recibo, porcentaje_comision, valor_comision, valor_iva)
  values (1, 900, 1, 1, 4760, 5000, 0, 0, 0, 0, 0, 0, 760);
insert into iva_medio_pago_factura (id_caja, numero, item, orden, id_base_iva, id_medio_pago, valor_pago, valor_iva) values (1, 900, 1, 1, 1, 1, 4760, 760);
delete from ciudad where id = 1; insert into ciudad (id, codigo, nombre, id_pais) values (1, 'BOG', 'BOGOTA', 57);
delete from regimen where id = 1; insert into regimen (id, nombre) values (1, 'COMUN');
delete from recibo_caja where id_almacen = 1 and numero = 40;
insert into recibo_caja (id_almacen, numero, numero_interno, id_caja, id_usuario, id_cajero, origen, id_tipo_recibo_caja, fecha, nombre_cliente, documento_cliente,
  email_cliente, telefono_cliente, detalle, id_medio_pago, id_entidad_bancaria, valor_pago, efectivo_recibido, porcentaje_comision, valor_comision, fecha_caducidad, saldo_pendiente, estado)
  values (1, 40, 1001, 1, 'CAJERO1', 1, 'reciboCaja', 1, '2026-12-10 11:00:00', 'ANA DIAZ', 52123456, 'ana@correo', '3001234567', 'ABONO', 1, 0, 30000, 30000, 0, 0, '2027-01-09', 30000, 'activo');
delete from devolucion_caja where id_almacen = 1 and numero = 41; delete from devolucion_venta where id_almacen = 1 and numero in (42, 43);
delete from item_devolucion_venta where id_almacen = 1 and numero = 42;
insert into devolucion_caja (id_almacen, numero, id_caja, id_caja_factura, numero_factura, id_usuario, id_cajero, origen, numero_origen, fecha, nombre_cliente, documento_cliente,
  email_cliente, telefono_cliente, detalle, valor, estado)
  values (1, 41, 1, 1, 900, 'CAJERO1', 1, 'factura', 0, '2026-12-10 12:00:00', 'ANA DIAZ', 52123456, 'ana@correo', '3001234567', 'DEVUELVE CAMBIO', 240, 'activo');
insert into devolucion_venta (id_almacen, numero, id_caja, id_caja_factura, numero_factura, id_usuario, fecha, nombre_cliente, documento_cliente, telefono_cliente, detalle, valor, saldo_pendiente, estado)
  values (1, 42, 1, 1, 900, 'CAJERO1', '2026-12-10 12:30:00', 'ANA DIAZ', 52123456, '3001234567', 'PRODUCTO AVERIADO', 2380, 2380, 'activo');
insert into item_devolucion_venta (id_almacen, numero, item, item_factura, id_caja, id_articulo, codigo_articulo, id_presentacion, cantidad_presentacion, cantidad_unidad_medida, valor, valor_iva, id_base_iva, estado)
  values (1, 42, 1, 1, 1, 1, 'A001', 1, 1, 1, 2380, 380, 1, 'activo');
-- devolucion de venta 43 liquidada, con saldo para redimir en una factura
insert into devolucion_venta (id_almacen, numero, id_caja, id_caja_factura, numero_factura, id_usuario, fecha, nombre_cliente, documento_cliente, telefono_cliente, detalle, valor, saldo_pendiente, estado)
  values (1, 43, 1, 1, 900, 'CAJERO1', '2026-12-10 12:45:00', 'ANA DIAZ', 52123456, '3001234567', 'TALLA EQUIVOCADA', 2380, 2380, 'liquidado');
