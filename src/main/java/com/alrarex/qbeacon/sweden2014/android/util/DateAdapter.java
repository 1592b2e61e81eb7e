/*
 * Converts java.util.Date to and from JSON as a count of whole seconds since the epoch, for
 * registration with Gson. Reading multiplies the number by 1000. Writing divides the milliseconds
 * by 1000, which drops the sub-second part, and emits the result as a JSON string, not a number.
 */
package com.alrarex.qbeacon.sweden2014.android.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
	@Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		return readDate(json, type, context);
	}

	public Date readDate(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		// getAsLong accepts both a number and a numeric string, so the quoted form written by
		// serialize reads back.
		long seconds = json.getAsLong();
		long milliseconds = seconds*1000;
		return new Date(milliseconds);
	}

	@Override
	public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
		long time = src.getTime();
		// Integer division drops the milliseconds; for example 1500 ms becomes the string 1, which
		// reads back as 1000 ms.
		time /= 1000;
		String timeString = String.valueOf(time);
		return new JsonPrimitive(timeString);
	}

}
