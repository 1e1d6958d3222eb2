package com.galberio.swing;

import com.galberio.util.PremiumLicense;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The users file in the data folder: the registration (name, company, key) and
 * the users who may log in to the manager.
 */
public class UserAdmin {

	/** Name of the users file in the data folder. */
	public static String userFile = "users.dat";

	/** The user left after a logout: he may only look. */
	public static LoginUser defaultUser = newUser("guest", false);

	private static String licensedUser = "";
	private static String licensedOrganization = "";
	private static String licenseKey = "";
	private static Vector<LoginUser> users;

	private static String path() {
		return System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/" + userFile;
	}

	private static LoginUser newUser(String login, boolean all) {
		LoginUser u = new LoginUser();
		u.name = u.login = login;
		u.rootFolder = "Network:";
		u.password = new char[0];
		u.enabled = u.authorized = u.canViewGraphs = u.canViewLog = true;
		u.canEdit = u.canConfigure = u.canAdvanced = u.canManageUsers = u.canRecord = all;
		return u;
	}

	private static void read() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path()));
			licensedUser = (String) in.readObject();
			licensedOrganization = (String) in.readObject();
			licenseKey = (String) in.readObject();
			users = (Vector<LoginUser>) in.readObject();
			in.close();
		} catch (Exception e) {
			// no users file yet
		}
	}

	private static void write() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path()));
			out.writeObject(licensedUser);
			out.writeObject(licensedOrganization);
			out.writeObject(licenseKey);
			out.writeObject(users);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stores the registration; the key is checked by the licence check. */
	public static void register(String name, String company, String key) {
		read();
		licensedUser = name;
		licensedOrganization = company;
		licenseKey = key;
		write();
	}

	/** The users; without a users file an administrator and the default user, no passwords. */
	public static Vector<LoginUser> loadUsers() {
		read();
		if (users == null) {
			users = new Vector<LoginUser>();
			users.add(newUser("admin", true));
			users.add(defaultUser);
		}
		return users;
	}

	public static void saveUsers(Vector<LoginUser> list) {
		read();
		users = list;
		write();
	}

	/** 10 with a valid licence, else 0 (the levels above belong to the key scheme). */
	public static int getLicenseLevel() {
		return PremiumLicense.isLicenseValid(getLicensedUser(), getLicensedOrganization(), getLicenseKey()) ? 10 : 0;
	}

	public static String getLicensedUser() {
		read();
		return licensedUser;
	}

	public static String getLicensedOrganization() {
		read();
		return licensedOrganization;
	}

	/** The registered name, which the licence check takes as the user's name. */
	public static String getUserName() {
		return getLicensedUser();
	}

	/** The registered company, which the licence check takes with the name (as the registration checked them). */
	public static String getUserPassword() {
		return getLicensedOrganization();
	}

	/** The stored key, or "". */
	public static String getLicenseKey() {
		read();
		return licenseKey;
	}

	/** The stored key, as the manager's window reads it at its start. */
	public static String readLicenseKey() {
		return getLicenseKey();
	}
}
