/*
 * Image component the user drags around the screen. On touch down it builds a floating drag view
 * (a configured dragger component or a bitmap copy of itself), adds a stacked drop-container
 * overlay to its parent, and then moves the drag view with layout margins on each move. A target
 * that stays hovered for HOVER_TIME makes a timer task push or pop nested drop containers on the
 * stack. On up the stack tries a drop; if nothing accepts it, the drag view animates back before
 * it is removed and the original view is restored. The touch handler, the timer thread and posted
 * UI-thread work all share lastHit, hitId, hoverCooldown and dragManager.
 */
package com.zalnovio.locker.ui.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.activities.IContextActivity;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.events.IOnUnlockListener;
import com.zalnovio.locker.ui.IuiObjectFactory;
import com.zalnovio.locker.ui.PictureComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DraggablePictureComponent
		extends PictureComponent
		implements IDisposable,
				   IOnUnlockListener {
	/**
	 * Both are millisecond delays for the shared timer: how long a newly hovered target must stay
	 * hovered before it is acted on, and how long further hovers are ignored after a push or pop.
	 */
	public static int HOVER_TIME = 10;
	public static int COOLDOWN_TIME = 50;

	public enum DragAlign {
		near,
		far,
		middle
	}
	
	/**
	 * Built lazily from the "animationOffset" argument's x and y through getUnit and cached; if
	 * the argument is missing the cached point stays (0,0).
	 */
	protected Point getAnimationOffset() {
		if (mAnimationOffset == null) {
			mAnimationOffset = new Point();
			JSONObject mOffset = getArgs().optJSONObject("animationOffset");
			if (mOffset != null) {
				mAnimationOffset.x = getUnit(mOffset.opt("x"));
				mAnimationOffset.y = getUnit(mOffset.opt("y"));
			}
		}
		return mAnimationOffset;
	}

	/**
	 * A daemon timer, so its background thread does not keep the process alive; hover tasks and
	 * cooldown resets share it.
	 */
	Timer tmr = new Timer(true);
	
	StackedDropContainer dragManager = null;

	private boolean hideOnDrag;
	
	/**
	 * Set on ACTION_DOWN and cleared only in the end runnable, after any return animation, so
	 * presses during that animation are ignored.
	 */
	boolean mIsDragging;
	
	private IuiObjectFactory mDragComponent;

	private Point mAnimationOffset;
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		
		// when true, the original component won't be drawn while it is being dragged
		hideOnDrag = getArgs().optBoolean("hideOnDrag");
		// when the component is dragged, hide all visible sibling components
		// of the drag-src component in its parent
		hideComponents = getArgs().optBoolean("hideComponents");
		
		JSONObject jDrag = getArgs().optJSONObject("dragger");
		if (jDrag != null) {
			mDragComponent = (IuiObjectFactory) buildItem(jDrag);
		}
		
		// A missing x or y key falls back to middle, but any other string that is not near, far or
		// middle makes Enum.valueOf throw IllegalArgumentException.
		JSONObject dragAlign = getArgs().optJSONObject("dragAlign");
		if (dragAlign!=null) {
			xAlign = Enum.valueOf(DragAlign.class,
						dragAlign.optString("x", DragAlign.middle.name()));
			yAlign = Enum.valueOf(DragAlign.class,
						dragAlign.optString("y", DragAlign.middle.name()));
		}
		
		// Must run after the alignment is parsed, because getOffsets reads yAlign.
		dragOffset = getOffsets();

		// Registers for unlock callbacks; dispose removes the registration.
		ServiceLocator.getService(IEventManager.class).addEvent(IOnUnlockListener.class, this, -1);
	}

	@Override
	public void onUnlock() {
		// The callback may arrive off the UI thread, so the drag view is re-laid-out over the
		// component's current position through runOnUiThread.
		Activity activity = ServiceLocator.getService(ILockerManager.class).getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( dragView != null )
					initDragViewLayout(getView(), dragView);
			}
		});
	}
	
	@Override
	protected void onClick() {
	}	
	
	private Drawable mDrawable;

	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		mDrawable = ((ImageView) view).getDrawable();
		// Keeps a drawing cache so onDragStart can copy the view's bitmap into the drag image.
		view.setDrawingCacheEnabled(true);
	}

	@Override
	public void dispose() {
		getView().setOnTouchListener(null);
		getView().destroyDrawingCache();
		ServiceLocator.getService(IEventManager.class).removeEvent(IOnUnlockListener.class, this);
		mDrawable = null;
	}
	
	Point dragOffset;

	View dragView;
	
	/**
	 * Subclass override for specific details about objects being dragged.
	 * @param v drag-src view
	 * @param container first level drop container
	 * @return drag view
	 */
	protected  View onDragStart(View v, IDropContainer container) {

		IContextProvider context = ServiceLocator.getService(IContextProvider.class);
		if (context instanceof IContextActivity){
			((IContextActivity)context).hideMenu();
		}

		// A configured dragger component supplies the drag view; otherwise an ImageView holding a
		// snapshot of the source is sized and placed exactly over it.
		View dragVw;
		if (mDragComponent != null) {
			dragVw = mDragComponent.getView();
		} else {
			ImageView drawVw = new ImageView(v.getContext());

			v.setDrawingCacheEnabled(true);
			drawVw.setImageBitmap(v.getDrawingCache());

			initDragViewLayout( v, drawVw );
			
			dragVw = drawVw;
		}
		
		// hide original image
		if (hideOnDrag){
			v.setVisibility(View.INVISIBLE);
		} else {
			// With dragState the source shows a drag image ("image" is preferred, "imageUrl" is
			// the fallback) and the "bg" background; without it only the background is cleared.
			JSONObject dragState = getArgs().optJSONObject("dragState");
			if (dragState != null) {
				Drawable drawable;
				if( dragState.has("image") )
					drawable = getDrawable(dragState, "image");
				else {
					drawable = createDrawable(dragState.optJSONObject("imageUrl"));
				}
				
				ImageView imageView = (ImageView) v;
				imageView.setImageDrawable(drawable);
				v.setBackgroundDrawable(getDrawable(dragState, "bg"));
			} else {
				v.setBackgroundDrawable(null);
			}
		}
		
		// The container's overlay is detached from any earlier parent, then appended to the
		// source's parent. The drag view is added later, so it is drawn above the overlay.
		IDropContainer dc = container;
		if (dc != null) {
			dropContainerView = dc.getView(v);
			if (dropContainerView != null) {
				ViewGroup vgp = (ViewGroup) dropContainerView.getParent();
				if (vgp != null) {
					// already set on another view
					vgp.removeView(dropContainerView);
				}
				ViewGroup vg = (ViewGroup) v.getParent();
				if (hideComponents) {
					// Visibility 0 is VISIBLE and 4 is INVISIBLE: every visible sibling except the
					// source is hidden, and the list is kept so onDragEnd can restore exactly
					// those views.
					hiddenComponents = setVisibility(vg, 0, 4, v);
				}
				vg.addView(dropContainerView);
			}
		}
		
		IPreferencesManager prefs = ServiceLocator.getService(IPreferencesManager.class);
		// Vibrates for 40 ms unless the shared IsVibrate setting is false; the setting defaults to
		// true.
		boolean vibrate = prefs.getBooleanSetting(IPreferencesManager.Level.SHARED, "IsVibrate", true);
		if (vibrate) {
			((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
		}

		return dragVw;
	}

	protected void initDragViewLayout(View v, View drawVw) {
		ViewGroup.MarginLayoutParams dragLayout = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		// Coordinates come from v's position in its own parent; width and height are fixed to v's
		// current size.
		dragLayout.setMargins(v.getLeft(),v.getTop(),-v.getWidth(),-v.getHeight());
		dragLayout.height = v.getHeight();
		dragLayout.width = v.getWidth();
		
		drawVw.setLayoutParams(dragLayout );
	}

	private Collection<View> hiddenComponents;

	private boolean hideComponents;

	private View dropContainerView;

	/**
	 * Collects the children of vg whose visibility equals was, skipping the exceptions, and sets
	 * them to become. Children already in another state, such as GONE, are left out, so a later
	 * restore never shows them.
	 */
	static Collection<View> setVisibility(ViewGroup vg, int was, int become, View... exceptions) {
		HashSet<View> exist = new HashSet<View>(exceptions.length);
		for (int i=0; i<exceptions.length; i++) {
			exist.add(exceptions[i]);
		}
		int child = vg.getChildCount();
		ArrayList<View> gone = new ArrayList<View>(child);
		for (int i=0; i<child; i++) {
			View vw = vg.getChildAt(i);
			if (!exist.contains(vw)) {
				if (vw.getVisibility() == was) {
					gone.add(vw);
				}
			}
		}
		return setVisibility(gone, become);
	}

	/**
	 * A null collection is returned as null with nothing changed; otherwise the same collection is
	 * returned after each view is updated.
	 */
	static Collection<View> setVisibility(Collection<View> changed, int became) {
		Collection<View> children = null;
		if (changed!=null) {
			children = changed;
			for (View vw : children) {
				vw.setVisibility(became);
			}
		}
		return children;
	}

	/**
	 * Subclass override for specific details about objects being dragged
	 * @param v
	 */
	protected void onDragEnd(View v) {

		// Removes the overlay and restores the siblings hidden in onDragStart; both only happen
		// when an overlay was added.
		if (dropContainerView != null) {
			ViewGroup vg = (ViewGroup) dropContainerView.getParent();
			vg.removeView(dropContainerView);
			if (hideComponents){
				setVisibility(hiddenComponents, 0);
			}
		}
		
		// re paint original image
		if (hideOnDrag){
			v.setVisibility(View.VISIBLE);
		} else {
			// The stored drawable is put back only when dragState swapped it out; the background
			// is always reset to the component's own.
			if (getArgs().has("dragState")) {
				((ImageView)v).setImageDrawable(mDrawable);
			}
			v.setBackgroundDrawable(getBackground());
			if (mDrawable!=null) {
				mDrawable.invalidateSelf();
			}
		}
		v.invalidate();
		
	}

	Point offset = new Point();
	
	/**
	 * Incremented whenever the hovered target changes. A timer task captures the value and acts
	 * only if it is unchanged, so leaving a target cancels its pending action.
	 */
	int hitId;

	IDropTarget lastHit;

	public static final int DRAG_X = 0x0001;
	public static final int DRAG_Y = 0x0002;
	DragAlign xAlign = DragAlign.middle;
	DragAlign yAlign = DragAlign.middle;

	/**
	 * Written from the UI thread and from timer tasks; while true, hover tasks do nothing.
	 */
	boolean hoverCooldown = false;

	/**
	 * 30 units converted to pixels; this lifts a middle-aligned drag image above the finger.
	 */
	static final int Y_OFFSET = UnitHelper.toPixels(30).intValue();

	ViewGroup.MarginLayoutParams dragLayout;

	private int dragWidth;

	private int dragHeight;

	/**
	 * position the drag view based on alignment
	 * @param pnt base position
	 * @param aview 
	 */
	Point positionDragImage(Point pnt, int vwW, int vwH, View aview) {
		// The raw point becomes relative to aview, then alignment shifts it: near keeps it, far
		// subtracts the full size, middle subtracts half. Example with middle on both axes, a
		// 100x80 view, Y_OFFSET of 60 px and a relative point (300,500): the result is (250,400).
		Point ret = fixPoint(pnt, aview);
		switch(xAlign) {
		case far:
			ret.x-=vwW;
			break;
		case middle:
			ret.x-=vwW/2;
			break;
		}
		
		switch(yAlign) {
		case far:
			ret.y-=vwH;
			break;
		case middle:
			ret.y-=vwH/2 + Y_OFFSET;
			break;
		}

		return ret;
	}
	
	/**
	 * 
	 * @return the offsets for adjusting the post-unlock view position
	 */
	protected Point getOffsets() {
		Point offset = new Point();
		
		// Only middle vertical alignment yields a lift, so near and far give (0,0).
		if (yAlign == DragAlign.middle) {
			// lift the image above the drop
			offset.y = Y_OFFSET;
		}
		
		return offset;
	}

	/**
	 * The bottom level is the component's own drop container. No view exists yet because the
	 * overlay layout is only created in getView.
	 */
	StackedDropContainer createStackedContainer() {
		StackedDropContainer ret = new StackedDropContainer();
		ret.push(getDropContainer(),null);
		
		return ret;
	}

	/**
	 * Finds the cloud parent of the drag view so that it is possible to
	 * animate to final position
	 * 
	 * @param vw
	 * @return
	 */
	ViewGroup findParent(View vw) {
		// The loop runs all the way to the root and overwrites par at each match, so the result is
		// the outermost ancestor with id 580, or the direct parent if none has that id.
		ViewParent cmp = vw.getParent();
		ViewGroup par = (ViewGroup) vw.getParent();
		while(cmp != null) {
			if (cmp instanceof ViewGroup) {
				if (((ViewGroup) cmp).getId()==580) {
					par = (ViewGroup) cmp;
				}
			}
			cmp = cmp.getParent();
		}
		
		return par;
	}
	
	/**
	 * Subtracts the left and top of the rect getViewRect gives for the view.
	 */
	Point fixPoint(Point point,View parent) {
		Rect rc = getViewRect(parent);
		
		return new Point(point.x - rc.left, point.y - rc.top);
	}

	@Override
	protected boolean onTouchEvent(MotionEvent me) {
		super.onTouchEvent(me);
		
		View v = getView();
		Rect vRect = getViewRect(v);

		boolean res = true;
		final ViewGroup vg = (ViewGroup) v.getParent();
		
		switch(me.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mIsDragging) {
				Point pnt = new Point((int) me.getRawX(), (int) me.getRawY());
				if (dragManager != null) {
					// The top container's fixBounds may adjust the point before hit testing.
					dragManager.fixBounds(pnt, dragOffset);
					
					// get the drop target hit before, if any
					IDropTarget old = lastHit;
					IDropTarget i = dragManager.hitTest(pnt);

					boolean isnew = false; 
					if (i != old) {
						isnew=true;
						hitId++;
					}
					
					lastHit = i;
					if (i != null) {
						// A target that snaps the drag shifts the point by dragOffset.
						if (i.snapDrag(pnt)) {
							pnt.offset(dragOffset.x, dragOffset.y);
						}
						
						if (isnew) {
							// act on the target only if it is still hovered after HOVER_TIME
							final int hid = hitId;
							// Runs on the timer thread after HOVER_TIME. It proceeds only if the
							// hover is unchanged and no cooldown is active, and then posts the
							// stack change to the UI thread using the lastHit current at that
							// moment.
							tmr.schedule(new TimerTask() {
								
								@Override
								public void run() {
									if (hid == hitId) {
										if (hoverCooldown==false) {
											final IDropTarget lost = lastHit;
											if (lost != null) {
												getManager().getContext().runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														boolean add = true;
														
														// add is false when the target's container is
														// already on top. Levels above the target's
														// container are popped when it allows that or has
														// none; the container is then pushed with the
														// target's view. A target with no container but
														// popLevel true pops one level instead.
														IDropContainer ic = lost.getDropContainer();
														
														add = dragManager.peek() != ic;
														
														if (ic == null || ic.popStack()) {
																// pop is possible
																dragManager.PopToLevel(lost);
															}
														if (add) {
															// push if possible
															if (ic != null) {
																dragManager.push(ic, lost.getView());
																// Pushing an opaque container or popping a level
																// starts a cooldown, which a further task clears
																// after COOLDOWN_TIME.
																hoverCooldown = !(ic.isStacked());
															} else if(lost.popLevel()) {
																// pop if possible
																dragManager.pop();
																hoverCooldown = true;
															}
														
															if (hoverCooldown) {
																tmr.schedule(new TimerTask() {
																	
																	@Override
																	public void run() {
																		hoverCooldown = false;																
																	}
																}, COOLDOWN_TIME);
															}
														}
														
													}
												});
											}
														
										}
									}
								}
							}, HOVER_TIME);
						}
						
					}
				}
					
				// The same layout params object is reused for every move; only its margins change.
				pnt = positionDragImage(pnt, dragView.getWidth(), dragView.getHeight(), vg);
				final Point fpnt = pnt;
				dragLayout.leftMargin = fpnt.x;
				dragLayout.topMargin = fpnt.y;

				dragView.setLayoutParams(dragLayout);

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				
				// animate back to original position
				boolean doAnimation = true;
				getVisibleRect(dragView);
				
				// Only ACTION_UP attempts a drop, and a drop accepted by any visible level skips
				// the return animation. Both paths call dragEnd, which pops every level.
				if (me.getAction() == MotionEvent.ACTION_UP) {
					Point pnt = new Point((int) me.getRawX(), (int) me.getRawY());
					if (dragManager != null) {
						dragManager.fixBounds(pnt, dragOffset);
						
						doAnimation = !dragManager.drop(pnt);
					
						dragManager.dragEnd();
					}
				} else if (dragManager != null) {
					dragManager.dragEnd();
				}
				
				// mIsDragging is cleared last, so a new drag cannot start before the old drag view
				// is removed and the original restored.
				final Runnable end = new Runnable() {
					
					@Override
					public void run() {
						Logger.d("Animation ended at:"+dragView.getLeft()+", "+dragView.getTop());
						vg.removeView(dragView);
						dragView = null;
						onDragEnd(v);
						mIsDragging = false;
					}
				};
				if(doAnimation) {
					// The displacement from the drag view's current corner back to the source,
					// plus the animation offset. Example: source left 100, drag view left 40,
					// offset x 0 gives 60 before fixPoint.
					Point pos = new Point(vRect.left - dragView.getLeft()+getAnimationOffset().x, vRect.top - dragView.getTop()+getAnimationOffset().y);
					Animation anim;
					
					pos = fixPoint(pos, vg);
					
					anim = createReturnAnimation(new PointF(), new PointF(pos.x, pos.y), new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							end.run();
						}
					});
					if (dragManager != null) {
						// Each visible level may add its own part to the return animation.
						dragManager.doOutAnimation(anim, dropContainerView, getView());
					}
					dragView.startAnimation(anim);
				} else {
					end.run();
				}
					
			} else {
				// ignore
			}
			break;
			
		case MotionEvent.ACTION_DOWN:
			if (mIsDragging) {
				// ignore
			} else {
				
				// A fresh stack is created for every drag, and mIsDragging is set before
				// onDragStart builds the drag view.
				dragManager = createStackedContainer();

				mIsDragging = true;
						
				
				dragView = onDragStart(v, dragManager);
				dragLayout = getViewLayout(dragView);
				if (dragManager != null) {
					dragManager.dragStart();
				}

				Point pnt = new Point((int) me.getRawX(), (int) me.getRawY());
				
				int vwW = 0;
				int vwH = 0;
				dragView.measure(vg.getWidth(), vg.getHeight());
				
				// A newly created snapshot view has not been laid out and reports width 0, so the
				// layout params' size is used instead.
				if (dragView.getWidth()>0) {
					vwW = dragView.getWidth();
				} else {
					vwW = dragLayout.width;
				}
				if (dragView.getHeight() > 0) {
					vwH = dragView.getHeight();
				} else {
					vwH = dragLayout.height; 
				}
				
				// position the drag view for constraints
				{
					dragManager.fixBounds(pnt, dragOffset);
					
					pnt = positionDragImage(pnt, vwW, vwH, vg);
				}
				
				dragLayout.leftMargin = pnt.x;
				dragLayout.topMargin = pnt.y;

				dragView.setLayoutParams(dragLayout);
				
				// Appended after the overlay so it is drawn on top.
				vg.addView(dragView);
				
			}
			break;
		default:
			// Other actions are reported as unhandled.
			res = false;
		}

		return res;
	}
	
	/**
	 * The 130 ms accelerating translation moves in absolute pixels. The alpha fade from 1 to 0.2
	 * runs from 100 ms to 130 ms, so it ends with the move. Only the translation has the listener,
	 * so the end callback fires when the move finishes.
	 */
	private Animation createReturnAnimation(PointF initial, PointF offset,  Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(false);
        TranslateAnimation transformAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                initial.x, Animation.ABSOLUTE, offset.x, Animation.ABSOLUTE, initial.y,
                Animation.ABSOLUTE, offset.y);
		transformAnimation.setInterpolator(new AccelerateInterpolator());
        transformAnimation.setDuration(130);
        transformAnimation.setAnimationListener(listener);
        set.addAnimation(transformAnimation);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.2f);
		alphaAnimation.setDuration(30);
		alphaAnimation.setStartOffset(100);
        set.addAnimation(alphaAnimation);
        
        set.setFillEnabled(true);
        set.setFillBefore(true);
		
        return set;
    }

	class DropContainerHolder {
		/**
		 * Levels with state false are skipped by hitTest, drop and doOutAnimation.
		 */
		public boolean state; //visible
		public IDropContainer container;
		public View view;
	}

	/**
	 * Composite over a stack of levels; index 0 is the bottom. Iteration runs from the bottom up,
	 * so in hitTest and drop the lowest visible level that answers wins.
	 */
	class StackedDropContainer implements IDropContainer {
		
		final Stack<DropContainerHolder> containers = new Stack<DropContainerHolder>();

		private boolean inDrag;
		/**
		 * Pops until the top level's container claims the target; the bottom level is never
		 * popped, and a null target changes nothing.
		 */
		public void PopToLevel(IDropTarget lost) {
			if (lost!=null) {
				while(containers.size()>1) {
					DropContainerHolder current = containers.peek();
					if (current != null) {
						if (current.container.isChild(lost)) {
							// stop popping when we get what we want
							break;
						}
						
						pop();
					} else {
						break;
					}
				}
			}
		}

		View containerVw;

		RelativeLayout layout;

		/**
		 * A 10 ms fade. Fading in makes the view VISIBLE at the start, and fading out makes it
		 * INVISIBLE at the end.
		 */
		void animateView(final View vw, final boolean in) {
			if (vw != null) {
				AlphaAnimation aa = new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
				aa.setDuration(10);
				aa.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						if (in) {
							vw.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (!in) {
							vw.setVisibility(View.INVISIBLE);
						}
					}
				});
				vw.startAnimation(aa);
			}
		}

		public void hideLevel(int level) {
			// Indexes outside the stack are ignored.
			if (level>=0 && level<=containers.size()-1) {
				DropContainerHolder dch = containers.get(level);
				
				dch.state = false;
				animateView(dch.view,false);
			}
		}

		public void showLevel(int level) {
			if (level>=0 && level<=containers.size()-1) {
				DropContainerHolder dch = containers.get(level);
				
				dch.state = true;
				animateView(dch.view,true);
			}
		}

		public IDropContainer push(IDropContainer object, View container) {
			// A null view falls back to the view given to the last getView call. A level's view is
			// only created once the overlay layout exists.
			if (container==null) {
				container = containerVw;
			}
			DropContainerHolder dch = new DropContainerHolder();
			dch.container = object;
			dch.state = true;
			if (layout != null) {
				dch.view = object.getView(container);
				
				DropContainer.ensureNoParent(dch.view);
				layout.addView(dch.view);

				animateView(dch.view, true);
			}
			// A container pushed during a drag gets its dragStart immediately, because the
			// stack-wide dragStart has already run.
			if (inDrag) {
				object.dragStart();
			}

			// An opaque container hides every level beneath it.
			if (!object.isStacked()) {
				// we are opaque, stack is only visible from now
				for (int i=containers.size()-1; i>=0; i--) {
					hideLevel(i);
				}
			}
			
			containers.push(dch);

			return object;
		}

		public IDropContainer pop() {
			// Stack.pop throws EmptyStackException on an empty stack. When an opaque level is
			// removed mid-drag, lower levels are shown again downward up to and including the next
			// opaque one.
			DropContainerHolder dch = containers.pop();
			dch.container.dragEnd();
			if (dch.state) {
				animateView(dch.view, false);
			}
			DropContainer.ensureNoParent(dch.view);
			if (!dch.container.isStacked() && inDrag) {
				for (int i=containers.size()-1; i>=0; i--) {
					DropContainerHolder above = containers.get(i);
					showLevel(i);
					if (!above.container.isStacked()) {
						// nothing below this level can show
						break;
					}
				}
			}
			
			return dch.container;
		}

		@Override
		public View getView(View container) {
			// The overlay layout is built once, filling the parent and fading in. It gets views
			// for all levels pushed before it existed; later calls only update containerVw.
			containerVw = container;
			if (layout == null) {
				layout = new RelativeLayout(getContext());
				
				AlphaAnimation aa = new AlphaAnimation(0f, 1f);
				LayoutAnimationController lac = new LayoutAnimationController(aa);
				layout.setLayoutAnimation(lac );
				
				layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				for (DropContainerHolder i:containers) {
					if (i.view == null) {
						i.view = i.container.getView(containerVw);
					}
					DropContainer.ensureNoParent(i.view);
					layout.addView(i.view);
					animateView(i.view, true);
				}
			}
			return layout;
		}

		@Override
		public IDropTarget hitTest(Point point) {
			IDropTarget hit = null;
			
			for (DropContainerHolder i:containers) {
				if (!i.state) {
					continue;
				}
				
				hit = i.container.hitTest(point);
				if (hit!=null)
					break;
			}
			
			return hit;
		}

		@Override
		public boolean drop(Point pnt) {
			boolean drop = false;
			
			for (DropContainerHolder i:containers) {
				if (!i.state) {
					continue;
				}
				
				if (i.container.drop(pnt)) {
					drop = true;
					break;
				}
			}
			
			return drop;
		}

		public IDropContainer peek() {
			return containers.size() == 0 ? null : containers.peek().container;
		}

		@Override
		public void dragStart() {
			// inDrag also makes later pushes start their drag.
			inDrag = true;
			for (DropContainerHolder i: containers) {
				i.container.dragStart();
			}
		}

		@Override
		public void dragEnd() {
			// inDrag is cleared first, so the pops below do not reshow lower levels.
			inDrag = false;
			while (containers.size()>0) {
				pop();
			}
		}

		@Override
		public void doOutAnimation(Animation anim, View dropCont, View hindered) {
			for (DropContainerHolder i: containers) {
				if (i.state) {
					i.container.doOutAnimation(anim, dropCont, hindered);
				}
			}
		}

		@Override
		public boolean isChild(IDropTarget item) {
			return false;
		}

		@Override
		public boolean isStacked() {
			return false;
		}

		@Override
		public boolean popStack() {
			return true;
		}

		/**
		 *Get bounds for parent view for top container
		 */
		@Override
		public boolean fixBounds(Point point, Point offset) {
			boolean ret = false;
			
			if (containers.empty()) {
				ret = false;
			} else {
				IDropContainer container = containers.peek().container;
				ret = container.fixBounds(point, offset);
			}
			
			return ret;
		}
	};
}
