/*
 * Sends one fixed playback command to the media manager each time it runs. The command is chosen
 * once at init from the "method" argument and stored in mType, so execute must only run after
 * init.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.media.IMediaManager;

public class MediaAction extends ActionBase {

	public enum ActionType {
		Stop,
		Pause,
		TogglePause,
		Next,
		Previous
	}

	private ActionType mType;

	IMediaManager mediaManager;

	@Override
	public void execute(Object caller, Object... params) {

		switch (mType){			
		case Stop:
			mediaManager.stop();
			break;
		case Pause:
			mediaManager.pause();
			break;
		case TogglePause:
			mediaManager.togglePause();
			break;
		case Next:
			mediaManager.next();
			break;
		case Previous:
			mediaManager.previous();
			break;
		}
	}
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// The name must match a constant exactly, such as "TogglePause". A missing "method"
		// becomes "", and valueOf throws for that or any unknown name.
		mType = ActionType.valueOf(ActionType.class, getArgs().optString("method"));
		mediaManager = ServiceLocator.getService(IMediaManager.class);
	}
}
