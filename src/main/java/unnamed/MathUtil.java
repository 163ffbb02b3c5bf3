/*
 * Provides float helpers and 16.16 fixed-point helpers, where 65536 stands for 1.0, covering
 * easing, 24-bit byte packing, colour-space conversion and trigonometry. Each method is an
 * independent static function with no shared state. The fixed-point methods either build on
 * mulFixed or convert to float and back.
 */
package unnamed;

public final class MathUtil {
	/**
	 * Returns 3t²-2t³ for t scaled to 0..1, so min 0, max 10, value 5 gives t 0.5 and a result of
	 * 0.5. When max equals min, the early returns cover every value, so the division is never
	 * reached.
	 */
	public static final float smoothstep(float min, float max, float value) {
		if (value < min)
			return 0.0f;
		
		if (value >= max)
			return 1.0f;
		
		float t = (value - min) / (max - min);
		float t2 = t * t;
		return -2.0f * t2 * t + 3.0f * t2;
	}
	
	public static final int smoothstepFixed(int min, int max, int value) {
		if (value < min)
			return 0;
		
		if (value >= max)
			return 65536;
		
		// Shifting as a long keeps (value-min)<<16 from overflowing. For min 0, max 4, value 1: t
		// is 16384, t² is 4096, t³ is 1024, and the result is 10240 (0.15625).
		int t = (int)(((long)(value - min) << 16) / (max - min));
		int fixedT2 = mulFixed(t, t);
		return 3 * fixedT2 - 2 * mulFixed(fixedT2, t);
	}
	
	/**
	 * Writes only the low 24 bits, high byte first. Values survive readInt24 only within
	 * 0..16777215; -1 comes back as 16777215.
	 */
	public static final void writeInt24(byte[] buffer, int value) {
		buffer[0] = (byte)((value & 0x00FF0000) >> 16);
		buffer[1] = (byte)((value & 0x0000FF00) >> 8);
		buffer[2] = (byte)(value & 0x000000FF);
	}
	
	public static final int readInt24(byte[] buffer) {
		// Bytes are signed, so each is masked to 0..255 to give back what writeInt24 was given.
		return ((buffer[0] & 0xFF) << 16) + ((buffer[1] & 0xFF) << 8) + (buffer[2] & 0xFF);
	}
	
	public static final void rgbToHsv(char[] rgb, float[] hsv) {
		// Divides by 255, so 255 maps to 1 and hsvToRgb gives it back.
		float r = rgb[0] / 255.0f;
		float g = rgb[1] / 255.0f;
		float b = rgb[2] / 255.0f;
		float max = Math.max(r, Math.max(g, b));
		float chroma = max - Math.min(r, Math.min(g, b));
		float v = max;
		float s = 0.0f;
		float h = 0.0f;
		if (v != 0.0f)
			s = chroma / max;
		
		if (s != 0.0f) {
			// Ties for the maximum go to red first, then green. For example, (0, 0, 255) gives h
			// 240, s 1, v 1, and grey gives h 0, s 0.
			if (r == max) {
				h = 60.0f * (g - b) / chroma;
			} else if (g == max) {
				h = 120.0f + 60.0f * (b - r) / chroma;
			} else {
				h = 240.0f + 60.0f * (r - g) / chroma;
			}
			
			if (h < 0.0f)
				h += 360.0f;
		}
		
		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
	}
	
