package com.zalnovio.locker.manager;

/**
 * Interface to indicate which actions can be invoked by the partner
 * (GUI/UI App) in order to control the QL and its activities
 *
 */
public interface IQuickLaunch {
	/**
	 * Preference key under which the time the user first enabled the locker is stored, read back
	 * by getFirstInstallTime.
	 */
	static final String PREF_FIRST_ENABLE = "first_enable_timestamp";

	/**
	 * Disabled turns the locker off, BackgroundOnly keeps only the background part running,
	 * FullyActive enables everything.
	 */
	enum EnabledState {Disabled, BackgroundOnly, FullyActive}

	/**
	 * Use the application context to add the conduit launcher service
	 * Must be called soon on startup
	 */
	@SuppressWarnings("UnusedDeclaration")
	void clientConnect();

	/**
	 * @return true if the user already chose whether to enable the screen locker
	 */
	boolean didUserChooseEnabledPreference();

	/**
	 * Starts the activity registered under a feature ID from IClassProvider; unlock decides
	 * whether the screen is unlocked before launching.
	 */
	void startCustomActivity(final int featureId, final boolean requiresNewTask, final String startAction, boolean unlock);

	/**
	 * Same as the feature ID variant, but the activity is named directly by its class name.
	 */
	void startCustomActivity(final String className,final boolean requiresNewTask,final String startAction, boolean unlock);

	/**
	 *
	 * @return timestamp of when the user enabled the screen locker as unix epoch time
	 */
	long getFirstInstallTime();

	/**
	 * get number of times the user was asked to make a choice about whether he wants to engage screen locker
	 * @return number of times the user was asked
	 */
 	int getOptInRequests();

	/**
	 *
	 * @return the current enabled state of the screen locker
	 */
	EnabledState getEnabledState();

	/**
	 *
	 * @return show the activity as to ask the user to make a choice about the screen locker.
	 * if there is already a choice made will return false
	 */
	boolean showOptInDialog();

	/**
	 * set the state of screen locker
	 * @param state state of the screen locker
	 * @param notifyBackground true to notify the screen locker service for the enabled change
	 */
	@SuppressWarnings("UnusedDeclaration")
	void setEnabled(EnabledState state, boolean notifyBackground);

	/**
	 *
	 * @param state state of the screen locker
	 */
	void setEnabled(EnabledState state);

	/**
	 * Notified once the user has made, or declined, the enabled choice.
	 */
	interface PreferenceListener {
		/**
		 *
		 * @param didUserChooseEnabledPreference whether the user chose the enabled preference
		 */
		void OnPreferenceSelected(boolean didUserChooseEnabledPreference);
	}
}
