/*
 * Forwards one configured media command to the media manager each time it runs. The command and
 * the manager are both fixed in onInitComplete, which must run before execute.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.media.IMediaManager;

public class MediaAction extends ActionBase {
	public enum ActionType{
		Stop,
		Pause,
		TogglePause,
		Next,
		Previous
	}
	private IMediaManager mediaManager;
	private ActionType actionType;
	
	@Override
	public void execute(Object sender, Object... args) {
		switch (actionType) {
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
		// The method argument must match a constant name exactly, such as TogglePause; any other
		// value, or none, makes Enum.valueOf throw IllegalArgumentException.
		actionType=Enum.valueOf(ActionType.class,getArgs().optString("method"));
		mediaManager=(IMediaManager) ServiceLocator.getService(IMediaManager.class);
	}
	
	

}
