-- Pendientes de articulos del padre (base pos, con datos_host.sql) para el hijo 2: el 1 cambia, el 2 se borra
delete from pendiente_sincronizacion where id_host_hijo = 2 and tabla in ('articulo', 'articulo_sap');
insert into pendiente_sincronizacion (id_host_origen, id_host_hijo, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado) values
  (1, 2, 'articulo', 'id', 'int', '1', 'update', now(), 'pendiente'),
  (1, 2, 'articulo', 'id', 'int', '2', 'delete', now(), 'pendiente');
-- atributo y precio por presentacion del articulo 1, y un articulo SAP pendiente
delete from atributo where id = 1; insert into atributo (id, nombre, descripcion, estado) values (1, 'REF', 'Referencia', 'activo');
insert into atributo_articulo (id_articulo, id_atributo, valor, estado) values (1, 1, 'REF-AR1', 'activo');
delete from precio_presentacion_articulo where id_articulo = 1;
insert into precio_presentacion_articulo (id_articulo, id_lista_precio, id_presentacion, precio, estado) values (1, 1, 1, 2380, 'activo');
delete from articulo_sap where id = 50; delete from codigo_articulo_sap where id_articulo = 50; delete from lista_precio_articulo_sap where id_articulo = 50;
insert into articulo_sap (id, codigo, nombre, nombre_largo, id_base_iva, id_categoria, id_presentacion, codigo_proveedor, estado)
  values (50, 'S050', 'Aceite', 'Aceite vegetal x 1000 ml', 1, 1, 1, 'PRV-9', 'activo');
insert into codigo_articulo_sap (codigo, id_articulo, posicion, estado) values ('7700000000500', 50, 1, 'activo');
insert into lista_precio_articulo_sap (id_lista_precio, id_articulo, id_presentacion, precio, cantidad, estado) values (1, 50, 1, 9800, 1, 'activo');
insert into pendiente_sincronizacion (id_host_origen, id_host_hijo, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado) values
  (1, 2, 'articulo_sap', 'id', 'int', '50', 'update', now(), 'pendiente');
-- para la sincronizacion por tiempo: los articulos cambiados hasta ahora
update articulo set dg_fecha_accion = now() - interval '1 minute';
