/*
 * Shows a custom dialog where the user picks the kind of sound being saved and edits its name. On
 * save it sends the caller's Message with the output path in obj and the chosen type position in
 * arg1. The spinner lists the type names in the same order as the TYPE_ constants, so a spinner
 * position equals the matching constant. The name field starts with the base name, and each type
 * change runs updateFileName, which rewrites the field only in one narrow case.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;

import java.util.ArrayList;

/**
 * Dialog to show ringtone type selection when user is about to save a ringtone.
 */
public class SaveFileDialog extends Dialog {
    /**
     * Indexes into typeNames. The constructor adds the names in this order, so the two must stay
     * in step.
     */
    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_RINGTONE = 3;

    public Context context;
    private String baseName;
    private Message resultMessage;
    private EditText fileNameField;
    private Spinner typeSpinner;
    private ArrayList<String> typeNames;
    /**
     * Type position last applied by updateFileName. It starts as ringtone to match the initial
     * spinner selection.
     */
    private int selectedType;

    public SaveFileDialog(Context context,
                          final String format,
                          Resources res,
                          String fileName,
                          Message message) {

        super(context);
        this.context = context;
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_file);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        typeNames = new ArrayList<>();
        typeNames.add(res.getString(R.string.type_music));
        typeNames.add(res.getString(R.string.type_alarm));
        typeNames.add(res.getString(R.string.type_notification));
        typeNames.add(res.getString(R.string.type_ringtone));

        fileNameField = findViewById(R.id.filename);
        baseName = fileName;

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, typeNames);

        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(TYPE_RINGTONE);

        selectedType = TYPE_RINGTONE;
        // Called with false, so the field gets the base name unconditionally before the selection
        // listener is attached.
        updateFileName(false);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateFileName(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Button saveButton = findViewById(R.id.save);
        // format is the constructor argument, captured by the lambda and used for the path built
        // at save time.
        saveButton.setOnClickListener(view -> SaveFileDialog.this.saveFile(format, context, view));

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);

        resultMessage = message;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the cancel button.
     */
    private View.OnClickListener cancelListener = view -> SaveFileDialog.this.onCancelClicked(view);

    private String buildFileName(String fileName, String format) {
        return FileUtils.getOutputDirectory(context, format) + fileName;
    }

    private void saveFile(String format, Context context, View view) {
        // Validity is checked first, on the trimmed text. When that text is empty, the field's
        // hint becomes the name instead.
        if (FileUtils.isValidFileName(fileNameField.getText().toString().trim())) {
            if (fileNameField.getText().toString().trim().isEmpty()) {
                resultMessage.obj = buildFileName(
                        fileNameField.getHint().toString().trim(),
                        format
                );
            } else {
                resultMessage.obj = buildFileName(
                        fileNameField.getText().toString().trim(),
                        format
                );
            }
            // Spinner position, which equals one of the TYPE_ constants.
            resultMessage.arg1 = typeSpinner.getSelectedItemPosition();
            resultMessage.sendToTarget();
            dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.ky_tu_dac_biet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * With update false, the field is reset to baseName without checks. With update true, it
     * returns early unless the field text equals baseName, a space and the name at selectedType:
     * for baseName "song", the text must be "song " followed by that type name.
     */
    private void updateFileName(boolean update) {
        if (update) {
            Editable text = fileNameField.getText();
            String currentName = baseName + " " + typeNames.get(selectedType);

            if (!currentName.contentEquals(text)) {
                return;
            }
        }

        int selectedPosition = typeSpinner.getSelectedItemPosition();
        String newName = typeNames.get(selectedPosition);

        fileNameField.setText(baseName);
        // Records the new selection so that the next comparison uses this type's name.
        selectedType = typeSpinner.getSelectedItemPosition();
    }
}
