/*
 * Builds the save dialog for a cut file and, on confirm, sends the caller's Message with the
 * output path in obj and the format spinner position in arg1. The views and the message are kept
 * in static fields. Each call to createCutDialog replaces them, so any earlier dialog's click
 * handler reads the newest ones.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;

/**
 * Helper class for displaying format and filename settings when saving a cut audio file.
 */
public class CutDialogHelper {
    private static Message resultMessage;
    // Variables for Cut / Save File
    private static EditText nameField;
    private static Spinner formatSpinner;

    /**
     * No separator is inserted, so the result is the directory string followed directly by
     * fileName.
     */
    private static String buildPath(Context context, String fileName, String format) {
        return FileUtils.getOutputDirectory(context, format) + fileName;
    }

    public static AlertDialog createCutDialog(final Context context,
                                              final String format,
                                              final String defaultFileName,
                                              final Message message) {

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_cut, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setView(layout)
                .setPositiveButton(context.getString(R.string.btn_confirm), null)
                .setNegativeButton(context.getString(R.string.btn_cancel), null)
                .create();

        nameField = layout.findViewById(R.id.txtFileName);
        nameField.setText(defaultFileName);
        nameField.selectAll();
        nameField.requestFocus();

        formatSpinner = layout.findViewById(R.id.ddlfileFormat);

        // The positive button is created with a null listener. Replacing it once the dialog is
        // shown keeps the dialog open when validation fails, because it is then dismissed only by
        // the explicit call below.
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                if (nameField.getText().toString().trim().length() == 0) {
                    nameField.setError(context.getString(R.string.error_fileName));
                    nameField.requestFocus();
                    return;
                }

                if (FileUtils.isValidFileName(nameField.getText().toString().trim())) {
                    // The path uses the format argument while arg1 carries the spinner position,
                    // so nothing here ties the two together.
                    resultMessage.obj = buildPath(context, nameField.getText().toString().trim(), format);
                    resultMessage.arg1 = formatSpinner.getSelectedItemPosition();
                    resultMessage.sendToTarget();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.ky_tu_dac_biet), Toast.LENGTH_SHORT).show();
                }
            });
        });

        // Stored before the dialog is returned, so it is set by the time the confirm handler can
        // run.
        resultMessage = message;

        return dialog;
    }
}
