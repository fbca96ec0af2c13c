/*
 * Shows a progress screen for a running FFmpeg job: the song name and details from the arguments,
 * a banner ad unless the app is ad-free, and a percentage fed through onProgress. The host
 * activity must implement CancelListener, or onAttach throws; the run-in-background button and
 * onFinished forward to it. Progress updates are posted to the main looper before they touch
 * views, and they are dropped until onCreateView has found the progress bar.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.ui.callback.CancelListener;
import app.ui.callback.ProgressListener;
import app.ads.AdManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenvafen.mp3cutterjoiner.R;

public class ConvertFragment extends Fragment implements ProgressListener {
    private ProgressBar progressBar;
    private TextView tvProgressFr;
    private TextView tvProgressHundred;
    private CancelListener callback;
    public AdView adView;

    /**
     * Integer percentage: 45 of 180 gives 25. A total of 0, a clip under one second, gives 0, and
     * current * 100 overflows int above about 21 million.
     */
    private void updateProgress(int current, int total) {
        int progressPercent = total == 0 ? 0 : (current * 100) / total;
        tvProgressFr.setText(progressPercent + "%");
        tvProgressHundred.setText(progressPercent + "/100");
    }

    private void onRunInBackgroundClicked(View view) {
        // The run-in-background button forwards to the host's startMergeService.
        callback.startMergeService();
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onProgress(int progress, int total) {
        if (progressBar != null) {
            // progressBar only shows whether the views exist yet; the percentage goes to the two
            // TextViews and never to the bar.
            new Handler(Looper.getMainLooper()).post(() -> updateProgress(progress, total));
        }
    }
    /**
     * Does nothing after onDetach, which clears callback.
     */
    public void onFinished(Uri filePath) {if (callback != null)callback.onUriPicked(filePath);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CancelListener) {
            callback = (CancelListener) context;
        } else {
            // Failing here means callback is always set while the fragment is attached.
            throw new RuntimeException(
                    context.toString() + " must implement CancelListener");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Context context = container.getContext();
        // Clears FLAG_LAYOUT_NO_LIMITS on the host window each time this view is built.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        View v = inflater.inflate(R.layout.fragment_inprogress, container, false);
        adView = v.findViewById(R.id.adView);
        // Arguments are optional. Without them, the name and details views keep their layout text;
        // with them, details joins the bitrate and type with " | ".
        if (getArguments() !=null) {
            String songName = getArguments().getString("songName");
            String kbps = getArguments().getString("songKbps");
            String type = getArguments().getString("songType");
            TextView tvSongName = v.findViewById(R.id.tv_song_name);
            TextView tvSongDetails = v.findViewById(R.id.tv_song_details);
            String details = kbps + " | " + type;
            tvSongName.setText(songName);
            tvSongDetails.setText(details);
        }
        if (!AdManager.isAdFree(context)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        progressBar = v.findViewById(R.id.progressBarFm);
        tvProgressFr = v.findViewById(R.id.tvProgressFr);
        // Both labels start at zero, so a job that reports no progress shows 0%.
        tvProgressFr.setText("0%");
        tvProgressHundred = v.findViewById(R.id.tvProgressHundred);
        tvProgressHundred.setText("0/100");
        AppCompatButton btnRunInBackground = v.findViewById(R.id.btnRunBG);
        btnRunInBackground.setOnClickListener(this::onRunInBackgroundClicked);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad view before the view hierarchy is torn down.
        adView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onFinished cannot reach a host the fragment has left.
        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns this fragment as the ProgressListener for the code that runs the job.
     */
    public ProgressListener asListener() {
        return this;
    }
}
