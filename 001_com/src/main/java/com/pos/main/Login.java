/*
 * Entry point that opens the login window at 100,100, sized 400 by 300.
 */
package com.pos.main;

import com.pos.gui.GuiLogin;

public class Login 
{
	public static void main(String[] args) 
	{
		GuiLogin guiLogin = new GuiLogin();
		guiLogin.setBounds(100, 100, 400, 300);
		guiLogin.setVisible(true);
		guiLogin.setDefaultCloseOperation(3);
		
	}
}
