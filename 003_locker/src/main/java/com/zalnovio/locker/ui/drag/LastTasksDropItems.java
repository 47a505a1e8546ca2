/*
 * Supplies drop items built from the most recently used tasks, one per entry of the
 * "itemTemplates" argument. Each getDropItems call first disposes everything tracked from the
 * previous call, then registers this object as a component-built listener while it works, so any
 * IDisposable the builder reports meanwhile is recorded in mItems alongside the new TaskDropItem
 * objects. The listener is always removed on exit. Each TaskDropItem builds its drop target only
 * when first asked, from its template plus properties taken from its task. dispose and the next
 * getDropItems release every tracked item through the manager's builder.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.IRecentTasksManager;
import com.zalnovio.locker.IRecentTasksManager.TaskInfo;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.events.IOnComponentBuiltListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IPropertyContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides drop items for the recently used tasks.
 */
public class LastTasksDropItems extends Initializable implements IDropItemProvider, IOnComponentBuiltListener, IDisposable{

	/**
	 * Holds every disposable created for the current item set: the TaskDropItem objects and
	 * anything reported through onComponentBuilt.
	 */
	private final Collection<IDisposable> mItems = new ArrayList<IDisposable>();
	
	public LastTasksDropItems(){

	}

	public void onComponentBuilt(Object item) {
		if (item instanceof IDisposable) {
			mItems.add((IDisposable) item);

		}
	}
        
        @Override
        public void dispose() {
            disposeItems();
        }

	Collection<TaskInfo> getLastTasks(final int maxCount, final int maxIconSize) {
            IRecentTasksManager manager = ServiceLocator.getService(IRecentTasksManager.class);
            return manager.getLastTasks(maxCount);
	}
             
	/**
	 * Scales a bitmap whose width exceeds maxSize down to a maxSize square and recycles the source
	 * bitmap, so the passed drawable must not be drawn afterwards. For example, a 150-wide bitmap
	 * with maxSize 75 becomes 75x75. Other drawables and narrower bitmaps are returned unchanged.
	 */
	static Drawable fitDrawableSize(Drawable drawable, final int maxSize) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

			if (bmp != null && bmp.getWidth() > maxSize) {
				Bitmap new_bmp = Bitmap.createScaledBitmap(bmp, maxSize, maxSize, true);
				bmp.recycle();
				drawable = new BitmapDrawable(new_bmp);
			}
		}
		return drawable;
	}

	/**
	 * Hands each tracked item to the builder for disposal with the current theme, then empties the
	 * list so no item is disposed twice.
	 */
	void disposeItems() {
		IBuilder builder = getManager().getBuilder();
		for (IDisposable item : mItems) {
			builder.disposeItem(item, getTheme());
		}
		mItems.clear();
	}

	public Collection<IDropItem> getDropItems() {
		// Releases the previous set first, so repeated calls do not accumulate stale items.
		disposeItems();
		IBuilder builder = getManager().getBuilder();
		try {
			builder.addOnComponentBuiltListener(this, -1);

			JSONArray templates = getArgs().optJSONArray("itemTemplates");
			List<IDropItem> result = new ArrayList<IDropItem>(templates.length());

			int pos = 0;
			// Asks for at most as many tasks as there are templates; the icon size is 75 scaled by
			// the theme, e.g. 150 with a multiplier of 2.
			for (TaskInfo task : getLastTasks(templates.length(), (int) (75 * getTheme().getPixelMultiplier()))) {
				// pos pairs the n-th task with the n-th template.
				TaskDropItem item = new TaskDropItem(templates.optJSONObject(pos++), task);
				mItems.add(item);
				result.add(item);
			}

			return result;
		} finally {
			// Runs even when building throws, so the builder never keeps this listener.
			builder.removeOnComponentBuiltListener(this);
		}
	}

	/**
	 * Always reports a change, so callers fetch a fresh list on every query.
	 */
	public boolean isModified() {
		return true;
	}

	/**
	 * A drop item bound to one task, whose parameters come from its JSON template.
	 */
	class TaskDropItem implements IDropItem, IDisposable {

		TaskDropItem(JSONObject definition, TaskInfo task) {
			this.definition = definition;
			this.task = task;
		}
		IDropTarget dropTarget;
		JSONObject definition;
		TaskInfo task;

		public IDropTarget getDropTarget() {
			if (dropTarget == null) {
				// Built once and cached; later calls reuse the same target until dispose clears
				// it.
				dropTarget = (IDropTarget) ComponentBase.buildItem(definition, getManager().getBuilder(), getTheme());
				if (dropTarget instanceof IPropertyContainer) {
					HashMap<String, Object> taskProperties = new HashMap<String, Object>(6);
					taskProperties.put("task", task.recentTaskInfo);
					// "photo" is set only when the task has an image, while "task" and "label" are
					// always set.
					if (task.image != null) taskProperties.put("photo", task.image);
					taskProperties.put("label", task.label);
					((IPropertyContainer)dropTarget).setProperties(taskProperties);
				}
			}
			return dropTarget;
		}

		public boolean hasParam(String name) {
			return definition.has(name);
		}

		public Object getParam(String name) {
			return definition.opt(name);
		}

		public void dispose() {
			definition = null;
			IBuilder builder = getManager().getBuilder();
			if (dropTarget instanceof IDisposable) {
				builder.disposeItem((IDisposable) dropTarget, getTheme());
			}
			dropTarget = null;
		}
	}
}
