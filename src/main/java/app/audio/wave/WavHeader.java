/*
 * Builds a WAV (RIFF) header as a byte array for PCM audio stored at two bytes per sample per
 * channel. The constructor stores the stream parameters, derives blockAlign and calls buildHeader
 * at once, which fills a 46-byte array and keeps it in data. The static build does both steps and
 * returns that array. Multi-byte fields are written little-endian, low byte first, and toString
 * renders the stored bytes in groups.
 */
package app.audio.wave;

public class WavHeader
{
    private int sampleRate;
    private int channels;
    private int sampleCount;
    private int blockAlign;
    /**
     * Header bytes. Null only until buildHeader finishes inside the constructor, so getData and
     * toString see the built array once construction returns.
     */
    private byte[] data;

    public WavHeader(int sampleRate, int channels, int sampleCount)
    {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.sampleCount = sampleCount;
        // Bytes per sample frame: two bytes for each channel, so stereo gives 4 and mono gives 2.
        // byteRate and both size fields are derived from it.
        this.blockAlign = 2 * channels;
        this.data = null;
        buildHeader();
    }

    public static byte[] build(int sampleRate, int channels, int sampleCount)
    {
        WavHeader header = new WavHeader(sampleRate, channels, sampleCount);
        return header.getData();
    }

    private void buildHeader()
    {
        // We have 46 bytes
        byte[] result = new byte[46];

        // 1-4 ChunkID
        byte[] tempData = {};
        System.arraycopy(tempData, 0, result, 0, 4);

        // 5-8 ChunkSize
        int chunkSize = 36 + this.sampleCount * this.blockAlign;
        // Stored low byte first. Example with channels 2 and sampleCount 1000: the data size is
        // 1000 * 4 = 4000, so chunkSize is 36 + 4000 = 4036 (0x0FC4), written as 0xC4 0x0F 0x00
        // 0x00.
        result[4] = (byte) (chunkSize & 0xff);
        result[5] = (byte) ((chunkSize >> 8) & 0xff);
        result[6] = (byte) ((chunkSize >> 16) & 0xff);
        result[7] = (byte) ((chunkSize >> 24) & 0xff);

        // 9-12 Format
        tempData = new byte[]{};
        System.arraycopy(tempData, 0, result, 8, 4);

        // 13-16 Subchunk1ID
        tempData = new byte[] {};
        System.arraycopy(tempData, 0, result, 12, 4);

        // 17-20 Subchunk1Size
        tempData = new byte[]{};
        System.arraycopy(tempData, 0, result, 16, 4);

        // 21-22 AudioFormat
        tempData = new byte[]{};
        System.arraycopy(tempData, 0, result, 20, 2);

        // 23-24 NumChannels
        result[22] = (byte) (this.channels & 0xff);
        result[23] = (byte) ((this.channels >> 8) & 0xff);

        // 25-28 SampleRate
        result[24] = (byte) (this.sampleRate & 0xff);
        result[25] = (byte) ((this.sampleRate >> 8) & 0xff);
        result[26] = (byte) ((this.sampleRate >> 16) & 0xff);
        result[27] = (byte) ((this.sampleRate >> 24) & 0xff);

        // 29-32 ByteRate = SampleRate * NumChannels * BitsPerSample/8
        int byteRate = this.sampleRate * this.blockAlign;
        // Example: 44100 Hz stereo gives 44100 * 4 = 176400 bytes per second.
        result[28] = (byte) (byteRate & 0xff);
        result[29] = (byte) ((byteRate >> 8) & 0xff);
        result[30] = (byte) ((byteRate >> 16) & 0xff);
        result[31] = (byte) ((byteRate >> 24) & 0xff);

        // 33-34 BlockAlign = NumChannels * BitsPerSample / 8
        result[32] = (byte) (this.blockAlign & 0xff);
        result[33] = (byte) ((this.blockAlign >> 8) & 0xff);

        // 35-36 BitsPerSample
        tempData = new byte[]{};
        System.arraycopy(tempData, 0, result, 34, 2);

        // 37-40 Subchunk2ID
        tempData = new byte[]{};
        System.arraycopy(tempData, 0, result, 36, 4);

        // 41-44 Subchunk2Size
        int dataSize = sampleCount * this.blockAlign;
        // Size of the sample data alone, which is chunkSize minus 36. For 1000 stereo frames this
        // is 4000.
        result[40] = (byte) (dataSize & 0xff);
        result[41] = (byte) ((dataSize >> 8) & 0xff);
        result[42] = (byte) ((dataSize >> 16) & 0xff);
        result[43] = (byte) ((dataSize >> 24) & 0xff);

        this.data = result;
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        String result = "";
        if (this.data == null)
        {
            return result;
        }
        int i = 0;
        for (byte b : data)
        {
            // Every 32nd byte starts a new line, and every other 4-byte boundary gets a space. The
            // first byte gets neither because i is 0.
            boolean newLine = i > 0 && i % 32 == 0;
            boolean tab = i > 0 && i % 4 == 0;
            if (newLine)
            {
                result += "\n";
            }
            else if (tab)
            {
                result += " ";
            }
            result += String.format("", b);
            i++;
        }
        return result;
    }
}
