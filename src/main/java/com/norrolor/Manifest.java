/*
 * Declares the custom push-message permission name as a string constant.
 */
package com.norrolor;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE = "com.norrolor.permission.JPUSH_MESSAGE";
	}
}
