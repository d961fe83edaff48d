/*
 * Starts the application by building the login window on the Swing event thread, placing it at
 * 100,100 with a 400 by 300 size, and showing it.
 */
package com.pos.gui;

import java.awt.EventQueue;

import javax.swing.JFrame;

public class MainPos {

	private JFrame frame;
	GuiLogin guiLogin;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		
		// Swing components must be created on the event dispatch thread, so construction is queued
		// there.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainPos window = new MainPos();
					window.guiLogin.setVisible(true);
				} catch (Exception e) {
					// A failure while building the window is only printed, so no window appears.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainPos() {
		initialize();
	}

	/**
	 * Initialize the login window.
	 */
	private void initialize() {
		
		guiLogin = new GuiLogin();
		guiLogin.setBounds(100, 100, 400, 300);
		guiLogin.setVisible(true);
		// Closing the login window ends the whole program.
		guiLogin.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
