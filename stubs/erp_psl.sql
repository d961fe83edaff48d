-- STAND-IN for the customer's ERP database ("PSL", SQL Server at the customer's), reached by com.pos.Pos
-- (ImportacionArticulo, ImportacionPicking, Exportacion) through DataBase(tipoBDExt, ...) of /var/ParametrosExterno.bin.
-- Only the tables and columns those classes read and write, and the three procedures they call as dbo.*,
-- written here in PostgreSQL from their callers. Created by .ci/setup as database "psl":
--   psql -d psl -f stubs/erp_psl.sql
create schema if not exists dbo;

-- Articles and what hangs from them (ImportacionArticulo)
create table in_items (itecodigo varchar primary key, itecodiean varchar, itedesclarg varchar, itedesccort varchar,
  itegrupo varchar, itetipoitem varchar, iteump varchar, itevaloclas1 varchar, itevaloclas2 varchar, iteconcvent varchar,
  eobcodigo varchar);
create table in_itemsean (eancodiitem varchar, eancodigo varchar);
create table in_itemsprove (itpcodiitem varchar, itpcatalogo varchar);
create table in_lispredesenc (lpecodigo varchar primary key, lpedescripcion varchar, lpemoneda varchar);
create table in_lispredesite (lpdcodilist varchar, lpdcodiitem varchar, lpdcantidad numeric(18,4), lpdprecio numeric(18,4),
  lpdumv varchar, eobcodigo varchar, eobfecha timestamp);
create table in_unidamedid (unmcodigo varchar primary key, unmnombre varchar);
create table in_grupoitems (gitcodigo varchar primary key, gitnombre varchar, gitnivel integer, gitcodigonivel varchar,
  gitultinive varchar);
create table in_tipositems (titcodigo varchar primary key, titclasificador1 varchar, titclasificador2 varchar,
  titclasificador3 varchar, titclasificador4 varchar);
create table in_atributos (atrcodigo varchar primary key, atrnombre varchar);
-- one row per article event the ERP raises; the POS marks it synchronised
create table lamina_sincronizacion (item varchar, accion varchar, fecha_evento timestamp default now(),
  fecha_sincronizacion timestamp, estadov2 varchar, observacionv2 varchar);

-- Picking (ImportacionPicking)
create table lamina_cambiospicking (id serial primary key, gorigen varchar, gdestino varchar, gtipopedido varchar,
  gconsecutivopedido varchar, gtipopicking varchar, gconsecutivopicking varchar, gcantregistrospedido varchar,
  gfecha timestamp, gusuario varchar, gcomentariopos varchar, gcomentariopedido varchar, gestadodespachopos varchar,
  gfechaestadopos timestamp, gfechaconsultapos timestamp);
create table in_moviprocloca (moltipocons varchar, molconsecutivo varchar, molsecumovi bigint, molseculoca bigint,
  molsecupick integer, molcodiitem varchar, mollocalizacion varchar, molcantump numeric(18,4), molcantuma numeric(18,4));
create table in_impopicking (impcompania varchar, impcontrol varchar, impsecuencia varchar, imptipodocu varchar,
  imptipocons varchar, impconsecutivo varchar, impsecumovi bigint, impseculoca bigint, impcodiitem varchar,
  implocalizacion varchar, impcantump numeric(18,4), impcantuma numeric(18,4), impidentificador integer);

-- Sales, sales returns and accounting sent by the POS (Exportacion)
create table in_imposalienca (isecompania varchar, isecontrol varchar, isetipodocu varchar, isetipocons varchar,
  iseconsecutivo varchar, isebodeorig varchar, isetercero varchar, isecomentario varchar, iseidentificador integer);
create table in_imposalideta (isdcompania varchar, isdcontrol varchar, isdtipodocu varchar, isdtipocons varchar,
  isdconsecutivo varchar, isdsecuencia integer, isdcodiitem varchar, isdcantump numeric(18,4), isdobservaciones varchar);
