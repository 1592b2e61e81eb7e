/*
 * Checks two Gson setups. The app's shared Gson writes a point's date as a string of whole
 * seconds, and it reads that string or a bare number back as milliseconds. A Gson given only
 * TimeTypeAdapter's factory handles java.sql.Time alone, mapping it to and from a twelve-hour
 * "hh:mm:ss AM/PM" string. That Gson passes nulls through and throws on text it cannot parse.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarex.qbeacon.sweden2014.android.model.Point;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TimeTypeAdapter;

import java.sql.Time;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonAdaptersTest {

    /** The app's Gson writes a point's date as whole seconds in a string and reads them back. */
    @Test
    public void appGsonWritesDatesAsWholeSecondsAndReadsThemBack() {
        Gson gson = App.getGson();

        // The last 999 ms are below one second, so 1400000000999 ms is written as "1400000000",
        // cut down and not rounded up.
        String json = gson.toJson(new Point(1400000000999L, "0201400004"));
        assertTrue(json, json.contains("\"date\":\"1400000000\""));

        Point read = gson.fromJson(json, Point.class);
        // Reading multiplies the seconds by 1000, so the dropped 999 ms stay lost: 1400000000
        // becomes 1400000000000.
        assertEquals(1400000000000L, read.getTimestampMillis());
        assertEquals("0201400004", read.getCode());
        // A plain number of seconds reads the same.
        assertEquals(1400000000000L, gson.fromJson("{\"date\":1400000000}", Point.class).getTimestampMillis());
    }

    @Test
    public void timeAdapterUsesTwelveHourClockNullBothWaysAndRejectsMalformedTimes() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(TimeTypeAdapter.FACTORY).create();
        assertTrue(gson.getAdapter(Time.class) instanceof TimeTypeAdapter);
        // The factory answers only for Time, so Date, its superclass, gets Gson's own adapter. The
        // cast to Object lets the instanceof compile, since a TypeAdapter<Date> cannot be a
        // TimeTypeAdapter by type.
        assertFalse((Object) gson.getAdapter(Date.class) instanceof TimeTypeAdapter);

        assertEquals("\"03:15:07 PM\"", gson.toJson(Time.valueOf("15:15:07"), Time.class));
        // Hour 00 is shown as 12 on the twelve-hour clock, with AM.
        assertEquals("\"12:05:00 AM\"", gson.toJson(Time.valueOf("00:05:00"), Time.class));
        assertEquals("15:15:07", gson.fromJson("\"03:15:07 PM\"", Time.class).toString());

        // A null element is written as JSON null and read back as a null element, not as a Time.
        assertEquals("[null]", gson.toJson(new Time[] { null }));
        assertNull(gson.fromJson("[null]", Time[].class)[0]);

        try {
            // "15:15" has no seconds and no AM/PM, so parsing fails and Gson reports it as a
            // JsonSyntaxException.
            gson.fromJson("\"15:15\"", Time.class);
            fail("a malformed time was read");
        } catch (JsonSyntaxException expected) {
        }
    }
}
