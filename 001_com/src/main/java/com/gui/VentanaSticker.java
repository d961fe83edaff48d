package com.gui;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.util.Cadena;
import com.util.EntradaTeclado;
import com.util.LicenciaHost;
import com.util.UtilNumero;
import com.util.Version;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class VentanaSticker extends JFrame implements ActionListener {

    private static String idUsuario = null;
    private static String password = null;
    private static String token = null;
    private static int idRol = 0;
    private String strPrefijoAlmacen = "";
    private JPanel contentPane;
    private JTextField jtfCodigoArticulo0;
    private JTextField jtfCodigoArticulo1;
    private JTextField jtfCodigoArticulo2;
    private JTextField jtfAjusteHorizontal;
    private JTextField jtfAjusteVertical;
    private JTextField jtfCantidad0;
    private JTextField jtfCantidad1;
    private JTextField jtfCantidad2;
    private JLabel jlblTipoEtiqueta;
    private JComboBox jcbTipoEtiqueta;
    private JLabel jlblArticulo;
    private JLabel jlblItem0;
    private JLabel jlblItem1;
    private JLabel jlblItem2;
    private JLabel jlblAjusteHorizontal;
    private JLabel jlblAjusteVertical;
    private JLabel lblAlmacen;
    private JLabel jlblCantidad;
    private JLabel jlblPrecio;
    private JLabel jlblCodigoBarras;
    private JButton jbGenerar;
    private JButton jbLimpiarItem0;
    private JButton jbLimpiarItem1;
    private JButton jbLimpiarItem2;
    private JLabel jlblImpresora;
    private JComboBox jcbImpresora;
    private JComboBox jcbAlmacen;
    private JLabel jlblNombreArticulo;
    private JCheckBox jchbPrecio0;
    private JCheckBox jchbPrecio1;
    private JCheckBox jchbPrecio2;
    private JCheckBox jchbCodigoBarras0;
    private JCheckBox jchbCodigoBarras1;
    private JCheckBox jchbCodigoBarras2;
    private JTextArea jtaItem0;
    private JTextArea jtaItem1;
    private JTextArea jtaItem2;
    private String strRutaUsuario = System.getProperty("user.home");
    private RandomAccessFile rafArchivoParametros;
    private String strSticker;
    private int intTotalColumnas;
    private int intTipoEtiqueta = 0;  //0 = Sin definir, 1=Pequeño, 2=Grande, 3=Gondola
    private int intCantidadFilas;
    private int intPosicionSticker;  //Bandera para identificar si debe continuar por una posicion diferente, despues de un sticker tipo L
    private int intPosicionesDisponibles;
    private int intSticker;
    private int intAjusteHorizontal;
    private int intAjusteVertical;
    private boolean blnUltimoSticker;
    private boolean blnImprimePrecio;
    private boolean blnBuscaAlmacen;
    private boolean blnImprimeCodigoBarras;
    private int intCantidadMaximaStickers = 500;

    JSONObject[] joResultadoArt = new JSONObject[3];
    JSONArray jaArticulo = new JSONArray();
    int idArticulo = 0;
    
    LicenciaHost licenciaHost;
    Version version;
    PosWSServiceLocator posWSServiceLocator;
    PosWS posWS;
    /**
     * Generar etiquetas para inventario
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    VentanaSticker frame = new VentanaSticker();
                    frame.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Create the frame.
     */
    public VentanaSticker() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Generador de Stickers" + Version.strVersion);
        this.setBounds(100, 100, 876, 521);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(null);
        setContentPane(contentPane);
        if (idUsuario == null) {
            this.dispose();
            return;
        }
        blnBuscaAlmacen = true;

        jlblImpresora = new JLabel("Impresora");
        jlblImpresora.setBounds(34, 20, 95, 22);
        contentPane.add(jlblImpresora);

        jcbImpresora = new JComboBox();
        jcbImpresora.setBounds(152, 20, 289, 22);
        jcbImpresora.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode()==KeyEvent.VK_ENTER) jcbTipoEtiqueta.requestFocus();
            }
        });
        contentPane.add(jcbImpresora);

        jlblAjusteHorizontal = new JLabel("Ajuste Horiz.");
        jlblAjusteHorizontal.setBounds(470, 20, 110, 22);
        contentPane.add(jlblAjusteHorizontal);

        jtfAjusteHorizontal = new JTextField("0");
        jtfAjusteHorizontal.setBounds(580, 20, 50, 22);
        jtfAjusteHorizontal.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                EntradaTeclado.validarNumeroSigno(ke, jtfAjusteHorizontal.getText());
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent k) {
            }
        });
        jtfAjusteHorizontal.addActionListener(transferirFoco);
        contentPane.add(jtfAjusteHorizontal);

        jlblTipoEtiqueta = new JLabel("Tipo Etiqueta:");
        jlblTipoEtiqueta.setBounds(34, 50, 104, 22);
        contentPane.add(jlblTipoEtiqueta);

        jcbTipoEtiqueta = new JComboBox();
        jcbTipoEtiqueta.setBounds(152, 50, 289, 22);
        jcbTipoEtiqueta.addItem(" - - Seleccione el modelo de etiqueta - -");
        jcbTipoEtiqueta.addItem("Modelo pequeño");
        jcbTipoEtiqueta.addItem("Modelo grande");
        jcbTipoEtiqueta.addItem("Etiqueta góndola");
        jcbTipoEtiqueta.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    jcbAlmacen.requestFocus();
                }
            }
        });
        contentPane.add(jcbTipoEtiqueta);

        jlblAjusteVertical = new JLabel("Ajuste Vert.");
        jlblAjusteVertical.setBounds(470, 50, 110, 22);
        contentPane.add(jlblAjusteVertical);

        jtfAjusteVertical = new JTextField("0");
        jtfAjusteVertical.setBounds(580, 50, 50, 22);
        jtfAjusteVertical.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                EntradaTeclado.validarNumeroSigno(ke, jtfAjusteVertical.getText());
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent k) {
            }
        });
        jtfAjusteVertical.addActionListener(transferirFoco);
        contentPane.add(jtfAjusteVertical);

        lblAlmacen = new JLabel("Almacén");
        lblAlmacen.setBounds(34, 80, 104, 22);

        jcbAlmacen = new JComboBox();
        jcbAlmacen.setBounds(152, 80, 290, 22);
        jcbAlmacen.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    jtfCodigoArticulo0.requestFocus();
                }
            }
        });

        jcbAlmacen.addItem(" - - Seleccione Almacén - - ");
        System.err.println("dbg - idRol antes de almacen: " + idRol + " idUsuario: " + idUsuario);

        jlblArticulo = new JLabel("Artículo");
        jlblArticulo.setBounds(74, 123, 89, 22);
        contentPane.add(jlblArticulo);

        jlblCantidad = new JLabel("Cantidad");
        jlblCantidad.setBounds(178, 123, 95, 22);
        contentPane.add(jlblCantidad);

        jlblPrecio = new JLabel("Imp. Precio");
        jlblPrecio.setBounds(260, 123, 90, 22);
        contentPane.add(jlblPrecio);
        if (idRol < 9) {
            jlblPrecio.setVisible(false);
        }
        jlblCodigoBarras = new JLabel("Imp. C.Barras");
        jlblCodigoBarras.setBounds(260, 123, 100, 22);
        jlblCodigoBarras.setVisible(false);
        contentPane.add(jlblCodigoBarras);
        if (idRol < 9) {
            jlblCodigoBarras.setVisible(true);
        }

        jlblItem0 = new JLabel("1.");
        jlblItem0.setBounds(34, 153, 20, 20);
        contentPane.add(jlblItem0);

        jtfCodigoArticulo0 = new JTextField();
        jtfCodigoArticulo0.setBounds(54, 153, 104, 21);
        contentPane.add(jtfCodigoArticulo0);
        jtfCodigoArticulo0.setColumns(10);
        jtfCodigoArticulo0.addActionListener(transferirFoco);
        jtfCodigoArticulo0.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                System.err.println("dbg - salio");
                if (jtfCodigoArticulo0.getText().length() > 0) {
                    // Si se busca por almacen, debe haber uno seleccionado
                    if (blnBuscaAlmacen) {
                        if (jcbAlmacen.getSelectedIndex() == 0) {
                            JOptionPane.showMessageDialog(null, "Debe seleccionar un almacén");
                            jtfCodigoArticulo0.setText("");
                            jtfCodigoArticulo1.setText("");
                            jtfCodigoArticulo2.setText("");
                            jcbAlmacen.requestFocus();
                            return;
                        }
                    }

                    joResultadoArt[0] = new JSONObject();
                    joResultadoArt[0] = buscarArticulo(0);
                    System.out.println("dbg - joResultadoArt: " + joResultadoArt[0].toString());
                    if ((Boolean) joResultadoArt[0].get("resultado")) {
                        idArticulo = Integer.parseInt(joResultadoArt[0].get("idArticulo").toString());
                        if (idArticulo > 0) {
                            jaArticulo.add(joResultadoArt);
                            String strArticulo = "";
                            strArticulo = (String) joResultadoArt[0].get("nombreLargo") + "\n";
                            JSONArray jaCodigoAlterno = (JSONArray) joResultadoArt[0].get("codigoAlterno");
                            JSONObject joCodigoArticulo = (JSONObject) jaCodigoAlterno.get(0);
                            String strCodigoArticulo = (String) joCodigoArticulo.get("codigo");
                            joResultadoArt[0].put("codigoArticulo", strCodigoArticulo);
                            strArticulo = strArticulo + strCodigoArticulo + "\n";

                            Double dblBaseIva = (Double) joResultadoArt[0].get("baseIva");
                            JSONArray jaListaPrecioArticulo = (JSONArray) joResultadoArt[0].get("listaPrecioArticulo");
                            Iterator<JSONObject> iteratorLPA = jaListaPrecioArticulo.iterator();
                            String strSeparadorPrecio = "\n";  //Se inicializa separador de precio
                            // Construir el objeto para el sticker
                            String strPrecioFinal = "";
                            while (iteratorLPA.hasNext()) {
                                JSONObject joLPA = iteratorLPA.next();
                                String strPrecio = "";
                                String strCantidad = "";

                                Double dblMultiplicadorIva = (1 + (dblBaseIva / 100));
                                Double dblPrecio = (Double) joLPA.get("precioBase");
                                Double dblPrecioUnitarioFinal = dblPrecio * dblMultiplicadorIva;
                                strPrecio = "$" + UtilNumero.formatearNumero(((Double) joLPA.get("cantidad") * dblPrecioUnitarioFinal), 0, '.', ',');
                                joLPA.put("precioFinal", (Double) joLPA.get("cantidad") * dblPrecioUnitarioFinal);
                                strArticulo = strArticulo + strCantidad + " " + strPrecio + "\n";
                                if ((Double) joLPA.get("cantidad") == 1) {
                                    strCantidad = (String) joLPA.get("codigoUnidadMedida");
                                    strPrecioFinal = strPrecioFinal + strPrecio + strSeparadorPrecio;
                                } else {
                                    strCantidad = UtilNumero.formatearNumero((Double) joLPA.get("cantidad"), 0, '.', ',') + " X ";
                                    strPrecioFinal = strPrecioFinal + strCantidad + " " + strPrecio + strSeparadorPrecio;
                                }
                            }
                            joResultadoArt[0].put("precioFinal", strPrecioFinal);
                            strArticulo = strArticulo + "Cod. Prov: " + (String) joResultadoArt[0].get("proveedor") + "\n";
                            strArticulo = strArticulo + "Ref: " + (String) joResultadoArt[0].get("referencia") + "\n";

                            jtaItem0.setText(strArticulo);
                            jtfCodigoArticulo1.setEnabled(true);
                            jtfCantidad1.setEnabled(true);
                            jbLimpiarItem1.setEnabled(true);
                        } else {
                            jtfCodigoArticulo1.setEnabled(false);
                            jtfCantidad1.setEnabled(false);
                            jbLimpiarItem1.setEnabled(false);
                        }
                        System.out.println("dbg - Sticker final 0: " + joResultadoArt[0].toString());
                    } else {
                        JOptionPane.showMessageDialog(null, joResultadoArt[0].get("mensaje"));
                        jtfCodigoArticulo0.setText("");
                        joResultadoArt[0] = new JSONObject();
                        jtfCodigoArticulo0.requestFocus();
                    }
                } else {
                    joResultadoArt[0] = new JSONObject();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                jtfCodigoArticulo0.selectAll();
            }
        });

        jtfCantidad0 = new JTextField();
        jtfCantidad0.setBounds(172, 153, 77, 22);
        contentPane.add(jtfCantidad0);
        jtfCantidad0.setColumns(10);
        jtfCantidad0.addActionListener(transferirFoco);
        jtfCantidad0.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                EntradaTeclado.validarNumero(ke);
            }

            @Override
            public void keyReleased(KeyEvent ke) {
            }

            @Override
            public void keyPressed(KeyEvent k) {
            }
        });
        jtfCantidad0.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                jtfCantidad0.selectAll();
            }
        });

        jchbPrecio0 = new JCheckBox("", true);
        jchbPrecio0.setBounds(290, 153, 20, 20);

        jtaItem0 = new JTextArea(4, 50);
        jtaItem0.setBounds(350, 153, 400, 90);
        jtaItem0.setBorder(BorderFactory.createLineBorder(Color.gray));
        jtaItem0.setFocusable(false);
        contentPane.add(jtaItem0);

        jchbCodigoBarras0 = new JCheckBox("", true);
        jchbCodigoBarras0.setBounds(290, 153, 20, 20);

        jtaItem0 = new JTextArea(4, 50);
        jtaItem0.setBounds(350, 153, 400, 90);
        jtaItem0.setBorder(BorderFactory.createLineBorder(Color.gray));
        jtaItem0.setFocusable(false);
        contentPane.add(jtaItem0, 0);

        jbLimpiarItem0 = new JButton("Limpiar");
        jbLimpiarItem0.setBounds(760, 153, 110, 22);
        jbLimpiarItem0.addActionListener(this);
        contentPane.add(jbLimpiarItem0);

        jlblItem1 = new JLabel("2.");
        jlblItem1.setBounds(34, 253, 20, 20);
        contentPane.add(jlblItem1);

        jtfCodigoArticulo1 = new JTextField();
        jtfCodigoArticulo1.setEnabled(false);
        jtfCodigoArticulo1.setBounds(54, 253, 104, 21);
        contentPane.add(jtfCodigoArticulo1);
        jtfCodigoArticulo1.setColumns(10);
        jtfCodigoArticulo1.addActionListener(transferirFoco);
        jtfCodigoArticulo1.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                System.err.println("dbg - salio");
                if (jtfCodigoArticulo1.getText().length() > 0) {
                    if (blnBuscaAlmacen) {
                        if (jcbAlmacen.getSelectedIndex() == 0) {
                            JOptionPane.showMessageDialog(null, "Debe seleccionar un almacén");
                            jtfCodigoArticulo0.setText("");
                            jtfCodigoArticulo1.setText("");
                            jtfCodigoArticulo2.setText("");
                            jcbAlmacen.requestFocus();
                            return;
                        }
                    }
                    joResultadoArt[1] = new JSONObject();
                    joResultadoArt[1] = buscarArticulo(1);
                    System.out.println("dbg - joResultadoArt[x]: " + joResultadoArt[1].toString());
                    if ((Boolean) joResultadoArt[1].get("resultado")) {
                        idArticulo = Integer.parseInt(joResultadoArt[1].get("idArticulo").toString());
                        if (idArticulo > 0) {
                            jaArticulo.add(joResultadoArt[1]);

                            String strArticulo = "";
                            strArticulo = (String) joResultadoArt[1].get("nombreLargo") + "\n";
                            JSONArray jaCodigoAlterno = (JSONArray) joResultadoArt[1].get("codigoAlterno");
                            JSONObject joCodigoArticulo = (JSONObject) jaCodigoAlterno.get(0);
                            String strCodigoArticulo = (String) joCodigoArticulo.get("codigo");
                            joResultadoArt[1].put("codigoArticulo", strCodigoArticulo);
                            strArticulo = strArticulo + strCodigoArticulo + "\n";
                            Double dblBaseIva = (Double) joResultadoArt[1].get("baseIva");
                            JSONArray jaListaPrecioArticulo = (JSONArray) joResultadoArt[1].get("listaPrecioArticulo");
                            Iterator<JSONObject> iteratorLPA = jaListaPrecioArticulo.iterator();
                            String strSeparadorPrecio = "\n";  //Se inicializa separador de precio
                            // Construir el objeto para el sticker
                            String strPrecioFinal = "";
                            while (iteratorLPA.hasNext()) {
                                JSONObject joLPA = iteratorLPA.next();
                                String strPrecio = "";
                                String strCantidad = "";

                                Double dblMultiplicadorIva = (1 + (dblBaseIva / 100));
                                Double dblPrecio = (Double) joLPA.get("precioBase");
                                Double dblPrecioUnitarioFinal = dblPrecio * dblMultiplicadorIva;
                                strPrecio = "$" + UtilNumero.formatearNumero(((Double) joLPA.get("cantidad") * dblPrecioUnitarioFinal), 0, '.', ',');
                                joLPA.put("precioFinal", (Double) joLPA.get("cantidad") * dblPrecioUnitarioFinal);
                                strArticulo = strArticulo + strCantidad + " " + strPrecio + "\n";

                                if ((Double) joLPA.get("cantidad") == 1) {
                                    strCantidad = (String) joLPA.get("codigoUnidadMedida");
                                    strPrecioFinal = strPrecioFinal + strPrecio + strSeparadorPrecio;
                                } else {
                                    strCantidad = UtilNumero.formatearNumero((Double) joLPA.get("cantidad"), 0, '.', ',') + " X ";
                                    strPrecioFinal = strPrecioFinal + strCantidad + " " + strPrecio + strSeparadorPrecio;
                                }
                            }
                            joResultadoArt[1].put("precioFinal", strPrecioFinal);
                            strArticulo = strArticulo + "Cod. Prov: " + (String) joResultadoArt[1].get("proveedor") + "\n";
                            strArticulo = strArticulo + "Ref: " + (String) joResultadoArt[1].get("referencia") + "\n";
                            jtaItem1.setText(strArticulo);
                            jtfCodigoArticulo2.setEnabled(true);
                            jtfCantidad2.setEnabled(true);
                            jbLimpiarItem2.setEnabled(true);
                            jbLimpiarItem0.setEnabled(false);
                            System.out.println("dbg - Sticker final 1: " + joResultadoArt[1].toString());
                        } else {
                            jtfCodigoArticulo2.setEnabled(false);
                            jtfCantidad2.setEnabled(false);
                            jbLimpiarItem2.setEnabled(false);
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, joResultadoArt[1].get("mensaje"));
                        jtfCodigoArticulo1.setText("");
                        joResultadoArt[1] = new JSONObject();
                        jtfCodigoArticulo1.requestFocus();
                    }
                } else {
                    joResultadoArt[1] = new JSONObject();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                jtfCodigoArticulo1.selectAll();
            }
        });

        jtfCantidad1 = new JTextField();
        jtfCantidad1.setEnabled(false);
        jtfCantidad1.setBounds(172, 253, 77, 22);
        contentPane.add(jtfCantidad1);
        jtfCantidad1.setColumns(10);
        jtfCantidad1.addActionListener(transferirFoco);
        jtfCantidad1.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                EntradaTeclado.validarNumero(ke);
            }

            @Override
            public void keyReleased(KeyEvent ke) {
            }

            @Override
            public void keyPressed(KeyEvent k) {
            }
        });
        jtfCantidad1.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                jtfCantidad1.selectAll();
            }
        });

        jchbPrecio1 = new JCheckBox("", true);
        jchbPrecio1.setBounds(290, 253, 20, 20);

        jchbCodigoBarras1 = new JCheckBox("", true);
        jchbCodigoBarras1.setBounds(290, 253, 20, 20);

        jtaItem1 = new JTextArea(4, 50);
        jtaItem1.setBounds(350, 253, 400, 90);
        jtaItem1.setBorder(BorderFactory.createLineBorder(Color.gray));
        jtaItem1.setFocusable(false);
        contentPane.add(jtaItem1);

        jbLimpiarItem1 = new JButton("Limpiar");
        jbLimpiarItem1.setEnabled(false);
        jbLimpiarItem1.setBounds(760, 253, 110, 22);
        jbLimpiarItem1.addActionListener(this);
        contentPane.add(jbLimpiarItem1);

        jlblItem2 = new JLabel("3.");
        jlblItem2.setBounds(34, 353, 20, 20);
        contentPane.add(jlblItem2);

        jtfCodigoArticulo2 = new JTextField();
        jtfCodigoArticulo2.setEnabled(false);
        jtfCodigoArticulo2.setBounds(54, 353, 104, 21);
        contentPane.add(jtfCodigoArticulo2);
        jtfCodigoArticulo2.setColumns(10);
        jtfCodigoArticulo2.addActionListener(transferirFoco);
        jtfCodigoArticulo2.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                System.err.println("dbg - salio");
                if (jtfCodigoArticulo2.getText().length() > 0) {

                    if (blnBuscaAlmacen) {
                        if (jcbAlmacen.getSelectedIndex() == 0) {
                            JOptionPane.showMessageDialog(null, "Debe seleccionar un almacén");
                            jtfCodigoArticulo0.setText("");
                            jtfCodigoArticulo1.setText("");
                            jtfCodigoArticulo2.setText("");
                            jcbAlmacen.requestFocus();
                            return;
                        }
                    }

                    joResultadoArt[2] = new JSONObject();
                    joResultadoArt[2] = buscarArticulo(2);
                    System.out.println("dbg - joResultadoArt[2]: " + joResultadoArt[2].toString());
                    if ((Boolean) joResultadoArt[2].get("resultado")) {
                        idArticulo = Integer.parseInt(joResultadoArt[2].get("idArticulo").toString());
                        if (idArticulo > 0) {

                            jaArticulo.add(joResultadoArt[2]);
                            String strArticulo = "";
                            strArticulo = (String) joResultadoArt[2].get("nombreLargo") + "\n";

                            JSONArray jaCodigoAlterno = (JSONArray) joResultadoArt[2].get("codigoAlterno");
                            JSONObject joCodigoArticulo = (JSONObject) jaCodigoAlterno.get(0);
                            String strCodigoArticulo = (String) joCodigoArticulo.get("codigo");
                            joResultadoArt[2].put("codigoArticulo", strCodigoArticulo);
                            strArticulo = strArticulo + strCodigoArticulo + "\n";

                            Double dblBaseIva = (Double) joResultadoArt[2].get("baseIva");
                            JSONArray jaListaPrecioArticulo = (JSONArray) joResultadoArt[2].get("listaPrecioArticulo");
                            Iterator<JSONObject> iteratorLPA = jaListaPrecioArticulo.iterator();
                            String strSeparadorPrecio = "\n";  //Se inicializa separador de precio
                            // Construir el objeto para el sticker
                            String strPrecioFinal = "";
                            while (iteratorLPA.hasNext()) {
                                JSONObject joLPA = iteratorLPA.next();
                                String strPrecio = "";
                                String strCantidad = "";
                                Double dblMultiplicadorIva = (1 + (dblBaseIva / 100));
                                Double dblPrecio = (Double) joLPA.get("precioBase");
                                Double dblPrecioUnitarioFinal = dblPrecio * dblMultiplicadorIva;
                                strPrecio = "$" + UtilNumero.formatearNumero(((Double) joLPA.get("cantidad") * dblPrecioUnitarioFinal), 0, '.', ',');
                                joLPA.put("precioFinal", (Double) joLPA.get("cantidad") * dblPrecioUnitarioFinal);
                                strArticulo = strArticulo + strCantidad + " " + strPrecio + "\n";

                                if ((Double) joLPA.get("cantidad") == 1) {
                                    strCantidad = (String) joLPA.get("codigoUnidadMedida");
                                    strPrecioFinal = strPrecioFinal + strPrecio + strSeparadorPrecio;
                                } else {
                                    strCantidad = UtilNumero.formatearNumero((Double) joLPA.get("cantidad"), 0, '.', ',') + " X ";
                                    strPrecioFinal = strPrecioFinal + strCantidad + " " + strPrecio + strSeparadorPrecio;
                                }
                            }
                            joResultadoArt[2].put("precioFinal", strPrecioFinal);
                            strArticulo = strArticulo + "Cod. Prov: " + (String) joResultadoArt[2].get("proveedor") + "\n";
                            strArticulo = strArticulo + "Ref: " + (String) joResultadoArt[2].get("referencia") + "\n";
                            jtaItem2.setText(strArticulo);
                            jbLimpiarItem1.setEnabled(false);
                            System.out.println("dbg - Sticker final 2: " + joResultadoArt[2].toString());
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, joResultadoArt[2].get("mensaje"));
                        jtfCodigoArticulo2.setText("");
                        joResultadoArt[2] = new JSONObject();
                        jtfCodigoArticulo2.requestFocus();
                    }
                } else {
                    joResultadoArt[2] = new JSONObject();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                jtfCodigoArticulo2.selectAll();
            }
        });

        jtfCantidad2 = new JTextField();
        jtfCantidad2.setEnabled(false);
        jtfCantidad2.setBounds(172, 353, 77, 22);
        contentPane.add(jtfCantidad2);
        jtfCantidad2.setColumns(10);
        jtfCantidad2.addActionListener(transferirFoco);
        jtfCantidad2.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                EntradaTeclado.validarNumero(ke);
            }

            @Override
            public void keyReleased(KeyEvent ke) {
            }

            @Override
            public void keyPressed(KeyEvent k) {
            }
        });
        jtfCantidad2.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                jtfCantidad2.selectAll();
            }
        });

        jchbPrecio2 = new JCheckBox("", true);
        jchbPrecio2.setBounds(290, 353, 20, 20);

        jchbCodigoBarras2 = new JCheckBox("", true);
        jchbCodigoBarras2.setBounds(290, 353, 20, 20);

        jtaItem2 = new JTextArea(4, 50);
        jtaItem2.setBounds(350, 353, 400, 90);
        jtaItem2.setBorder(BorderFactory.createLineBorder(Color.gray));
        jtaItem2.setFocusable(false);
        contentPane.add(jtaItem2);

        jbLimpiarItem2 = new JButton("Limpiar");
        jbLimpiarItem2.setEnabled(false);
        jbLimpiarItem2.setBounds(760, 353, 110, 22);
        jbLimpiarItem2.addActionListener(this);
        contentPane.add(jbLimpiarItem2);

        jbGenerar = new JButton("Generar");
        jbGenerar.addActionListener(this);
        jbGenerar.setBounds(250, 458, 100, 23);
        contentPane.add(jbGenerar);

        jlblNombreArticulo = new JLabel("");
        jlblNombreArticulo.setBounds(152, 132, 398, 22);
        contentPane.add(jlblNombreArticulo);

        if (idRol >= 9) {
            contentPane.add(lblAlmacen);
            contentPane.add(jcbAlmacen);
            contentPane.add(jchbPrecio0);
            contentPane.add(jchbPrecio1);
            contentPane.add(jchbPrecio2);
        } else {
            blnBuscaAlmacen = false;
            contentPane.add(jchbCodigoBarras0);
            contentPane.add(jchbCodigoBarras1);
            contentPane.add(jchbCodigoBarras2);
        }

        buscarImpresoras();
        buscarAlmacenes();

        intAjusteHorizontal = 0;
        try {
            if (new File(strRutaUsuario + "/tmp/parametrosSticker.bin").exists()) {
                rafArchivoParametros = new RandomAccessFile(strRutaUsuario + "/tmp/parametrosSticker.bin", "rw");

                try {
                    String strParametrosSticker = rafArchivoParametros.readLine();
                    String strParametros[] = strParametrosSticker.split(";");

                    if (strParametros.length > 0 && strParametros.length <= 4) {
                        String strNombreImpresora = strParametros[0];
                        String strTipoEtiqueta = strParametros[1];
                        try {
                            intAjusteHorizontal = Integer.parseInt(strParametros[2]);
                            jtfAjusteHorizontal.setText(strParametros[2]);
                        } catch (Exception e) {
                            intAjusteHorizontal = 0;
                        }

                        try {
                            intAjusteVertical = Integer.parseInt(strParametros[3]);
                            jtfAjusteVertical.setText(strParametros[3]);
                        } catch (Exception e) {
                            intAjusteVertical = 0;
                        }

                        if (strNombreImpresora.length() > 2) {
                            seleccionarImpresora(strNombreImpresora);
                        }

                        try {
                            int intIndexTE = Integer.parseInt(strTipoEtiqueta);
                            jcbTipoEtiqueta.setSelectedIndex(intIndexTE);
                        } catch (Exception e) {
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    rafArchivoParametros.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected JSONObject buscarArticulo(int intIndice) {
        JSONObject joResultado = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCodigoArticulo = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        posWSServiceLocator = null;
        posWS = null;

        String strCodigoArticulo = "";
        switch (intIndice) {
            case 0:
                strCodigoArticulo = jtfCodigoArticulo0.getText().toUpperCase();
                break;
            case 1:
                strCodigoArticulo = jtfCodigoArticulo1.getText().toUpperCase();
                break;
            case 2:
                strCodigoArticulo = jtfCodigoArticulo2.getText().toUpperCase();
                break;
        }
        
        try {
            licenciaHost = new LicenciaHost();
            JSONObject joLicenciaHost = licenciaHost.obtenerLicencia();
            posWSServiceLocator = new PosWSServiceLocator();
            posWS = posWSServiceLocator.getPosWSPort();

            int intIdAlmacen = 0;
            if (blnBuscaAlmacen) {
                if (jcbAlmacen.getSelectedIndex() > 0) {
                    String strNombre = (String) jcbAlmacen.getSelectedItem();
                    JSONObject joAlmacen = new JSONObject();
                    joAlmacen.put("accion", "consultarXNombreAlmacen");
                    joParametros.put("nombre", strNombre);
                    joAlmacen.put("jsonParametros", joParametros);

                    try {
                        joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("operaciones", joAlmacen.toString()));
                        if ((Boolean) joResultado.get("resultado")) {
                            intIdAlmacen = (Integer.parseInt((String) joResultado.get("id")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error en conexion a Web Service en consultarXNombreAlmacen");
                        joRespuesta.put("codigoDB", "5");
                        return joRespuesta;
                    }
                }
            } else {
                intIdAlmacen = Integer.parseInt(joLicenciaHost.get("idAlmacen").toString());
            }

            joCodigoArticulo.put("accion", "consultarPrecioArticulo");
            joParametros = new JSONObject();
            joParametros.put("codigoArticulo", strCodigoArticulo);
            joParametros.put("idAlmacen", Integer.toString(intIdAlmacen));
            joCodigoArticulo.put("jsonParametros", joParametros);
            try {
                joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("operaciones", joCodigoArticulo.toString()));
                System.out.println("dbg - joCodigoArticulo buscarArticulo: " + joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en conexion a Web Service en consultarPrecioArticulo");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a Web Service");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        return joResultado;
    }

    private void prepararStickers() {
        JSONObject joAlmacen = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        intPosicionSticker = 0;
        intTipoEtiqueta = jcbTipoEtiqueta.getSelectedIndex();

        int intColumnasSticker = 0;
        if (intTipoEtiqueta == 3) {
            intColumnasSticker = 1;
        } else {
            intColumnasSticker = 3;
        }
        intPosicionesDisponibles = intColumnasSticker;
        intTotalColumnas = intColumnasSticker;
        if (idRol < 9) {
            try {
                licenciaHost = new LicenciaHost();
                licenciaHost.obtenerLicencia();
                posWSServiceLocator = new PosWSServiceLocator();
                posWS = posWSServiceLocator.getPosWSPort();
                joAlmacen.put("accion", "consultarAlmacen");
                joParametros.put("id", Integer.toString(licenciaHost.getIdAlmacen()));
                joAlmacen.put("jsonParametros", joParametros);
                joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("operaciones", joAlmacen.toString()));
                System.err.println("dbg - joResultado licencia: " + joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("dbg - error consultando licencia");
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error conectando a Web Service");
                joRespuesta.put("codigoDB", "5");
                return;
            }
            if ((Boolean) joResultado.get("resultado")) {
                strPrefijoAlmacen = (String) joResultado.get("prefijo");
            }
        }

        try {
            intAjusteHorizontal = Integer.parseInt(jtfAjusteHorizontal.getText());
        } catch (Exception e) {
            e.printStackTrace();
            intAjusteHorizontal = 0;
        }
        try {
            intAjusteVertical = Integer.parseInt(jtfAjusteVertical.getText());
        } catch (Exception e) {
            intAjusteVertical = 0;
        }
        int intCantidadStickers = 0;
        int intResiduoStickers = 0;
        intCantidadFilas = 0;
        for (int i = 0; i <= joResultadoArt.length; i++) {
            boolean blnProcesaItem = false;
            try {
                blnProcesaItem = (Boolean) joResultadoArt[i].get("resultado");
            } catch (Exception e) {
                System.out.println("dbg - termina proceso de items");
            }
            if (blnProcesaItem) {
                intSticker = i;
                switch (i) {
                    case 0:
                        intCantidadStickers = Integer.parseInt(jtfCantidad0.getText());
                        blnImprimePrecio = jchbPrecio0.isSelected();
                        blnImprimeCodigoBarras = jchbCodigoBarras0.isSelected();
                        break;
                    case 1:
                        intCantidadStickers = Integer.parseInt(jtfCantidad1.getText());
                        blnImprimePrecio = jchbPrecio1.isSelected();
                        blnImprimeCodigoBarras = jchbCodigoBarras1.isSelected();
                        break;
                    case 2:
                        intCantidadStickers = Integer.parseInt(jtfCantidad2.getText());
                        blnImprimePrecio = jchbPrecio2.isSelected();
                        blnImprimeCodigoBarras = jchbCodigoBarras2.isSelected();
                        break;
                }

                if (intPosicionSticker > 0) {
                    System.out.println("dbg - Posicion distinta a 0  en " + i);
                    intTotalColumnas = intTotalColumnas - intPosicionSticker;   //Se ajusta el total de columnas por residuo
                    if (intCantidadStickers > intPosicionesDisponibles) {
                        System.err.println("dbg - En intPosicionSticker > 0 y intCantidadStickers > intPosicionesDisponibles" + ": intPosicionesDisponibles: " + intPosicionesDisponibles + " intPosicionSticker: " + intPosicionSticker);

                        intCantidadStickers = intCantidadStickers - intPosicionesDisponibles; //Se resta las posiciones disponibles y se actualiza cantidad de stickers pendientes
                        intCantidadFilas = 1;
                        blnUltimoSticker = true;
                        intTotalColumnas = intColumnasSticker;
                        imprimirSticker();

                        strSticker = "";
                        intTotalColumnas = intColumnasSticker;
                        intPosicionesDisponibles = intColumnasSticker;
                        intPosicionSticker = 0;
                    } else {
                        System.err.println("dbg - En intPosicionSticker > 0 y intCantidadStickers <= intPosicionesDisponibles" + ": intPosicionesDisponibles: " + intPosicionesDisponibles + " intPosicionSticker: " + intPosicionSticker);

                        intCantidadFilas = 1;
                        blnUltimoSticker = false;
                        intTotalColumnas = intPosicionSticker + intCantidadStickers;
                        imprimirSticker();
                        intPosicionSticker = intPosicionSticker + intCantidadStickers;
                        intPosicionesDisponibles = intPosicionesDisponibles - intCantidadStickers;
                        intCantidadStickers = 0;

                        if (intPosicionSticker > 2) {
                            blnUltimoSticker = true;
                            intCantidadFilas = 1;
                            intTotalColumnas = 0;
                            imprimirSticker();

                            intPosicionSticker = 0;
                            intTotalColumnas = intColumnasSticker;
                            intPosicionesDisponibles = intColumnasSticker;
                            strSticker = "";
                        }
                    }
                }


                if (intCantidadStickers >= intTotalColumnas) {
                    System.out.println("dbg - cantidad mayor a totalColumna  en " + i);
                    strSticker = "\u0002L\r";
                    strSticker = strSticker + "D11\r";
                    strSticker = strSticker + "H25\r";
                    intResiduoStickers = intCantidadStickers % intColumnasSticker;
                    intCantidadFilas = intCantidadFilas - intResiduoStickers;
                    intCantidadFilas = intCantidadStickers / intColumnasSticker;
                    blnUltimoSticker = true;
                    imprimirSticker();

                    intPosicionSticker = 0;
                    intPosicionesDisponibles = intColumnasSticker;
                    strSticker = "";
                    intCantidadStickers = intCantidadStickers - (intCantidadFilas * intColumnasSticker);
                    System.err.println("dbg - Residuo: " + intResiduoStickers);
                    if (intResiduoStickers > 0) {
                        strSticker = "\u0002L\r";
                        strSticker = strSticker + "D11\r";
                        strSticker = strSticker + "H25\r";
                        intCantidadFilas = 1;
                        blnUltimoSticker = false;
                        intPosicionesDisponibles = intColumnasSticker - intCantidadStickers;
                        intTotalColumnas = intResiduoStickers;
                        imprimirSticker();
                        intPosicionSticker = intResiduoStickers;

                    }
                } else {
                    if (intCantidadStickers > 0) {
                        System.out.println("dbg - cantidad menor a totalColumnas en " + i);
                        strSticker = "\u0002L\r";
                        strSticker = strSticker + "D11\r";
                        strSticker = strSticker + "H25\r";
                        intCantidadFilas = 1;
                        blnUltimoSticker = false;

                        intTotalColumnas = intCantidadStickers;
                        imprimirSticker();
                        intPosicionesDisponibles = intPosicionesDisponibles - intCantidadStickers;
                        intPosicionSticker = intCantidadStickers;
                    }
                }
                System.out.println("dbg - aqui va");
            } else {
                if (blnUltimoSticker == false) {
                    blnUltimoSticker = true;
                    intCantidadFilas = 1;
                    intTotalColumnas = 0;
                    imprimirSticker();
                }

                break;
            }
        }
    }

    private void imprimirSticker() {
        if (intTipoEtiqueta == 3) {
            //si es gondola lee una estructura diferente de archivo de parámetros
            imprimirStickerGondola();
            return;
        }
        JSONObject joParametros = new JSONObject();
        int intAnchoImpresion = 30;
        int intAnchoPrecio = 16;
        int intAnchoCodigo = 16;
        int intFilaInicio = 0;
        int intColumnaInicioNombre = 392 - intAjusteHorizontal;
        int intColumnaInicioCodigoBarras = 383 - intAjusteHorizontal;
        int intColumnaInicioReferencia = 391 - intAjusteHorizontal;
        int intFilaInicioReferencia = 75 + intAjusteVertical;
        int intAnchoReferencia = 15;
        int intColumnaInicioProveedor = 281 - intAjusteHorizontal;
        int intDistanciaColumna = 136;
        if (intTipoEtiqueta == 1) {
            intDistanciaColumna = 138;
        }

        String strFila = "";
        String strColumna = "";
        String strNombreArchivoParametros;
        String sistemaOperativo = System.getProperty("os.name").toUpperCase();
        System.out.println("sistema operativo: " + sistemaOperativo);
        if (sistemaOperativo.indexOf("WINDOWS") != -1) {
            strNombreArchivoParametros = "C:/tmp/parametrosSticker.txt";
            System.out.println("entra a windows");
        } else {
            strNombreArchivoParametros = "/var/parametrosSticker.txt";
            System.out.println("entra a otro so");
        }
        FileReader frArchivoParametros = null;
        File flArchivoParametros = null;

        try {
            flArchivoParametros = new File(strNombreArchivoParametros);
            if (flArchivoParametros.exists()) {
                frArchivoParametros = new FileReader(flArchivoParametros);
                joParametros = (JSONObject) new JSONParser().parse(frArchivoParametros);
                try {
                    intAnchoCodigo = (int) (long) joParametros.get("anchoCodigo");
                    intAnchoImpresion = (int) (long) joParametros.get("anchoImpresion");
                    intAnchoPrecio = (int) (long) joParametros.get("anchoPrecio");
                    intAnchoReferencia = (int) (long) joParametros.get("anchoReferencia");

                    intColumnaInicioCodigoBarras = (int) ((long) joParametros.get("columnaInicioCodigoBarras") - intAjusteHorizontal);
                    intColumnaInicioNombre = (int) ((long) joParametros.get("columnaInicioNombre") - intAjusteHorizontal);
                    intColumnaInicioProveedor = (int) ((long) joParametros.get("columnaInicioProveedor") - intAjusteHorizontal);
                    intColumnaInicioReferencia = (int) ((long) joParametros.get("columnaInicioReferencia") - intAjusteHorizontal);
                    intDistanciaColumna = (int) (long) joParametros.get("distanciaColumna");
                    intFilaInicio = (int) ((long) joParametros.get("filaInicio") + intAjusteVertical);
                    intFilaInicioReferencia = (int) ((long) joParametros.get("filaInicioReferencia") + intAjusteVertical);

                    if (intTipoEtiqueta == 1) {
                        intDistanciaColumna = intDistanciaColumna + 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                System.err.println("dbg - Error obteniendo archivo de parametros");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (frArchivoParametros != null) {
                    frArchivoParametros.close();
                }
            } catch (Exception e2) {
            }
        }
        System.err.println("dbg - joResultadoArt[" + intSticker + "]: " + joResultadoArt[intSticker].toString());
        String strNombreArticulo = (String) joResultadoArt[intSticker].get("nombreLargo");
        String strCodigoArticulo = (String) joResultadoArt[intSticker].get("codigoArticulo");
        String[] strNombreArticuloArray = Cadena.ajustarCadenaArray(strNombreArticulo, intAnchoImpresion);

        String strReferencia = "";
        String[] strArrayReferencia = null;
        try {
            strArrayReferencia = joResultadoArt[intSticker].get("referencia").toString().split("<>");
            strReferencia = "RF " + strArrayReferencia[0];
        } catch (Exception e) {
        }
        if (strReferencia.length() > 3) {
            strArrayReferencia = Cadena.ajustarCadenaArray(strReferencia, intAnchoReferencia);
        }

        for (int intI = 0; intI < intTotalColumnas; intI++) {
            System.err.println("dbg - Entra al for");
            intFilaInicio = ((int) (long) joParametros.get("filaInicio") + intAjusteVertical);
            if (intI >= intPosicionSticker) {
                System.err.println("dbg - imprime");

                for (int i = 0; i < strNombreArticuloArray.length; i++) {
                    strFila = llenarCeros(intFilaInicio, 1000);
                    strColumna = llenarCeros(intColumnaInicioNombre, 1000);
                    strSticker = strSticker + "3911000" + strFila + strColumna + strNombreArticuloArray[i] + "\r";
                    intFilaInicio = intFilaInicio + 6;
                }
                intFilaInicio = intFilaInicio + 6;

                if (blnImprimePrecio) {
                    JSONArray jaListaPrecioArticulo = (JSONArray) joResultadoArt[intSticker].get("listaPrecioArticulo");
                    int intTotalLPA = jaListaPrecioArticulo.size();
                    Iterator<JSONObject> iteratorLPA = jaListaPrecioArticulo.iterator();
                    while (iteratorLPA.hasNext()) {
                        JSONObject joLPA = iteratorLPA.next();
                        String strPrecio = "";
                        String strCantidad = "";
                        if (intTotalLPA == 1) {
                            strCantidad = (String) joLPA.get("codigoUnidadMedida");
                        } else {
                            if ((Double) joLPA.get("cantidad") == 1) {
                                strCantidad = (String) joLPA.get("codigoUnidadMedida");
                            } else {
                                strCantidad = UtilNumero.formatearNumero((Double) joLPA.get("cantidad"), 0, '.', ',');
                            }
                        }
                        strPrecio = "$" + UtilNumero.formatearNumero((Double) joLPA.get("precioFinal"), 0, '.', ',');
                        String strCadenaPrecio = Cadena.centrarCadena(strCantidad + " " + strPrecio, intAnchoPrecio);
                        strFila = llenarCeros(intFilaInicio, 1000);

                        strSticker = strSticker + "3922000" + strFila + strColumna + strCadenaPrecio + "\r";

                        if (intTipoEtiqueta == 1) {
                            intFilaInicio = intFilaInicio + 10;
                            break;
                        } else {
                            intFilaInicio = intFilaInicio + 10;
                        }
                    }
                } else {
                    JSONArray jaListaPrecioArticulo = (JSONArray) joResultadoArt[intSticker].get("listaPrecioArticulo");
                    int intTotalLPA = jaListaPrecioArticulo.size();
                    Iterator<JSONObject> iteratorLPA = jaListaPrecioArticulo.iterator();
                    while (iteratorLPA.hasNext()) {
                        JSONObject joLPA = iteratorLPA.next();
                        String strCantidad = "";
                        if ((Double) joLPA.get("cantidad") == 1) {
                            strCantidad = (String) joLPA.get("codigoUnidadMedida");
                            String strCadenaPrecio = Cadena.centrarCadena(strCantidad, intAnchoPrecio);
                            strFila = llenarCeros(intFilaInicio, 1000);
                            strSticker = strSticker + "3922000" + strFila + strColumna + strCadenaPrecio + "\r";
                            intFilaInicio = intFilaInicio + 9;
                            break;
                        }
                    }
                }
                String strAltoCodigo = "22";
                int intEspacioCB = 2;  //Espaciado 2x (comando 3a), 1x si el codigo es mayor a 6 caracteres
                if (strCodigoArticulo.length() > 6) {
                    intEspacioCB = 1;
                }
                if (idRol < 9 && !(blnImprimeCodigoBarras)) {
                    intFilaInicio = intFilaInicio + 7;
                } else {
                    intFilaInicio = intFilaInicio + 15;
                    strFila = llenarCeros(intFilaInicio - 7, 1000);
                    strColumna = llenarCeros(intColumnaInicioCodigoBarras, 1000);

                    // Codigo de barras tipo 3a si el codigo tiene menos de 9 caracteres, si no tipo 3e
                    if (strCodigoArticulo.length() < 9) {
                        strSticker = strSticker + "3a4" + intEspacioCB + "020" + strFila + strColumna + strCodigoArticulo + "\r";
                    } else {
                        strSticker = strSticker + "3e4" + intEspacioCB + "020" + strFila + strColumna + strCodigoArticulo + "\r";
                    }

                    intFilaInicio = intFilaInicio + 10;

                    if (strReferencia.length() > 3) {
                        int intAltoReferencia = 1;
                        if (intTipoEtiqueta == 1) {
                            intAltoReferencia = 1;
                            intFilaInicioReferencia = 53;
                        }
                        strFila = llenarCeros(intFilaInicioReferencia, 1000);
                        int intCRP = 0;

                        for (int i = 0; i < strArrayReferencia.length; i++) {
                            strColumna = llenarCeros(intColumnaInicioReferencia - intCRP, 1000);
                            strSticker = strSticker + "29" + intAltoReferencia + "1000" + strFila + strColumna + strArrayReferencia[i] + "\r";
                            intCRP = intCRP + 6;
                        }
                    } else {
                        System.out.println("dbg - no imprime referencia");
                    }
                    String strProveedor = "";
                    try {
                        strProveedor = Cadena.centrarCadena("COD " + (String) joResultadoArt[intSticker].get("proveedor"), intAnchoReferencia);
                    } catch (Exception e) {
                    }

                    if (strProveedor.length() > 4) {
                        strColumna = llenarCeros(intColumnaInicioProveedor, 1000);
                        strFila = llenarCeros(intFilaInicio - 4, 1000);
                        strSticker = strSticker + "2911000" + strFila + strColumna + strProveedor + "\r";
                    }
                }
                if (idRol < 9) {
                    intFilaInicio = intFilaInicio + 0;
                    strFila = llenarCeros(intFilaInicio, 1000);
                    strColumna = llenarCeros(intColumnaInicioNombre, 1000);

                    strPrefijoAlmacen = Cadena.centrarCadena(strPrefijoAlmacen, 40);
                    strSticker = strSticker + "3911000" + strFila + strColumna + strPrefijoAlmacen + "\r";
                }
                strColumna = llenarCeros(intColumnaInicioCodigoBarras + 10, 1000);
                if (idRol >= 9) {
                    strFila = llenarCeros(intFilaInicio - 5, 1000);
                } else {
                    strFila = llenarCeros(intFilaInicio - 6, 1000);
                }
                String strCodigoArticuloTxt = Cadena.centrarCadena(strCodigoArticulo, intAnchoCodigo);
                strSticker = strSticker + "39" + strAltoCodigo + "000" + strFila + strColumna + strCodigoArticuloTxt + "\r";
                System.out.println("dbg - Sticker: " + strSticker);
            }


            //Se van disminuyendo el inicio de las columnas
            intColumnaInicioNombre = intColumnaInicioNombre - intDistanciaColumna;
            if (intTipoEtiqueta == 1) {
                intColumnaInicioCodigoBarras = intColumnaInicioCodigoBarras - intDistanciaColumna;
            } else {
                intColumnaInicioCodigoBarras = intColumnaInicioCodigoBarras - intDistanciaColumna;
            }
            intColumnaInicioReferencia = intColumnaInicioReferencia - intDistanciaColumna;
            intColumnaInicioProveedor = intColumnaInicioProveedor - intDistanciaColumna;
        }  //for intI

        if (blnUltimoSticker) {
            String strTotalFilas = llenarCeros(intCantidadFilas, 1000);
            strSticker = strSticker + "Q" + strTotalFilas + "\r";
            strSticker = strSticker + "E" + "\r";
            strSticker = Cadena.reemplazarTildes(strSticker);
            System.err.println("dbg - Ultimo Sticker: " + strSticker);
            try {
                DocFlavor dfSticker = DocFlavor.BYTE_ARRAY.AUTOSENSE;
                try {
                    String strNombreImpresora = jcbImpresora.getSelectedItem().toString();
                    byte[] bySticker = strSticker.getBytes("UTF-8");

                    Doc doc = new SimpleDoc(bySticker, dfSticker, null);
                    PrintService psSticker[] = PrintServiceLookup.lookupPrintServices(null, new HashAttributeSet(new PrinterName(strNombreImpresora, null)));
                    DocPrintJob dpjSticker = psSticker[0].createPrintJob();
                    dpjSticker.print(doc, null);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }

    }

    private void imprimirStickerGondola() {
        JSONObject joParametros = new JSONObject();
        int intAnchoImpresion = 30;
        int intAnchoPrecio = 16;
        int intAnchoCodigo = 16;
        int intFilaInicio = 0;
        int intColumnaInicioNombre = 392 - intAjusteHorizontal;
        int intColumnaInicioCodigoBarras = 383 - intAjusteHorizontal;
        int intColumnaInicioReferencia = 391 - intAjusteHorizontal;
        int intFilaInicioReferencia = 75 + intAjusteVertical;
        int intAnchoReferencia = 15;
        int intColumnaInicioProveedor = 281 - intAjusteHorizontal;
        int intDistanciaColumna = 136;
        if (intTipoEtiqueta == 1) {
            intDistanciaColumna = 138;
        }

        String strFila = "";
        String strColumna = "";
        String strNombreArchivoParametros;
        String sistemaOperativo = System.getProperty("os.name").toUpperCase();
        System.out.println("sistema operativo: " + sistemaOperativo);
        if (sistemaOperativo.indexOf("WINDOWS") != -1) {
            strNombreArchivoParametros = "C:/tmp/parametrosStickerGondola.txt";
            System.out.println("entra a windows");
        } else {
            strNombreArchivoParametros = "/var/parametrosStickerGondola.txt";
            System.out.println("entra a otro so");
        }
        FileReader frArchivoParametros = null;
        File flArchivoParametros = null;

        try {
            flArchivoParametros = new File(strNombreArchivoParametros);
            if (flArchivoParametros.exists()) {
                frArchivoParametros = new FileReader(flArchivoParametros);
                joParametros = (JSONObject) new JSONParser().parse(frArchivoParametros);
                try {
                    JSONArray jaCampos = (JSONArray) joParametros.get("campos");
                    Iterator<JSONObject> iteratorCampos = jaCampos.iterator();
                    while (iteratorCampos.hasNext()) {
                        JSONObject joCampo = iteratorCampos.next();
                        String strNombreCampo = (String) joCampo.get("campo");
                        String strValorCampo = (String) joResultadoArt[intSticker].get(strNombreCampo);
                        System.out.println("dbg - valorCampo");

                        int intRotacion = (int) (long) joCampo.get("rotacion");
                        int intPosicionHorizontal = (int) (long) joCampo.get("posicionHorizontal");
                        int intPosicionVertical = (int) (long) joCampo.get("posicionVertical");
                        int intAncho = (int) (long) joCampo.get("ancho");
                        int intAnchoFuente = (int) (long) joCampo.get("anchoFuente");
                        int intAltoFuente = (int) (long) joCampo.get("altoFuente");
                        int intDistanciaLinea = (int) (long) joCampo.get("distanciaLinea");

                        boolean blnCodigoBarras = (boolean) joCampo.get("codigoBarras");
                        if (blnCodigoBarras) {
                            int intPosicionCodigoHorizontal = (int) (long) joCampo.get("posicionCodigoHorizontal");
                            int intPosicionCodigoVertical = (int) (long) joCampo.get("posicionCodigoVertical");
                            int intAnchoBarra = (int) (long) joCampo.get("anchoBarra");
                            int intEspacioBarra = (int) (long) joCampo.get("espacioBarra");
                            int intAltoBarra = (int) (long) joCampo.get("altoBarra");

                            strFila = llenarCeros(intPosicionCodigoVertical, 1000);
                            strColumna = llenarCeros(intPosicionCodigoHorizontal, 1000);
                            String strAltoBarra = llenarCeros(intAltoBarra, 100);

                            if (strValorCampo.length() < 9) {
                                strColumna = llenarCeros(intPosicionCodigoHorizontal + 30, 1000);
                                //l[rotación]0+ + [Ancho Barra] + [Espacio Barra] + [Altura] + [Posición Vertical] + [Posición Horizontal] + [Código]
                                strSticker = strSticker + intRotacion + "a" + intAnchoBarra + intEspacioBarra + strAltoBarra + strFila + strColumna + strValorCampo + "\r";

                            } else {
                                //l[rotación]8+ + [Ancho Barra] + [Espacio Barra] + [Altura] + [Posición Vertical] + [Posición Horizontal] + [Código]
                                strSticker = strSticker + intRotacion + "e" + intAnchoBarra + intEspacioBarra + strAltoBarra + strFila + strColumna + strValorCampo + "\r";
                            }
                        }
                        //validar si tiene varios resultados separados por salto de linea
                        if (strValorCampo.lastIndexOf("\n") > 0) { //si se encuentra el salto de linea entonces se construye un arreglo para recorrer el resultado
                            String[] strValorCampoArray = strValorCampo.split("\n");
                            for (int i = 0; i < strValorCampoArray.length; i++) {
                                if (i > 0) { //lee la segunda línea hasta el tercer registro (son estáticos solamente para dos líneas)
                                    intPosicionHorizontal = (int) (long) joCampo.get("posicionHorizontal2L");
                                    intPosicionVertical = (int) (long) joCampo.get("posicionVertical2L");
                                    intAncho = (int) (long) joCampo.get("ancho2L");
                                    intAnchoFuente = (int) (long) joCampo.get("anchoFuente2L");
                                    intAltoFuente = (int) (long) joCampo.get("altoFuente2L");
                                }
                                strFila = llenarCeros(intPosicionVertical, 1000);
                                strColumna = llenarCeros(intPosicionHorizontal, 1000);
                                //lrotación0+ + [Ancho Fuente] + [Alto Fuente] + [Posición Vertical] + [Posición Horizontal] + [Descripcion articulo]
                                strSticker = strSticker + intRotacion + "9" + intAnchoFuente + intAltoFuente + "000" + strFila + strColumna + Cadena.centrarCadena(strValorCampoArray[i], intAncho) + "\r";
                                intPosicionVertical = intPosicionVertical - intDistanciaLinea;
                                if (i == 1) { //maximo dos líneas
                                    break;
                                }
                            }
                        } else {
                            String[] strValorCampoArray = Cadena.ajustarCadenaArray(strValorCampo, intAncho);
                            for (int i = 0; i < strValorCampoArray.length; i++) {
                                strFila = llenarCeros(intPosicionVertical, 1000);
                                strColumna = llenarCeros(intPosicionHorizontal, 1000);
                                strSticker = strSticker + intRotacion + "9" + intAnchoFuente + intAltoFuente + "000" + strFila + strColumna + strValorCampoArray[i] + "\r";
                                intPosicionVertical = intPosicionVertical - intDistanciaLinea;
                            }
                        }
                        System.out.println("dbg - sticker: " + strSticker);
                        System.out.println("dbg - aqui voy");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                JOptionPane.showMessageDialog(null, "No existe el archivo de par\u00a1metros para etiquetas de góndola");
                System.err.println("dbg - Error obteniendo archivo de parametros");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (frArchivoParametros != null) {
                    frArchivoParametros.close();
                }
            } catch (Exception e2) {
            }
        }
        if (blnUltimoSticker) {
            String strTotalFilas = llenarCeros(intCantidadFilas, 1000);
            strSticker = strSticker + "Q" + strTotalFilas + "\r";
            strSticker = strSticker + "E" + "\r";
            strSticker = Cadena.reemplazarTildes(strSticker);
            System.err.println("dbg - Ultimo Sticker: " + strSticker);
            try {
                DocFlavor dfSticker = DocFlavor.BYTE_ARRAY.AUTOSENSE;
                try {
                    String strNombreImpresora = jcbImpresora.getSelectedItem().toString();
                    byte[] bySticker = strSticker.getBytes("UTF-8");

                    Doc doc = new SimpleDoc(bySticker, dfSticker, null);
                    PrintService psSticker[] = PrintServiceLookup.lookupPrintServices(null, new HashAttributeSet(new PrinterName(strNombreImpresora, null)));
                    DocPrintJob dpjSticker = psSticker[0].createPrintJob();
                    dpjSticker.print(doc, null);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }

    }

    private void escribirParametros() {
        try {
            new File(strRutaUsuario + "/tmp/parametrosSticker.bin").delete();
        } catch (Exception e) {
        }
        try {
            if (!new File(strRutaUsuario + "/tmp/").isDirectory()) {
                new File(strRutaUsuario + "/tmp/").mkdir();
            }

            rafArchivoParametros = new RandomAccessFile(strRutaUsuario + "/tmp/parametrosSticker.bin", "rw");

            try {
                rafArchivoParametros.writeBytes(jcbImpresora.getSelectedItem() + ";" + jcbTipoEtiqueta.getSelectedIndex() + ";" + jtfAjusteHorizontal.getText() + ";" + jtfAjusteVertical.getText());
                rafArchivoParametros.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean validarCampos() {
        if (jcbImpresora.getSelectedIndex() == 0) {
            JOptionPane.showMessageDialog(null, "Debe seleccionar una impresora");
            jcbImpresora.requestFocus();
            return false;
        }

        if (jcbTipoEtiqueta.getSelectedIndex() == 0) {
            JOptionPane.showMessageDialog(null, "Debe seleccionar un tipo de etiqueta");
            jcbTipoEtiqueta.requestFocus();
            return false;
        }

        if (jtfCodigoArticulo0.getText().length() == 0) {
            JOptionPane.showMessageDialog(null, "Debe diligenciar el código del artículo 1");
            jtfCodigoArticulo0.requestFocus();
            return false;
        }
        if (jtfCodigoArticulo0.getText().length() > 15) {
            JOptionPane.showMessageDialog(null, "El código del artículo es muy largo y no se adapta al sticker utilizado");
            jtfCodigoArticulo0.requestFocus();
            return false;
        }
        if (jtfCantidad0.getText().length() == 0) {
            JOptionPane.showMessageDialog(null, "Debe diligenciar la cantidad de etiquetas a imprimir del artículo 1");
            jtfCantidad0.requestFocus();
            return false;
        }
        if (Integer.parseInt(jtfCantidad0.getText()) > intCantidadMaximaStickers) {
            JOptionPane.showMessageDialog(null, "La cantidad excede el máximo de stickers a imprimir");
            jtfCantidad0.requestFocus();
            return false;
        }

        if (jtfCodigoArticulo1.getText().length() > 0) {
            if (jtfCantidad1.getText().length() == 0) {
                JOptionPane.showMessageDialog(null, "Debe diligenciar la cantidad de etiquetas a imprimir del artículo 2");
                jtfCantidad1.requestFocus();
                return false;
            }
            if (Integer.parseInt(jtfCantidad1.getText()) > intCantidadMaximaStickers) {
                JOptionPane.showMessageDialog(null, "La cantidad excede el máximo de stickers a imprimir");
                jtfCantidad1.requestFocus();
                return false;
            }
        }

        if (jtfCodigoArticulo2.getText().length() > 0) {
            if (jtfCantidad2.getText().length() == 0) {
                JOptionPane.showMessageDialog(null, "Debe diligenciar la cantidad de etiquetas a imprimir del artículo 3");
                jtfCantidad2.requestFocus();
                return false;
            }
            if (Integer.parseInt(jtfCantidad2.getText()) > intCantidadMaximaStickers) {
                JOptionPane.showMessageDialog(null, "La cantidad excede el máximo de stickers a imprimir");
                jtfCantidad2.requestFocus();
                return false;
            }
        }
        return true;
    }

    private java.awt.event.ActionListener transferirFoco = new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            ((Component) evt.getSource()).transferFocus();
        }
    };

    private String llenarCeros(int intValor, int intLimite) {
        String strRetorno = "";
        if (intValor < intLimite) {
            strRetorno = Integer.toString(intValor);
            int intCeros = Integer.toString(intLimite).length() - Integer.toString(intValor).length();
            for (int i = 0; i < intCeros; i++) {
                strRetorno = "0" + strRetorno;
            }
            return strRetorno;
        } else {
            strRetorno = Integer.toString(intValor);
            return strRetorno;
        }
    }

    private void buscarImpresoras() {

        PrintService[] servicios = PrintServiceLookup.lookupPrintServices(null, null);
        jcbImpresora.addItem(" - - Seleccione una impresora - -");
        for (PrintService printService : servicios) {
            System.out.println("impresora: " + printService.getName());
            jcbImpresora.addItem(printService.getName());
        }
    }

    public void seleccionarImpresora(String strNombreImpresora) {
        PrintService[] servicios = PrintServiceLookup.lookupPrintServices(null, null);

        int intI = 1;
        for (PrintService printService : servicios) {
            if (printService.getName().equals(strNombreImpresora)) {
                jcbImpresora.setSelectedIndex(intI);
            }
            intI++;
        }

    }

    private JSONObject buscarAlmacenes() {
        JSONObject joParametros = new JSONObject();
        JSONObject joAlmacen = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        try {
            licenciaHost = new LicenciaHost();
            licenciaHost.obtenerLicencia();
            posWSServiceLocator = new PosWSServiceLocator();
            posWS = posWSServiceLocator.getPosWSPort();
            joAlmacen.put("accion", "listarAlmacen");
            joParametros.put("estado", "activo");
            joAlmacen.put("jsonParametros", joParametros);
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("operaciones", joAlmacen.toString()));

        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a Web Service");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if ((Boolean) joResultado.get("resultado")) {
            JSONArray jaAlm = (JSONArray) joResultado.get("jaResultado");
            Iterator<JSONObject> iteratorAlm = jaAlm.iterator();
            while (iteratorAlm.hasNext()) {
                JSONObject joAlm = iteratorAlm.next();
                jcbAlmacen.addItem((String) joAlm.get("nombre"));
            }
            joRespuesta.put("resultado", true);
            return joRespuesta;
        }
        return joRespuesta;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(jbGenerar)) {
            System.out.println("dbg - click en generar: " + joResultadoArt.toString());
            if (validarCampos()) {
                escribirParametros();
                prepararStickers();
            }
        }
        if (ae.getSource().equals(jbLimpiarItem0)) {
            jtfCodigoArticulo0.setText("");
            jtfCantidad0.setText("");
            jtaItem0.setText("");
            jtfCodigoArticulo0.requestFocus();
            jtfCodigoArticulo1.setEnabled(false);
            jtfCantidad1.setEnabled(false);
            jbLimpiarItem1.setEnabled(false);
            joResultadoArt[0] = new JSONObject();
        }

        if (ae.getSource().equals(jbLimpiarItem1)) {
            jtfCodigoArticulo1.setText("");
            jtfCantidad1.setText("");
            jtaItem1.setText("");
            jtfCodigoArticulo1.requestFocus();
            jtfCodigoArticulo2.setEnabled(false);
            jtfCantidad2.setEnabled(false);
            jbLimpiarItem2.setEnabled(false);
            jbLimpiarItem0.setEnabled(true);
            joResultadoArt[1] = new JSONObject();
        }

        if (ae.getSource().equals(jbLimpiarItem2)) {
            jtfCodigoArticulo2.setText("");
            jtfCantidad2.setText("");
            jtaItem2.setText("");
            jbLimpiarItem1.setEnabled(true);
            jtfCodigoArticulo2.requestFocus();
            joResultadoArt[2] = new JSONObject();
        }
    }
    public void establecerSesion(String idUsuario, String password, String strToken, int idRol) {
        VentanaSticker.idUsuario = idUsuario;
        VentanaSticker.password = password;
        VentanaSticker.token = strToken;
        VentanaSticker.idRol = idRol;
        System.out.println("dbg - sesion: " + VentanaSticker.idUsuario + " idRol: " + VentanaSticker.idRol);
    }
}
