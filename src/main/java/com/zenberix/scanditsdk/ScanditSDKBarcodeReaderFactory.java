/*
 * Shares one native reader among subscribers by counting references. subscribeForReader counts up
 * and builds the reader when there is none. unsubscribe counts down and, once the count falls
 * below 1, notifies the engine and starts a background thread. That thread polls canDealloc every
 * second. Under the factory's lock it then frees the engine and clears both the reader and the
 * static instance, if no one has subscribed meanwhile. Both subscription methods synchronize on
 * the same factory object as that thread.
 */
package com.zenberix.scanditsdk;

import android.os.Build;

import java.io.File;

public class ScanditSDKBarcodeReaderFactory {
   /**
    * Set by getInstance(File) and cleared by the release thread, so a later getInstance(File)
    * makes a new factory.
    */
   private static ScanditSDKBarcodeReaderFactory sInstance = null;
   private ScanditSDKBarcodeReader mBarcodeReader;
   /**
    * Counts subscribeForReader calls that unsubscribe has not yet matched.
    */
   private int mReaderSubscriptions = 0;
   private File mFilesDir;

   public ScanditSDKBarcodeReaderFactory(File filesDir) {
      this.mFilesDir = filesDir;
   }

   /**
    * filesDir only matters while the instance is null; otherwise the existing factory comes back
    * unchanged.
    */
   protected static ScanditSDKBarcodeReaderFactory getInstance(File filesDir) {
      if(sInstance == null) {
         sInstance = new ScanditSDKBarcodeReaderFactory(filesDir);
      }

      return sInstance;
   }

   /**
    * Returns null before getInstance(File) has run and after the release thread has cleared the
    * instance.
    */
   protected static ScanditSDKBarcodeReaderFactory getInstance() {
      return sInstance;
   }

   protected synchronized ScanditSDKBarcodeReader subscribeForReader() {
      ++this.mReaderSubscriptions;
      // Built lazily, which also covers the case where a release has set the reader back to null.
      if(this.mBarcodeReader == null) {
         this.loadBarcodeReader();
      }

      return this.mBarcodeReader;
   }

   protected synchronized void unsubscribe() {
      --this.mReaderSubscriptions;
      // The test is below 1 rather than equal to 0, so a count pushed negative by extra
      // unsubscribes still starts a release.
      if(this.mReaderSubscriptions < 1) {
         this.mBarcodeReader.tryingToDealloc(2);
         new DeallocThread().start();
      }

   }

   private void loadBarcodeReader() {
      this.mBarcodeReader = new ScanditSDKBarcodeReader(this.mFilesDir);
      // On API levels below FROYO, QR and DataMatrix are switched off right after construction.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
         this.mBarcodeReader.enableQR(false);
         this.mBarcodeReader.enableDataMatrix(false);
      }

   }

   // Waits until the engine can be released, then releases it while no one is subscribed
   private class DeallocThread extends Thread {
      public void run() {
         // Read without the lock only as a loop guard; if a subscription arrives first, the loop
         // ends without a release.
         while(ScanditSDKBarcodeReaderFactory.this.mBarcodeReader != null && ScanditSDKBarcodeReaderFactory.this.mReaderSubscriptions <= 0) {
            if(!ScanditSDKBarcodeReaderFactory.this.mBarcodeReader.canDealloc()) {
               try {
                  // An interrupt is ignored and polling continues.
                  Thread.sleep(1000);
               } catch (InterruptedException e) {
               }
            } else {
               // Checked again under the factory's lock, so that no one subscribes while the
               // engine is released, and an engine is released once.
               synchronized (ScanditSDKBarcodeReaderFactory.this) {
                  if (ScanditSDKBarcodeReaderFactory.this.mBarcodeReader != null && ScanditSDKBarcodeReaderFactory.this.mReaderSubscriptions <= 0) {
                     ScanditSDKBarcodeReaderFactory.this.mBarcodeReader.deallocRecognitionEngine();
                     // A later subscription to this factory builds a new engine.
                     ScanditSDKBarcodeReaderFactory.this.mBarcodeReader = null;
                     ScanditSDKBarcodeReaderFactory.sInstance = null;
                  }
               }
               // Ends after the first check where canDealloc was true, whether or not the locked
               // re-check released the engine.
               break;
            }
         }

      }
   }
}
