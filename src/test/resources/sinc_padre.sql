-- Host padre 1 (base pos, hijo a su vez del host 9) para la sincronizacion del host hijo 2: ciudades y sus pendientes
delete from host where id in (1, 9);
insert into host (id, nombre, id_padre, ip, mac, puerto, estado) values (1, 'Almacen Principal', 9, '127.0.0.1', '00:00:00:00:00:01', 8095, 'activo');
delete from ciudad where id in (7, 8);
delete from pendiente_sincronizacion where id_host_hijo = 2;
insert into ciudad (id, codigo, nombre, id_pais) values (7, 'MDE', 'Medellin', 57), (8, 'CLO', 'Cali', 57);
insert into pendiente_sincronizacion (id_host_origen, id_host_hijo, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado) values
  (1, 2, 'ciudad', 'id', 'int', '7', 'insert', now(), 'pendiente'),
  (1, 2, 'ciudad', 'id', 'int', '8', 'insert', now(), 'pendiente'),
  (1, 2, 'ciudad', 'id', 'int', '', 'insert', now(), 'pendiente');
delete from factura where id_caja = 5; delete from item_factura where id_caja = 5; delete from medio_pago_factura where id_caja = 5;
delete from iva_medio_pago_factura where id_caja = 5; delete from pendiente_exportacion where id_tabla = '5;100';
delete from recibo_caja where id_caja = 5; delete from devolucion_caja where id_caja = 5; delete from redencion_documento_caja where id_caja_redencion = 5;
delete from pendiente_exportacion where id_host_origen = 1 and id_host_padre = 9;
