/*
 * Singleton that plays short system tones for live-check prompts. It plays one tone per motion
 * code and for the align prompt, and an acknowledgment tone for a passed motion. A single
 * ToneGenerator on the music stream is created on the first play and reused.
 */
package com.icbc.bas.face.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 检测提示音: 每个动作(及对齐提示)一个音, 动作通过一个确认音. 用系统音调生成, 不带音频文件,
 * 所以与语言无关.
 */
public class MediaController {

    /** 对齐提示(请正对屏幕). */
    public static final int NOTICE_ALIGN = 4097;
    /**
     * ToneGenerator volume on its 0 to 100 scale.
     */
    private static final int VOLUME = 80;
    private static final int NOTICE_DURATION_MS = 300;
    private static final int GOOD_DURATION_MS = 200;

    private static final MediaController sInstance = new MediaController();

    private ToneGenerator mToneGenerator;

    public static MediaController getInstance() {
        return sInstance;
    }

    /**
     * @param type 引擎动作码(0 眨眼, 1 张嘴, 2 左转, 3 右转, 5 点头, 6 摇头)或 4097 对齐提示
     */
    public void playNotice(Context context, int type, int language) {
        play(noticeTone(type), NOTICE_DURATION_MS);
    }

    public void playGood(Context context, int language) {
        play(ToneGenerator.TONE_PROP_ACK, GOOD_DURATION_MS);
    }

    public void stop() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    private void play(int tone, int durationMs) {
        if (mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME);
        }
        // A tone still sounding is cut off first, so a new prompt replaces the previous one
        // instead of overlapping it.
        mToneGenerator.stopTone();
        mToneGenerator.startTone(tone, durationMs);
    }

    private static int noticeTone(int type) {
        switch (type) {
            case NOTICE_ALIGN:
                return ToneGenerator.TONE_PROP_PROMPT;
            case 0:
                return ToneGenerator.TONE_DTMF_1;
            case 1:
                return ToneGenerator.TONE_DTMF_2;
            case 2:
                return ToneGenerator.TONE_DTMF_3;
            case 3:
                return ToneGenerator.TONE_DTMF_4;
            case 5:
                return ToneGenerator.TONE_DTMF_5;
            // Every code not listed, including 6 for shaking the head and any unknown code, gets
            // DTMF 6.
            default:
                return ToneGenerator.TONE_DTMF_6;
        }
    }
}
