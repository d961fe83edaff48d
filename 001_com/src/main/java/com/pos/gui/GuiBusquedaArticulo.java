/*
 * Dialog for choosing an article by name. When the name field loses focus with at least two
 * characters, it searches active articles through Articulo.listarJOArticuloSap. Each result's
 * nombreLargo goes into the list, and htArticulos records that row's article id under the same
 * list position. Enter on the list or a mouse click on a row stores the id in idArticulo and hides
 * the dialog.
 */
package com.pos.gui;

import com.pos.base.Articulo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GuiBusquedaArticulo extends JDialog  implements ListSelectionListener, ActionListener {

	public JLabel jlblCategoria;
	public JLabel jlblNombre;
	public JLabel jlblArticulo;
	public JTextField jtfNombreArticulo;
	public JButton jbBuscar;
	
	/**
	 * Id of the last chosen article; assigned only in seleccionarArticulo.
	 */
	int idArticulo;
	
    private JList jlArticulos;
    private DefaultListModel dlmArticulos;
    
    private JScrollPane jspArticulos;
    /**
     * Maps list position to article id. It is cleared and refilled together with dlmArticulos so
     * the positions line up.
     */
    Hashtable<Integer, Integer> htArticulos ;
    
	
	boolean blArticuloSeleccionado = false;
    
    Articulo articulo;
    
    JSONArray jaCtg = new JSONArray();
	JSONArray jaArt = new JSONArray();
	
	JSONObject joCtg = new JSONObject();
	JSONObject joArt = new JSONObject();

	public GuiBusquedaArticulo(){
		
		super();
		articulo = new Articulo();
		
		htArticulos = new Hashtable<Integer, Integer>();
		
		dlmArticulos = new DefaultListModel();
        jlArticulos = new JList(dlmArticulos);      
        jlArticulos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jlArticulos.setVisibleRowCount(10);
  
        jlArticulos.addListSelectionListener(this);
        jlArticulos.addKeyListener(new KeyListener(){
		
			@Override public void keyTyped(KeyEvent e) {}
			@Override public void keyReleased(KeyEvent arg0) {}
			@Override public void keyPressed(KeyEvent ke) {
				if (ke.getSource().equals(jlArticulos)){
					if (ke.getKeyCode() == KeyEvent.VK_ENTER){
						seleccionarArticulo();
					}else {
						System.out.println("lpq - keyCode: "+ke.getKeyCode());

					}
				}
			}
			
		});  
      
        
		// Null layout, so each component is placed by the absolute setBounds values below.
		getContentPane().setLayout(null);
		setTitle("Buscar Artículo");
		
		jlblNombre = new JLabel("Nombre");
		jlblNombre.setBounds(10, 41, 91, 14);
		getContentPane().add(jlblNombre);
		
		jtfNombreArticulo = new JTextField();
		jtfNombreArticulo.setBounds(111, 41, 198, 20);
		getContentPane().add(jtfNombreArticulo);
		jtfNombreArticulo.setColumns(20);
        // transferirFoco appears below the constructor, but field initializers run before this
        // body, so it is already assigned. Enter moves focus away, which fires focusLost and
        // starts the search.
        jtfNombreArticulo.addActionListener(transferirFoco); //El evento de transferir foco
        jtfNombreArticulo.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent arg0) {
				
				
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				// Shorter text does nothing, e.g. "a" is ignored while "ab" searches.
				if (jtfNombreArticulo.getText().length() >= 2){
					buscarArticulo();
				}
				
			}
        	
        });
        jtfNombreArticulo.addKeyListener(new KeyListener(){
			@Override
			public void keyTyped(KeyEvent arg0) {
	
			}

			@Override
			public void keyPressed(KeyEvent arg0) {
			
				
			}

			@Override
			public void keyReleased(KeyEvent ke) {
				if (ke.getSource().equals(jtfNombreArticulo)){
					int intLongitudNombre = jtfNombreArticulo.getText().length();
				}
				
			}
        	
        });
		
		
		jlblArticulo = new JLabel("Artículo");
		jlblArticulo.setBounds(10, 66, 91, 14);
		getContentPane().add(jlblArticulo);
		
		jspArticulos = new JScrollPane(jlArticulos);
		jspArticulos.setBounds(111, 66, 330, 280);
		jspArticulos.getVerticalScrollBar().setPreferredSize(new Dimension(52,48));
		jspArticulos.getHorizontalScrollBar().setPreferredSize(new Dimension(22,48));	
		getContentPane().add(jspArticulos);
		
	}
	
	
	private void buscarArticulo() {
		System.out.println("lpq - llega a buscar articulo");
		
		// Both structures are emptied first so a new result never mixes with, or shifts, the
		// previous one.
		dlmArticulos.removeAllElements();
		htArticulos.clear();
		
		
		int idCategoria = 0;
		
		// Spaces become wildcards and the text is wrapped in them, e.g. "coca cola" becomes
		// "%COCA%COLA%". With empty text nombreLargo is not reset, so an earlier filter stays on
		// articulo.
		String nombreArticulo = jtfNombreArticulo.getText().replace(" ", "%");
		if (nombreArticulo.length() > 0){
	        articulo.setNombreLargo("%"+nombreArticulo.toUpperCase()+"%");
		}
		
		articulo.setEstado("activo");
        
        joArt =articulo.listarJOArticuloSap(0, idCategoria);
        
        if ((Boolean)joArt.get("resultado")){
        	
    		jaArt  = (JSONArray) joArt.get("jaResultado");
    		Iterator<JSONObject> joIterator2 = jaArt.iterator();
    		JSONObject joFila;
    		
    		int index = 0;
    		
            while (joIterator2.hasNext()) {
            	
      		  	joFila = joIterator2.next();
      		  	
                dlmArticulos.addElement(joFila.get("nombreLargo"));
                // The row's id must be an Integer; its key is the index the name just received in
                // the list model.
                htArticulos.put(index, (Integer)joFila.get("id"));
          
                jlArticulos.ensureIndexIsVisible(index);
                
                index++;
            }
            
            // This programmatic selection fires valueChanged with getValueIsAdjusting false.
            // valueChanged ignores such events, so the first row is highlighted and the dialog
            // does not close.
            jlArticulos.setSelectedIndex(0);
            
            // ensureIndexIsVisible scrolled toward the last row; this returns the view to the top.
            jspArticulos.getVerticalScrollBar().setValue(jspArticulos.getVerticalScrollBar().getMinimum());
            
            
        }

	}
	
	private void seleccionarArticulo() {
		System.out.println("lpq - jlArticulos: index: "+jlArticulos.getSelectedIndex());
		// A negative index means nothing is selected, e.g. after an empty result, so no id is
		// looked up.
		if (jlArticulos.getSelectedIndex() >= 0){
			System.out.println("index mayor igual a 0"+jlArticulos.getSelectedIndex());
			idArticulo = htArticulos.get(jlArticulos.getSelectedIndex());
			System.out.println("lpq - idArticulo en gui: "+idArticulo);
			blArticuloSeleccionado = false;
			jtfNombreArticulo.requestFocus();
			super.setVisible(false);
		}else{
        	System.out.println("index menor a 0");
		}
		
	}


	/**
	 * Selecciona el artículo mientras el usuario ajusta la selección con el ratón.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Mouse presses and drags deliver adjusting events, so a click on a row chooses it at
		// once.
		if (e.getValueIsAdjusting()){
			if (!blArticuloSeleccionado){
				seleccionarArticulo();

			}
			
		}
		
	}
	
	/**
	 * Transferencia al siguiente campo con Enter
	 */
	private ActionListener transferirFoco = new ActionListener(){
        @Override
		public void actionPerformed(ActionEvent ae)
        {
            ((Component)ae.getSource()).transferFocus();
        }
    };

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Runs the same search as focus loss when the event comes from jbBuscar.
		if (ae.getSource().equals(jbBuscar)){
			buscarArticulo();
		}
		
	}
        
}
