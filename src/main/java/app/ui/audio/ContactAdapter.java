/*
 * Binds a list of ContactItem rows, each with a name, a ringtone title and an optional label, into
 * a RecyclerView. Row taps go through onItemClick to an optional ContactClickListener, which gets
 * the position and the item. updateContacts swaps in a new list and rebinds every row.
 */
package app.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ContactItem;

import com.zenvafen.mp3cutterjoiner.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private Context ctx;
    private ArrayList<ContactItem> contactList;
    private ContactClickListener listener;

    public void setOnContactClickListener(ContactClickListener listener) {
        this.listener = listener;
    }

    public ContactAdapter(Context context, ArrayList<ContactItem> contacts) {
        this.ctx = context;
        this.contactList = contacts;
    }

    public void updateContacts(ArrayList<ContactItem> contacts) {
        this.contactList = contacts;

        // The list reference itself is replaced, so a full rebind is needed to show the new list.
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_contacts, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int index) {
        holder.nameView.setText(contactList.get(index).displayName);
        holder.ringtoneView.setText(contactList.get(index).ringtoneTitle);
        // A label that is empty or only whitespace hides the label view. Because holders are
        // recycled, the other branch must set VISIBLE again.
        if (contactList.get(index).label.trim().isEmpty()) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(contactList.get(index).label);
        }
        // This listener is set on every bind and replaces the one the holder set on itself in its
        // constructor, so the holder's onClick is not what handles row taps once a row is bound.
        holder.itemView.setOnClickListener(v1 -> onItemClick(index, v1));


    }

    /**
     * With no listener registered, the tap is ignored.
     */
    private void onItemClick( int index, View v) {
        if (null != listener) {
            listener.onContactClick(index, contactList.get(index));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any contacts are
        // loaded.
        return contactList == null ? 0 : contactList.size();
    }

    public interface ContactClickListener {
        void onContactClick(int position, ContactItem contactItem);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView ringtoneView;
        private TextView labelView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_view_name);
            ringtoneView = itemView.findViewById(R.id.text_ringtone);
            labelView = itemView.findViewById(R.id.text_label);
            itemView.setOnClickListener(this);
        }

        /**
         * Does nothing; onBindViewHolder replaces this holder as the row's click listener.
         */
        @Override
        public void onClick(View v) {
        }
    }
}
