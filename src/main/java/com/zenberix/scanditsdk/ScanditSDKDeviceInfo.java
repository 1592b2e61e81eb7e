/*
 * Static helpers that probe the device and its camera to choose preview settings, recording
 * supported and chosen values in the diagnostics singleton along the way. For frame rate they
 * prefer the highest supported rate of at most 15. For preview format they accept NV21. For
 * preview size they take the supported size whose aspect ratio best matches the screen, within
 * 1280x720. When reading the camera parameters throws, the format and size methods fall back to a
 * fixed answer and the rate method returns -1. A few checks on the model string change size choice
 * and focus handling.
 */
package com.zenberix.scanditsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.util.List;

public class ScanditSDKDeviceInfo {
   /**
    * The argument is unused; the result is the running SDK_INT.
    */
   public static int getOSVersion(int ignored) {
      return Build.VERSION.SDK_INT;
   }

   public static boolean isTabletDevice(Context context) {
      // Needs API level GINGERBREAD or later and an xlarge screen layout. The context must be an
      // Activity, or the cast below throws ClassCastException.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
         DisplayMetrics metrics = new DisplayMetrics();
         ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
         // Only the listed densities count as a tablet; any other density returns false even on an
         // xlarge screen.
         if(metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            return true;
         }
      }

      return false;
   }

   protected static int determinePreviewFrameRate(Camera camera) {
      // -1 means no rate could be determined.
      int frameRate = -1;

      List<Integer> frameRates;
      try {
         frameRates = camera.getParameters().getSupportedPreviewFrameRates();
         if(frameRates == null) {
            return -1;
         }
      } catch (Exception e) {
         return frameRate;
      }

      ScanditSDKDiagnostics diagnostics = ScanditSDKDiagnostics.getInstance();
      int[] values = new int[frameRates.size()];

      for(int index = 0; index < values.length; ++index) {
         values[index] = frameRates.get(index);
      }

      // Recorded before the choice, so the diagnostics show the full list even when selection
      // falls back.
      diagnostics.addValue("supported frame rates", values);
      if(frameRates != null && frameRates.size() != 0) {
         // For rates [10, 24, 30] this picks 10, the highest at or below 15. For [24, 30] nothing
         // qualifies, and the second search, capped at 1000, picks 30.
         int bestIndex = getIndexOfHighestImageFrameRate(frameRates, 15);
         if(bestIndex >= 0) {
            frameRate = frameRates.get(bestIndex);
         } else {
            int fallbackIndex = getIndexOfHighestImageFrameRate(frameRates, 1000);
            if(fallbackIndex >= 0) {
               frameRate = frameRates.get(fallbackIndex);
            } else {
               // Reached only when no listed rate is above 0 and at most 1000, since the search
               // skips any other rate.
               frameRate = 15;
            }
         }
      } else {
         // An empty list also yields -1.
         frameRate = -1;
      }

      return frameRate;
   }

   // Returns ImageFormat.NV21 when supported, -1 when not
   @TargetApi(8)
   protected static int determinePreviewFormat(Camera camera) {
      ScanditSDKDiagnostics diagnostics = ScanditSDKDiagnostics.getInstance();

      Integer[] formats;
      try {
         // The preview format list is fetched by reflection, and if either call fails NV21 is
         // assumed rather than -1.
         Parameters parameters = camera.getParameters();

         try {
            Method method = parameters.getClass().getMethod("getSupportedPreviewFormats");
            List<Integer> list = (List<Integer>)method.invoke(parameters);
            Integer[] array = new Integer[list.size()];
            formats = list.toArray(array);
         } catch (Exception e) {
            diagnostics.addException("camera preview format method failed", e);
            e.printStackTrace();
            return ImageFormat.NV21;
         }
      } catch (Exception e) {
         diagnostics.addException("camera parameters method failed", e);
         e.printStackTrace();
         return ImageFormat.NV21;
      }

      boolean nv21Supported = false;
      // A null or empty list yields -1 with a diagnostics note, unlike the lookup failures above,
      // which yield NV21.
      if(formats != null && formats.length != 0) {
         int format = ImageFormat.NV21;
         String[] names = new String[formats.length];

         for(int index = 0; index < formats.length; ++index) {
            // Comparing an Integer with an int unboxes it, so this compares values.
            if(formats[index] == ImageFormat.NV21) {
               nv21Supported = true;
            }

            names[index] = formats[index].toString();
         }

         diagnostics.addValue("supported frame formats", names);
         if(nv21Supported) {
            format = ImageFormat.NV21;
         } else {
            diagnostics.addException("image format nv21 not supported", new Exception("ImageFormat.NV21 is not supported - not an exception thrown by Android"));
            format = -1;
         }

         return format;
      } else {
         diagnostics.addException("camera preview format list empty.", new Exception("ImageFormat.NV21 is not supported - not an exception thrown by Android"));
         return -1;
      }
   }

   protected static int[] determinePreviewResolutionToUse(Camera camera, int screenWidth, int screenHeight) {
      ScanditSDKDiagnostics diagnostics = ScanditSDKDiagnostics.getInstance();
      // Recorded in the order given, width then height.
      diagnostics.addValue("screen resolution", new int[]{screenWidth, screenHeight});

      int[] resolution;
      List list;
      Size[] sizes;
      try {
         Parameters parameters = camera.getParameters();

         try {
            Method method = parameters.getClass().getMethod("getSupportedPreviewSizes");
            list = (List)method.invoke(parameters);
            sizes = new Size[list.size()];
            sizes = (Size[])list.toArray(sizes);
            int[][] supported = new int[sizes.length][2];

            for(int index = 0; index < sizes.length; ++index) {
               supported[index][0] = sizes[index].width;
               supported[index][1] = sizes[index].height;
            }

            diagnostics.addValue("supported resolutions", supported);
         } catch (Exception e) {
            e.printStackTrace();
            // A failure to fetch parameters or invoke the size method falls back to 320x240, which
            // is recorded as the selected resolution.
            resolution = new int[2];
            resolution[0] = 320;
            resolution[1] = 240;
            diagnostics.addValue("selected resolution", new int[]{resolution[0], resolution[1]});
            return resolution;
         }
      } catch (Exception e) {
         e.printStackTrace();
         resolution = new int[2];
         resolution[0] = 320;
         resolution[1] = 240;
         diagnostics.addValue("selected resolution", new int[]{resolution[0], resolution[1]});
         return resolution;
      }

      // Starts at 0x0, which is what an empty size list returns.
      resolution = new int[2];
      if(list != null && sizes != null && list.size() != 0) {
         // The helper returns 0 when no size qualifies, so the first listed size is then used.
         int bestIndex = getIndexOfBestFittingImageHeightResolution(sizes, screenWidth, screenHeight);
         if(bestIndex >= 0) {
            resolution[0] = sizes[bestIndex].width;
            resolution[1] = sizes[bestIndex].height;
            diagnostics.addValue("selected resolution", resolution);
         } else {
            diagnostics.addValue("selected resolution", resolution);
         }
      } else {
         diagnostics.addValue("selected resolution", new int[]{resolution[0], resolution[1]});
      }

      return resolution;
   }

   /**
    * Finds the highest rate in the range (0, maximum]. The strict comparison keeps the first index
    * on ties, and -1 means no rate fitted.
    */
   private static int getIndexOfHighestImageFrameRate(List<Integer> frameRates, int maximum) {
      int highest = 0;
      int bestIndex = -1;
      for(int index = 0; index < frameRates.size(); ++index) {
         if(frameRates.get(index) > highest && frameRates.get(index) <= maximum) {
            highest = frameRates.get(index);
            bestIndex = index;
         }
      }

      return bestIndex;
   }

   private static int getIndexOfBestFittingImageHeightResolution(Size[] sizes, int screenWidth, int screenHeight) {
      float screenRatio;
      // Long side over short side, so orientation doesn't matter; a 1280x800 screen gives 1.6.
      if(screenWidth > screenHeight) {
         screenRatio = (float)screenWidth / (float)screenHeight;
      } else {
         screenRatio = (float)screenHeight / (float)screenWidth;
      }

      int bestIndex = -1;
      // Starting from 1.0 with area 0, the first size within the caps is taken if its ratio
      // differs by less than 1.1, since any positive area beats 0.
      float bestDifference = 1.0F;
      int bestArea = 0;

      for(int index = 0; index < sizes.length; ++index) {
         float sizeRatio;
         if(sizes[index].width > sizes[index].height) {
            sizeRatio = (float)sizes[index].width / (float)sizes[index].height;
         } else {
            sizeRatio = (float)sizes[index].height / (float)sizes[index].width;
         }

         int longSide = Math.max(sizes[index].width, sizes[index].height);
         int shortSide = Math.min(sizes[index].width, sizes[index].height);
         // A later size replaces the best when its difference is more than 0.3 smaller, or less
         // than 0.1 above it with a bigger area. With screen ratio 1.6, 640x480 (difference 0.267)
         // is taken first. 1280x720 (difference 0.178, larger area) then replaces it, and
         // 1920x1080 is skipped by the size cap.
         float difference = Math.abs(screenRatio - sizeRatio);
         int area = sizes[index].width * sizes[index].height;
         // Sizes above 1280x720 are skipped, as are certain sizes on specific models
         if((difference + 0.3 < bestDifference || difference < bestDifference + 0.1 && area > bestArea) && longSide <= 1280 && shortSide <= 720
               && (!Build.MODEL.equals("XT890") || longSide != 1024)
               && (!Build.MODEL.equals("HTC Desire") || longSide != 1280)) {
            bestArea = area;
            // An accepted difference may exceed the old best by up to 0.1, so the bar can rise
            // with each larger size accepted.
            bestDifference = difference;
            bestIndex = index;
         }
      }

      // With no qualifying size, index 0 is returned, never -1.
      return bestIndex < 0 ? 0 : bestIndex;
   }

   public static boolean shouldRestartCameraOnTorchSwitch() {
      // The same answer on every device.
      return true;
   }

   public static boolean shouldUseAlternateFocusStrategy() {
      // True only for these model-name tests on the exact Build.MODEL string.
      return Build.MODEL.contains("HTC One") || Build.MODEL.startsWith("HTC_PN071") || Build.MODEL.equals("SAMSUNG-SGH-I547");
   }
}
