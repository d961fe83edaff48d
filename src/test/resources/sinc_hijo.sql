-- Host hijo 2 (base pos_hijo): tablas que importa y su propio hijo, el host 3
truncate orden_importacion_general, host, ciudad, pendiente_sincronizacion;
insert into orden_importacion_general (tabla, orden) values ('ciudad', 1);
insert into host (id, nombre, id_padre, ip, mac, puerto, estado) values (2, 'Almacen Norte', 1, '127.0.0.1', '00:00:00:00:00:02', 8097, 'activo'), (3, 'Caja Norte 1', 2, '127.0.0.1', '00:00:00:00:00:03', 8098, 'activo');
