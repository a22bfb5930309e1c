/*
 * Returns the patch URL held in Constants for any server name given.
 */
package com.oblalia.eoceng.data;

public class EocServerDefine {
	static private final String[] SERVERS={"TEST", "DEMO", "ALPHA", "BETA", "REAL"};
	
	static public String getUpdateServerUrl(String server){
		return Constants.g_strPatchUrl;
	}
}
