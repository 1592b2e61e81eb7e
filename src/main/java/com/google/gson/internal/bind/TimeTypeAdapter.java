/*
 * Converts java.sql.Time to and from JSON strings in a 12-hour "hh:mm:ss a" form, such as
 * "03:15:00 PM", and maps null to JSON null in both directions. The factory hands out a new
 * adapter only when the requested raw type is exactly Time. Both directions share one
 * SimpleDateFormat, so read and write are synchronized on the adapter.
 */
package com.google.gson.internal.bind;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class TimeTypeAdapter extends TypeAdapter<Time> {
   public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @Override
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
         // The match is on the exact class, so subclasses of Time get null here and fall through
         // to other factories.
         return typeToken.getRawType() == Time.class?(TypeAdapter<T>)new TimeTypeAdapter():null;
      }
   };
   private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

   public synchronized Time read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         Time time;
         try {
            // The parsed Date's milliseconds become the Time, read with the formatter's default
            // time zone and locale.
            time = new Time(this.format.parse(reader.nextString()).getTime());
         } catch (ParseException e) {
            // A string that doesn't match the pattern is rethrown wrapped in JsonSyntaxException, not as a
            // ParseException.
            throw new JsonSyntaxException(e);
         }

         return time;
      }
   }

   public synchronized void write(JsonWriter writer, Time time) throws IOException {
      String text;
      if(time == null) {
         text = null;
      } else {
         text = this.format.format(time);
      }

      // A null text makes the writer emit JSON null.
      writer.value(text);
   }
}
