package com.galberio.swing;

import Venus.manager.ManagerGui;

import java.util.Arrays;
import java.util.Vector;

import org.jdesktop.swingx.auth.LoginService;

/**
 * Login of the manager's users: an enabled user with that login and password is
 * handed to the window.
 */
public class PNGLoginService extends LoginService {

	private Vector<LoginUser> users;
	private ManagerGui gui;

	public PNGLoginService(Vector<LoginUser> users, ManagerGui gui) {
		this.users = users;
		this.gui = gui;
	}

	@Override
	public boolean authenticate(String name, char[] password, String server) throws Exception {
		for (LoginUser user : users) {
			if (user.enabled && user.login.equals(name) && Arrays.equals(user.password, password)) {
				gui.applyLoginUser(user);
				return true;
			}
		}
		return false;
	}
}
