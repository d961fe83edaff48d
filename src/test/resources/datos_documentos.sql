-- Documentos de caja: los tipos de la lista (recibo, bono, devolucion) y una devolucion de caja 43 pendiente de
-- imprimir, emitida en la caja 1 contra la devolucion de venta 42 (datos_impresion.sql)
delete from tipo_recibo_caja; delete from redencion_documento_caja where id_almacen = 1;
insert into tipo_recibo_caja (id, nombre, estado) values (1, 'RECIBO DE CAJA', 'activo'), (2, 'BONO REGALO', 'activo'), (4, 'DEVOLUCION', 'activo');
delete from recibo_caja where id_almacen = 1 and numero > 40; delete from devolucion_caja where id_almacen = 1 and numero > 41;
insert into devolucion_caja (id_almacen, numero, id_caja, id_caja_factura, numero_factura, id_usuario, id_cajero, origen, numero_origen, fecha, nombre_cliente, documento_cliente,
  telefono_cliente, detalle, valor, estado)
  values (1, 43, 1, 1, 900, 'CAJERO1', 1, 'devolucionVenta', 42, '2026-12-10 13:00:00', 'ANA DIAZ', 52123456, '3001234567', 'SALDO DEVOLUCION', 2380, 'pendiente');
