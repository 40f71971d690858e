package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.iExceptionHandler;

/**
 * Runs one LogException call on its own thread. Any exception it throws is dropped and ends the
 * thread.
 */
public class ExceptionHandlerThread extends Thread
{
	
	private iExceptionHandler Handler;
	private Exception Exception;
	
	public ExceptionHandlerThread(iExceptionHandler handler, Exception exception)
	{
		Handler = handler;
		Exception = exception;
	}
	
	public void run()
	{
		try
		{
			Handler.LogException(Exception);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
