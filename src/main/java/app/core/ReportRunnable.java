/*
 * Runs one deferred action chosen by the kind byte, casting target to the type that kind needs;
 * other kinds do nothing. For kind 1, recordMics records each source with record, scores it with
 * rms, plays it back with play, then posts the verdict to the UI thread. Recording and playback
 * block for about three seconds each per microphone. For kind 13, this object is also the fade's
 * update listener, so onAnimationUpdate writes each animated value into the view and redraws it.
 */
package app.core;

import android.animation.ValueAnimator;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.ArrayList;

/**
 * A deferred step chosen by kind. 1 records and plays back each microphone (on a worker thread);
 * 4 hands a completed touch grid to its listener; 13 fades a solid-colour test's caption out.
 */
public final class ReportRunnable implements Runnable, ValueAnimator.AnimatorUpdateListener {
    /** Below this RMS level (of 32768) a recording counts as almost silent. */
    public static final double SILENT_RMS = 100.0;
    /**
     * One rate serves recording, playback and the sleep length: 3 * RATE = 48000 samples, which is
     * 3 s.
     */
    public static final int RATE = 16000;

    public final Object target;
    public final byte kind;

    public ReportRunnable(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The target must match the kind, otherwise the cast throws ClassCastException.
        switch (kind) {
            case 1:
                recordMics((CheckStepActivity) target);
                return;
            case 4: {
                TouchGridView grid = (TouchGridView) target;
                grid.listener.onGridFinished(grid.snapshot());
                return;
            }
            case 13: {
                SolidColorView view = (SolidColorView) target;
                ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
                fade.setDuration(600L);
                fade.addUpdateListener(this);
                // The view keeps the running animator in its animator field.
                view.animator = fade;
                fade.start();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Only kind 13 registers this listener, so the target is a SolidColorView here; values run
        // from 1 down to 0.
        SolidColorView view = (SolidColorView) target;
        view.fade = (Float) animation.getAnimatedValue();
        view.invalidate();
    }

    /**
     * 3 s from the call mic (source 7, VOICE_COMMUNICATION), then 3 s from the video mic (source 5,
     * CAMCORDER), each played back, then the verdict goes to the screen through ActivityTask 0.
     */
    public static void recordMics(CheckStepActivity activity) {
        ArrayList silent = new ArrayList();
        ArrayList clear = new ArrayList();
        String[] names = {"call mic", "video mic"};
        int[] sources = {7, 5};
        for (int i = 0; i < names.length; i++) {
            short[] pcm = record(sources[i], 3 * RATE);
            // A microphone that could not be opened counts as silent and is not played back.
            if (pcm == null || rms(pcm) < SILENT_RMS) {
                silent.add(names[i]);
            } else {
                clear.add(names[i]);
            }
            if (pcm != null) {
                play(pcm);
            }
        }
        // The worker thread can't touch views, so the result is posted to the UI thread.
        activity.runOnUiThread(new ActivityTask(activity, silent, clear, (byte) 0));
    }

    /** Mono 16-bit samples, or null when the microphone can't be opened. */
    public static short[] record(int source, int samples) {
        AudioRecord recorder = null;
        try {
            int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least 4096 bytes even when the reported minimum is smaller.
            recorder = new AudioRecord(source, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return null;
            }
            short[] pcm = new short[samples];
            recorder.startRecording();
            int got = 0;
            while (got < samples) {
                // Each read takes at most 2048 samples. A zero or negative return stops the loop
                // early and leaves the rest of the array as zeros, which lowers its RMS; for
                // example, 24000 samples read of 48000.
                int n = recorder.read(pcm, got, Math.min(2048, samples - got));
                if (n <= 0) {
                    break;
                }
                got += n;
            }
            return pcm;
        } catch (Throwable e) {
            return null;
        } finally {
            if (recorder != null) {
                try {
                    // stop can throw on a recorder that never started, so it is guarded, and
                    // release still runs.
                    recorder.stop();
                } catch (Throwable ignored) {
                }
                recorder.release();
            }
        }
    }

    public static double rms(short[] pcm) {
        double sum = 0.0;
        for (short s : pcm) {
            // Each sample is squared as a double. Example: {3, 4} gives a sum of 25, and sqrt(25 /
            // 2) ≈ 3.54. An empty array returns 0.
            sum += (double) s * s;
        }
        return pcm.length == 0 ? 0.0 : Math.sqrt(sum / pcm.length);
    }

    /** Plays the recording once and waits for it to end. */
    public static void play(short[] pcm) {
        AudioTrack track = null;
        try {
            track = new AudioTrack.Builder()
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(RATE)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                    .setBufferSizeInBytes(pcm.length * 2).setTransferMode(AudioTrack.MODE_STATIC).build();
            track.write(pcm, 0, pcm.length);
            track.play();
            // The sleep matches the clip length, for example 48000 * 1000 / 16000 = 3000 ms, so
            // stop does not cut playback short.
            Thread.sleep(pcm.length * 1000L / RATE);
        } catch (Throwable ignored) {
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (Throwable ignored) {
                }
                track.release();
            }
        }
    }
}
