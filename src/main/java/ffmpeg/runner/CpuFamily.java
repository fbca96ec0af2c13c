package ffmpeg.runner;

/**
 * CPU families that an ffmpeg binary is shipped for; NONE has no binary.
 */
public enum CpuFamily {
    /**
     * name() is the asset folder of the binary, so a rename breaks the lookup.
     */
    ARMv7, x86, NONE
}