	public static final void hsvToRgb(float[] hsv, char[] rgb) {
		float s = Math.min(Math.max(hsv[1], 0.0f), 1.0f);
		float v = Math.min(Math.max(hsv[2], 0.0f), 1.0f);
		
		if (s == 0.0f) {
			rgb[0] = (char)(v * 255.0f);
			rgb[1] = (char)(v * 255.0f);
			rgb[2] = (char)(v * 255.0f);
			return;
		}
		
		// Worked case: hue 90, s 1, v 1 gives i 1, f 0.5, q 0.5, p 0, so the result is rgb (127,
		// 255, 0) because the char casts truncate.
		int i = (int)(hsv[0] / 60.0f);
		
		float f = (hsv[0] - i * 60) / 60.0f;
		float p = v * (1.0f - s);
		float q = v * (1.0f - s * f);
		float t = v * (1.0f - s * (1.0f - f));
		
		// Hue 360 gives i=6, which wraps to case 0 like hue 0.
		if (i >= 6)
			i -= 6;
		
		if (i < 0)
			i += 6;
		
		switch (i) {
			case 0: {
				rgb[0] = (char)(v * 255.0f);
				rgb[1] = (char)(t * 255.0f);
				rgb[2] = (char)(p * 255.0f);
				break;
			}
			
			case 1: {
				rgb[0] = (char)(q * 255.0f);
				rgb[1] = (char)(v * 255.0f);
				rgb[2] = (char)(p * 255.0f);
				break;
			}
			
			case 2: {
				rgb[0] = (char)(p * 255.0f);
				rgb[1] = (char)(v * 255.0f);
				rgb[2] = (char)(t * 255.0f);
				break;
			}
			
			case 3: {
				rgb[0] = (char)(p * 255.0f);
				rgb[1] = (char)(q * 255.0f);
				rgb[2] = (char)(v * 255.0f);
				break;
			}
			
			case 4: {
				rgb[0] = (char)(t * 255.0f);
				rgb[1] = (char)(p * 255.0f);
				rgb[2] = (char)(v * 255.0f);
				break;
			}
			
			case 5: {
				rgb[0] = (char)(v * 255.0f);
				rgb[1] = (char)(p * 255.0f);
				rgb[2] = (char)(q * 255.0f);
				break;
			}
		}
	}
	
	public static final int acosFixed(int value) {
		return (int)(acos(value / 65536.0f) * 65536.0f);
	}
	
	// arccos(x) = pi/2 - arcsin(x), with arcsin approximated by its series up to x^11
	public static final float acos(float x) {
		final float HALF_PI = 1.5707964f;
		
		float x2 = x * x;
		float acosX = HALF_PI - x;
		
		x *= x2;
		acosX -= 0.16666667f * x;
		
		x *= x2;
		acosX -= 0.075f * x;
		
		x *= x2;
		acosX -= 0.04464286f * x;
		
		x *= x2;
		acosX -= 0.030381944f * x;
		
		x *= x2;
		acosX -= 0.022372158f * x;
		
		// For x 0.5 the terms sum to about 1.04720.
		return acosX;
	}
	
	/**
	 * Newton steps on x<<16 approach sqrt(value*65536), the 16.16 root. Inputs below 1.0 are
	 * scaled up by 256 first and the root is divided by 16 afterwards. For 262144 (4.0) the
	 * estimate goes 163840, 134348, 131112 and on to 131072 (2.0). An input of 0 just halves from
	 * 32768 down to 1024 and returns 64.
	 */
	public static final int sqrtFixed(int value) {
		long x = value;
		
		if (value < 65536)
			x = value << 8;
		
		long temp = (65536L + x) >> 1;

		temp = (temp + ((x << 16) / temp)) >> 1;
		temp = (temp + ((x << 16) / temp)) >> 1;
		temp = (temp + ((x << 16) / temp)) >> 1;
		temp = (temp + ((x << 16) / temp)) >> 1;
		temp = (temp + ((x << 16) / temp)) >> 1;

		if (value < 65536)
			temp >>= 4;
		
		return (int)temp;
	}
	
	/**
	 * The long product avoids 32-bit overflow and >>16 rescales, so 98304 (1.5) times 131072 (2.0)
	 * gives 196608 (3.0).
	 */
	public static final int mulFixed(int a, int b) {
		return (int)((long)a * b >> 16);
	}
	
	/**
	 * Both the angle in radians and the result are 16.16, so 102944 (about pi/2) gives about
	 * 65536.
	 */
	public static final int sinFixed(int value) {
		return (int)(Math.sin(value / 65536.0f) * 65536.0);
	}
	
	public static final int cosFixed(int value) {
		return (int)(Math.cos(value / 65536.0f) * 65536.0);
	}
}
