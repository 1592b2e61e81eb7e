/*
 * Mutable public record of one scan's status: the decoded code and its type, lucky-shot results,
 * presence and proximity flags, rough code corners, change counters and times. reset() puts every
 * field back to an empty string, false or zero and gives roughCodes a fresh empty list; the
 * constructor calls it so each new instance starts that way.
 */
package com.zenberix.scanditsdk;

import java.util.ArrayList;

public class ScanditSDKScanState {
	public String codeNumber;
	public boolean codeDecoded;
	public String codeType;
	public String luckyShotCodeNumber;
	public String luckyShotCodeType;
	public boolean codeMightBePresent;
	public boolean closeToCode;
	public boolean roughCodePositionValid;
	/**
	 * Array of rough code positions and orientation
	 */
	public ArrayList<ScanditSDKRoughCode> roughCodes;
	/**
	 * Rough code position
	 */
	public int ex0, ey0, ex1, ey1, ex2, ey2, ex3, ey3;
	public int counterCodeDecodedChanged;
	public int counterCloseToCodeChanged;
	public int counterCodeMightBePresentChanged;
	public int counterRoughPosValidChanged;
	public int counterLastDecoded;
	public int counter;
	public long lastDecodedTime;
	public String lastCodeNumber;
	public int scanningTime;
	public boolean stayAtDefaultLocation;
	
	
	public ScanditSDKScanState(){
		reset();
	}
	
	public void reset() {
		codeNumber = "";
		codeType = "";
		luckyShotCodeNumber = "";
		luckyShotCodeType = "";
		codeDecoded = false;
		closeToCode = false;
		codeMightBePresent = false;
		roughCodePositionValid = false;
		// A new list replaces the old one rather than clearing it, so references taken before the
		// reset keep their old contents.
		roughCodes = new ArrayList<ScanditSDKRoughCode>();
		ex0 = 0;
		ey0 = 0;
		ex1 = 0;
		ey1 = 0;
		ex2 = 0;
		ey2 = 0;
		ex3 = 0;
		ey3 = 0;
		counterCodeDecodedChanged = 0;
		counterCloseToCodeChanged = 0;
		counterCodeMightBePresentChanged = 0;
		counterRoughPosValidChanged = 0;
		counter = 0;
		counterLastDecoded = 0;
		lastDecodedTime = 0;
		lastCodeNumber = "";
		scanningTime = 0;
		stayAtDefaultLocation = false;
	}
}
