/*
 * Pairs each application profile kind with a fixed integer code, and finds the kind that matches a
 * given code.
 */
package com.belronia.mine.BaseApplication.enums;

public enum eApplicationProfileType
{
	Trigger ( 2 ),
	Interval ( 1 );


	 private final int _value;

	private eApplicationProfileType(int value)
	{
		_value = value;
	}
	public int Value()
	{
		return _value;
	}
	public eApplicationProfileType ToValue(int v)
	{
		for (eApplicationProfileType e : eApplicationProfileType.values())
		{
			if (e._value == v)
			{
				return e;
			}
		}
		// Any code matched by no constant, such as 3, gives null.
		return null;
	}

}
