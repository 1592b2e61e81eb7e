/*
 * Keeps the values the scan screen needs for drawing in public fields: transparencies, banner and
 * rough-code colours, message strings, decoded-code text, the rough-code list and timings. Each
 * monitoredSet method writes a field only when the new value differs and then sets stateChanged,
 * so the flag records whether any monitored write changed something since it was last cleared.
 * Nothing in this class clears it, so the reader must reset it. resetValues restores defaults and
 * always marks the state changed.
 */
package com.zenberix.scanditsdk.deprecated.gui.standard;

import android.content.Context;

import com.zenberix.scanditsdk.ScanditSDKGlobals;
import com.zenberix.scanditsdk.ScanditSDKRoughCode;

import java.util.ArrayList;

// Holds all information necessary for drawing.
public class ScanditSDKUIState {

    /**
     * Kept so resetValues can ask ScanditSDKGlobals for the initial viewfinder message on every
     * reset.
     */
    private Context mContext;

    public float startScreenTransparancy;
    public float basicViewfinderTransparency;
    public float flashTransparency;

    public float infoBannerTransparency;
    public float infoBannerR;
    public float infoBannerG;
    public float infoBannerB;

    public String viewfinderMessage;
    public boolean codeAlreadyRecognized;
    public String luckyCodeNumber;
    public String luckyCodeType;
    public String codeNumber;
    public String codeType;

    public String rmessage1;
    public String rmessage2;

    public float roughCodePositionTransparency;
    public float roughCodePositionInfoTransparency;
    public boolean roughCodePositionGlowEffect;
    public ArrayList<ScanditSDKRoughCode> roughCodes;
    public float rcolorR;
    public float rcolorG;
    public float rcolorB;

    /**
     * The timing fields are reset to -1 and have no monitored setters, so writes to them go
     * straight to the public fields and do not set stateChanged.
     */
    public int scanningTime;
    public int lastUiDrawingTime;
    public int completeRoundtripTime;

    public boolean codeDecodedAndStayAtDefault;

    /**
     * Set true by resetValues and by every monitored write that changes something; only outside
     * code sets it back to false.
     */
    public boolean stateChanged;

    public ScanditSDKUIState(Context context) {
        mContext = context;
        resetValues();
    }

    /**
     * Called by the constructor and may be called again. The fields it does not touch are
     * codeAlreadyRecognized, roughCodePositionInfoTransparency, roughCodePositionGlowEffect and
     * codeDecodedAndStayAtDefault. They keep their values across a reset and start at false or 0
     * only on construction.
     */
    public void resetValues(){
        startScreenTransparancy = 0.0f;
        basicViewfinderTransparency = 0.0f;
        flashTransparency = 0.0f;

        infoBannerR = 1.0f;
        infoBannerG = 1.0f;
        infoBannerB = 1.0f;
        infoBannerTransparency = 0.5f;
        viewfinderMessage = ScanditSDKGlobals.getInstance(mContext).getInitialScanScreenState();
        luckyCodeNumber = "";
        luckyCodeType = "";
        codeNumber = "";
        codeType = "";

        rmessage1 = "";
        rmessage2 = "";
        // A new list replaces the old one rather than clearing it, so any reference to the
        // previous list held elsewhere keeps its entries; monitoredClearRoughCodes empties the
        // list in place instead.
        roughCodes = new ArrayList<ScanditSDKRoughCode>();
        rcolorR = 1.0f;
        rcolorG = 1.0f;
        rcolorB = 1.0f;
        roughCodePositionTransparency = 0.0f;

        scanningTime = -1;
        lastUiDrawingTime = -1;
        completeRoundtripTime = -1;

        stateChanged = true;
    }

    public void monitoredSetInfoBannerColor(float infoBannerR,
                                            float infoBannerG,
                                            float infoBannerB) {
        // All three channels are written together if any one differs, and the float comparison is
        // exact, so even a tiny change counts.
        if (this.infoBannerR != infoBannerR ||
                this.infoBannerG != infoBannerG ||
                this.infoBannerB != infoBannerB) {
            this.infoBannerR = infoBannerR;
            this.infoBannerG = infoBannerG;
            this.infoBannerB = infoBannerB;
            stateChanged = true;
        }
    }

    public void monitoredSetInfoBannerTransparency(float infoBannerTransparency) {
        if (this.infoBannerTransparency != infoBannerTransparency) {
            this.infoBannerTransparency = infoBannerTransparency;
            stateChanged = true;
        }
    }

