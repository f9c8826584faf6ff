/*
 * Keeps an ordered, Vector-backed collection whose elements must all be of one exact class, fixed
 * when the list is built. Every add path, whether from an array, another list, a Vector or an
 * Enumeration, funnels into addElement, so the type check applies to each element in turn.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import java.util.Enumeration;
import java.util.Vector;

public class WtcpList
{
	/**
	 * Holds elements in insertion order; only addElement puts anything in, so every stored element
	 * is non-null and of exactly type.
	 */
	protected final Vector vector = new Vector();
    protected final Class type;

    protected WtcpList(Class type) {
        if(type == null) {
            throw new IllegalArgumentException("type cannot by null");
        }
        this.type = type;
    }

	protected WtcpList(Class type, WtcpList list)
	{
        this(type);
		addElements(list);
	}

	protected WtcpList(Class type, Vector vector)
	{
        this(type);
		addElements(vector);
	}

	public WtcpList(Class type, Object[] elements)
	{
        this(type);
		addElements(elements);
	}

	public static boolean isNullOrEmpty(WtcpList list)
	{
		return ((null == list) || (list.size() == 0));
	}
	
	public void addElement(Object elem)
	{
        // Uses getClass() rather than instanceof, so a subclass of type is rejected too; when a
        // bulk add hits a bad element, the elements added before it stay in the list.
        if(elem == null || elem.getClass() != type) {
            throw new IllegalArgumentException("value must be of type " + type);
        }
		vector.addElement(elem);
	}

	public void addElements(Object[] elements)
	{
		if (null != elements)
		{
			for (int i = 0; i < elements.length; ++i)
			{
				addElement (elements[i]);
			}
		}
	}

	public boolean contains(Object elem)
	{
		return vector.contains(elem);
	}

	public Object elementAt(int index)
	{
		return vector.elementAt(index);
	}

	public Enumeration elements()
	{
		return vector.elements();
	}

	public boolean isEmpty()
	{
		return vector.isEmpty();
	}

	public boolean removeElement(Object elem)
	{
        if(elem == null || elem.getClass() != type) {
            throw new IllegalArgumentException("value must be of type " + type);
        }
		return vector.removeElement(elem);
	}

    public void setElements(WtcpList value)
	{
		// Clears first, so the result holds only value's elements; a null value leaves the list
		// empty.
		vector.removeAllElements();
		addElements(value);
	}

	public int size()
	{
		return vector.size();
	}

	@Override
	@NonNull
	public String toString()
	{
		return vector.toString();
	}

    public void addElements(WtcpList list) {
		if(list != null) {
			addElements(list.elements());
        }
    }

    public void addElements(Vector vector) {
        if(vector != null) {
			addElements(vector.elements());
        }
    }

    public void addElements(Enumeration e) {
        if(e != null) {
			while(e.hasMoreElements()) {
				addElement(e.nextElement());
            }
        }
    }
}
