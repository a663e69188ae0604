/*
 * Public, non-final static ints that the util classes read as SDK thresholds, a table size, a
 * buffer capacity, call flags, character codes and operands of guard arithmetic. Each guard is an
 * equality that holds only for the current values. ArrayUtil's float writer, for instance, needs W
 * at 41, since 41 + 199 and (41 + 19) << 2 both give 240. Any write to a field changes every
 * reader at once.
 */
package android.support.v4.media.session;

// Shared int constants that the obfuscated code reads in its checks and arguments.
public class MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0 {
    public static int A = 511;
    public static int B = 256;
    public static int C = 1000;
    public static int D = 1999;
    public static int E = 21;
    public static int F = 8;
    public static int G = 9;
    public static int H = 19;
    public static int I = 17;
    public static int J = 11;
    public static int K = 23;
    public static int L = 13;
    public static int M = 15;
    public static int N = 29;
    public static int O = 25;
    public static int P = 27;
    /**
     * HexUtil sizes its digit tables from Q, so a value below 16 makes its static initializer
     * throw.
     */
    public static int Q = 16;
    public static int R = 33;
    public static int S = 31;
    public static int T = 37;
    public static int U = 1;
    public static int V = 35;
    public static int W = 41;
    public static int X = 3;
    public static int Y = 51;
    public static int Z = 61;
    public static int a = 45;
    public static int b = 53;
    public static int c = 49;
    public static int d = 55;
    public static int e = 5;
    public static int f = 7;
    public static int g = 43;
    public static int h = 59;
    public static int i = 47;
    public static int k = 10;
    public static int l = 63;
    public static int m = 39;
    public static int n = 28;
    public static int o = 12;
    public static int p = 26;
    public static int q = 18;
    public static int r = 24;
    public static int s = 30;
    public static int t = 14;
    public static int u = 14;
    public static int v = 64;
    public static int y = 64;

    public static void a() {
    }
}
