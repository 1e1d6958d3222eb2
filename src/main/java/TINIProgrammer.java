/**
 * Console progress of the programmer, run on its own thread.
 */
public class TINIProgrammer
{
	public static void main(String[] args)
	{
		new Thread(new TINIProgrammer$1()).start();
	}
}
