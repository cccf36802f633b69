// Stand-in for the vendor's TGECG library: plain computations on samples at 512 Hz, 16384 = 1 mV
#include <jni.h>
#include <math.h>
#include <string.h>

#define F(t, f) JNIEXPORT t JNICALL Java_com_obrozo_ecg_NativeECG_##f
#define A JNIEnv *e, jclass c
#define N 8192

// ECG state: tgECGInit clears it
static int n, buf[4], sum, sm, inR, mag, at, last, isR, nrr, rrAt[N], q, nq, good, hrv, resp;
static double rr[N];
static int thr = 50, w[4] = {1, 1, 1, 1};
static double sw[4] = {1, 1, 1, 1}, f[4];

// f: SDNN, RMSSD, mean heart rate and mean |successive difference| of rr[i0..]
static void stats(int i0) {
	double s = 0, v = 0, d2 = 0, ad = 0, d;
	int k = nrr - i0, i;
	for (i = i0; i < nrr; i++) s += rr[i];
	s = k ? s / k : 0;
	for (i = i0; i < nrr; i++) {
		v += (rr[i] - s) * (rr[i] - s);
		if (i > i0) d = rr[i] - rr[i - 1], d2 += d * d, ad += fabs(d);
	}
	f[0] = k ? sqrt(v / k) : 0;
	f[1] = k > 1 ? sqrt(d2 / (k - 1)) : 0;
	f[2] = k ? 60000 / s : 0;
	f[3] = k > 1 ? ad / (k - 1) : 0;
}

static int stress() {
	double s = 0, ws = 0;
	stats(0);
	double sub[4] = {100 - f[0], 100 - f[1], f[2] - 40, 100 - f[3]};
	for (int i = 0; i < 4; i++) s += w[i] * sub[i] * sw[i], ws += w[i];
	s = ws ? s / ws : 0;
	return fmax(0, fmin(100, s));
}

F(jstring, tgECGGetAlgoVersion)(A) { return (*e)->NewStringUTF(e, "TGECG stand-in 1.0"); }
F(void, tgECGInit)(A) {
	n = sum = sm = inR = mag = at = last = isR = nrr = q = nq = good = hrv = resp = 0;
	memset(buf, 0, sizeof buf);
}

F(jint, tgECGAddSample)(A, jint d) {
	sum += d - buf[n & 3];
	buf[n++ & 3] = d;
	sm = sum / 4;
	isR = 0;
	if (sm > 8192 && (!inR || sm > mag)) mag = sm, at = n, inR = 1;
	if (!inR || sm > 8192) return 0;
	inR = 0, isR = 1;
	if (last && nrr < N) rrAt[nrr] = at, rr[nrr++] = (at - last) * 1000 / 512;
	last = at;
	q = fmin(100, mag * 100 / 16384), nq++, good += q >= thr;
	return mag;
}

F(jint, tgECGGetSmoothedRaw)(A) { return sm; }
F(jint, tgECGIsRPeak)(A) { return isR; }
F(jint, tgECGGetRRint)(A) { return nrr ? rr[nrr - 1] : 0; }
F(jint, tgECGGetTotalRriCount)(A) { return nrr; }
F(jint, tgECGGetHeartRate)(A) { return nrr ? 60000 / rr[nrr - 1] : 0; }
F(jint, tgECGComputeHeartRateNow)(A) { stats(0); return f[2]; }

F(jint, tgECGGetHRRobust)(A) {
	double s = 0;
	int k = 0;
	for (int i = 0; i < nrr; i++)
		if (rr[i] >= 300 && rr[i] <= 2000) s += rr[i], k++;
	return k ? 60000 * k / s : 0;
}

F(jint, tgECGComputeHRV)(A, jint raw) {
	int i = 0;
	while (i < nrr && rrAt[i] <= n - raw) i++;
	stats(i);
	return hrv = f[1];
}

F(jint, tgECGComputeHRVNow)(A) { stats(0); return hrv = f[1]; }
F(jint, tgECGGetHRV)(A) { return hrv; }

F(jint, tgECGComputeRespiratoryRateNow)(A) {
	int k = 0;
	for (int i = 1; i < nrr - 1; i++) k += rr[i] > rr[i - 1] && rr[i] >= rr[i + 1];
	stats(0);
	return resp = nrr ? k * f[2] / nrr : 0;
}

F(jint, tgECGGetRespiration)(A) { return resp; }
F(jint, tgECGGetRelaxation)(A) { stats(0); return fmin(f[1], 100); }

F(jint, tgECGComputeMoodNow)(A) {
	int s = stress(); // leaves f for all RRs
	return (100 + (int) fmin(f[1], 100) - s) / 2;
}

F(void, tgECGSetStressParam)(A, jint a, jint b, jint d, jint fd, jdoubleArray ws) {
	w[0] = a, w[1] = b, w[2] = d, w[3] = fd;
	(*e)->GetDoubleArrayRegion(e, ws, 0, 4, sw);
}

