/*
 * Each time it runs, starts a new QuickBalanceThread with all three flags true, separate from the
 * caller's thread.
 */
package app.main;

public final class ProcessStartTask implements Runnable
{
	public final DatabaseInitializer starter;
	public final boolean optionA = true;
	public final boolean optionB = true;
	public final boolean optionC = true;

	@Override
	public void run()
	{
		new QuickBalanceThread(optionA, optionB, optionC).start();
	}

	public ProcessStartTask(DatabaseInitializer starter)
	{
		this.starter = starter;
	}
}
