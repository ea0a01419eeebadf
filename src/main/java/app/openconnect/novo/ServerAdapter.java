/*
 * Binds parallel lists of server names and image URIs to rows of a RecyclerView. Tapping a name
 * ends the host activity with RESULT_OK and puts the row's position in selected_position. The
 * caller therefore gets an index into the same order it supplied.
 */
package app.openconnect.novo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ViewHolder> {
    /**
     * servers and images are matched by index; servers alone sets the row count.
     */
    List<String> servers, images;
    Activity context;

    public ServerAdapter(Activity activity, List<String> list, List<String> images)
    {
        servers = list;
        context = activity;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spinner_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String server_name = servers.get(position);

        holder.names.setText(server_name);

        holder.names.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time; it matches the caller's list index because
                // the lists are filled before the adapter is built and are not changed here.
                context.setResult(Activity.RESULT_OK, new Intent().putExtra("selected_position", position));
                context.finish();
            }
        });

        // A missing index or a bad URI is caught and leaves the icon unset, so a shorter images
        // list only drops icons while names still show.
        try {
            Uri uri = Uri.parse(images.get(position));
            holder.icon.setImageURI(uri);
        } catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView names;
        public SimpleDraweeView icon;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            icon = v.findViewById(R.id.icon);
            names = v.findViewById(R.id.content);
        }
    }
}
