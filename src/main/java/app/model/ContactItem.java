package app.model;

import android.net.Uri;

/**
 * Plain holder with public mutable fields: a contact and its ringtone. label is "Default" when
 * the contact has no ringtone of its own, "" otherwise.
 */
public class ContactItem {
    public String displayName;
    public String contactId;
    public String ringtoneTitle;
    public String label;
    public Uri ringtoneUri;

    public ContactItem(String displayName, String contactId, String ringtoneTitle, String label, Uri ringtoneUri) {
        this.displayName = displayName;
        this.contactId = contactId;
        this.ringtoneTitle = ringtoneTitle;
        this.label = label;
        this.ringtoneUri = ringtoneUri;
    }
}