create table in_trassalienca (tsecontrol varchar);
create table in_encaimpoentr (enccompania varchar, encnumedocu varchar, enctipocons varchar, enctipodocu varchar,
  encconsecutivo varchar, encdivision varchar, encbodega varchar, enctercero varchar, encmoneda varchar,
  enccomentario varchar);
create table in_detaimpoentr (detcompania varchar, detnumedocu varchar, dettipocons varchar, detconsecutivo varchar,
  detconseimpor integer, detcodiitem varchar, detcantump numeric(18,4), detobservaciones varchar, detidentificador integer);
create table co_movimentra (mencompania varchar, mencomprobante integer, menfuente varchar, menlote integer,
  menidentificador integer, mendivision varchar, menseculine integer, menperiodo integer, menano integer,
  menfechcont varchar, menfechvenc varchar, menfechtran varchar, menorigen varchar, menoperacion integer,
  mencuenta varchar, menidenelem1 varchar, mencodielem1 varchar, mencondetsaldelem1 varchar, menidenelem2 varchar,
  mencodielem2 varchar, mencondetsaldelem2 varchar, menidenelem3 varchar, mencodielem3 varchar,
  mencondetsaldelem3 varchar, menidenelem4 varchar, mencodielem4 varchar, mencondetsaldelem4 varchar,
  menidenelem5 varchar, mencondetsaldelem5 varchar, menvalomoneloca numeric(18,2), mencodimoneextr varchar,
  mentasacamb varchar, menvalobasereteiva varchar, mendiasdife varchar, menfechinicdife varchar, mentipomone varchar,
  menajusinfl varchar, mencantidad varchar, mencomentario varchar, mengemele1librauxi varchar,
  mengemele2librauxi varchar, mengemele3librauxi varchar, mengemele4librauxi varchar);

-- Import processes: registered by the POS, then processed by the ERP
create table un_procesos_import (proidentificador serial primary key, procompania varchar, prousuario varchar,
  proparametros varchar, protipo varchar, proestado varchar, proerrores varchar, promensaje varchar,
  profecha timestamp default now());

-- registers an import process of a kind (SAL sales, ENT returns, PIC picking, CON accounting) and gives its identificador
create function dbo.sp_registrar_proceso(compania varchar, usuario varchar, parametros varchar, tipo varchar,
    out identificador integer, out mensaje varchar) as $$
begin
  insert into un_procesos_import (procompania, prousuario, proparametros, protipo, proestado, proerrores)
    values (compania, usuario, parametros, tipo, 'P', 'N') returning proidentificador into identificador;
  mensaje := 'Proceso ' || identificador || ' registrado';
end $$ language plpgsql;

-- processes the staging rows carrying the identificador and records the outcome: proestado T (terminado),
-- proerrores N when rows of its kind were there, S when none were
create function dbo.sp_procesar_importacion(compania varchar, identificador integer, out mensaje varchar) as $$
declare
  strTipo varchar;
  intRegistros integer;
begin
  select protipo into strTipo from un_procesos_import where proidentificador = identificador and procompania = compania;
  if not found then
    mensaje := 'Proceso ' || identificador || ' no registrado';
    return;
  end if;
  intRegistros := case strTipo
    when 'SAL' then (select count(*) from in_imposalienca where iseidentificador = identificador)
    when 'ENT' then (select count(*) from in_detaimpoentr where detidentificador = identificador)
    when 'PIC' then (select count(*) from in_impopicking where impidentificador = identificador)
    when 'CON' then (select count(*) from co_movimentra where menidentificador = identificador)
    else 0 end;
  mensaje := intRegistros || ' registros procesados';
  update un_procesos_import set proestado = 'T', proerrores = case when intRegistros > 0 then 'N' else 'S' end,
    promensaje = mensaje where proidentificador = identificador;
end $$ language plpgsql;

-- says whether the ERP handles the item (S) or not (N): an active article of in_items
create function dbo.lamina_validaritempos(item varchar, compania varchar, out resultadopsl varchar) as $$
begin
  resultadopsl := case when exists (select 1 from in_items where itecodigo = item and coalesce(eobcodigo, '') <> 'IN')
    then 'S' else 'N' end;
end $$ language plpgsql;
