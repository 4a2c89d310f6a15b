/*
 * Finds recognizer engine plugins through a plugin manager, describes them to callers, and loads
 * or unloads a chosen engine wrapped in a SpenRecognizer. getInfoList scans the "Recognizer"
 * plugins and caches the scan in mPluginList. getPrivateKeyHint and the info-based
 * createRecognizer overloads only match against that cache, so getInfoList must run before them or
 * they throw IllegalStateException. The className-based overloads rescan and replace the cache
 * themselves. close drops the context, manager and cache.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;
import com.samsung.android.sdk.pen.recognition.SpenCreationFailureException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief The manager class for recognizer engines
 */
public final class SpenRecognizerManager {
	/**
	 *  SPen recognition plugin interface
	 */
	public static final String SPEN_RECOGNIZER = "com.samsung.android.sdk.pen.recognizer.preload.SpenRecognizerPlugin";

	private Context mContext = null;
	private SpenPluginManager mPluginManager = null;
	/**
	 * Cache of the most recent plugin scan; it stays null until getInfoList or a className-based
	 * createRecognizer fills it, and the info-based methods refuse to run while it is null.
	 */
	private List<SpenPluginInfo> mPluginList = null;

	/**
	 * @param context The application context.
	 */
	public SpenRecognizerManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'context' is null");
		}
		// The manager is fetched once here with the caller's context and reused by every later
		// scan, load and unload.
		this.mPluginManager = SpenPluginManager.getInstance(context);
		mContext = context;
	}

	public List<SpenRecognizerInfo> getInfoList() {
		if (mPluginManager == null) {
			throw new IllegalStateException("E_INVALID_STATE: Recognition Manager is null");
		}
		List<SpenPluginInfo> pluginList = mPluginManager.getPluginList("Recognizer");
		if (pluginList == null) {
			// A null scan is passed on as null rather than as an empty list, and the previous
			// cache is kept.
			return null;
		}

		List<SpenRecognizerInfo> infoList = new ArrayList<SpenRecognizerInfo>();
		for (SpenPluginInfo plugin : pluginList) {
			SpenRecognizerInfo recognizer = new SpenRecognizerInfo();
			recognizer.name = plugin.pluginNameUri;
			recognizer.version = plugin.version;
			// The class name joins package and canonical class name with a dot, so package "a.b"
			// and class "C" give "a.b.C"; the lookup methods rebuild it the same way to match.
			recognizer.className = plugin.packageName + "." + plugin.canonicalClassName;
			recognizer.iconImageUri = plugin.iconImageUri;
			recognizer.hasPrivateKey = plugin.hasPrivateKey;
			infoList.add(recognizer);
		}
		// The cache is replaced only after a successful scan, so the info objects just returned
		// line up with what later lookups compare against.
		mPluginList = pluginList;
		return infoList;
	}

	public String getPrivateKeyHint(SpenRecognizerInfo info)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (info == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
		}
		if (mPluginList == null) {
			throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
		}

		// check that scanned pluginList contains input info
		for (SpenPluginInfo plugin : mPluginList) {
			String className = plugin.packageName + "." + plugin.canonicalClassName;
			// All three fields must match: class name, plugin name URI and version. An info from
			// an older scan whose version has since changed finds no entry.
			if (info.className.equals(className) &&
					info.name.equals(plugin.pluginNameUri) &&
					info.version == plugin.version) {
				return mPluginManager.getPrivateKeyHint(plugin);
			}
		}

		// Reached when no cached entry matches, including when the cache is empty.
		throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
	}

	public SpenRecognizer createRecognizer(SpenRecognizerInfo info)
			throws ClassNotFoundException, SpenCreationFailureException, Exception {
		if (info == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
		}
		if (mPluginList == null) {
			throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
		}

		// check that scanned pluginList contains input info
		for (SpenPluginInfo candidate : mPluginList) {
			String className = candidate.packageName + "." + candidate.canonicalClassName;
			if (info.className.equals(className) &&
					info.name.equals(candidate.pluginNameUri) &&
					info.version == candidate.version) {
				try {
					// This overload loads with an empty license key.
					SpenRecognizerInterface recognizerPlugin =
							(SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, candidate, "");
					return new SpenRecognizer(mContext, recognizerPlugin);
				} catch (UndeclaredThrowableException ex) {
					throw new SpenCreationFailureException("handwriting recognizer is not loaded");
				}
			}
		}
		throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
	}

	public SpenRecognizer createRecognizer(SpenRecognizerInfo info, String licenseKey)
			throws ClassNotFoundException, SpenCreationFailureException, Exception {
		if (info == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
		}
		if (mPluginList == null) {
			throw new IllegalStateException("E_INVALID_STATE : candidateList is not made yet");
		}

		// check that scanned pluginList contains input info
		for (SpenPluginInfo candidate : mPluginList) {
			String className = candidate.packageName + "." + candidate.canonicalClassName;
			if (info.className.equals(className) &&
					info.name.equals(candidate.pluginNameUri) &&
					info.version == candidate.version) {
				try {
					SpenRecognizerInterface recognizerPlugin =
							(SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, candidate, licenseKey);
					return new SpenRecognizer(mContext, recognizerPlugin);
				} catch (UndeclaredThrowableException ex) {
					throw new SpenCreationFailureException("handwriting recognizer is not loaded");
				}
			}
		}
		throw new ClassNotFoundException("Can not find " + info.name + " handwriting recognizer");
	}

	public SpenRecognizer createRecognizer(String className)
			throws ClassNotFoundException, SpenCreationFailureException, Exception {
		if (className == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'className' is null");
		}

		// Unlike the info-based overloads, these rescan on every call, so no prior getInfoList is
		// needed.
		List<SpenPluginInfo> pluginList = mPluginManager.getPluginList("Recognizer");
		if (pluginList == null) {
			throw new SpenCreationFailureException("There is no available handwriting recognizer engine");
		}

		// Clear the previous plugin list
		if (mPluginList != null && !mPluginList.isEmpty()) {
			mPluginList.clear();
		}
		mPluginList = pluginList;

		for (SpenPluginInfo plugin : mPluginList) {
			String pluginClassName = plugin.packageName + "." + plugin.canonicalClassName;
			// Matching uses the class name alone, so if several versions share it, the first one
			// in scan order is loaded.
			if (className.equals(pluginClassName)) {
				try {
					SpenRecognizerInterface recognizerPlugin =
							(SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, plugin, "");
					return new SpenRecognizer(mContext, recognizerPlugin);
				} catch (UndeclaredThrowableException ex) {
					throw new SpenCreationFailureException("handwriting recognizer is not loaded");
				}
			}
		}
		throw new ClassNotFoundException("Can not find " + className + " handwriting recognizer");
	}

	public SpenRecognizer createRecognizer(String className, String licenseKey)
			throws ClassNotFoundException, SpenCreationFailureException, Exception {
		if (className == null) {
			throw new IllegalArgumentException("E_INVALID_ARG : parameter 'packageName' or 'className' is null");
		}

		List<SpenPluginInfo> pluginList = mPluginManager.getPluginList("Recognizer");
		if (pluginList == null) {
			throw new SpenCreationFailureException("There is no available handwriting recognizer engine");
		}

		// Clear the previous plugin list
		if (mPluginList != null && !mPluginList.isEmpty()) {
			mPluginList.clear();
		}
		mPluginList = pluginList;

		for (SpenPluginInfo plugin : mPluginList) {
			String pluginClassName = plugin.packageName + "." + plugin.canonicalClassName;
			if (className.equals(pluginClassName)) {
				try {
					SpenRecognizerInterface recognizerPlugin =
							(SpenRecognizerInterface) mPluginManager.loadPlugin(mContext, plugin, licenseKey);
					return new SpenRecognizer(mContext, recognizerPlugin);
				} catch (UndeclaredThrowableException ex) {
					throw new SpenCreationFailureException("handwriting recognizer is not loaded");
				}
			}
		}
		throw new ClassNotFoundException("Can not find " + className + " handwriting recognizer");
	}

	public void destroyRecognizer(SpenRecognizer recognizer) {
		// Both the recognizer and the plugin object it wraps must be non-null before unloading.
		if (recognizer == null || recognizer.getPluginObject() == null) {
			throw new IllegalArgumentException("E_INVALID_STATE : parameter 'verification' is null");
		}
		// Only the plugin object is unloaded; the cached scan is untouched, so the same info can
		// be used to create the engine again.
		mPluginManager.unloadPlugin(recognizer.getPluginObject());
	}

	/**
	 * Calling close twice is harmless because each step tolerates fields that are already null.
	 */
	public void close() {
		mContext = null;
		mPluginManager = null;
		if (mPluginList != null) {
			if (!mPluginList.isEmpty()) {
				mPluginList.clear();
			}
			mPluginList = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mContext = null;
		mPluginManager = null;
		if (mPluginList != null) {
			if (!mPluginList.isEmpty()) {
				mPluginList.clear();
			}
			mPluginList = null;
		}
	}
}
