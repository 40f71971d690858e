/*
 * SLF4J binding that slf4j-api finds by this class name; it returns the one LoggerFactoryImpl
 * created with the singleton for every factory request.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

public class StaticLoggerBinder implements LoggerFactoryBinder
{
	private static final StaticLoggerBinder INSTANCE = new StaticLoggerBinder();

	private final LoggerFactoryImpl factory;
	private final String className;

	static public StaticLoggerBinder getSingleton()
	{
		return INSTANCE;
	}

	private StaticLoggerBinder()
	{
		factory = new LoggerFactoryImpl();
		// The reported name is the factory's class name.
		className = LoggerFactoryImpl.class.getName();
	}

	@Override
	public ILoggerFactory getLoggerFactory()
	{
		return factory;
	}

	@Override
	public String getLoggerFactoryClassStr()
	{
		return className;
	}

}
