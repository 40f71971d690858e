package com.belronia.mine.Exceptions;

/**
 * Thrown when a required argument is null; the message names the argument.
 */
public class ArgumentNullException extends RuntimeException
{
	public ArgumentNullException(String paramName)
	{
		super("Value cannot be null. Parameter name: " + paramName);
	}
}
