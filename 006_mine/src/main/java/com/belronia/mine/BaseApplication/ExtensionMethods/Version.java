/*
 * Parses a dotted version into four integers, orders versions part by part from the first, and
 * prints all four parts joined by dots.
 */
package com.belronia.mine.BaseApplication.ExtensionMethods;

/**
 * A firmware version "major.minor.build.revision"; missing parts count as 0.
 */
public class Version implements Comparable<Version>
{
	private final int[] parts = new int[4];

	public Version(String version)
	{
		String[] s = version.trim().split("\\.");
		for (int i = 0; i < s.length && i < parts.length; i++)
		{
			parts[i] = Integer.parseInt(s[i].trim());
		}
	}

	public int getRevision()
	{
		return parts[3];
	}

	/** Returns -1, 0 or 1. */
	@Override
	public int compareTo(Version other)
	{
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != other.parts[i])
			{
				return parts[i] < other.parts[i] ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public String toString()
	{
		return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
	}
}
