package test;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.Session;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Asks an agent for one object and prints the name and value of the answer.
 * Usage: IRMSTest host port oid.
 */
public class IRMSTest implements IdleSnmpListener
{
	public static void main(String[] args) throws Exception
	{
		new IRMSTest(args[0], Integer.parseInt(args[1]), args[2]);
	}

	public IRMSTest(String host, int port, String oid) throws Exception
	{
		Session session = new Session(new Peer(InetAddress.getByName(host), port), this);
		session.addHandler(new IRMSTest$8(this));
		Vector<OID> oids = new Vector<OID>();
		oids.addElement(new OID(oid));
		session.getAsync(oids);
	}

	@Override
	public final boolean isRepeating()
	{
		return false;
	}

	@Override
	public final void setFlag(int pending)
	{
	}

	/** The request is answered or timed out: the test is over. */
	@Override
	public final void end()
	{
		System.exit(0);
	}
}
