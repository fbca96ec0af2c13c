/*
 * Reads the chosen file's metadata to size two millisecond seek bars, decodes the file to PCM in
 * the background for previews, and hands the chosen range to ffmpeg on save. Both bars share one
 * listener that redraws the two time labels, and Play does nothing until the decode callback has
 * set audio. Save goes through a dialog whose reply arrives as a Message. On success, cut
 * registers the new file, posts it as a sticky SongHolder and starts CutActivity.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.AudioFormatter;
import app.audio.PcmPlayer;
import app.audio.model.SongHolder;
import app.audio.wave.PcmAudio;
import app.model.AudioItem;
import app.ui.dialog.CutDialogHelper;
import app.util.Constants;
import app.util.EventBusHelper;
import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.base.BaseAppCompatActivity;

import java.io.File;

import ffmpeg.runner.ExecuteCallback;
import ffmpeg.runner.FFmpegRunner;

/**
 * Cuts the song given by the FILE_PATH extra: start and end are chosen on two seek bars, Play
 * previews that range, Save writes it to the AudioCut folder and opens the result in CutActivity.
 */
public class AudioEditorActivity extends BaseAppCompatActivity {
    /**
     * The fields are public so tests can read the bars, the decoded audio and the player directly.
     */
    public String path;
    public AudioItem song;
    public SeekBar startBar, endBar;
    private TextView startText, endText;
    public PcmAudio audio;
    public PcmPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        path = getIntent().getStringExtra(Constants.EXTRA_FILE_PATH);
        File file = new File(path);
        song = AudioFormatter.readAudioMetadata(path, file.getName(), String.valueOf(file.length()));
        // The duration is in milliseconds, so bar progress is too: progress 2000 shows as 00:02.
        int duration = Integer.parseInt(song.getDuration());

        ((TextView) findViewById(R.id.tvEditorName)).setText(song.getTitle());
        ((TextView) findViewById(R.id.tvEditorLength)).setText(AudioFormatter.formatDuration(duration));
        startText = findViewById(R.id.tvStartTime);
        endText = findViewById(R.id.tvEndTime);
        startBar = findViewById(R.id.seekStart);
        endBar = findViewById(R.id.seekEnd);
        SeekBar.OnSeekBarChangeListener timeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end bar starts at the full length, so an untouched range covers the whole song.
        endBar.setProgress(duration);
        startBar.setOnSeekBarChangeListener(timeListener);
        endBar.setOnSeekBarChangeListener(timeListener);
        showTimes();

        findViewById(R.id.btnEditorPlay).setOnClickListener(v -> togglePreview());
        findViewById(R.id.btnEditorSave).setOnClickListener(v -> showSaveDialog());
        // audio stays null until ffmpeg finishes, and stays null if decoding fails.
        PcmAudio.decode(this, path, decoded -> audio = decoded);
    }

    private void showTimes() {
        startText.setText(AudioFormatter.formatDuration(startBar.getProgress()));
        endText.setText(AudioFormatter.formatDuration(endBar.getProgress()));
    }

    /**
     * Plays the chosen range through a PcmPlayer whose marker is the end frame; while it plays, a
     * tap pauses it.
     */
    private void togglePreview() {
        // Any tap while not playing, including after a pause, releases the old player and builds a
        // new one from the start bar.
        if (player != null && player.isPlaying()) {
            player.pause();
            return;
        }
        if (audio == null) {
            return;
        }
        if (player != null) {
            player.release();
        }
        // Milliseconds become frames: 5000 ms × 44100 / 1000 = 220500. The long cast keeps the
        // product from overflowing int, which 480000 ms (eight minutes) × 44100 would do. Math.min
        // keeps the marker inside the decoded frames.
        int endFrame = (int) ((long) endBar.getProgress() * audio.getSampleRate() / 1000);
        player = new PcmPlayer(audio.getSamples(), audio.getSampleRate(), audio.getChannels(),
                Math.min(endFrame, audio.getNumSamples()));
        // seekTo gets the start bar's milliseconds, not a frame count.
        player.seekTo(startBar.getProgress());
        player.play();
    }

    private void showSaveDialog() {
        // The main-looper handler's callback takes the base name from msg.obj and the format code
        // from msg.arg1, and appends the extension that code maps to.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            cut((String) msg.obj + AudioFormatter.getExtensionForType(msg.arg1));
            return true;
        });
        Message message = handler.obtainMessage();
        // Drops only the last extension: "eight.wav" gives "eight", "a.b.mp3" gives "a.b", and a
        // name without a dot stays as it is.
        String name = song.getTitle().replaceFirst("\\.[^.]*$", "");
        CutDialogHelper.createCutDialog(this, Constants.CUT_AUDIO,
                FileUtils.buildFileName(Constants.CUT_AUDIO, name), message).show();
    }

    /**
     * ffmpeg writes start..end of the song to output, in the format its extension names.
     */
    private void cut(String output) {
        // Bar milliseconds become ffmpeg seconds: 2000 and 5000 give "-ss 2.0 -to 5.0", a
        // three-second cut.
        String[] cmd = {"-i", path, "-ss", String.valueOf(startBar.getProgress() / 1000.0),
                "-to", String.valueOf(endBar.getProgress() / 1000.0), output};
        FFmpegRunner.getInstance(this).execute(cmd, new ExecuteCallback() {
            @Override
            public void onSuccess(String log) {
                // Lets the media store index the new file before its metadata is read back.
                FileUtils.scanFile(AudioEditorActivity.this, output);
                File file = new File(output);
                AudioItem result = AudioFormatter.readAudioMetadata(output, file.getName(), String.valueOf(file.length()));
                // Sticky, so the event stays on the bus for subscribers that register after it is
                // posted.
                EventBusHelper.postStickyEvent(new SongHolder(result));
                Intent intent = new Intent(AudioEditorActivity.this, CutActivity.class);
                intent.putExtra(Constants.EXTRA_URI_SONG, output);
                startActivity(intent);
            }

            @Override
            public void onFailure(String log) {
                Toast.makeText(AudioEditorActivity.this, R.string.error_cover_fault, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLog(String message) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // The player exists only if Play was tapped once the audio had been decoded.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
