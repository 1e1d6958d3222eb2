/*
 * A dialog that handles AWT action events. "Cancel" closes only the dialog, while "Exit" disposes
 * the owner frame and the dialog and then ends the JVM with status 1. Any other event returns
 * false.
 */
package org.evridex;

import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;

public class evridexEnd extends Dialog
{

	public evridexEnd(Frame owner)
	{
		super(owner);
	}

	@Override
	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.ACTION_EVENT)
		{
			if ("Cancel".equals(evt.arg))
			{
				this.dispose();

			return true;
			}
			else if ("Exit".equals(evt.arg))
			{
				Frame f = (Frame) getOwner();
				if (f != null)
				{
					f.dispose();
				}
				this.dispose();
				System.exit(1);
				return true;
			}
		}
		return false;
	}
}
