package com.belronia.mine.EventHandling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event that passes each dispatched message to its listeners.
 */
public class Event<E>
{
	private final List<EventListener<E>> listeners = new CopyOnWriteArrayList<EventListener<E>>();

	public void addListener(EventListener<E> listener)
	{
		listeners.add(listener);
	}

	public void dispatch(Object source, E message)
	{
		for (EventListener<E> listener : listeners)
		{
			listener.onNotify(source, message);
		}
	}
}
