// Stand-in for the pen SDK plugin framework's description of one plugin.
package com.samsung.android.sdk.pen.plugin.framework;

public class SpenPluginInfo {
    public String pluginNameUri;
    public int version;
    public String packageName;
    public String canonicalClassName;
    public String iconImageUri;
    public boolean hasPrivateKey;
}
