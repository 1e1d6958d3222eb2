package com.galberio.swing;

import java.io.Serializable;

/**
 * A user of the manager: login, password, the folder shown as the root of his
 * tree and what he may do.
 */
public class LoginUser implements Serializable {

	public String name;
	public String login;
	public String rootFolder;
	public char[] password;
	public boolean enabled;
	public boolean authorized;
	public boolean canEdit;
	public boolean canConfigure;
	public boolean canAdvanced;
	public boolean canViewLog;
	public boolean canManageUsers;
	public boolean canViewGraphs;
	public boolean canRecord;
}
