/**
 * Console progress of the programmer, run on its own thread.
 */
public class TINIProgrammer
{
	public static void main(String[] args)
	{
		new Thread(new ProgressPrinter()).start();
	}

	private static final class ProgressPrinter
		implements Runnable
	{
		private int progress;

		ProgressPrinter()
		{
			this.progress = 0;
		}

		/**
		 * Ten spaces between carriage returns blank the console line and put the cursor back at
		 * its start.
		 */
		public final void run() { try { System.out.write("\r          \r".getBytes());

				// Counts 0, 4, ... 100, one step a second; 104 ends the loop.
				while (this.progress < 101) {
					System.out.write((this.progress + "%\r").getBytes());
					this.progress += 4;
					Thread.sleep(1000L);
				}
			} catch (Exception e) {
			}
			System.out.print("Calculating CRC...");
		}
	}
}
