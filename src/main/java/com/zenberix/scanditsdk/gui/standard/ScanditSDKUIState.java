/*
 * Holds the values a scan screen draws from, such as overlay transparencies, banner and outline
 * colours, recognised code text, rough code outlines and timing figures, together with a
 * stateChanged flag. The constructor stores the context and then calls resetValues, which restores
 * the defaults of the fields it covers and raises stateChanged. Each monitored setter writes its
 * field and raises stateChanged only when the new value differs from the stored one. A reader can
 * therefore skip redrawing an unchanged state, but nothing in this class clears the flag.
 */
package com.zenberix.scanditsdk.gui.standard;

import android.content.Context;

import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;

import java.util.ArrayList;

public class ScanditSDKUIState {
	
	/**
	 * resetValues does not set this field, so it keeps its value across a reset and is false only
	 * on construction.
	 */
	public boolean codeAlreadyRecognized;
	
	// properties of overall screen
	public float startScreenTransparancy;
	public float basicViewfinderTransparency;
	public float flashTransparency;
	public float infoBannerR;
	public float infoBannerG;
	public float infoBannerB;
	public float infoBannerTransparency;
	public String viewfinderMessage;
	
	// properties from the last lucky barcode
	public String luckyCodeNumber;
	public String luckyCodeType;
	
	// properties from the last barcode
	public String codeNumber;
	public String codeType;
	
	// properties from the last barcode
	public String rmessage1;
	public String rmessage2;
	
	// properties of rough code positions
	public boolean roughCodePositionGlowEffect;
	/**
	 * resetValues replaces this with a fresh list, so a reference taken before a reset does not
	 * see later additions.
	 */
	public ArrayList<ScanditSDKRoughCode> roughCodes;
	public float rcolorR, rcolorG, rcolorB;
	public float roughCodePositionTransparency;
	/**
	 * Like codeAlreadyRecognized and the glow flag, resetValues leaves this untouched, so it
	 * starts at 0 and keeps its value across resets.
	 */
	public float roughCodePositionInfoTransparency;
	
	// performance status information
	public int scanningTime;
	public int completeRoundtripTime;
	public int lastUiDrawingTime;
	
	// flags
	public boolean stateChanged;
	/**
	 * This class only ever sets this field to false, in resetValues.
	 */
	public boolean sendCallback;
		
	private Context mContext;
		
	/**
	 * mContext has to be assigned before resetValues runs, because resetValues reads it to fetch
	 * the initial viewfinder message.
	 */
	public ScanditSDKUIState(Context ctx) {
		super();
		mContext = ctx;
		resetValues();
	}
		
	public void resetValues() {
		startScreenTransparancy = 0.f;
		basicViewfinderTransparency = 0.f;
		flashTransparency = 0.f;
		// The banner starts white, with all three components at 1, and at half transparency.
		infoBannerR = 1.f;
		infoBannerG = 1.f;
		infoBannerB = 1.f;
		infoBannerTransparency = 0.5f;
		viewfinderMessage = ScanditSDKGlobals.getInstance(mContext).getInitialScanScreenState();
		luckyCodeNumber = "";
		luckyCodeType = "";
		codeNumber = "";
		codeType = "";
		rmessage1 = "";
		rmessage2 = "";
		roughCodes = new ArrayList<ScanditSDKRoughCode>();
		rcolorR = 1;
		rcolorG = 1;
		rcolorB = 1;
		roughCodePositionTransparency = 0;
		// The three timing fields start at -1 rather than 0.
		scanningTime = -1;
		lastUiDrawingTime = -1;
		completeRoundtripTime = -1;
		// Raised so that a freshly reset state counts as changed even when every value already
		// matched its default.
		stateChanged = true;
		sendCallback = false;
	}
	
	public void monitoredSetInfoBannerColor(float r, float g, float b) {
		// If any one component differs, all three are stored. Floats are compared exactly, so a
		// NaN argument counts as a change on every call.
		if (infoBannerR != r || infoBannerG != g || infoBannerB != b) {
			infoBannerR = r;
			infoBannerG = g;
			infoBannerB = b;
            stateChanged = true;
		}
	}
	
