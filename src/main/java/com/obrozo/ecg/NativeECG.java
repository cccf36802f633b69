package com.obrozo.ecg;

import android.app.Activity;

/**
 * Holds only static native bindings to the TGECG library; no instance state or lifecycle code is
 * defined here, so every call goes straight to the shared native engine.
 */
public class NativeECG extends Activity {

	/**
	 * Stays 0 when the library loaded and becomes 1 only if loading failed; callers should check
	 * it before any native call, since calling one without the library throws
	 * UnsatisfiedLinkError.
	 */
	public static int loadLibraryException = 0;
	
	static {
		try {
			// Runs once when the class is first initialized, so a failure here is never retried
			// for the life of the class loader.
			System.loadLibrary("TGECG");
		} catch(UnsatisfiedLinkError e) {
			// The error is swallowed and recorded as a flag instead of failing class
			// initialization, so the class still loads without the library.
			loadLibraryException = 1;
		}
	}

	public native static String tgECGGetAlgoVersion();
	
	
	/*
	 * Takes a single ECG data value (int<<2, i.e. 16384 corresponds to 1 mV) and returns the R wave magnitude. 
	 * The function call retuurns the R wave magnitude ( if positive it is a R wave peak, else negative). Returns zero for non-R wave data. 
	 */
	public native static int tgECGAddSample(int data);
	/**
	 * Takes a count of raw samples; the result is read back through tgECGGetHRV rather than only
	 * from this return value.
	 */
	public native static int tgECGComputeHRV(int rawCount);
	
	public native static int tgECGGetSmoothedRaw();
	public native static int tgECGGetHRV();
	public native static int tgECGGetHeartRate();
	public native static int tgECGGetRRint();
	
	
	public native static int tgECGGetRespiration();
	public native static int tgECGGetRelaxation();
	
	/**
	 * Resets the ECG engine; the other tgECG calls read state built up by tgECGAddSample since
	 * this call.
	 */
	public native static void tgECGInit();


	
	/*
	 * Returns 0 for non R Peak and 1 for R Peak.
	 */
	public native static int tgECGIsRPeak();
	
	/*
	 * Retuns the total number of RRis timestamped since initialization
	 */
	public native static int tgECGGetTotalRriCount();
	
	public native static int tgECGComputeHRVNow();
	
	public native static int tgECGComputeMoodNow();
	
	
	/*
	 * This functiomn trains and creates a binary template of the EEG value(s)
	 * seen so far. This can be used to identify a user later
	 * Function arguemnts are:
	 * 	Current unique ID from the training set
	 *	 The user name for the template
	 *	 
	 * All other parameters are set by default
	 */
	public native static int tgEBTrainingInit(int currentUid, String name);

	/*
	 * This function initializes the identification engine for the first time
	 * Args are:
	 * 	1) Total # of Unique Users, 2) Total # of samples in 1 sec of sampling
	 */
	public native static int tgEBIdentificationInit(int totalUniqueUsers, int samplingRate);
	
	/**
	 * Feeds the identification engine, which is separate from the ECG sample stream fed by
	 * tgECGAddSample.
	 */
	public native static int tgEBAddSample(int data);
	
	/*
	 * Function that identifies the user whose template matches with the EEG value encountered
	 * Only works after a successful tgEBIdentificationInit
	 */
	public native static int tgEBIdentify();
	
	/*
	 * Adds a byte laterally from One Bytes file and combines it with previously received bytes.
	 * Set of bytes are sequentially combined to form every single signal - attention, meditation;essentials
	 * The return value is set to 1 when all the 3 signals attention,Meditation, Delta are updated
	 */		
	public native static int tgEBImportOneByte(byte data);
	
	/*
	 * Function to export OneBytes idata given the EEGTraningData
	 */
	public native static byte tgEBExportOneByte();
	
	/*
	 * Function to send a byte array having the string name of the 
	 * template. For obtaining the user from the template data
	 */
	public native static int tgEBSetUserName(byte[] username);

	/*
	 * Function to reset the threshold factor
	 * after tgEBIdentificationInit
	 */
	public native static void tgEBSetThreshold(int threshold);
	
	public native static int tgEBGetUniqueNameCount();
	
	public native static int tgEBGetProcessedSampleCount();
	public native static String tgEBGetIdentifiedUniqueName(int uid);
	
	public native static int tgEBGetConfidenceScore();
	/*
	 * Frees all dynamically allocated memory
	 */
	public native static void tgEBFree();


	
	/*
	 * API for Stress. 
	 * This API is used for 
	 * 1. Setting parameters
	 * 2. Resetting parameters to default values
	 * 3. Computing the stress score and submeasures
	 * 4. Exporting data
	 */
	
	/*
	 * It is used to set stress parameters.
	 */
	public native static void tgECGSetStressParam (int stressWeightSDNN, int stressWeightRMSSD,
			int stressWeightREST,int stressWeightFD, double[] stressWeights);
	
	
	/*
	 * It is used to reset stress parameters to default values
	 */
	public native static void tgECGResetStress ();
	
	/*
	 * It is used to 
	 * 		get stress score
	 * 
	 */
	
	
	public native static int tgECGComputeStressNow();

	/*
	 * It is used to
	 * 		get stress submeasures
	 * 
	 */
	public native static double[] tgECGStressGetFeatures();
	
	public native static double[] tgECGStressExportData();
	
	
	/**
	 * Both int arrays are passed by reference, so the native side can fill heartAgeOutputInfo in
	 * place.
	 */
	public static native int tgECGComputeHeartAge(int heartAgeEnableDebugMode, int heartAgeUserGender, int[] heartAgeInputInfo, int[] heartAgeOutputInfo) ;
	
	public static native int tgECGComputeHeartRateNow();
	
	public static native int tgECGGetSignalQuality();
	
	public static native double tgECGGetSignalQualitySoFar();
	
	public static native void tgECGSetSignalQualityThreshold(int threshold);
	
	public static native int tgECGGetHRRobust();
	
	public static native int tgECGComputeRespiratoryRateNow();
	

}
