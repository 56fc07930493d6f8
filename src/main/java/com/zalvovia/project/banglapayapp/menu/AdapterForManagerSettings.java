/*
 * Reuses the collector settings adapter with every constructor argument passed straight through.
 * Overriding roleUrl is its only change, so the parent's role updates go to the manager endpoint.
 */
package com.zalvovia.project.banglapayapp.menu;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;

/** The manager's role switches: the collector's switches, sending the roles to Url.editManagerRole/managerID. */
public class AdapterForManagerSettings extends AdapterForCollectorSettings {

    public AdapterForManagerSettings(Manager context, ArrayList<HashMap<String, String>> options, String managerID, CircularProgressView progressView) {
        super(context, options, managerID, progressView);
    }

    @Override
    String roleUrl() {
        return Url.editManagerRole;
    }
}
