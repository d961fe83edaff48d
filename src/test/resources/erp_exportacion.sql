-- ERP: maneja los articulos A001 y A002 del host; sin documentos recibidos aun
truncate in_imposalienca, in_imposalideta, in_trassalienca, in_encaimpoentr, in_detaimpoentr, co_movimentra, un_procesos_import restart identity;
delete from in_items where itecodigo in ('A001', 'A002');
insert into in_items (itecodigo, itedesclarg, itedesccort, itegrupo, itetipoitem, iteump, iteconcvent, eobcodigo)
  values ('A001', 'ARROZ BLANCO X 500 G', 'Arroz', '0101', '00', 'UND', '4135B', 'AC'), ('A002', 'AZUCAR REFINADA X 1000 G', 'Azucar', '0101', '00', 'UND', '4135B', 'AC');
