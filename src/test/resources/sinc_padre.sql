-- Host padre (base pos) para la sincronizacion del host hijo 2: ciudades y sus pendientes para el hijo
delete from ciudad where id in (7, 8);
delete from pendiente_sincronizacion where id_host_hijo = 2;
insert into ciudad (id, codigo, nombre, id_pais) values (7, 'MDE', 'Medellin', 57), (8, 'CLO', 'Cali', 57);
insert into pendiente_sincronizacion (id_host_origen, id_host_hijo, tabla, campo_id, tipo_id, id_tabla, accion, fecha_evento, estado) values
  (1, 2, 'ciudad', 'id', 'int', '7', 'insert', now(), 'pendiente'),
  (1, 2, 'ciudad', 'id', 'int', '8', 'insert', now(), 'pendiente'),
  (1, 2, 'ciudad', 'id', 'int', '', 'insert', now(), 'pendiente');
