/*
 * Tests the native ECG and identification bindings by driving them with synthetic signals and
 * checking their results. The feed helper turns a list of RR intervals into a pulse train for the
 * ECG functions, and ebFeed repeats one value for the identification functions. Each test first
 * sends samples and then reads values back, so the order of calls matters.
 */
package com.obrozo.ecg;

import static com.obrozo.ecg.NativeECG.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class NativeECGTest {

	// R waves RR ms apart; sums the R peaks' magnitudes
	static int feed(int amp, int... rr) {
		int m = 0;
		tgECGInit();
		for (int i = 0; i <= rr.length; i++)
			for (int s = 0; s < (i < rr.length ? rr[i] * 512 / 1000 : 64); s++)
				m += tgECGAddSample(s < 8 ? amp : 0) * tgECGIsRPeak();
		return m;
	}

	static void ebFeed(int v) {
		for (int i = 0; i < 9; i++) tgEBAddSample(v);
	}

	@Test public void loadsWithVersion() {
		assertEquals(0, loadLibraryException);
		assertTrue(tgECGGetAlgoVersion().contains("stand-in"));
	}

	@Test public void rPeaksAndHeartRate() {
		// The three intervals plus the closing pulse give 4 peaks, and the last interval is 250
		// ms, so 60000/250 = 240 bpm.
		assertEquals(4 * 16384, feed(16384, 1000, 1000, 250));
		assertEquals(3, tgECGGetTotalRriCount());
		assertEquals(250, tgECGGetRRint());
		assertEquals(240, tgECGGetHeartRate());
		assertEquals(80, tgECGComputeHeartRateNow());
		assertEquals(60, tgECGGetHRRobust());
	}

	@Test public void hrvAndRespiration() {
		feed(16384, 750, 1000, 1000, 875);
		assertEquals(161, tgECGComputeHRVNow());
		assertEquals(125, tgECGComputeHRV(1000));
		assertEquals(125, tgECGGetHRV());
		assertEquals(16, tgECGComputeRespiratoryRateNow());
		assertEquals(16, tgECGGetRespiration());
	}

	@Test public void relaxationMoodAndStress() {
		feed(16384, 1000, 1000, 1125);
		assertEquals(88, tgECGGetRelaxation());
		assertEquals(81, tgECGComputeMoodNow());
		tgECGSetStressParam(1, 0, 0, 0, new double[] {2, 1, 1, 1});
		assertEquals(82, tgECGComputeStressNow());
		tgECGResetStress();
		assertEquals(26, tgECGComputeStressNow());
		assertArrayEquals(new double[] {1000, 1000, 1125}, tgECGStressExportData(), 0);
	}

	@Test public void heartAge() {
		int[] in = {40}, out = new int[3];
		feed(16384, 1000, 1000);
		assertEquals(-1, tgECGComputeHeartAge(1, 0, in, out));
		feed(16384, 1000, 1000, 1125);
		assertEquals(0, tgECGComputeHeartAge(1, 1, in, out));
		assertArrayEquals(new int[] {29, 57, 58}, out);
	}

	@Test public void signalQuality() {
		feed(10000, 1000, 1000);
		assertEquals(1, tgECGGetSignalQualitySoFar(), 0);
		tgECGSetSignalQualityThreshold(80);
		feed(10000, 1000, 1000);
		assertEquals(61, tgECGGetSignalQuality());
		assertEquals(0, tgECGGetSignalQualitySoFar(), 0);
	}

	@Test public void templates() {
		tgEBIdentificationInit(2, 512);
		ebFeed(1000);
		// Slot 2 is refused after identification was set up with 2, while slots 0 and 1 are
		// accepted.
		assertEquals(-1, tgEBTrainingInit(2, "x"));
		tgEBTrainingInit(0, "ann");
		ebFeed(3000);
		tgEBTrainingInit(1, "ben");
		ebFeed(1050);
		assertEquals(0, tgEBIdentify());
		assertEquals("ann", tgEBGetIdentifiedUniqueName(0));
		assertEquals(51, tgEBGetConfidenceScore());
		ebFeed(2000);
		assertEquals(-1, tgEBIdentify());
		byte[] t = new byte[5];
		for (int i = 0; i < 5; i++) t[i] = tgEBExportOneByte();
		tgEBFree();
		assertEquals(0, tgEBGetUniqueNameCount());
		tgEBSetUserName("amy".getBytes());
		for (int i = 0; i < 4; i++) tgEBImportOneByte(t[i]);
		// The fifth imported byte completes the template and returns 1.
		assertEquals(1, tgEBImportOneByte(t[4]));
		ebFeed(1000);
		assertEquals(0, tgEBIdentify());
		assertEquals("amy", tgEBGetIdentifiedUniqueName(0));
	}
}
