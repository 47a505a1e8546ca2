/*
 * Builds views, shape drawables and animations from XML, either from a layout id or from an asset
 * path of the form res/<name>.xml. The context used to inflate views and build animations comes
 * from the IContextProvider held by ServiceLocator, so that provider must be registered before any
 * method here runs. The name-based loaders catch every exception, log it and return null, while
 * the id-based inflater lets failures propagate.
 */
package com.zalnovio.locker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.zalnovio.locker.components.IContextProvider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceHelper {

	/**
	 * A name such as "lock_main" opens res/lock_main.xml. With a non-null root, LayoutInflater
	 * attaches the tree to root and returns root.
	 */
	public static View inflateView(Resources resources, String view, ViewGroup root) {
		View result = null;
		try {
			XmlResourceParser parser = resources.getAssets().openXmlResourceParser("res/" + view + ".xml");
			Context context = ServiceLocator.getService(IContextProvider.class).getContext();
			result = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(parser, root);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Inflates through a ResourceContext built from the provider context and the given resources,
	 * with the inflater cloned into that context. Unlike the name-based variant, exceptions are
	 * not caught here.
	 */
	public static View inflateView(Resources resources, int id, ViewGroup root) {
		XmlResourceParser parser = resources.getLayout(id);
		Context context = new ResourceContext(ServiceLocator.getService(IContextProvider.class).getContext(), resources);
		return ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(context).inflate(parser, root);
	}

	public static ShapeDrawable getShape(Resources resources, String shapeName) {
		ShapeDrawable drawable = null;
		try {
			XmlResourceParser parser = resources.getAssets().openXmlResourceParser("res/" + shapeName + ".xml");
			drawable = new ShapeDrawable();
			drawable.inflate(resources, parser, Xml.asAttributeSet(parser));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
			// Discards the drawable that was allocated before inflate threw, so callers get either
			// null or a fully inflated shape.
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Returns the outermost animation in the file, or null on any failure. The top-level call
	 * passes no parent set.
	 */
	public static Animation getAnimation(Resources resources, String animationName) {
		Animation animation = null;
		try {
			XmlResourceParser parser = resources.getAssets().openXmlResourceParser("res/" + animationName + ".xml");
			Context c = ServiceLocator.getService(IContextProvider.class).getContext();
			animation = parseAnimation(c, parser, null, Xml.asAttributeSet(parser));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
		}
		return animation;
	}

	/**
	 * Consumes parser events until this level's closing tag. The attribute set wraps the same
	 * parser, so each constructor reads the attributes of the tag just reached. For
	 * <set><alpha/><scale/></set>, the set is returned holding both children.
	 */
	private static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parentAnimation, AttributeSet attributes) throws IOException, XmlPullParserException {
		Animation result = null, animation;
		int depth = parser.getDepth();
		while (true) {
			int type = parser.next();
			// Comparing against the entry depth skips the closing tags of nested elements and
			// stops at this level's own closing tag.
			if ((type == XmlPullParser.END_TAG && parser.getDepth() <= depth) || type == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("set")) {
					animation = new AnimationSet(context, attributes);
					// The recursion consumes the set's children through its closing tag, so this
					// loop resumes after the set. Children reach the set through addAnimation,
					// which is why the recursive return value is ignored.
					parseAnimation(context, parser, (AnimationSet)animation, attributes);
				} else if (name.equals("alpha")) {
					animation = new AlphaAnimation(context, attributes);
				} else if (name.equals("scale")) {
					animation = new ScaleAnimation(context, attributes);
				} else if (name.equals("rotate")) {
					animation = new RotateAnimation(context, attributes);
				} else if (name.equals("translate")) {
					animation = new TranslateAnimation(context, attributes);
				} else {
					// Aborts the whole parse, and getAnimation turns the failure into null.
					throw new RuntimeException("Unknown animation name: " + parser.getName());
				}
				result = animation;
				if (parentAnimation != null) {
					parentAnimation.addAnimation(animation);
				}
			}
		}
		return result;
	}
	
}
