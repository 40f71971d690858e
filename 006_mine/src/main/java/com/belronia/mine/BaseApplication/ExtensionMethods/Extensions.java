package com.belronia.mine.BaseApplication.ExtensionMethods;

import com.belronia.mine.BaseApplication.BitConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the library: debug output, hex and ASCII text, versions and reflection.
 */
public class Extensions
{
	/** Set through MineServer.ShowDebugMessages. */
	public static volatile boolean ShowDebugMessages = false;

	public static void debug(String message)
	{
		if (ShowDebugMessages)
		{
			System.out.println(message);
		}
	}

	/** level tells where the message comes from; every level prints while debugging is on. */
	public static void debug(String message, int level)
	{
		debug("[" + level + "] " + message);
	}

	public static String bytesToHex(byte[] bytes)
	{
		return BitConverter.bytesToHex(bytes);
	}

	public static String hexStr(byte[] bytes)
	{
		return bytes == null ? "null" : BitConverter.ToString(bytes).replace('-', ' ');
	}

	public static void hexDebug(byte[] bytes)
	{
		debug(hexStr(bytes));
	}

	public static byte[] asciiStringToByte(String s)
	{
		return BitConverter.getBytes(s);
	}

	/** The characters from start up to, not including, end. */
	public static String byteToAsciiString(byte[] bytes, int start, int end)
	{
		return new String(bytes, start, end - start, StandardCharsets.US_ASCII);
	}

	public static boolean stringIsNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	/** The first part of "a.b.c.d". */
	public static int ToMajorVersion(String version)
	{
		return Integer.parseInt(version.trim().split("\\.")[0].trim());
	}

	public static double ToCelsius(double fahrenheit)
	{
		return (fahrenheit - 32) * 5 / 9;
	}

	public static Object CallStaticMethod(Class<?> c, String methodName)
	{
		return CallStaticMethod(c, methodName, new Object[0]);
	}

	/**
	 * Calls the public static method of c, or of a class it extends, whose name and parameters fit
	 * the arguments.
	 */
	public static Object CallStaticMethod(Class<?> c, String methodName, Object[] args)
	{
		for (Method m : c.getMethods())
		{
			if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers()) && fits(m.getParameterTypes(), args))
			{
				try
				{
					return m.invoke(null, args);
				}
				catch (InvocationTargetException e)
				{
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		throw new RuntimeException(new NoSuchMethodException(c.getName() + "." + methodName));
	}

	private static boolean fits(Class<?>[] types, Object[] args)
	{
		if (types.length != args.length)
		{
			return false;
		}
		for (int i = 0; i < types.length; i++)
		{
			Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
			if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i]))
			{
				return false;
			}
		}
		return true;
	}
}
