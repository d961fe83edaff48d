#!/usr/bin/env python3
"""STAND-IN for the Credibanco datafono (a card terminal this machine lacks).

It opens a pseudo-terminal, links its slave end at a name jssc lists (default /dev/ttyACM9)
and answers on it the frames that com.main.PagoTarjeta sends and reads:
  STX | length (2 bytes BCD) | transport header (10) | presentation header (7) | fields | ETX | LRC
  field = 1C | id (2 ASCII) | length (2 bytes binary) | data;  LRC = XOR of length .. ETX;  ACK = 06, NAK = 15.
1. start frame from the till -> ACK, then the card-info frame (fields 95 PAN, 96 terminal serial), 70 bytes;
2. purchase frame (fields 40 amount, 41 IVA, 42 till, 53 transaction, 81, 82, 83) -> NAK if its LRC is wrong,
   else ACK and a response built from it (01 authorisation, 40 and 41 the amounts it was sent, 42, 43, 46, 47,
   48 response code, 49 franchise), padded with FF to the 301 bytes the till reads.
The response code is "00" while the amount fits the card's limit (--cupo), else "51" (insufficient funds).
"""
import argparse
import datetime
import os
import signal
import sys
import termios
import tty

STX, ETX, ACK, NAK, FS = 0x02, 0x03, 0x06, 0x15, 0x1C
TRANSPORTE = b"6000000000"


def lrc(datos):
    valor = 0
    for b in datos:
        valor ^= b
    return valor


def bcd(n):
    s = "%04d" % n
    return bytes([int(s[0:2], 16), int(s[2:4], 16)])


def trama(presentacion, campos):
    cuerpo = TRANSPORTE + presentacion
    for ident, dato in campos:
        cuerpo += bytes([FS]) + ident + len(dato).to_bytes(2, "big") + dato
    datos = bcd(len(cuerpo)) + cuerpo + bytes([ETX])
    return bytes([STX]) + datos + bytes([lrc(datos)])


def leer(fd, n):
    datos = b""
    while len(datos) < n:
        parte = os.read(fd, n - len(datos))
        if not parte:
            raise EOFError
        datos += parte
    return datos


def leer_trama(fd):
    """Reads STX .. ETX LRC; answers (frame body between the length and ETX, LRC correct)."""
    while leer(fd, 1)[0] != STX:
        pass
    largo_bcd = leer(fd, 2)
    largo = int(largo_bcd.hex())
    cuerpo = leer(fd, largo)
    etx, recibido = leer(fd, 2)
    return cuerpo, etx == ETX and recibido == lrc(largo_bcd + cuerpo + bytes([etx]))


def campos(cuerpo):
    """Fields after the 10+7 byte headers: {id: data}."""
    resultado, i = {}, 17
    while i < len(cuerpo) and cuerpo[i] == FS:
        ident = cuerpo[i + 1:i + 3]
        largo = int.from_bytes(cuerpo[i + 3:i + 5], "big")
        resultado[ident] = cuerpo[i + 5:i + 5 + largo]
        i += 5 + largo
    return resultado


def respuesta(pedido, codigo, autorizacion):
    ahora = datetime.datetime.now()
    campos_respuesta = [
        (b"01", b"%06d" % autorizacion), (b"40", pedido[b"40"]), (b"41", pedido[b"41"]),
        # the receipt number (43) counts from 1: were it the authorisation number, the two would cancel in the LRC
        (b"42", pedido[b"42"]), (b"43", b"%06d" % (autorizacion - 99999)), (b"46", ahora.strftime("%y%m%d").encode()),
        (b"47", ahora.strftime("%H%M").encode()), (b"48", codigo), (b"49", b"VISA".ljust(10))]
    # the till reads 301 bytes and drops the FF fill three bytes at a time: the optional fields
    # 51 (instalments) and 50 (account type), 7 bytes each, bring the frame to a length it can strip
    opcionales = [(b"51", b"01"), (b"50", b"CR")]
    while (301 - len(trama(b"1100" + codigo + b"0", campos_respuesta))) % 3:
        campos_respuesta.append(opcionales.pop(0))
    return trama(b"1100" + codigo + b"0", campos_respuesta)


class Abandonada(Exception):
    """The till stopped answering in the middle of a transaction."""


def abandonar(*_):
    raise Abandonada


def atender(fd, cupo, pan, serial, autorizacion):
    leer_trama(fd)
    signal.alarm(30)  # a till that stops answering does not leave the next one out of step
    os.write(fd, bytes([ACK]))
    os.write(fd, trama(b"1100000", [(b"95", pan.ljust(19).encode()), (b"96", serial.ljust(19).encode())]))
    leer(fd, 1)  # ACK of the card-info frame
    cuerpo, correcta = leer_trama(fd)
    if not correcta:
        os.write(fd, bytes([NAK]))
        return autorizacion
    os.write(fd, bytes([ACK]))
    pedido = campos(cuerpo)
    codigo = b"00" if float(pedido[b"40"]) <= cupo else b"51"
    while True:
        salida = respuesta(pedido, codigo, autorizacion)
        # a low nibble F in the LRC would run into the FF fill the till strips: take the next number
        if salida[-1] & 0x0F != 0x0F:
            break
        autorizacion += 1
    os.write(fd, salida + b"\xff" * (301 - len(salida)))
    leer(fd, 1)  # ACK of the response
    return autorizacion + 1


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--puerto", default="/dev/ttyACM9")
    p.add_argument("--cupo", type=int, default=10000000, help="card limit: larger purchases are refused (51)")
    p.add_argument("--pan", default="4111111111111111")
    p.add_argument("--serial", default="CRB-STANDIN-01")
    a = p.parse_args()
    maestro, esclavo = os.openpty()
    tty.setraw(esclavo)
    if os.path.lexists(a.puerto):
        os.remove(a.puerto)
    os.symlink(os.ttyname(esclavo), a.puerto)
    print("datafono en " + a.puerto, flush=True)
    autorizacion = 100000
    signal.signal(signal.SIGALRM, abandonar)
    try:
        while True:
            tty.setraw(esclavo)  # no echo, whatever the last opener of the port left set
            termios.tcflush(esclavo, termios.TCIFLUSH)  # nothing a closed session left unread
            try:
                autorizacion = atender(maestro, a.cupo, a.pan, a.serial, autorizacion)
            except Abandonada:
                print("transaccion abandonada por la caja", flush=True)
            signal.alarm(0)
    except (EOFError, OSError, KeyboardInterrupt):
        pass
    finally:
        if os.path.islink(a.puerto):
            os.remove(a.puerto)


if __name__ == "__main__":
    sys.exit(main())
