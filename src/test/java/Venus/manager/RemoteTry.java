package Venus.manager;

import Venus.ManagerTry;

/**
 * A try of the remote applet's server behind the licence check: the manager try,
 * then the server bound as the start binds it.
 */
public class RemoteTry {

	public static void main(String[] args) throws Exception {
		ManagerTry.main(args);
		RemoteServer.bind();
	}
}
