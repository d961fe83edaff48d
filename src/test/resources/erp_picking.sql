-- ERP: el picking PIC-77 del pedido PED-500 de la bodega PR al almacen NO, con dos articulos del host
truncate lamina_cambiospicking, in_moviprocloca, in_impopicking, un_procesos_import restart identity;
insert into lamina_cambiospicking (gorigen, gdestino, gtipopedido, gconsecutivopedido, gtipopicking, gconsecutivopicking, gcantregistrospedido,
  gfecha, gusuario, gcomentariopos, gcomentariopedido, gestadodespachopos)
  values ('PR', 'NO', 'PED', '500', 'PIC', '77', '2', now(), 'BODEGA', '', 'REPOSICION', 'SIN CAMBIOS');
insert into in_moviprocloca (moltipocons, molconsecutivo, molsecumovi, molseculoca, molsecupick, molcodiitem, mollocalizacion, molcantump, molcantuma)
  values ('PIC', '77', 1, 1, 1, 'A001', 'L-01', 10, 0), ('PIC', '77', 2, 1, 1, 'A002', 'L-02', 5, 0);
