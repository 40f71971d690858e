/*
 * Reports each exception passed to LogException on standard output by printing its toString and
 * then its stack trace.
 */
package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.iExceptionHandler;

public class ExceptionHandler implements
		iExceptionHandler
{
	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.iExceptionHandler#LogException(java.lang.Exception)
	 */
	public void LogException(Exception e){
		
		System.out.println(e.toString());
		e.printStackTrace();
		
	}
}