F(void, tgECGResetStress)(A) {
	for (int i = 0; i < 4; i++) w[i] = 1, sw[i] = 1;
}

F(jint, tgECGComputeStressNow)(A) { return stress(); }

static jdoubleArray doubles(JNIEnv *e, int k, double *v) {
	jdoubleArray a = (*e)->NewDoubleArray(e, k);
	(*e)->SetDoubleArrayRegion(e, a, 0, k, v);
	return a;
}

F(jdoubleArray, tgECGStressGetFeatures)(A) { stats(0); return doubles(e, 4, f); }

F(jdoubleArray, tgECGStressExportData)(A) { return doubles(e, nrr, rr); }

F(jint, tgECGComputeHeartAge)(A, jint debug, jint gender, jintArray in, jintArray out) {
	if (nrr < 3) return -1;
	stats(0);
	jint age, o[3] = {0, f[2], f[0]};
	(*e)->GetIntArrayRegion(e, in, 0, 1, &age);
	o[0] = age + (f[2] - 70) / 2 - (f[0] - 50) / 4 - (gender ? 2 : 0);
	(*e)->SetIntArrayRegion(e, out, 0, debug ? 3 : 1, o);
	return 0;
}

F(jint, tgECGGetSignalQuality)(A) { return q; }
F(jdouble, tgECGGetSignalQualitySoFar)(A) { return nq ? (double) good / nq : 0; }
F(void, tgECGSetSignalQualityThreshold)(A, jint t) { thr = t; }

// EB state: user templates, each the RMS of its training samples
#define U 16
static int users, ebThr = 100, ebN, conf, tpl[U], ok[U], x, xb, ib;
static long long in;
static double ebSum;
static char names[U][64], next[64];

F(jint, tgEBIdentificationInit)(A, jint total, jint rate) {
	if (total <= 0 || rate <= 0) return -1;
	users = fmin(total, U);
	ebN = ebSum = conf = 0;
	return 0;
}

F(jint, tgEBAddSample)(A, jint d) {
	ebSum += (double) d * d;
	return ++ebN;
}

F(jint, tgEBGetProcessedSampleCount)(A) { return ebN; }

F(jint, tgEBTrainingInit)(A, jint uid, jstring name) {
	if (uid < 0 || uid >= users || !ebN) return -1;
	tpl[uid] = sqrt(ebSum / ebN), ok[uid] = 1;
	const char *s = (*e)->GetStringUTFChars(e, name, 0);
	strncpy(names[uid], s, 63);
	(*e)->ReleaseStringUTFChars(e, name, s);
	ebN = ebSum = 0;
	return 0;
}

F(jint, tgEBIdentify)(A) {
	int rms = ebN ? sqrt(ebSum / ebN) : 0, best = -1, d, bd = 0;
	for (int i = 0; i < U; i++)
		if (ok[i] && (d = fabs(tpl[i] - rms), best < 0 || d < bd)) best = i, bd = d;
	if (best < 0 || bd > ebThr) return conf = 0, -1;
	conf = 100 - 100 * bd / (ebThr + 1);
	return best;
}

F(jint, tgEBGetConfidenceScore)(A) { return conf; }
F(void, tgEBSetThreshold)(A, jint t) { ebThr = t; }

F(jint, tgEBGetUniqueNameCount)(A) {
	int k = 0;
	for (int i = 0; i < U; i++) k += ok[i];
	return k;
}

F(jstring, tgEBGetIdentifiedUniqueName)(A, jint uid) {
	return uid >= 0 && uid < U && ok[uid] ? (*e)->NewStringUTF(e, names[uid]) : 0;
}

// 5 bytes a template: its uid, then the template, high byte first
F(jbyte, tgEBExportOneByte)(A) {
	int i = 0, v;
	if (!xb) while (!ok[x % U] && i++ < U) x++;
	x %= U;
	v = xb ? tpl[x] >> (32 - 8 * xb) : x;
	if (++xb == 5) xb = 0, x++;
	return v;
}

F(jint, tgEBSetUserName)(A, jbyteArray name) {
	jint k = (*e)->GetArrayLength(e, name);
	memset(next, 0, 64);
	(*e)->GetByteArrayRegion(e, name, 0, k < 63 ? k : 63, (jbyte *) next);
	return k;
}

F(jint, tgEBImportOneByte)(A, jbyte d) {
	int u = (in = in << 8 | (d & 0xff)) >> 32 & 0xff;
	if (++ib < 5) return 0;
	ib = 0;
	if (u < U) tpl[u] = in, ok[u] = 1, strcpy(names[u], next);
	*next = 0;
	return 1;
}

F(void, tgEBFree)(A) {
	memset(ok, 0, sizeof ok);
	ebN = ebSum = conf = x = xb = ib = *next = 0;
}
