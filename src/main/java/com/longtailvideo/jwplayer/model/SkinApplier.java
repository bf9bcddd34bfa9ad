/*
 * Applies a skin to a web page by injecting its CSS as a style element and swapping the
 * container's skin class, then records the skin in the settings. setConfig must run before
 * applySkin, since it sets config and the starting class name.
 */
package com.longtailvideo.jwplayer.model;

import android.content.Context;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.settings.PlayerSettings;
import com.longtailvideo.jwplayer.setup.listeners.ConfigListener;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public final class SkinApplier implements SkinLoader.Callback, ConfigListener {

	public PlayerSettings config;
	public AsyncTask<String, Void, String> loader;
	public String skinName;
	public CountDownLatch ready;
	public ScriptBridge bridge;
	public Context context;

	
	/**
	 * Builds a script that swaps currentClass for newClass in the element's className, keeping
	 * surrounding whitespace: "a jw-skin-old b" becomes "a jw-skin-new b".
	 */
	public static String buildClassToggleScript(String targetId, String currentClass,
			String newClass) {		
		return "new function(elt) { " +
				" elt.className = elt.className.replace(/" + "(^|\\s)" + currentClass +
				"($|\\s)/g, '$1" + newClass + "$2');" +
				"} (document.getElementById('" + targetId + "'));";
		
	}
	
	@Override
	public void applySkin(String name, String css) {
		// Bail out if no skin name or CSS was given
		if (css == null || name == null) {
			// Readiness is signalled and the latch released even with nothing to apply, so waiting
			// threads do not block.
			bridge.setReady(true);
			ready.countDown();
			return;
		}
		// Escape the CSS so it can be embedded in a double-quoted JavaScript string
		String safeCss = css.replace("\\", "\\\\").replace("\r", "\\r")
				.replace("\n", "\\n").replace("\"", "\\\"");
		String embedCss = "var style=document.createElement('style');" +
				"style.type='text/css';" +
				"var css=\"" + safeCss + "\";" +
				"if (style.styleSheet) {" +
				" style.styleSheet.cssText = css; " +
				"} else {" +
				" style.appendChild(document.createTextNode(css)); " +
				"};" + 
				"document.getElementsByTagName('head')[0].appendChild(style);";
		// Uses the previous skinName, so skinName is updated only after this script is built.
		String toggleClass = buildClassToggleScript("container", skinName, "jw-skin-" + name);
		bridge.evaluate(embedCss + toggleClass);
		skinName = "jw-skin-" + name;
		config.resetSkin();
		config.setSkin(name.toLowerCase(Locale.US));
		bridge.setReady(true);
		ready.countDown();
	}

	@Override
	public void setConfig(PlayerSettings config) {
		this.config = config;
		skinName = "jw-skin-" + config.getSkin();
	}

}
