/*
 * HashMap that stores each value as its toString and is preloaded with dvid and itb entries.
 */
package com.calledor.bean;

import android.content.Context;

import com.calledor.util.Contacts;
import com.util.MDeviceUtil;

import java.util.HashMap;

public class MHashMap extends HashMap
{

	public MHashMap(Context context)
	{
		put("dvid", MDeviceUtil.getDeviceId(context));

		// Either branch ends up stored as the string "1" or "-1".
		put("itb", Contacts.TB_INSTALL ? 1 : "-1");
	}

	@Override
	public MHashMap put(Object key, Object value)
	{
		// A null value throws NullPointerException here. Returning this allows chained puts.
		super.put(key, value.toString());

		return this;
	}
}
