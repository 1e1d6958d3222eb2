package test;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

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
		session.addHandler(new ResponsePrinter());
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

	private class ResponsePrinter
		implements SnmpRespHandler
	{
		@Override
		public final void handleResponse(SnmpMessage message, Peer peer)
		{
			System.out.println(message.pdu.varBinds.elementAt(0).name.value);
			System.out.println(message.pdu.varBinds.elementAt(0).value.value);
		}

		@Override
		public final void handleTimeout(SnmpMessage message, InetAddress address)
		{
		}

		@Override
		public final void reset()
		{
		}

		@Override
		public final void handleError(int status, int index, InetAddress address)
		{
		}
	}
}
