/*
 * In onCreate it binds a full connector that refills the list from a copy of the service log on
 * every update. In onDestroy it unbinds, so the service keeps no reference to the fragment.
 */
package app.openconnect.fragments;

import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VPNConnector;

/**
 * Lists what OpenVpnService logged, newest last, and keeps the list current while it is shown.
 */
public class LogFragment extends ListFragment {

    private VPNConnector mConn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the connector, because the first onUpdate, made on binding, writes into
        // it.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                // Replaces the whole list instead of appending, because connect() clears the
                // service log between attempts.
                adapter.clear();
                adapter.addAll(service.getLog());
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown over the home screen in the same container.
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        mConn.unbind();
        super.onDestroy();
    }
}
