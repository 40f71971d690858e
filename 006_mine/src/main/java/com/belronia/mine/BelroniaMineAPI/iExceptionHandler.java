/*
 * Callback that hands a caught exception to the implementer, which decides how to log it.
 */
package com.belronia.mine.BelroniaMineAPI;

public interface iExceptionHandler
{
	public void LogException(Exception ex);
}
