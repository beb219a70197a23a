/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte RIFF header built from the sample rate
 * and channel count, then copying the PCM bytes unchanged in chunks of bufferSize. The header
 * always declares 16-bit PCM, and its sizes come from the input file length read before copying.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmToWav {

    //采样率
    public int sampleRate = 8000;
    //音频的录制通道,默认为双声道输入
    // CHANNEL_IN_STEREO 为双声道，CHANNEL_IN_MONO为单声道
    public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * Must agree with channelConfig; this value, not channelConfig, feeds the header and byte
     * rate.
     */
    public int channels = 2;
    //音频数据格式:PCM 16位每个样本
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Chunk size for the copy loop; for parameters AudioRecord does not support, getMinBufferSize
     * returns a negative error code and allocating the buffer then fails.
     */
    public int bufferSize;

    public PcmToWav() {
        // 根据采样率，采样精度，单双声道来得到frame的大小。
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    public PcmToWav(int sampleRate, int channelConfig, int channels, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.channels = channels;
        this.audioFormat = audioFormat;
        bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
    }

    /**
     * pcm文件转wav文件
     *
     * @param inFilename  源文件路径
     * @param outFilename 目标文件路径
     */
    public void convert(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = sampleRate;
        int channels = this.channels;
        // Assumes 16 bits per sample whatever audioFormat is: 16 * 8000 * 2 / 8 = 32000 bytes per
        // second for the defaults.
        long byteRate = 16 * sampleRate * channels / 8;
        byte[] data = new byte[bufferSize];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            //由于不包括RIFF和WAV
            totalDataLen = totalAudioLen + 36;
            writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
            int length;
            while ((length = in.read(data)) != -1) {
                out.write(data, 0, length);
            }
            // Closing here lets close errors reach the catch; the finally closes again for paths
            // that threw earlier.
            in.close();
            out.close();
        } catch (IOException e) {
            // Errors are only printed, so the caller gets no signal and may be left with a partial
            // output file.
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 任何一种文件在头部添加相应的头文件才能够确定的表示这种文件的格式，
     * wave是RIFF文件结构，每一部分为一个chunk，其中有RIFF WAVE chunk，
     * FMT Chunk，Fact chunk,Data chunk,其中Fact chunk是可以选择的
     */
    private void writeWavHeader(FileOutputStream out, long totalAudioLen,
                                long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
        //buffer的是wave的头文件
        byte[] buffer = new byte[]{
                'R', 'I', 'F', 'F',
                (byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff), (byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff),//数据大小
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',//fmt chunk
                16, 0, 0, 0, //一般为16，如果为18则最后有pcm音频数据之前多2个字节的附加数据
                1, 0,//format的类型，1表示pcm
                (byte) channels, 0, //通道数，1为单声道，2为双声道
                (byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff),
                (byte) ((longSampleRate >> 16) & 0xff), (byte) ((longSampleRate >> 24) & 0xff),//采样率
                (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),//每秒的字节数，其值为采样率*精度*声道数/8
                (byte) (channels * 16 / 8), 0,//用来表示上述通道数的字节数；其值为：通道数* 精度/8
                16, 0,//此精度，即采样位数（8或16）
                'd', 'a', 't', 'a',//data chunk
                (byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
                (byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff)//数据的长度
        };
        // Sizes and rates are written low byte first and only their low 32 bits are kept, so audio
        // of 4 GiB or more gets a wrong length.
        out.write(buffer, 0, buffer.length);
    }
}
