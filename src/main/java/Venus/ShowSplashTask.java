package Venus;

/**
 * Shows the splash window of the setup
 */
class ShowSplashTask
        implements Runnable {
    private UPSetup setup;

    ShowSplashTask(UPSetup setup) {
        this.setup = setup;
    }

    @Override
	public void run() {
        // Needs setup and its splashWindow set; the UPSetup constructor hides and clears it later.
        setup.splashWindow.setVisible( true );
    }

}
