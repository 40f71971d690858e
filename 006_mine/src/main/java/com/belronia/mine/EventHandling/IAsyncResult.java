package com.belronia.mine.EventHandling;

/**
 * The state of one receive: AsyncState is the receiver that holds the datagram.
 */
public class IAsyncResult
{
	public Object AsyncState;
	public boolean IsCompleted = false;

	public IAsyncResult(Object asyncState)
	{
		AsyncState = asyncState;
	}
}
