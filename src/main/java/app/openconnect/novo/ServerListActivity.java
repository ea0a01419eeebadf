/*
 * Shows the server list saved in the session as a JSON array of ModelOVPN objects. Each model's
 * server name and image are copied into two parallel lists and handed to ServerAdapter. A tap on a
 * row returns the chosen position as this activity's result. Fresco is initialized before the
 * layout is inflated because the rows use SimpleDraweeView.
 */
package app.openconnect.novo;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ServerListActivity extends AppCompatActivity implements NavItemClickListener {

    RecyclerView recyclerView;
    List<String> servers, images;

    /** Session Manager Class */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_server_list);

        /** Session class instance */
        session = new SessionManager(this);

        servers = new ArrayList<>();
        images = new ArrayList<>();

        Gson gson = new Gson();
        // Expects a JSON array of ModelOVPN objects. Until the list is fetched the details are the
        // empty default or the launch's placeholder, and the list stays empty.
        List<ModelOVPN> myModels = new ArrayList<>();
        // Only a value starting with [ is parsed; anything else leaves the list empty instead of
        // reaching Gson.
        if (session.getVPNDetails().startsWith("["))
            myModels = gson.fromJson(session.getVPNDetails(), new TypeToken<List<ModelOVPN>>() {}.getType());

        // Index i in servers and images comes from the same model, which keeps the two lists
        // aligned for the adapter.
        for (int i=0; i<myModels.size(); i++)
        {
            servers.add(myModels.get(i).getServer());
            images.add(myModels.get(i).getImage());
        }

        recyclerView = findViewById(R.id.serverList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        /* RecyclerView Adapter */
        ServerAdapter adapter = new ServerAdapter(this, servers, images);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Public, with a View parameter, so it can act as a view click handler; like Back, it finishes
     * without setting a result.
     */
    public void onBack (View view)
    {
        onBackPressed();
    }

    @Override
    public void clickedItem(int position) {

    }
}