	public void monitoredSetInfoBannerTransparency(float newTransparency) {
		if (infoBannerTransparency != newTransparency) {
			infoBannerTransparency = newTransparency;
            stateChanged = true;
		}
	}
	
	public void monitoredSetViewfinderMessage(String msg) {
		// The stored string is the receiver of equals, so a null argument is stored as a change
		// and the next call to this setter throws NullPointerException. The other string setters
		// behave the same way.
		if (!viewfinderMessage.equals(msg)) {
			viewfinderMessage = msg;
            stateChanged = true;
		}
	}
	
	public void monitoredSetLuckyCodeNumber(String number) {
		if (!luckyCodeNumber.equals(number)) {
			luckyCodeNumber = number;
            stateChanged = true;
		}
	}
	
	public void monitoredSetLuckyCodeType(String type) {
		if (!luckyCodeType.equals(type)) {
			luckyCodeType = type;
            stateChanged = true;
		}
	}
	
	public void monitoredSetCodeNumber(String number) {
		if (!codeNumber.equals(number)) {
			codeNumber = number;
            stateChanged = true;
		}
	}
	
	public void monitoredSetCodeType(String type) {
		if (!codeType.equals(type)) {
			codeType = type;
            stateChanged = true;
		}
	}
	
	public void monitoredSetRMessage1(String msg) {
		if (!rmessage1.equals(msg)) {
			rmessage1 = msg;
            stateChanged = true;
		}
	}
	
	public void monitoredSetRMessage2(String msg) {
		if (!rmessage2.equals(msg)) {
			rmessage2 = msg;
            stateChanged = true;
		}
	}
	
	public void monitoredSetStartScreenTransparency(float proz) {
		if (startScreenTransparancy != proz) {
            startScreenTransparancy = proz;
            stateChanged = true;
		}
	}
	
	public void monitoredSetBasicViewfinderTransparency(float proz) {
		if (basicViewfinderTransparency != proz) {
            basicViewfinderTransparency = proz;
            stateChanged = true;
		}
	}
	
	public void monitoredSetFlashTransparency(float prozent) {
		if (flashTransparency != prozent) {
            flashTransparency = prozent;
            stateChanged = true;
		}
	}
	
	public void monitoredSetRoughCodePositionTransparency(float prozent) {
		if (roughCodePositionTransparency != prozent) {
            roughCodePositionTransparency = prozent;
            stateChanged = true;
		}	
	}
	
	public void monitoredSetRoughCodePositionInfoTransparency(float prozent) {
		if (roughCodePositionInfoTransparency != prozent) {
            roughCodePositionInfoTransparency = prozent;
            stateChanged = true;
		}	
	}
	
	public void monitoredSetCodeAlreadyRecognized(boolean alreadyRecognized) {
		if (codeAlreadyRecognized != alreadyRecognized) {
            codeAlreadyRecognized = alreadyRecognized;
            stateChanged = true;
		}
	}
	
	public void monitoredRoughCodePositionGlowEffect(boolean glow) {
		if (roughCodePositionGlowEffect != glow) {
            roughCodePositionGlowEffect = glow;
            stateChanged = true;
		}
	}
	
	public void monitoredAddRoughCode(ScanditSDKRoughCode rc) {
		// Unlike the other setters, adding and clearing raise stateChanged every time, even when
		// the list being cleared is already empty.
		roughCodes.add(rc);
        stateChanged = true;
	}
	
	public void monitoredClearRoughCodes() {
		roughCodes.clear();
        stateChanged = true;
	}
	
	public void monitoredSetRColor(float r, float g, float b) {
		if (rcolorR != r || rcolorG != g || rcolorB != b) {
            rcolorR = r;
            rcolorG = g;
            rcolorB = b;
            stateChanged = true;
		}
	}
}
