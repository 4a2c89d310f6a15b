/*
 * Data holder for one frame: a random eight-character id, paths to its images and spen file, and
 * orientation; hasDraft checks the foreground and spen paths.
 */
package com.alroza.traceartist.util;

import java.util.UUID;

public class Frame {

	public String id;
	public String croppedImagePath, resultImagePath, sourceImagePath,BgImageName, spenFilePath, foregroundImagePath;
	public boolean isPortrait=true;

	public Frame(){this.id = getEightRandomSring();}
	public String getEightRandomSring(){ return UUID.randomUUID().toString().substring(0,8); }
	public boolean hasDraft() {return foregroundImagePath!=null||spenFilePath!=null;}


}
