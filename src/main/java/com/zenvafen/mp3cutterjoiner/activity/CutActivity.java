/*
 * Plays one audio file and offers actions on it: open with, share, or set as alarm, notification
 * or default ringtone. The song arrives as a sticky SongHolder event once onStart registers, and
 * onSongEvent calls setupPlayer. setupPlayer prepares the MediaPlayer, sizes the seek bar to the
 * player's duration and starts playback. It also starts a CountDownTimer that moves the bar
 * forward by 250 ms on each tick. playState drives the play button in onClick, and onPause and
 * onResume reuse that handler. The ringtone actions need the write-settings permission; without it
 * a dialog opens system settings, and onActivityResult retries with the request code as the
 * ringtone type.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.model.AudioItem;
import app.audio.model.SongHolder;
import app.ads.AdManager;
import app.util.EventBusHelper;
import app.util.FileUtils;

import com.google.android.gms.ads.AdView;
import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.activity.base.BaseAppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CutActivity extends BaseAppCompatActivity implements View.OnClickListener {
    //Khai báo các biến toàn cục
    private MediaPlayer mediaPlayer;
    /**
     * Title, elapsed time and total time labels.
     */
    private TextView titleView, progressView, durationView;
    public AdView adView;
    public AppCompatImageView playButton;
    private AppCompatSeekBar seekBar;
    public AudioItem song;
    /**
     * Replaced on each play, resume and seek-restart. Its ticks add 250 to the bar instead of
     * reading the player position.
     */
    public CountDownTimer countDownTimer;
    /**
     * Set by the seek bar's touch listener so onProgressChanged can tell a user drag from a timer
     * tick; cleared after each progress change.
     */
    public boolean seeking = false;
    /**
     * The last millisUntilFinished from the timer; resuming after a pause restarts the timer with
     * this many ms. It is 0 after playback completes.
     */
    public long remainingMillis = 0;
    /**
     * Player position saved on pause and sought to on resume.
     */
    public int pausedPosition = 0;
    /**
     * Set in onPause only if the song was playing, so onResume restarts only what the pause
     * stopped.
     */
    private boolean resumeOnReturn = false;
    /**
     * Starts at 1, which matches no STATE_ constant, so onClick ignores the play button until
     * setupPlayer sets STATE_PLAYING.
     */
    public int playState = 1;

    private static final int REQUEST_CODE_INITIAL = 999;
    private static final int REQUEST_CODE_LOADING = 998;
    private static final int REQUEST_CODE_ERROR = 997;

    private static final int STATE_PLAYING = 1002;
    private static final int STATE_PAUSED = 1003;
    private static final int STATE_STOPPED = 1004;


    /**
     * The player exists from construction, so onBackPressed, onPause and onDestroy can call it
     * before any song arrives.
     */
    public CutActivity() {
        this.mediaPlayer = new MediaPlayer();
        this.song = null;
    }

    //Khởi tạo các phần tử trong file xml
    private void initViews() {

        titleView = findViewById(R.id.tvTitle);
        progressView = findViewById(R.id.tvProgress);
        durationView = findViewById(R.id.tvSumTime);

        adView = findViewById(R.id.adView);


        playButton = findViewById(R.id.btnPlay);
        seekBar = findViewById(R.id.seekBar);
        playButton.setOnClickListener(this);

        if (song != null)
            finish();
        // Registered before any song is set, so the completion listener covers every playback.
        mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

        // the ad view is hidden in both cases
        if (AdManager.isAdFree(this)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.GONE);

        }

    }

    /**
     * Returning false lets the SeekBar still handle the touch and move its thumb.
     */
    private boolean onSeekTouch(View v, MotionEvent event) {
        seeking = true;
        return false;
    }


    // function khi completed song

    private void onPlaybackCompleted(MediaPlayer mp) {
        // STATE_STOPPED makes the next play click restart from the beginning with a fresh timer.
        remainingMillis = 0;
        playButton.setImageResource(R.drawable.ic_play);
        playState = STATE_STOPPED;
    }

    // open the write settings screen for this app
    private void onWriteSettingsConfirmed(int requestCode, DialogInterface dialog, int which) {
        // The package: data opens this app's own write-settings page. The request code comes back
        // in onActivityResult as the ringtone type.
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        myIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(myIntent, requestCode);
        dialog.dismiss();
    }

    // function show dialog for user setting write settings
    private void showWriteSettingsDialog(int requestCode) {
        // The dialog cannot be dismissed by tapping outside; only OK, which opens settings, or
        // Cancel closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.alert_permission_write_setting_text, "RINGTONE"));
        builder.setPositiveButton(R.string.alert_ok_button, (dialog, which) -> onWriteSettingsConfirmed(requestCode, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    //Khởi tạo tạo một player với các thiết lập
    private void setupPlayer() {
        titleView.setText(song.getTitle());
        // The duration string from the song must be numeric, or parseInt throws.
        long millis = Integer.parseInt(song.getDuration());

        // Minutes are reduced by hours: 3,723,000 ms shows as 01:02:03.
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        durationView.setText(hms);

        try {
            mediaPlayer.setDataSource(song.getPath());
            // prepare is synchronous, so getDuration below is valid right after it.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing to play: play clicks stay idle, as before setupPlayer.
            return;
        }

        int totalDuration = mediaPlayer.getDuration();
        // The bar runs from 0 to the player's duration in ms, so the bar's progress is a playback
        // position.
        seekBar.setMax(totalDuration);

        // For a 180000 ms file the timer ticks about every 250 ms, roughly 720 times. Each tick
        // adds 250, bringing the bar close to its max by the end.
        countDownTimer = new CountDownTimer(totalDuration, 250) {
            public void onTick(long millisUntilFinished) {

                remainingMillis = millisUntilFinished;
                seekBar.setProgress(seekBar.getProgress() + 250);


            }

            public void onFinish() {

            }
        };

        // Bắt đầu phát nhạc ngay khi Activity được mở
        mediaPlayer.start();
        countDownTimer.start();
        playButton.setImageResource(R.drawable.ic_pause);

        playState = STATE_PLAYING;
        // The touch listener only sets seeking; the move itself happens in onProgressChanged.
        seekBar.setOnTouchListener((v, event) -> onSeekTouch(v, event));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag while playing just seeks. A drag while paused or stopped starts
                // playback at the dragged spot and restarts the timer for the time left.
                if (seeking) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(progress);
                    } else {
                        // Nếu đang ngừng phát nhạc thì chạy lại
                        mediaPlayer.start();
                        mediaPlayer.seekTo(progress);
                        playState = STATE_PLAYING;
                        playButton.setImageResource(R.drawable.ic_pause);
                        // The bar moves on again, for the time left from here.
                        countDownTimer.cancel();
                        countDownTimer = new CountDownTimer(seekBar.getMax() - progress, 250) {
                            public void onTick(long millisUntilFinished) {
                                remainingMillis = millisUntilFinished;
                                seekBar.setProgress(seekBar.getProgress() + 250);
                            }

                            public void onFinish() {
                            }
                        }.start();
                    }
                }
                // Shows the position as hh:mm:ss; for example, 65000 gives 00:01:05.
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(progress),
                        TimeUnit.MILLISECONDS.toMinutes(progress) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(progress) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))
                );
                progressView.setText(hms);
                // Cleared after each progress change, so the next timer tick does not seek the
                // player.
                seeking = false;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });


    }

    //Lấy lên file mp3
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongEvent(SongHolder event) {
        // setupPlayer runs only once the views exist. Removing the sticky event stops a later
        // onStart from calling setupPlayer again on a player that already has a data source.
        if (event != null) {
            song = event.getSong();
            if (titleView != null) {
                setupPlayer();
            }
            EventBusHelper.removeStickyEvent(event);
        }
    }


    // function get result activity when user choose write settings
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The request code is passed on as the ringtone type. It runs for any result code, as long
        // as writing settings is now allowed.
        super.onActivityResult(requestCode, resultCode, data);
        if (FileUtils.canWriteSettings(this)) {
            FileUtils.setAsRingtone(song, this, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops playback before leaving so sound does not continue after the screen closes.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Only the play button is handled; the other actions are wired through their own public
        // methods.
        if (v.getId() == R.id.btnPlay) {
            //check button playing
            switch (playState) {
                case STATE_PLAYING: {
                    // Pausing saves the position and stops the player, then prepares it again,
                    // because a stopped MediaPlayer must be prepared before start can be called.
                    playState = STATE_PAUSED;
                    this.countDownTimer.cancel();
                    playButton.setImageResource(R.drawable.ic_play);
                    pausedPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case STATE_PAUSED: {
                    // Starts and then seeks back to the saved position, and the new timer covers
                    // only the remaining ms.
                    mediaPlayer.start();
                    mediaPlayer.seekTo(pausedPosition);
                    playState = STATE_PLAYING;
                    playButton.setImageResource(R.drawable.ic_pause);
                    countDownTimer = new CountDownTimer(remainingMillis, 250) {
                        public void onTick(long millisUntilFinished) {
                            remainingMillis = millisUntilFinished;
                            seekBar.setProgress(seekBar.getProgress() + 250);
                        }

                        public void onFinish() {
                        }
                    }.start();
                }
                break;

                case STATE_STOPPED: {
                    // After completion, start plays from the beginning, so the bar is reset to 0
                    // and the timer covers the full length.
                    mediaPlayer.start();
                    playState = STATE_PLAYING;
                    playButton.setImageResource(R.drawable.ic_pause);
                    seekBar.setProgress(0);
                    countDownTimer.cancel();
                    countDownTimer = new CountDownTimer(seekBar.getMax(), 250) {
                        public void onTick(long millisUntilFinished) {
                            remainingMillis = millisUntilFinished;
                            seekBar.setProgress(seekBar.getProgress() + 250);
                        }

                        public void onFinish() {
                        }
                    }.start();
                }
                break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cut);
        // Hiển thị nút quay lại
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_processed, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // adView, the timer and the player are released before the activity goes away.
        adView.destroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mediaPlayer.release();
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any item, including the up arrow, opens HomeActivity and finishes this screen.
        startActivity(new Intent(CutActivity.this, HomeActivity.class));
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (mediaPlayer.isPlaying()) {
            // Paused as the play button pauses, so the bar and button agree; onResume plays on.
            onClick(playButton);
            // Set after onClick so onResume knows to press play again.
            resumeOnReturn = true;
        }
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        if (resumeOnReturn) {
            resumeOnReturn = false;
            onClick(playButton);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.registerEvents(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.unregisterEvents(this);
    }


    // function open with audio
    public void openWithAudio(View view) {
        // Opens the file with an app the user picks, passing its path as the only entry.
        ArrayList<String> listFile = new ArrayList<>();
        listFile.add(song.getPath());
        FileUtils.openWith(this, FileUtils.TYPE_AUDIO, listFile);


    }

    // function set alarm
    public void setAlarm(View view) {
        // With the permission, the song is set as the alarm sound at once. Without it, the dialog
        // passes the alarm type as the request code so onActivityResult can finish the job.
        if (FileUtils.canWriteSettings(this)) {
            FileUtils.setAsRingtone(song, this, FileUtils.TYPE_ALARM_RINGTONE);
        } else {
            showWriteSettingsDialog(FileUtils.TYPE_ALARM_RINGTONE);
        }
    }

    // function set notification
    public void setNotification(View view) {
        // Same flow as setAlarm, with the notification type.
        if (FileUtils.canWriteSettings(this)) {
            FileUtils.setAsRingtone(song, this, FileUtils.TYPE_NOTIFICATION_RINGTONE);
        } else {
            showWriteSettingsDialog(FileUtils.TYPE_NOTIFICATION_RINGTONE);
        }
    }

    // function set ringtone
    public void setRingtone(View view) {
        // Same flow as setAlarm, with the default ringtone type.
        if (FileUtils.canWriteSettings(this)) {
            FileUtils.setAsRingtone(song, this, FileUtils.TYPE_RINGTONE_DEFAULT);
        } else {
            showWriteSettingsDialog(FileUtils.TYPE_RINGTONE_DEFAULT);
        }
    }

    // function share audio
    public void shareAudio(View view) {
        // Shares the file, passing its path as the only entry.
        ArrayList<String> listFile = new ArrayList<>();
        listFile.add(song.getPath());
        FileUtils.shareFiles(this, FileUtils.TYPE_AUDIO, listFile);

    }
}
