-- Pendientes de articulos del padre (base pos, con datos_host.sql) para el hijo 2: el 1 cambia, el 2 se borra
delete from pendiente_sincronizacion where id_host_hijo = 2 and tabla in ('articulo', 'articulo_sap');
insert into pendiente_sincronizacion (id_host_origen, id_host_hijo, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado) values
  (1, 2, 'articulo', 'id', 'int', '1', 'update', now(), 'pendiente'),
  (1, 2, 'articulo', 'id', 'int', '2', 'delete', now(), 'pendiente');
