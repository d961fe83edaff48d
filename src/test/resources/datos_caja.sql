-- Datos de prueba de la caja 1 del almacen 1: cajeros (CAJERO1 activo, CAJERO2 inactivo; password 'clave'
-- cifrado con su id), vendedor, medios de pago (la tarjeta debito con su entidad bancaria) y numeracion autorizada
delete from caja where id = 1; delete from cajero where id_caja = 1; delete from usuario where id in ('CAJERO1', 'CAJERO2');
delete from vendedor where id = 1; delete from medio_pago where id in (1, 2, 3, 4, 6); delete from numeracion_autorizada where id_caja = 1;
delete from entidad_bancaria where id = 1; delete from redencion_documento_caja where id_caja_redencion = 1;
insert into caja (id, id_almacen, descripcion, prefijo, serial, impresora, estado) values (1, 1, 'Caja 1', 'C1', 'S001', 'caja', 'activo');
insert into usuario (id, nombre, apellido, estado, password, documento, id_tipo_documento) values
  ('CAJERO1', 'Carla', 'Rios', 'activo', 'aaaa9732517da839f64e4e12a0fc5732', 1010, 'CC'),
  ('CAJERO2', 'Ciro', 'Lopez', 'activo', 'c77a2b24236307527dd9a6c5aa1a008b', 1020, 'CC');
insert into cajero (id, id_caja, id_usuario, estado) values (1, 1, 'CAJERO1', 'activo'), (2, 1, 'CAJERO2', 'inactivo');
insert into vendedor (id, codigo, documento, id_usuario, id_almacen, estado) values (1, 1, 1010, 'CAJERO1', 1, 'activo');
insert into medio_pago (id, nombre, estado) values (1, 'Efectivo', 'activo'), (2, 'Tarjeta debito', 'activo'), (3, 'Tarjeta credito', 'activo'),
  (4, 'Bono', 'activo'), (6, 'Devolucion venta', 'activo');
insert into entidad_bancaria (id, id_medio_pago, nombre, comision, estado) values (1, 2, 'BANCO UNO', 2, 'activo');
insert into numeracion_autorizada (id, id_caja, prefijo, resolucion, rango_inicial, rango_final, numero_actual, fecha_expedicion, fecha_caducidad, tipo_facturacion, estado)
  values (1, 1, 'C1', 'R-2026-1', '1', '1000', 0, '2026-01-01', '2027-12-31', 'POS', 'activo');
delete from tercero where documento = 52123456;
insert into tercero (id_tipo_documento, documento, nombre, telefono, id_ciudad) values ('CC', 52123456, 'ANA DIAZ', '3001234567', 1);
delete from item_factura where id_caja = 1; delete from factura where id_caja = 1; delete from medio_pago_factura where id_caja = 1;
delete from comprobante_diario_caja where id_caja = 1; delete from iva_medio_pago_factura where id_caja = 1;
delete from cliente where documento = 52123456;
insert into cliente (id_tipo_documento, documento, id_regimen, fecha_ingreso, estado) values ('CC', 52123456, 1, '2026-01-15', 'activo');
delete from tercero where documento = 1010;
insert into tercero (id_tipo_documento, documento, nombre, id_ciudad) values ('CC', 1010, 'CARLA RIOS', 1);
-- supervisor que autoriza precios (password 'clave'): su rol tiene la actividad de sistema 2
delete from usuario where id = 'SUPER'; delete from rol_usuario where id_usuario = 'SUPER'; delete from rol where id = 5;
delete from rol_actividad_sistema where id_rol = 5; delete from autorizacion_descuento where id_caja = 1;
insert into usuario (id, nombre, apellido, estado, password) values ('SUPER', 'Sara', 'Mora', 'activo', '2a8a0f4c41c0b8662f510c64cfc7be22');
insert into rol (id) values (5);
insert into rol_usuario (id_usuario, id_rol) values ('SUPER', 5);
insert into rol_actividad_sistema (id_rol, id_actividad_sistema) values (5, 2);
-- promocion vigente del 10% sobre el articulo 2, y la bolsa (articulo 3) que cobra el impuesto al consumo
delete from item_promocion where id_promocion = 1; delete from promocion where id = 1;
insert into promocion (id, nombre, descripcion, id_tipo_promocion, fecha_inicio, fecha_fin, estado)
  values (1, 'AZUCAR10', 'Azucar con 10%', 1, now() - interval '1 day', now() + interval '1 day', 'activo');
insert into item_promocion (id_promocion, id_articulo, id_categoria, cantidad, porcentaje, estado) values (1, 2, 0, 0, 10, 'activo');
delete from articulo where id = 3; delete from codigo_articulo where id_articulo = 3; delete from lista_precio_articulo where id_articulo = 3;
insert into articulo (id, codigo, nombre, nombre_largo, id_base_iva, id_unidad_medida, id_categoria, id_presentacion, estado)
  values (3, 'B003', 'Bolsa', 'BOLSA PLASTICA', 1, 1, 1, 1, 'activo');
insert into codigo_articulo (codigo, id_articulo, posicion, descripcion, estado) values ('B003', 3, 1, 'interno', 'activo');
insert into lista_precio_articulo (id_lista_precio, id_articulo, id_presentacion, precio, cantidad, estado) values (1, 3, 1, 100, 1, 'activo');
update parametro set valor = '3' where parametro = 'articuloINC';
update parametro set valor = '50' where parametro = 'valorINC';
