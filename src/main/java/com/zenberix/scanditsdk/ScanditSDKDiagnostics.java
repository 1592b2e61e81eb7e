/*
 * Collects diagnostic entries into one JSON object held by a lazily created singleton, keyed by
 * the caller's label, and tells an optional listener after each write. Writing a key again
 * replaces its entry, except through addEvent, which appends to an array under the key. JSON
 * errors are swallowed, so a failed write still notifies the listener. getPlaintext renders the
 * whole object with two-space indents, and clean starts again from an empty object.
 */
package com.zenberix.scanditsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanditSDKDiagnostics {
   private static ScanditSDKDiagnostics sInstance = null;
   /**
    * Entries take a different shape per overload. Scalars and exceptions are stored as {value,
    * time}, int[] and String[] as {id, content} with no time, and int[][] as {value, time} holding
    * nested arrays.
    */
   private JSONObject mRoot;
   /**
    * Only one listener is held; setting another replaces it, and null turns notification off.
    */
   private ScanditSDKDiagnostics.OnNewEventListener mListener;

   private ScanditSDKDiagnostics() {
      this.mRoot = new JSONObject();
      this.mListener = null;
   }

   public static ScanditSDKDiagnostics getInstance() {
      if(sInstance == null) {
         sInstance = new ScanditSDKDiagnostics();
      }

      return sInstance;
   }

   public void setOnNewEventListener(ScanditSDKDiagnostics.OnNewEventListener listener) {
      this.mListener = listener;
   }

   private void notifyListener() {
      if(this.mListener != null) {
         this.mListener.newEventAdded();
      }

   }

   public void addValue(String key, String value) {
      JSONObject entry = new JSONObject();

      try {
         entry.put("value", value);
         entry.put("time", System.currentTimeMillis());
         // Replaces any earlier entry under the same key, including an event array.
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addValue(String key, int value) {
      JSONObject entry = new JSONObject();

      try {
         entry.put("value", value);
         entry.put("time", System.currentTimeMillis());
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addValue(String key, boolean value) {
      JSONObject entry = new JSONObject();

      try {
         entry.put("value", value);
         entry.put("time", System.currentTimeMillis());
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addValue(String key, int[] values) {
      JSONObject entry = new JSONObject();

      try {
         entry.put("id", key);
         JSONArray array = new JSONArray();
         for(int item : values) {
            array.put(item);
         }

         entry.put("content", array);
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addValue(String key, String[] values) {
      JSONObject entry = new JSONObject();

      try {
         entry.put("id", key);
         JSONArray array = new JSONArray();
         for(String item : values) {
            array.put(item);
         }

         entry.put("content", array);
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addValue(String key, int[][] values) {
      JSONObject entry = new JSONObject();

      try {
         JSONArray array = new JSONArray();
         for(int[] row : values) {
            JSONArray rowArray = new JSONArray();
            for(int item : row) {
               rowArray.put(item);
            }

            array.put(rowArray);
         }

         entry.put("value", array);
         entry.put("time", System.currentTimeMillis());
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addEvent(String key, String value) {
      JSONArray events;
      try {
         // A missing key, or one holding an object from addValue, throws here, and a fresh array
         // replaces the old entry. Two events under "focus" give [{value, time}, {value, time}].
         events = this.mRoot.getJSONArray(key);
      } catch (JSONException e) {
         events = new JSONArray();
      }

      try {
         JSONObject event = new JSONObject();
         event.put("value", value);
         event.put("time", System.currentTimeMillis());
         events.put(event);
         this.mRoot.put(key, events);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public void addException(String key, Exception exception) {
      StringWriter writer = new StringWriter();
      // The full stack trace text becomes the stored value.
      exception.printStackTrace(new PrintWriter(writer));
      JSONObject entry = new JSONObject();

      try {
         entry.put("value", writer.toString());
         entry.put("time", System.currentTimeMillis());
         this.mRoot.put(key, entry);
      } catch (JSONException e) {
      }

      this.notifyListener();
   }

   public String getPlaintext() {
      String text = null;

      try {
         // Returns null if rendering fails.
         text = this.mRoot.toString(2);
      } catch (JSONException e) {
      }

      return text;
   }

   public void clean() {
      // The listener is not notified here.
      this.mRoot = new JSONObject();
   }

   public interface OnNewEventListener {
      void newEventAdded();
   }
}
