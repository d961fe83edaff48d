-- Datos de prueba del host: almacenes, usuarios (password 'secreto' cifrado con su id), articulo con codigos, IVA y precios
truncate lista_precio_almacen, atributo_articulo, almacen, usuario, rol_usuario, log_usuario, unidad_medida, presentacion, categoria, articulo, codigo_articulo, lista_precio, lista_precio_articulo;
insert into almacen (id, nombre, prefijo, estado, direccion, telefono, id_ciudad) values
  (1, 'Principal', 'PR', 'activo', 'Calle 1', '111', 1), (2, 'Norte', 'NO', 'activo', 'Calle 2', '222', 1), (3, 'Cerrado', 'CE', 'inactivo', 'Calle 3', '333', 1);
insert into usuario (id, nombre, apellido, estado, password) values ('ADMIN', 'Ana', 'Diaz', 'activo', '7801f48e5d76f2b3ca227c0e4914dd98'), ('INACTIVO', 'Ivan', 'Paz', 'inactivo', '9ce2415ceecb212ced84a553fd544f9e');
insert into rol_usuario (id_usuario, id_rol) values ('ADMIN', 2);
-- la tarifa INC (id 4) es de la instalacion (config/esquema_pos.sql)
delete from base_iva where id <> 4;
insert into base_iva (id, base, nombre, estado) values (1, 19, 'IVA 19', 'activo');
insert into unidad_medida (id, codigo, nombre) values (1, 'UND', 'Unidad');
insert into presentacion (id, nombre, id_unidad_medida, equivalencia, estado) values (1, 'Unidad', 1, 1, 'activo');
insert into categoria (id, codigo, nombre, nivel, id_categoria_padre, id_base_iva, tipo, estado) values (1, 'ABR', 'Abarrotes', 1, 0, 1, 'linea', 'activo');
insert into articulo (id, codigo, nombre, nombre_largo, id_base_iva, id_unidad_medida, id_categoria, id_presentacion, estado) values (1, 'A001', 'Arroz', 'Arroz blanco x 500 g', 1, 1, 1, 1, 'activo');
insert into codigo_articulo (codigo, id_articulo, posicion, descripcion, estado) values ('7701234567890', 1, 1, 'EAN', 'activo'), ('A001', 1, 2, 'interno', 'activo');
insert into lista_precio (id, nombre, estado) values (1, 'General', 'activo');
insert into lista_precio_articulo (id_lista_precio, id_articulo, id_presentacion, precio, cantidad, estado) values (1, 1, 1, 2380, 1, 'activo'), (1, 1, 1, 2261, 3, 'activo');
insert into articulo (id, codigo, nombre, nombre_largo, id_base_iva, id_unidad_medida, id_categoria, id_presentacion, estado) values (2, 'A002', 'Azucar', 'AZUCAR REFINADA X 1000 G', 1, 1, 1, 1, 'activo');
insert into codigo_articulo (codigo, id_articulo, posicion, descripcion, estado) values ('7709876543210', 2, 1, 'EAN', 'activo'), ('A002', 2, 2, 'interno', 'activo');
insert into lista_precio_articulo (id_lista_precio, id_articulo, id_presentacion, precio, cantidad, estado) values (1, 2, 1, 4760, 1, 'activo');
insert into lista_precio_almacen (id_almacen, id_lista_precio, estado) values (1, 1, 'activo');
insert into atributo_articulo (id_articulo, id_atributo, valor, estado) values (2, 1, 'REF-AZ1', 'activo');
