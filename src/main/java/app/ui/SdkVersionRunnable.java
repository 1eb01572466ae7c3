package app.ui;

// Enables the UI when the given SDK level is 26 or higher, otherwise disables it
public final class SdkVersionRunnable implements Runnable
{
    public final SettingsFragment.ResetCountdown owner;
    /**
     * Fixed at construction. For example, 25 makes run() pass false and 26 makes it pass true.
     */
    public final int sdkVersion;

    @Override
    public final void run()
    {
        SettingsFragment.ResetCountdown runnable = owner;
        int sdkVersion = this.sdkVersion;

        runnable.fragment.activity.enableUi(sdkVersion >= 26);
    }

    public SdkVersionRunnable(SettingsFragment.ResetCountdown owner, int sdkVersion)
    {
        this.owner = owner;
        this.sdkVersion = sdkVersion;
    }
}
