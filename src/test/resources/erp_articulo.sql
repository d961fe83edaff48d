-- ERP (stand-in stubs/erp_psl.sql): el articulo 100200 (grupo 0102 bajo 01, unidad UND, IVA de la cuenta 4135B,
-- tipo 00 con sus clasificadores, EAN adicional, referencia de proveedor, precio de la lista L01) y su evento
truncate in_items, in_itemsean, in_itemsprove, in_lispredesenc, in_lispredesite, in_unidamedid, in_grupoitems, in_tipositems,
  in_atributos, lamina_sincronizacion;
insert into in_items (itecodigo, itecodiean, itedesclarg, itedesccort, itegrupo, itetipoitem, iteump, itevaloclas1, itevaloclas2, iteconcvent, eobcodigo)
  values ('100200', '7700000100200', 'CAFE MOLIDO X 500 G', 'Cafe molido', '0102', '00', 'UND', 'NACIONAL', 'N', '4135B', 'AC');
insert into in_itemsean (eancodiitem, eancodigo) values ('100200', '7700000100200'), ('100200', '7700000100217');
insert into in_itemsprove (itpcodiitem, itpcatalogo) values ('100200', 'REF-CAFE-500');
insert into in_lispredesenc (lpecodigo, lpedescripcion, lpemoneda) values ('L01', 'LISTA GENERAL', 'COP');
insert into in_lispredesite (lpdcodilist, lpdcodiitem, lpdcantidad, lpdprecio, lpdumv, eobcodigo, eobfecha)
  values ('L01', '100200', 1, 11900, 'UND', 'AC', now());
insert into in_unidamedid (unmcodigo, unmnombre) values ('UND', 'UNIDAD');
insert into in_grupoitems (gitcodigo, gitnombre, gitnivel, gitcodigonivel, gitultinive)
  values ('01', 'ALIMENTOS', 1, '01', 'N'), ('0102', 'BEBIDAS CALIENTES', 2, '02', 'S');
insert into in_tipositems (titcodigo, titclasificador1, titclasificador2, titclasificador3, titclasificador4) values ('00', 'ORIGEN', 'CONSIGNACION', '', '');
insert into in_atributos (atrcodigo, atrnombre) values ('ORIGEN', 'ORIGEN'), ('CONSIGNACION', 'CONSIGNACION');
insert into lamina_sincronizacion (item, accion, fecha_evento) values ('100200', 'update', now());
