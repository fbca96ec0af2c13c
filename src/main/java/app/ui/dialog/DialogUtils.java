/*
 * Provides two dialogs that report the user's choices through callbacks rather than return values.
 * showConfirmDialog shows a prompt that cannot be cancelled and can render its message as HTML,
 * then calls the ConfirmCallback method that matches the pressed button. showMergeDialog fills
 * three spinners from string-array resources and checks the file name on the positive button. It
 * then hands the selected item texts to MergeCallback and dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvafen.mp3cutterjoiner.R;

public class DialogUtils {
    /**
     * The title is always the convert string, whatever the message. With isHtml true, the message
     * is parsed as HTML into a bare TextView instead of the standard message area.
     */
    public static void showConfirmDialog(Context context, String message, final ConfirmCallback callback, boolean isHtml) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.convert);

        if (isHtml) {
            TextView tv = new TextView(context);
            tv.setText(Html.fromHtml(message));
            builder.setView(tv);
        } else {
            builder.setMessage(message);
        }

        // Back presses and outside touches cannot close it, so the dialog ends only through its
        // two buttons. Each button runs its callback and then lets AlertDialog dismiss.
        builder.setCancelable(false)
                .setPositiveButton(R.string.btn_confirm, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> callback.onCancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    public interface ConfirmCallback {
     void onConfirm();
     void onCancel();
    }
    public interface MergeCallback {
        /**
         * All four values are text. fileName is passed as typed, and the other three are the
         * selected spinner items' strings, not their positions.
         */
        void onMerge(String fileName, String format, String quality, String category);
    }

    public static void showMergeDialog(Context context, String fileName, String title,
                                              final MergeCallback callback, String successMessage) {

        View textEntryView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_setup_merge_audio, null);

        // A null positive listener is set here and replaced in the show listener, so an empty name
        // keeps the dialog open.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setView(textEntryView)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.btn_proceed), null)
                .setNegativeButton(context.getString(R.string.btn_cancel), null)
                .create();

        EditText edtFileName = textEntryView.findViewById(R.id.edtFileNameMerge);
        Spinner spnFormat = textEntryView.findViewById(R.id.spnDinhDang);
        Spinner spnQuality = textEntryView.findViewById(R.id.spnChatLuongMerge);
        Spinner spnCategory = textEntryView.findViewById(R.id.spnPhanLoaiMerge);

        String[] formatArray = context.getResources().getStringArray(R.array.file_format);
        String[] qualityArray = context.getResources().getStringArray(R.array.bitRate);
        String[] categoryArray = context.getResources().getStringArray(R.array.useAs);

        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, formatArray);
        ArrayAdapter<String> qualityAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, qualityArray);
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categoryArray);

        formatAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        spnFormat.setAdapter(formatAdapter);
        spnQuality.setAdapter(qualityAdapter);
        spnCategory.setAdapter(categoryAdapter);

        spnFormat.setSelection(0);
        // Defaults to the third quality entry, so the bitRate array needs at least three items.
        // Format and category start at their first entries.
        spnQuality.setSelection(2);
        spnCategory.setSelection(0);
        edtFileName.setText(fileName);

        dialog.setOnShowListener(dialogInterface -> {
            Button button = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                // Only a trimmed copy is checked for emptiness. The untrimmed text is what reaches
                // onMerge, so surrounding spaces are kept.
                String inputName = edtFileName.getText().toString();

                if (inputName.trim().isEmpty()) {
                    edtFileName.setError(context.getString(R.string.error_fileName));
                    edtFileName.requestFocus();
                } else {
                    String fmt = spnFormat.getSelectedItem().toString();
                    String qual = spnQuality.getSelectedItem().toString();
                    String cat = spnCategory.getSelectedItem().toString();
                    callback.onMerge(inputName, fmt, qual, cat);
                    dialog.dismiss();
                }
            });
        });
        // Shown here, unlike CutDialogHelper, which returns its dialog for the caller to show.
        dialog.show();
    }
}