    public void monitoredSetViewfinderMessage(String viewfinderMessage) {
        // equals is called on the stored string, so it must not be null. The reset gives the code
        // and message fields an empty string, and viewfinderMessage whatever ScanditSDKGlobals
        // returns. Because the comparison is by content, passing an equal string does not mark the
        // state changed.
        if (!this.viewfinderMessage.equals(viewfinderMessage)) {
            this.viewfinderMessage = viewfinderMessage;
            stateChanged = true;
        }
    }

    public void monitoredSetLuckyCodeNumber(String luckyCodeNumber) {
        if (!this.luckyCodeNumber.equals(luckyCodeNumber)) {
            this.luckyCodeNumber = luckyCodeNumber;
            stateChanged = true;
        }
    }

    public void monitoredSetLuckyCodeType(String luckyCodeType) {
        if (!this.luckyCodeType.equals(luckyCodeType)) {
            this.luckyCodeType = luckyCodeType;
            stateChanged = true;
        }
    }

    public void monitoredSetCodeNumber(String codeNumber) {
        if (!this.codeNumber.equals(codeNumber)) {
            this.codeNumber = codeNumber;
            stateChanged = true;
        }
    }

    public void monitoredSetCodeType(String codeType) {
        if (!this.codeType.equals(codeType)) {
            this.codeType = codeType;
            stateChanged = true;
        }
    }

    public void monitoredSetRMessage1(String rmessage1) {
        if (!this.rmessage1.equals(rmessage1)) {
            this.rmessage1 = rmessage1;
            stateChanged = true;
        }
    }

    public void monitoredSetRMessage2(String rmessage2) {
        if (!this.rmessage2.equals(rmessage2)) {
            this.rmessage2 = rmessage2;
            stateChanged = true;
        }
    }

    public void monitoredSetStartScreenTransparency(float startScreenTransparancy) {
        if (this.startScreenTransparancy != startScreenTransparancy) {
            this.startScreenTransparancy = startScreenTransparancy;
            stateChanged = true;
        }
    }

    public void monitoredSetBasicViewfinderTransparency(float basicViewfinderTransparency) {
        if (this.basicViewfinderTransparency != basicViewfinderTransparency) {
            this.basicViewfinderTransparency = basicViewfinderTransparency;
            stateChanged = true;
        }
    }

    public void monitoredSetFlashTransparency(float flashTransparency) {
        if (this.flashTransparency != flashTransparency) {
            this.flashTransparency = flashTransparency;
            stateChanged = true;
        }
    }

    public void monitoredSetRoughCodePositionTransparency(float roughCodePositionTransparency) {
        if (this.roughCodePositionTransparency != roughCodePositionTransparency) {
            this.roughCodePositionTransparency = roughCodePositionTransparency;
            stateChanged = true;
        }
    }

    public void monitoredSetRoughCodePositionInfoTransparency(float roughCodePositionInfoTransparency) {
        if (this.roughCodePositionInfoTransparency != roughCodePositionInfoTransparency) {
            this.roughCodePositionInfoTransparency = roughCodePositionInfoTransparency;
            stateChanged = true;
        }
    }

    public void monitoredSetCodeAlreadyRecognized(boolean codeAlreadyRecognized) {
        if (this.codeAlreadyRecognized != codeAlreadyRecognized) {
            this.codeAlreadyRecognized = codeAlreadyRecognized;
            stateChanged = true;
        }
    }

    public void monitoredRoughCodePositionGlowEffect(boolean roughCodePositionGlowEffect) {
        if (this.roughCodePositionGlowEffect != roughCodePositionGlowEffect) {
            this.roughCodePositionGlowEffect = roughCodePositionGlowEffect;
            stateChanged = true;
        }
    }

    /**
     * Appends without checking for duplicates and always marks the state changed.
     */
    public void monitoredAddRoughCode(ScanditSDKRoughCode roughCode) {
        roughCodes.add(roughCode);
        stateChanged = true;
    }

    /**
     * Clears in place and sets stateChanged even when the list was already empty.
     */
    public void monitoredClearRoughCodes() {
        roughCodes.clear();
        stateChanged = true;
    }

    public void monitoredSetRColor(float rcolorR, float rcolorG, float rcolorB) {
        if (this.rcolorR != rcolorR ||
                this.rcolorG != rcolorG ||
                this.rcolorB != rcolorB) {
            this.rcolorR = rcolorR;
            this.rcolorG = rcolorG;
            this.rcolorB = rcolorB;
            stateChanged = true;
        }
    }

    /**
     * As with the other boolean setters, repeating the current value leaves stateChanged
     * untouched.
     */
    public void monitoredSetCodeDecodedAndStayAtDefault(boolean newState) {
        if (newState != codeDecodedAndStayAtDefault) {
            codeDecodedAndStayAtDefault = newState;
            stateChanged = true;
        }
    }
}
