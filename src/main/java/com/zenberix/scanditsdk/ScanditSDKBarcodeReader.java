/*
 * Java side of a recognition engine whose work is done in native methods. The constructor starts
 * the engine, passing the given directory's absolute path as both path arguments. The Java
 * overload of setScanLocation turns a Location into "latitude/longitude" text, strips control
 * characters from it and hands it to the native overload. The factory in this package drives
 * creation, the QR and DataMatrix switches and the release of the engine.
 */
package com.zenberix.scanditsdk;

import android.location.Location;

import java.io.File;

public class ScanditSDKBarcodeReader {
   /**
    * Called only from the constructor, so each reader instance starts its engine when it is
    * created.
    */
   private native void initializeRecognitionEngine(String path, String secondPath);

   protected native boolean isBarcodePresent();

   private native boolean needsFocusedImage();

   private native void setScanLocation(String location);

   protected native void processImage(byte[] imageData, int lumaSize, int width, int height);

   protected native void resetEngine();

   protected native String fetchResult();

   protected native boolean isRecognitionEngineReady();

   protected native void force1dRecognition(boolean force);

   protected native int[] getRoughCodePosition();

   protected native void setHotSpot(float x, float y);

   protected native boolean contains2dCode();

   protected native boolean isBarcodePossiblyClose();

   protected native int imageBlur();

   protected native void enableEan8(boolean enabled);

   protected native void enableItf(boolean enabled);

   protected native void enableUpce(boolean enabled);

   protected native int[] getExactPositionOfFinalBarcode();

   protected native void force2dRecognition(boolean force);

   protected native void enableEan13Upc12(boolean enabled);

   protected native void enableCode39(boolean enabled);

   /**
    * The factory's release thread calls this only after canDealloc returns true and while it holds
    * the factory's lock with no subscription counted.
    */
   protected native void deallocRecognitionEngine();

   /**
    * Polled once a second by the factory's release thread, which keeps waiting while this returns
    * false.
    */
   protected native boolean canDealloc();

   protected native int getSharpScanlineAmount();

   protected native void setSharpScanlineAmount(int amount);

   protected native int setPreRunScanlineOffset(int offset);

   protected native void setSharpScanlineOffset(int offset);

   protected native int getPreRunScanlineAmount();

   protected native void setPreRunScanlineAmount(int amount);

   protected native void enableEan128(boolean enabled);

   protected native void enableDataMatrix(boolean enabled);

   /**
    * The factory calls this with 2 when the subscription count drops below 1, just before it
    * starts its release thread.
    */
   protected native void tryingToDealloc(int code);

   protected native void enableInverseDetection(boolean enabled);

   protected native void setDeviceInformation(String value1, String value2, String value3, String value4, String value5, String value6, String value7);

   protected native String fetchLuckShotResult();

   protected native void enableQR(boolean enabled);

   protected native void setMsiPlesseyChecksumType(int type);

   protected native boolean isBarcodeDecoded();

   protected native void setEan128OversizeOfBlackBars(int oversize);

   protected native void enableMicroDataMatrix(boolean enabled);

   protected native String getAnalyticsErrorMessage();

   protected native void setEan128Certainty(int certainty);

   protected native int getTimeRequiredForRecognitionOfLastImage();

   protected native int getTimeRequiredForEngineInitialization();

   protected native void enableMsiPlessey(boolean enabled);

   public ScanditSDKBarcodeReader(File filesDir) {
      // The same absolute path goes to both arguments; a null filesDir throws NullPointerException
      // here.
      this.initializeRecognitionEngine(filesDir.getAbsolutePath(), filesDir.getAbsolutePath());
   }

   /**
    * Coordinates are joined with a slash before going to the native overload; latitude 47.5 and
    * longitude 8.25 give "47.5/8.25". The location must not be null.
    */
   protected void setScanLocation(Location location) {
      String escaped = this.escapeJson(location.getLatitude() + "/" + location.getLongitude());
      this.setScanLocation(escaped);
   }

   private String escapeJson(String value) {
      String escaped = value.replaceAll("\"", "\\\"");

      // Strip ASCII control characters
      for(int code = 0; code < 32; ++code) {
         byte controlChar = (byte)code;
         // The byte with value code is decoded into a one-character pattern. None of codes 0 to 31
         // are regex metacharacters, so replaceAll removes each occurrence literally.
         escaped = escaped.replaceAll(new String(new byte[]{controlChar}), "");
      }

      return escaped;
   }
}
