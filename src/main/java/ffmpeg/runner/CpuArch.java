package ffmpeg.runner;

import android.os.Build;

/**
 * Util to get details of CPU Architecture
 */
public class CpuArch
{
	// CPU_ABI identifiers
	public static final String ARMV7_ABI = "armeabi-v7a";
	public static final String ARM64_ABI = "arm64-v8a";
	public static final String X86_ABI = "x86";
	public static final String X86_64_ABI = "x86_64";

	/**
	 * Get the CPU architecture family of the device (x86, ARM or none)
	 */
	public static CpuFamily getArch() {
		Logger.logDebug("Build.CPU_ABI : " + Build.CPU_ABI);
		// Both 32- and 64-bit ARM map to ARMv7, and both x86 ABIs map to x86. Any other value
		// gives NONE. Only the primary ABI is checked.
		switch (Build.CPU_ABI) {
			case ARMV7_ABI:
			case ARM64_ABI:
				return CpuFamily.ARMv7;
			case X86_ABI:
			case X86_64_ABI:
				return CpuFamily.x86;
		}

		return CpuFamily.NONE;
	}
}
