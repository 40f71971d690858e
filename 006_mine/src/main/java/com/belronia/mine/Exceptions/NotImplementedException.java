package com.belronia.mine.Exceptions;

/**
 * Thrown for a case the library does not handle, such as an unknown application ID.
 */
public class NotImplementedException extends RuntimeException
{
	public NotImplementedException(String message)
	{
		super(message);
	}
}
