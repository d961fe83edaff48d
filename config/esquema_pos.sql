-- AT_POS: host and cashier database (PostgreSQL), created by .ci/run and by hand with
--   psql -d pos -f config/esquema_pos.sql
-- Every table the jobs read or write; every written table carries dg_fecha_accion / dg_accion (set by
-- DataBase on insert and update) and fecha_exportacion (set when a row is exported to the parent host).
-- Types are the ones the synchronisation maps (ProcesoImportacion): varchar, integer/bigint, numeric (with scale: decimals), date, timestamp.
-- DataBase compares text conditions inside unaccent() on pgsql
-- (a trusted contrib extension, shipped with Debian's postgresql)
create extension if not exists unaccent;

create table administrador_almacen (
  id bigserial primary key,
  documento bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table almacen (
  id bigserial primary key,
  direccion varchar,
  division varchar,
  estado varchar,
  id_ciudad bigint,
  nombre varchar,
  prefijo varchar,
  telefono varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table almacen_mensaje_documento (
  id bigserial primary key,
  id_almacen bigint,
  id_mensaje_documento bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table aplicacion (
  id bigserial primary key,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table aplicacion_permiso (
  id bigserial primary key,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table articulo (
  id bigserial primary key,
  base varchar,
  codigo varchar,
  estado varchar,
  id_articulo bigint,
  id_base_iva bigint,
  id_categoria bigint,
  id_presentacion bigint,
  id_unidad_medida bigint,
  nombre varchar,
  nombre_largo varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table articulo_sap (
  id bigserial primary key,
  codigo varchar,
  codigo_proveedor varchar,
  estado varchar,
  id_base_iva bigint,
  id_categoria bigint,
  id_presentacion bigint,
  nombre varchar,
  nombre_largo varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table atributo (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table atributo_articulo (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  id_atributo bigint,
  valor varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table atributo_articulo_sap (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  id_atributo bigint,
  valor varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table autorizacion_descuento (
  id bigserial primary key,
  estado varchar,
  fecha_exportacion timestamp,
  id_base_iva bigint,
  id_caja bigint,
  id_usuario varchar,
  item bigint,
  justificacion varchar,
  numero bigint,
  tipo varchar,
  valor numeric(18,4),
  valor_anterior numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table base_iva (
  id bigserial primary key,
  base numeric(18,4),
  estado varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table caja (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  fecha_creacion timestamp,
  id_almacen bigint,
  impresora varchar,
  prefijo varchar,
  serial varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table cajero (
  id bigserial primary key,
  documento bigint,
  estado varchar,
  id_caja bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table categoria (
  id bigserial primary key,
  codigo varchar,
  estado varchar,
  id_base_iva bigint,
  id_categoria_padre bigint,
  nivel bigint,
  nombre varchar,
  tipo varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table ciudad (
  id bigserial primary key,
  codigo varchar,
  id_pais bigint,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table cliente (
  id bigserial primary key,
  documento bigint,
  estado varchar,
  fecha_ingreso timestamp,
  id_regimen bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table codigo_articulo (
  id bigserial primary key,
  codigo varchar,
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  posicion bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table codigo_articulo_sap (
  id bigserial primary key,
  codigo varchar,
  codigo_proveedor varchar,
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  posicion bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table comprobante_contable (
  centro_costo varchar,
  detalle varchar,
  estado varchar,
  fecha date,
  fecha_registro timestamp,
  id_tipo_comprobante_contable varchar,
  identificador_externo bigint,
  movimiento varchar,
  numero bigint,
  valor_credito numeric(18,4),
  valor_debito numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table comprobante_diario_caja (
  fecha date,
  fecha_impresion timestamp,
  id_caja bigint,
  id_usuario varchar,
  numero bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table contabilizacion_documentos (
  id bigserial primary key,
  estado varchar,
  fecha date,
  id_punto bigint,
  tipo_contabilizacion varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table contabilizacion_ventas (
  id bigserial primary key,
  estado varchar,
  fecha date,
  id_punto bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table despacho_psl (
  id bigserial primary key,
  cantidad_despacho numeric(18,4) default 0,
  cantidad_item_despacho bigint,
  cantidad_item_psl bigint,
  cantidad_pedido numeric(18,4),
  comentario varchar default '',
  detalle varchar,
  estado varchar,
  estado_picking varchar,
  fecha timestamp,
  fecha_despacho timestamp,
  id_almacen_destino bigint,
  id_almacen_origen bigint,
  id_usuario varchar default '',
  id_usuario_cierre varchar default '',
  id_usuario_psl varchar,
  identificador bigint default 0,
  impcompania varchar,
  impconsecutivo varchar,
  imptipocons varchar,
  imptipodocu varchar,
  numero_pedido varchar,
  tipo_consecutivo_pedido varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table devolucion_caja (
  id_almacen bigint,
  numero bigint,
  id_caja bigint,
  id_caja_factura bigint,
  numero_factura bigint,
  id_usuario varchar,
  id_cajero bigint,
  origen varchar,
  numero_origen bigint,
  fecha timestamp,
  nombre_cliente varchar,
  documento_cliente bigint,
  email_cliente varchar,
  telefono_cliente varchar,
  detalle varchar,
  valor numeric(18,4),
  estado varchar,
  id_tipo_comprobante_contable varchar,
  numero_comprobante_contable bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table devolucion_venta (
  id_almacen bigint,
  numero bigint,
  id_caja bigint,
  item bigint,
  id_caja_factura bigint,
  numero_factura bigint,
  id_usuario varchar,
  fecha timestamp,
  nombre_cliente varchar,
  documento_cliente bigint,
  telefono_cliente varchar,
  detalle varchar,
  valor numeric(18,4),
  saldo_pendiente numeric(18,4),
  estado varchar,
  estado_exportacion varchar,
  id_tipo_comprobante_contable varchar,
  numero_comprobante_contable bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table documento_caja (
  id bigserial primary key,
  estado varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table documento_pos (
  id bigserial primary key,
  estado varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table empaque (
  id bigserial primary key,
  codigo varchar,
  equivalencia numeric(18,4),
  estado varchar,
  id_unidad_medida bigint,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table empresa (
  id bigserial primary key,
  direccion varchar,
  id_ciudad bigint,
  id_regimen bigint,
  nit varchar,
  nombre varchar,
  representante_legal varchar,
  telefono varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table entidad_bancaria (
  id bigserial primary key,
  comision numeric(18,4),
  estado varchar,
  id_medio_pago bigint,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table exportacion_factura (
  id bigserial primary key,
  id_caja bigint,
  id_psl bigint,
  numero bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table factura (
  documento bigint,
  estado varchar,
  estado_exportacion varchar,
  fecha date,
  fecha_exportacion timestamp,
  hora varchar,
  id_almacen bigint,
  id_caja bigint,
  id_cajero bigint,
  id_numeracion_autorizada bigint,
  id_tipo_comprobante_contable varchar,
  id_tipo_documento varchar,
  id_vendedor bigint,
  item bigint,
  nombre varchar,
  numero bigint,
  numero_comprobante_contable bigint,
  valor_descuento numeric(18,4),
  valor_factura numeric(18,4),
  valor_iva numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table host (
  id bigserial primary key,
  estado varchar,
  id_padre bigint,
  ip varchar,
  mac varchar,
  nombre varchar,
  puerto bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table importacion (
  id bigserial primary key,
  id_caja bigint,
  id_proceso_exportacion bigint,
  id_proceso_importacion bigint,
  id_psl bigint,
  numero bigint,
  tabla_externa varchar,
  tabla_local varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table item_despacho_psl (
  id bigserial primary key,
  codigo_articulo varchar,
  estado varchar,
  id_articulo bigint,
  id_despacho_psl bigint,
  id_presentacion bigint,
  id_usuario varchar,
  impcantdespuma numeric(18,4),
  impcantdespump numeric(18,4),
  impcantuma numeric(18,4),
  impcantump numeric(18,4),
  impcodiitem varchar,
  impcontrol varchar,
  implocalizacion varchar,
  impseculoca bigint,
  impsecumovi bigint,
  impsecupick bigint,
  item bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table item_devolucion_venta (
  id bigserial primary key,
  cantidad_presentacion numeric(18,4),
  cantidad_unidad_medida numeric(18,4),
  codigo_articulo varchar,
  estado varchar,
  estado_exportacion varchar,
  fecha_exportacion timestamp,
  id_almacen bigint,
  id_articulo bigint,
  id_base_iva bigint,
  id_caja bigint,
  id_presentacion bigint,
  item bigint,
  item_factura bigint,
  numero bigint,
  valor numeric(18,4),
  valor_iva numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table item_factura (
  cantidad_pres_devolucion numeric(18,4),
  cantidad_pres_devuelta numeric(18,4),
  cantidad_presentacion numeric(18,4),
  cantidad_um_devuelta numeric(18,4),
  cantidad_unidad_medida numeric(18,4),
  codigo_articulo varchar,
  estado varchar,
  estado_exportacion varchar,
  fecha_exportacion timestamp,
  id_articulo bigint,
  id_base_iva bigint,
  id_caja bigint,
  id_medio_pago bigint,
  id_presentacion bigint,
  id_vendedor bigint,
  item bigint,
  item_promocion bigint,
  numero bigint,
  porcentaje_descuento numeric(18,4),
  valor_descuento numeric(18,4),
  valor_item numeric(18,4),
  valor_iva numeric(18,4),
  valor_presentacion numeric(18,4),
  valor_unidad numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table item_importacion (
  campo_id_externa varchar,
  campo_id_local varchar,
  id_externa varchar,
  id_importacion bigint,
  id_local varchar,
  item bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table item_promocion (
  id bigserial primary key,
  cantidad bigint,
  codigo_proveedor varchar,
  consignacion varchar,
  estado varchar,
  id_articulo bigint,
  id_categoria bigint,
  id_promocion bigint,
  porcentaje numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table item_remision (
  estado varchar,
  id_caja bigint,
  item bigint,
  numero_remision bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table iva_medio_pago_factura (
  id_caja bigint,
  numero bigint,
  fecha_exportacion timestamp,
  id_base_iva bigint,
  id_medio_pago bigint,
  item bigint,
  orden bigint,
  valor_iva numeric(18,4),
  valor_pago numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table lista_precio (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  moneda varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table lista_precio_almacen (
  id bigserial primary key,
  estado varchar,
  id_almacen bigint,
  id_lista_precio bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table lista_precio_articulo (
  id bigserial primary key,
  cantidad numeric(18,4),
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  id_lista_precio bigint,
  id_presentacion bigint,
  precio numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table lista_precio_articulo_sap (
  id bigserial primary key,
  cantidad numeric(18,4),
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  id_lista_precio bigint,
  id_presentacion bigint,
  precio numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table log_usuario (
  id bigserial primary key,
  estado varchar,
  fecha_ingreso timestamp,
  id_session varchar,
  id_usuario varchar,
  ip varchar,
  origen varchar,
  token varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table medio_pago (
  id bigserial primary key,
  estado varchar,
  fecha date,
  id_medio_pago bigint,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table medio_pago_factura (
  autorizacion bigint,
  efectivo_recibido numeric(18,4),
  fecha_exportacion timestamp,
  id_base_iva bigint,
  id_caja bigint,
  id_entidad_bancaria bigint,
  id_medio_pago bigint,
  item bigint,
  numero bigint,
  numero_recibo bigint,
  porcentaje_comision numeric(18,4),
  tarjeta bigint,
  valor_comision numeric(18,4),
  valor_iva numeric(18,4),
  valor_pago numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table mensaje_documento (
  id bigserial primary key,
  estado varchar,
  id_almacen bigint,
  id_documento_pos bigint,
  id_mensaje_documento bigint,
  mensaje varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table numeracion_autorizada (
  id bigserial primary key,
  estado varchar,
  fecha_caducidad timestamp,
  fecha_expedicion timestamp,
  id_caja bigint,
  numero_actual bigint,
  prefijo varchar,
  rango_final varchar,
  rango_inicial varchar,
  resolucion varchar,
  tipo_facturacion varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table orden_importacion_general (
  orden bigint,
  tabla varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table parametro (
  id bigserial primary key,
  descripcion varchar,
  grupo varchar,
  parametro varchar,
  valor varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table pendiente_exportacion (
  id bigserial primary key,
  accion varchar,
  campo_id varchar,
  estado varchar,
  fecha_evento timestamp,
  fecha_exportacion timestamp,
  id_host_origen bigint,
  id_host_padre bigint,
  id_tabla varchar,
  observacion varchar,
  tabla varchar,
  tipo_id varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table pendiente_sincronizacion (
  id bigserial primary key,
  accion varchar,
  campo_id varchar,
  estado varchar,
  fecha_evento timestamp,
  fecha_sincronizacion timestamp,
  id_host_hijo bigint,
  id_host_origen bigint,
  id_tabla varchar,
  observacion varchar,
  tabla varchar,
  tipo_id varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table precio_presentacion_articulo (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  id_articulo bigint,
  id_lista_precio bigint,
  id_presentacion bigint,
  precio numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table precio_presentacion_articulo_sap (
  id bigserial primary key,
  estado varchar,
  id_articulo bigint,
  id_presentacion bigint,
  precio numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table presentacion (
  id bigserial primary key,
  descripcion varchar,
  equivalencia numeric(18,4),
  estado varchar,
  id_unidad_medida bigint,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table proceso_importacion (
  id bigserial primary key,
  fecha timestamp,
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table proceso_importacion_art (
  id bigserial primary key,
  fecha timestamp,
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table proceso_importacion_gral (
  id bigserial primary key,
  fecha timestamp,
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table proceso_exportacion (
  id bigserial primary key,
  fecha timestamp,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table promocion (
  id bigserial primary key,
  descripcion varchar,
  estado varchar,
  fecha_fin timestamp,
  fecha_inicio timestamp,
  id_tipo_promocion bigint,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table proveedor (
  id bigserial primary key,
  documento bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table recibo_caja (
  id_almacen bigint,
  numero bigint,
  numero_interno bigint,
  id_caja bigint,
  id_usuario varchar,
  id_cajero bigint,
  origen varchar,
  id_tipo_recibo_caja bigint,
  fecha timestamp,
  nombre_cliente varchar,
  documento_cliente bigint,
  email_cliente varchar,
  telefono_cliente varchar,
  detalle varchar,
  id_medio_pago bigint,
  id_entidad_bancaria bigint,
  valor_pago numeric(18,4),
  efectivo_recibido numeric(18,4),
  porcentaje_comision numeric(18,4),
  valor_comision numeric(18,4),
  fecha_caducidad date,
  saldo_pendiente numeric(18,4),
  estado varchar,
  id_tipo_comprobante_contable varchar,
  numero_comprobante_contable bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table redencion_documento_caja (
  id_caja_redencion bigint,
  numero_redencion bigint,
  estado varchar,
  fecha timestamp,
  fecha_exportacion varchar,
  id_almacen bigint,
  id_cajero bigint,
  id_punto_documento_redencion bigint,
  item_medio_pago_factura bigint,
  numero bigint,
  numero_documento_caja bigint,
  numero_documento_redencion bigint,
  origen_documento_caja varchar,
  valor numeric(18,4),
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table regimen (
  id bigserial primary key,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table remision (
  estado varchar,
  id_caja bigint,
  item bigint,
  numero_remision bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table rol (
  id bigserial primary key,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table rol_actividad_sistema (
  id_rol bigint,
  id_actividad_sistema bigint,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table rol_aplicacion (
  id bigserial primary key,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table rol_aplicacion_permiso (
  id bigserial primary key,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table rol_usuario (
  id bigserial primary key,
  documento bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table tercero (
  id bigserial primary key,
  direccion varchar,
  documento bigint,
  email varchar,
  fecha_exportacion timestamp,
  fecha_nacimiento timestamp,
  id_ciudad bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  nombre varchar,
  telefono varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table tipo_comprobante_contable (
  id varchar primary key,
  estado varchar,
  id_punto bigint,
  nombre varchar,
  numeracion_automatica varchar,
  tipo_contabilizacion varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table tipo_documento (
  id varchar primary key,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table tipo_promocion (
  id bigserial primary key,
  estado varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table tipo_recibo_caja (
  id bigserial primary key,
  estado varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table unidad_medida (
  id bigserial primary key,
  codigo varchar,
  nombre varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

create table usuario (
  id varchar primary key,
  apellido varchar,
  direccion varchar,
  documento bigint,
  email varchar,
  estado varchar,
  fecha_exportacion timestamp,
  fecha_ingreso timestamp,
  fecha_nacimiento timestamp,
  id_almacen bigint,
  id_cargo bigint,
  id_ciudad bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  nombre varchar,
  password varchar,
  telefono varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar
);

create table vendedor (
  id bigserial primary key,
  codigo bigint,
  documento bigint,
  estado varchar,
  id_almacen bigint,
  id_rol bigint,
  id_tipo_documento varchar,
  id_usuario varchar,
  dg_fecha_accion timestamp,
  dg_accion varchar,
  fecha_exportacion timestamp
);

-- The programs write an id of 0 for a new row (MySQL's "next one"); here a trigger gives it the next of its sequence.
create function id_siguiente() returns trigger as $$
begin
  if new.id = 0 then new.id := nextval(pg_get_serial_sequence(tg_table_name, 'id')); end if;
  return new;
end $$ language plpgsql;
do $$ declare r record; begin
  for r in select table_name from information_schema.columns where table_schema = 'public' and column_name = 'id'
      and column_default like 'nextval%' loop
    execute format('create trigger %I before insert on %I for each row execute function id_siguiente()', r.table_name || '_id_siguiente', r.table_name);
  end loop;
end $$;

-- Rows a fresh install needs to start: the parameters the programs read, the company, and the consumption tax (INC)
-- rate the till writes with each payment (PanelFactura: "Tarifa IVA INC: 4").
insert into parametro (parametro, valor, descripcion, grupo) values
  ('articuloINC', '0', 'id del articulo que cobra el impuesto al consumo', 'caja'),
  ('valorINC', '0', 'valor del impuesto al consumo', 'caja'),
  ('idBaseIvaINC', '0', 'bases de IVA que causan impuesto al consumo (separadas por coma)', 'caja'),
  ('autorizaRetiroMedioPago', 'true', 'retirar un medio de pago pide la autorizacion del supervisor', 'caja'),
  ('cajeroVendedorSimultaneo', 'true', 'el cajero puede ser el vendedor', 'caja'),
  ('confirmaLiquidacionFactura', 'true', 'confirmar antes de liquidar la factura', 'caja'),
  ('multipleVendedorXFactura', 'false', 'varios vendedores en una factura', 'caja'),
  ('precioPresentacion', 'false', 'precio por presentacion del articulo', 'caja'),
  ('ivaIncluidoPrecioArticulo', 'true', 'el precio de lista incluye IVA', 'caja'),
  ('impresionNombreArticuloCompleto', 'false', 'imprimir el nombre largo del articulo', 'caja'),
  ('medioPagoEfectivo', '1', 'id del medio de pago efectivo', 'caja'),
  ('medioPagoDocumento', '1,2,3', 'ids de los medios de pago con que se pagan los documentos de caja', 'caja'),
  ('idEntidadBancariaDiners', '', 'entidad bancaria Diners', 'caja'),
  ('diasCaducidadReciboCaja', '90', 'dias de vigencia de un recibo de caja', 'caja'),
  ('idAtributoReferencia', '1', 'atributo que guarda la referencia del articulo', 'articulo'),
  ('idAtributoConsignacion', '2', 'atributo de articulo en consignacion', 'articulo'),
  ('sincronizacionXEvento', 'false', 'sincronizar articulos por evento', 'sincronizacion'),
  ('intervaloSincPos', '60', 'segundos entre sincronizaciones con el host padre', 'sincronizacion'),
  ('intervaloSincPosDC', '60', 'segundos entre exportaciones de documentos de caja', 'sincronizacion'),
  ('intervaloSincExt', '60', 'segundos entre importaciones del ERP', 'sincronizacion'),
  ('hostInventario', '0', 'host padre que lleva el inventario', 'sincronizacion'),
  ('itemAcumuladoExportacionFactura', 'false', 'exportar al ERP los items acumulados', 'exportacion'),
  ('diasContabilizacion', '1', 'dias hacia atras que se contabilizan', 'contabilidad'),
  ('horaContabilizacion', '23:00', 'hora de la contabilizacion diaria', 'contabilidad');

insert into empresa (id, nombre, nit, representante_legal, direccion, telefono, id_ciudad, id_regimen)
  values (1, 'AT_POS', '900000000', 'AT_POS', 'Calle 1', '0000000', 1, 1);
insert into base_iva (id, base, nombre, estado) values (4, 0, 'INC', 'activo');
select setval(pg_get_serial_sequence('base_iva', 'id'), 4);
