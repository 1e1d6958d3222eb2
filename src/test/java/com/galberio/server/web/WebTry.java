package com.galberio.server.web;

import Venus.ManagerTry;
import Venus.UPSnmp;

/**
 * A try of the web monitor behind the licence check: the manager try, then the web
 * monitor as the start runs it when it is enabled.
 */
public class WebTry {

	public static void main(String[] args) throws Exception {
		ManagerTry.main(args);
		new HttpServer(UPSnmp.mainPanel.getSnmp(), 2).start();
	}
}
