package com.belronia.mine.BelroniaAPN.MNTEventArgs;

/**
 * The base of every event argument class.
 */
public class EventArgs
{
}
