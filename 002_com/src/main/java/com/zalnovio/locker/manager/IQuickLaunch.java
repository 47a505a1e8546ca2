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
	 * @param state state of the screen locker
	 */
	void setEnabled(EnabledState state);

	/**
	 * @return the stored enabled flag, or defaultValue when none is stored
	 */
	boolean isEnabled(boolean defaultValue);

	/**
	 * Stores the enabled flag and tells the listeners and the locker service.
	 */
	void setEnabled(boolean enabled);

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
